/*
 * Holds an XPath expression with the namespaces it uses and converts both to and from IData under
 * "xpath" and "namespaces". Each namespace entry is encoded by APINamespace's own getIData and
 * setIData.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APIXpath implements IDataCodable {

    private String xpath;
    private List<APINamespace> namespaces = new ArrayList<APINamespace>();

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    /**
     * Returns a read-only view of the live list; changes go through setNamespaces, addNamespace
     * and clearNamespaces.
     */
    public List<APINamespace> getNamespaces() {
        return Collections.unmodifiableList(namespaces);
    }

    public void setNamespaces(List<APINamespace> namespaces) {
        clearNamespaces();
        if (null == namespaces) {
            return;
        }
        this.namespaces.addAll(namespaces);
    }

    public void clearNamespaces() {
        namespaces.clear();
    }

    public void addNamespace(APINamespace namespace) {
        namespaces.add(namespace);
    }

    /**
     * An empty list gives a zero-length array rather than null.
     */
    private IData[] getNamespaceData() {
        int len = (null == namespaces ? 0 : namespaces.size());
        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[namespaces.size()];
        for (int i = 0; i < len; i++) {
            APINamespace namespace = namespaces.get(i);
            data[i] = namespace.getIData();
        }

        return data;
    }

    /**
     * Clears first, so reading a document replaces the namespaces; each element must be an IData,
     * or the cast throws ClassCastException.
     */
    private void setNamespaceData(Object[] namespaces) {
        clearNamespaces();
        if (null == namespaces) {
            return;
        }

        for (Object namespace : namespaces) {
            APINamespace xpathNamespace = new APINamespace();
            xpathNamespace.setIData((IData) namespace);
            addNamespace(xpathNamespace);
        }
    }

    public void setIData(IData idata) {
        // Absent keys keep the current values.
        IDataCursor cursor = idata.getCursor();

        if (cursor.first("xpath")) {
            setXpath((String) cursor.getValue());
        }
        if (cursor.first("namespaces")) {
            setNamespaceData((Object[]) cursor.getValue());
        }
        cursor.destroy();
    }

    @Override
    public IData getIData() {
        // "xpath" is left out when null, but "namespaces" is always written because the list is
        // never null.
        IData idata = IDataFactory.create();

        if (null != xpath) {
            ValuesEmulator.put(idata, "xpath", xpath);
        }
        if (null != namespaces) {
            ValuesEmulator.put(idata, "namespaces", getNamespaceData());
        }

        return idata;
    }
}
