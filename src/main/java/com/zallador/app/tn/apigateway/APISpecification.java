/*
 * Pairs a specification type name with its encoded content, held as a string and converted to and
 * from IData under "typeName" and "encodedData".
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

public class APISpecification implements IDataCodable {

    private String typeName;

    /**
     * Stored and returned exactly as given; no encoding or decoding happens in this class.
     */
    private String encodedData;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        ValuesEmulator.put(idata, "typeName", typeName);
        ValuesEmulator.put(idata, "encodedData", encodedData);

        return idata;
    }

    @Override
    public void setIData(IData data) {
        // Only keys present in the document overwrite fields.
        IDataCursor cursor = data.getCursor();

        if (cursor.first("typeName")) {
            setTypeName((String) cursor.getValue());
        }

        if (cursor.first("encodedData")) {
            setEncodedData((String) cursor.getValue());
        }
        cursor.destroy();
    }
}
