/*
 * Keeps one value per tenant and stage of the current InvokeState, rebuilding the key on every
 * call, so each caller sees the value for its own context.
 */
package com.wm.app.tn.util.ic;

import com.wm.app.b2b.server.InvokeState;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;

public class ICTenantStageDataHolder <T> {
    private final ConcurrentMap<String, T> tenantStageMap = new ConcurrentHashMap<>();
    private final String DEFAULT = "DEFAULT";

    /**
     * Tenant t1 and stage s2 give the key t1_s2; a null or empty ID on either side falls back to
     * the shared DEFAULT key.
     */
    private String getTenantStageKey() {
        String tenantId = InvokeState.getCurrentState().getTenantID();
        String stageId = InvokeState.getCurrentState().getStageID();

        if (StringUtils.isEmpty(tenantId) || StringUtils.isEmpty(stageId)) {
            return DEFAULT;
        }

        return tenantId + "_" + stageId;
    }

    /**
     * Returns the value that ends up stored, so an existing value wins over obj.
     */
    public T putIfAbsent(T obj) {
        if(obj == null) {
            throw new IllegalArgumentException(obj + " is not allowed as value for this holder");
        }

        String key = getTenantStageKey();
        tenantStageMap.putIfAbsent(key, obj);

        return tenantStageMap.get(key);
    }

    public boolean isICDataExist() {
        return tenantStageMap.containsKey(getTenantStageKey());
    }

    public T get() {
        return tenantStageMap.get(getTenantStageKey());
    }

    public void replace(T obj) {
        tenantStageMap.replace(getTenantStageKey(), obj);
    }
}
