/*
 * Describes a search request: the types to search, scope fields joined by a condition, the fields
 * to return, paging through from and size, and a sort field and order. getIData writes only what
 * is set, leaving out empty lists, null enums, negative from or size and a null or empty sort
 * field. setIData reads enums by upper-casing the string and calling valueOf. validate checks the
 * required parts and drops blank response fields, and copy builds a new document by passing this
 * one through getIData and setIData.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class APISearchDocument implements IDataCodable {

    private List<APIGatewayConstants.Type> types = new ArrayList<APIGatewayConstants.Type>();

    private List<APISearchField> scope = new ArrayList<APISearchField>();

    private APIGatewayConstants.Condition condition;

    private List<String> responseFields = new ArrayList<String>();

    /**
     * -1 means unset: getIData writes from only when it is at least 0, so 0 is an explicit value
     * that is sent. The same holds for size.
     */
    private int from = -1;

    private int size = -1;

    private String sortByField;

    private APIGatewayConstants.SortOrder sortOrder;

    /**
     * Returns a new list, so changes to it do not reach this document; the same is true for the
     * other list getters here.
     */
    public final List<APIGatewayConstants.Type> getTypeList() {
        return new ArrayList<APIGatewayConstants.Type>(types);
    }

    public void setTypeList(List<APIGatewayConstants.Type> types) {
        if (null == types) {
            clearTypes();
            return;
        }
        clearTypes();
        this.types.addAll(types);
    }

    public void addType(APIGatewayConstants.Type type) {
        types.add(type);
    }

    public void clearTypes() {
        types.clear();
    }

    private String[] getTypes() {
        int len = (null == types ? 0 : types.size());
        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[types.size()];
        for (int i = 0; i < len; i++) {
            APIGatewayConstants.Type type = types.get(i);
            data[i] = type.toString();
        }

        return data;
    }

    /**
     * Each element must be a String whose upper-cased form is a Type constant name, e.g. "abc" is
     * looked up as "ABC"; an unknown name makes valueOf throw IllegalArgumentException.
     */
    private void setTypes(Object[] types) {
        this.types.clear();
        if (null == types) {
            return;
        }

        for (Object type : types) {
            addType(APIGatewayConstants.Type.valueOf(((String) type).toUpperCase()));
        }
    }

    public final List<APISearchField> getScopeList() {
        return new ArrayList<APISearchField>(scope);
    }

    public void setScopeList(List<APISearchField> fields) {
        if (null == fields) {
            clearScopes();
            return;
        }
        clearScopes();
        scope.addAll(fields);
    }

    public void addScope(APISearchField field) {
        scope.add(field);
    }

    public void clearScopes() {
        scope.clear();
    }

    private IData[] getScopes() {
        int len = (null == scope ? 0 : scope.size());
        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[scope.size()];
        for (int i = 0; i < len; i++) {
            APISearchField field = scope.get(i);
            data[i] = field.getIData();
        }

        return data;
    }

    /**
     * Clears before adding, so a document read twice does not keep the scope entries from the
     * first read.
     */
    private void setScopes(Object[] scope) {
        this.scope.clear();
        if (null == scope) {
            return;
        }

        for (Object field : scope) {
            APISearchField apiField = new APISearchField();
            apiField.setIData((IData) field);
            addScope(apiField);
        }
    }

    public APIGatewayConstants.Condition getCondition() {
        return condition;
    }

    public void setCondition(APIGatewayConstants.Condition condition) {
        this.condition = condition;
    }

    public final List<String> getResponseFieldList() {
        return new ArrayList<String>(responseFields);
    }

    public void setResponseFieldList(List<String> fields) {
        if (null == fields) {
            clearResponseFields();
            return;
        }

        clearResponseFields();
        responseFields.addAll(fields);
    }

    public void addResponseField(String field) {
        responseFields.add(field);
    }

    public void clearResponseFields() {
        responseFields.clear();
    }

    private String[] getResponseFields() {
        int len = (null == responseFields ? 0 : responseFields.size());
        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[responseFields.size()];
        for (int i = 0; i < len; i++) {
            String field = responseFields.get(i);
            data[i] = field;
        }

        return data;
    }

    private void setResponseFields(Object[] fields) {
        responseFields.clear();
        if (null == fields) {
            return;
        }

        for (Object field : fields) {
            addResponseField((String) field);
        }
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSortByField() {
        return sortByField;
    }

    public void setSortByField(String sortByField) {
        this.sortByField = sortByField;
    }

    public APIGatewayConstants.SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(APIGatewayConstants.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        // Empty lists are left out entirely instead of being written as empty arrays, unlike the
        // other encoders in this package.
        if (!types.isEmpty()) {
            ValuesEmulator.put(idata, "types", getTypes());
        }

        if (!scope.isEmpty()) {
            ValuesEmulator.put(idata, "scope", getScopes());
        }

        if (null != condition) {
            ValuesEmulator.put(idata, "condition", getCondition().toString());
        }

        if (!responseFields.isEmpty()) {
            ValuesEmulator.put(idata, "responseFields", getResponseFields());
        }

        // Example: from = 0 writes 0, while the default -1 writes nothing, so a copy falls back to
        // its own -1 default.
        if (from >= 0) {
            ValuesEmulator.put(idata, "from", Integer.valueOf(getFrom()));
        }

        if (size >= 0) {
            ValuesEmulator.put(idata, "size", Integer.valueOf(getSize()));
        }

        // An empty sort field is treated like null, so a copy of a document with "" ends up with a
        // null sortByField.
        if (null != sortByField && sortByField.length() > 0) {
            ValuesEmulator.put(idata, "sortByField", getSortByField());
        }

        if (null != sortOrder) {
            ValuesEmulator.put(idata, "sortOrder", getSortOrder().toString());
        }

        return idata;
    }

    /**
     * Absent keys leave fields unchanged. "from" and "size" must be Integer objects, and
     * "condition" and "sortOrder" go through the same upper-case valueOf lookup as types.
     */
    @Override
    public void setIData(IData data) {
        IDataCursor cursor = data.getCursor();

        if (cursor.first("types")) {
            setTypes((Object[]) cursor.getValue());
        }

        if (cursor.first("scope")) {
            setScopes((Object[]) cursor.getValue());
        }

        if (cursor.first("condition")) {
            setCondition(APIGatewayConstants.Condition.valueOf(((String) cursor.getValue()).toUpperCase()));
        }

        if (cursor.first("responseFields")) {
            setResponseFields((Object[]) cursor.getValue());
        }

        if (cursor.first("from")) {
            setFrom((Integer) cursor.getValue());
        }

        if (cursor.first("size")) {
            setSize((Integer) cursor.getValue());
        }

        if (cursor.first("sortByField")) {
            setSortByField((String) cursor.getValue());
        }

        if (cursor.first("sortOrder")) {
            setSortOrder(APIGatewayConstants.SortOrder.valueOf(((String) cursor.getValue()).toUpperCase()));
        }
        cursor.destroy();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so a missing type is reported
     * even when the scope is also invalid. The condition is required only when the scope has two
     * or more fields: one field with no condition passes, two fields with none throw.
     */
    public void validate() throws APIGatewayException {
        // Type property is mandatory
        if (types.isEmpty()) {
            throw new APIGatewayException(2, 1008, "types");
        }

        // If there are multiple scopes, specifying condition is mandatory.
        if (scope.size() > 1 && null == condition) {
            throw new APIGatewayException(2, 26026);
        }

        // Each scope field needs both a non-empty attribute name and a non-empty keyword; the
        // thrown error uses the same code as the types check, with the missing field's name as its
        // argument.
        for (APISearchField searchField : scope) {
            String attrName = searchField.getAttributeName();
            String keyword = searchField.getKeyword();
            if (Strings.isEmpty(attrName)) {
                throw new APIGatewayException(2, 1008, "attributeName");
            }

            if (Strings.isEmpty(keyword)) {
                throw new APIGatewayException(2, 1008, "keyword");
            }
        }

        // Remove null/empty elements from the responseFields list
        Iterator<String> itr = responseFields.iterator();
        // Pruning changes this document itself and runs only after every check has passed, so a
        // failed validate leaves responseFields untouched.
        while (itr.hasNext()) {
            String field = itr.next();
            if (Strings.isEmpty(field)) {
                itr.remove();
            }
        }
    }

    /**
     * Because the copy passes through IData, the scope fields are new APISearchField objects, and
     * unset or empty values follow the getIData rules above.
     */
    public APISearchDocument copy() {
        APISearchDocument searchDoc = new APISearchDocument();
        searchDoc.setIData(this.getIData());
        return searchDoc;
    }
}
