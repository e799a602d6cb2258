/*
 * A single search criterion that pairs an attribute name with a keyword, converted to and from
 * IData under the keys "attributeName" and "keyword".
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

public class APISearchField implements IDataCodable {

    private String attributeName;

    private String keyword;

    public APISearchField() {
    }

    public APISearchField(String attributeName, String keyword) {
        this.attributeName = attributeName;
        this.keyword = keyword;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public IData getIData() {
        // Both keys are written without a null check, unlike the optional fields of
        // APISearchDocument.
        IData idata = IDataFactory.create();

        ValuesEmulator.put(idata, "attributeName", getAttributeName());
        ValuesEmulator.put(idata, "keyword", getKeyword());

        return idata;
    }

    /**
     * Absent keys keep the current values; empty values are caught later by
     * APISearchDocument.validate, not here.
     */
    @Override
    public void setIData(IData data) {
        IDataCursor cursor = data.getCursor();

        if (cursor.first("attributeName")) {
            setAttributeName((String) cursor.getValue());
        }

        if (cursor.first("keyword")) {
            setKeyword((String) cursor.getValue());
        }
        cursor.destroy();
    }
}
