/*
 * Collects APIInvocation records in a list owned by this object, next to a totalCount that is set
 * on its own and never derived from the list size.
 */
package com.zallador.app.tn.apigateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The API invocation result model object.
 *
 */
public class APIInvocationResult {
    private List<APIInvocation> invocationList = new ArrayList<APIInvocation>();
    private long totalCount;
    
    /**
     * Returns a read-only view, so callers change the records only through the add, set and clear
     * methods, and those later changes show through the view.
     */
    public List<APIInvocation> getInvocationList() {
        return Collections.unmodifiableList(invocationList);
    }
    
    /**
     * A null argument is ignored and keeps the current records; otherwise the given elements
     * replace the contents.
     */
    public void setInvocationList(List<APIInvocation> invocationList) {
        if (null == invocationList) {
            return;
        }
        clearInvocationList();
        this.invocationList.addAll(invocationList);
    }
    
    public void addInvocation(APIInvocation record) {
        invocationList.add(record);
    }
    
    public void clearInvocationList() {
        invocationList.clear();
    }
    
    public long getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
