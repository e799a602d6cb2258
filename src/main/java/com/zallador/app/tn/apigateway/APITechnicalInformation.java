/*
 * Holds a list of named global schemas and converts it to and from IData under "globalSchemas".
 * extractTechnicalInfoFromResponse treats every top-level key of a response document as a schema
 * name and turns its value into a string. A document typed as a string schema gives its "schema"
 * string directly, and any other document is converted to JSON.
 */
package com.zallador.app.tn.apigateway;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDataUtilExtension;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APITechnicalInformation implements IDataCodable {
    /**
     * Compared case-insensitively against a document's "type" value; either one selects the
     * string-schema path.
     */
    private static final String TYPE_STRING_SCHEMA_MODEL = "StringSchemaModel";
    private static final String TYPE_GATEWAY = "gateway";

    private List<APIGlobalSchema> globalSchemas = new ArrayList<APIGlobalSchema>();

    public List<APIGlobalSchema> getGlobalSchemas() {
        return Collections.unmodifiableList(globalSchemas);
    }

    public void setGlobalSchemas(List<APIGlobalSchema> globalSchemas) {
        clearGlobalSchemas();
        if (null == globalSchemas) {
            return;
        }
        this.globalSchemas.addAll(globalSchemas);
    }

    public void addGlobalSchema(APIGlobalSchema globalSchema) {
        globalSchemas.add(globalSchema);
    }

    public void clearGlobalSchemas() {
        globalSchemas.clear();
    }

    /**
     * An empty list gives a zero-length array, so getIData always writes "globalSchemas".
     */
    private IData[] getGlobalSchemaData() {
        int len = (null == globalSchemas ? 0 : globalSchemas.size());
        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[globalSchemas.size()];
        for (int i = 0; i < len; i++) {
            APIGlobalSchema globalSchema = globalSchemas.get(i);
            data[i] = globalSchema.getIData();
        }
        return data;
    }

    /**
     * Clears first, so reading a document replaces the schemas; each element must be an IData.
     */
    private void setGlobalSchemaData(Object[] globalSchemas) {
        clearGlobalSchemas();
        if (null == globalSchemas) {
            return;
        }

        for (Object globalSchema : globalSchemas) {
            APIGlobalSchema apiGlobalSchema = new APIGlobalSchema();
            apiGlobalSchema.setIData((IData) globalSchema);
            addGlobalSchema(apiGlobalSchema);
        }
    }

    public void setIData(IData idata) {
        // The schema list is replaced only when the key is present; otherwise the current schemas
        // are kept.
        IDataCursor cursor = idata.getCursor();

        if (cursor.first("globalSchemas")) {
            setGlobalSchemaData((Object[]) cursor.getValue());
        }
        cursor.destroy();
    }

    /*
     * Gets IData containing the list of schemas if globalSchemas is present
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        if (null != globalSchemas) {
            ValuesEmulator.put(idata, "globalSchemas", getGlobalSchemaData());
        }

        return idata;
    }

    /*
     * Method to extract the global schemas
     */
    public void extractTechnicalInfoFromResponse(IData responseData) {
        // Appends without clearing, so schemas already held stay in the list.
        if (null == responseData) {
            return;
        }

        IDataCursor cursor = responseData.getCursor();

        // Every key becomes one schema, e.g. a response with two top-level keys adds two schemas
        // named after those keys. Each value must be an IData, or the cast throws
        // ClassCastException.
        while (cursor.next()) {
            APIGlobalSchema apiGlobalSchema = new APIGlobalSchema();
            apiGlobalSchema.setName(cursor.getKey());

            // Value is an IData. There are 2 different formats for the schema
            IData value = (IData) cursor.getValue();
            String schema = extractSchemaValueFromResponse(value);
            apiGlobalSchema.setValue(schema);
            addGlobalSchema(apiGlobalSchema);
        }
        cursor.destroy();
    }

    /*
     * Method to extract the schema from the response IData. Documents of a string schema type carry
     * the schema as a string under "schema"; any other document is converted to JSON.
     */
    private String extractSchemaValueFromResponse(IData document) {
        // A null value under a key still produces a schema, with an empty string as its value.
        if (null == document) {
            return "";
        }

        IDataCursor cursor = document.getCursor();
        if (cursor.first("type")) {
            String type = (String) cursor.getValue();
            // A matching type with no "schema" key, or one whose value is not a String, gives ""
            // rather than falling back to JSON. A missing or different type goes on to JSON
            // conversion.
            if (TYPE_STRING_SCHEMA_MODEL.equalsIgnoreCase(type) || TYPE_GATEWAY.equalsIgnoreCase(type)) {
                if (cursor.first("schema")) {
                    Object schema = cursor.getValue();
                    if (schema instanceof String) {
                        // The cursor is destroyed on each return path before leaving.
                        cursor.destroy();
                        return (String) schema;
                    }
                }
                cursor.destroy();
                return "";
            }

        }
        cursor.destroy();
        return convertSchemaDocumentToString(document);

    }

    /*
     * Converts the schema document to a JSON string
     */
    private String convertSchemaDocumentToString(IData document) {
        byte[] bytes = null;
        // An IOException is logged and not rethrown, so the caller gets "" instead of an error.
        try {
            bytes = IDataUtilExtension.convertDocumentToJSONBytes(document);
        } catch (IOException ioe) {
            SystemLog2.logError(ioe);
        }
        if (null == bytes) {
            return "";
        }
        // The bytes are decoded with the platform default charset, since no charset is passed.
        return new String(bytes);
    }
}
