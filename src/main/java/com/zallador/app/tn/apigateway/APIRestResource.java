/*
 * Holds one REST resource (path, name, description, two enabled flags) together with its methods
 * and request parameters, and converts it to and from an IData document. setIData and getIData
 * round-trip the same keys, and each method or parameter entry is encoded by that child's own
 * getIData/setIData. extractRestResourceFromResponse instead reads a response document with
 * different key names and appends to the existing lists. Callers get the lists only as read-only
 * views, so they must change them through the set, add and clear methods.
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

public class APIRestResource implements IDataCodable {
    private String path;
    private String name;
    private String description;
    /**
     * Initialised here and never reassigned, so the null checks in the encoding helpers and in
     * getIData are never true.
     */
    private List<APIRestMethod> methods = new ArrayList<APIRestMethod>();
    private List<APIRequestParameter> parameters = new ArrayList<APIRequestParameter>();
    private boolean isEnabled = false;
    private boolean isRESTInvokeEnabled = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public boolean isRESTInvokeEnabled() {
        return isRESTInvokeEnabled;
    }

    public void setRESTInvokeEnabled(boolean isRESTInvokeEnabled) {
        this.isRESTInvokeEnabled = isRESTInvokeEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Returns a read-only view backed by the live list, so later additions to this resource show
     * through a view already handed out.
     */
    public List<APIRequestParameter> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    public List<APIRestMethod> getMethods() {
        return Collections.unmodifiableList(methods);
    }

    /**
     * Replaces the contents by copying the given elements into the owned list; a null argument
     * leaves the list empty.
     */
    public void setParameters(List<APIRequestParameter> parameters) {
        clearRequestParamters();
        if (null == parameters) {
            return;
        }
        this.parameters.addAll(parameters);
    }

    public void setMethods(List<APIRestMethod> methods) {
        clearMethods();
        if (null == methods) {
            return;
        }
        this.methods.addAll(methods);
    }

    public void addRequestParameter(APIRequestParameter requestParameter) {
        parameters.add(requestParameter);
    }

    public void addMethod(APIRestMethod method) {
        methods.add(method);
    }

    public void clearRequestParamters() {
        parameters.clear();
    }

    public void clearMethods() {
        methods.clear();
    }

    /**
     * Encodes each parameter in list order; an empty list gives a zero-length array rather than
     * null.
     */
    private IData[] getRequestParameterData() {
        int len = (null == parameters ? 0 : parameters.size());
        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[parameters.size()];
        for (int i = 0; i < len; i++) {
            APIRequestParameter requestParamter= parameters.get(i);
            data[i] = requestParamter.getIData();
        }
        return data;
    }

    private IData[] getMethodData() {
        int len = (null == methods ? 0 : methods.size());
        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[methods.size()];
        for (int i = 0; i < len; i++) {
            APIRestMethod method = methods.get(i);
            data[i] = method.getIData();
        }
        return data;
    }

    /**
     * Clears first so that a repeated setIData replaces the parameters instead of accumulating
     * them; each element must be an IData, or the cast throws ClassCastException.
     */
    private void setRequestParameterData(Object[] requestParamters) {
        clearRequestParamters();
        if (null == requestParamters) {
            return;
        }

        for (Object requestParamter : requestParamters) {
            APIRequestParameter apiRequestParameter = new APIRequestParameter();
            apiRequestParameter.setIData((IData) requestParamter);
            addRequestParameter(apiRequestParameter);
        }
    }

    /**
     * Same rebuild as the parameter variant: clear, then wrap each IData element in a new
     * APIRestMethod.
     */
    private void setMethodData(Object[] methods) {
        clearMethods();
        if (null == methods) {
            return;
        }

        for (Object method : methods) {
            APIRestMethod apiMethod = new APIRestMethod();
            apiMethod.setIData((IData) method);
            addMethod(apiMethod);
        }
    }

    /**
     * Only keys present in the document overwrite fields, so absent keys keep their current
     * values. The flag values must be Boolean objects, because they are unboxed into the boolean
     * setters.
     */
    public void setIData(IData idata) {
        IDataCursor cursor = idata.getCursor();

        if (cursor.first("path")) {
            setPath((String) cursor.getValue());
        }
        if (cursor.first("name")) {
            setName((String) cursor.getValue());
        }
        if (cursor.first("description")) {
            setDescription((String) cursor.getValue());
        }
        if (cursor.first("methods")) {
            setMethodData((Object[]) cursor.getValue());
        }
        if (cursor.first("parameters")) {
            setRequestParameterData((Object[]) cursor.getValue());
        }
        if (cursor.first("isEnabled")) {
            setEnabled((Boolean) cursor.getValue());
        }
        if (cursor.first("isRESTInvokeEnabled")) {
            setRESTInvokeEnabled((Boolean) cursor.getValue());
        }
        cursor.destroy();
    }

    @Override
    public IData getIData() {
        // Both lists are always non-null, so "methods" and "parameters" are always written, as
        // empty arrays when there are no entries; both flags are always written too.
        IData idata = IDataFactory.create();

        if (null != path) {
            ValuesEmulator.put(idata, "path", path);
        }

        if (null != name) {
            ValuesEmulator.put(idata, "name", name);
        }

        if (null != description) {
            ValuesEmulator.put(idata, "description", description);
        }

        if (null != methods) {
            ValuesEmulator.put(idata, "methods", getMethodData());
        }

        if (null != parameters) {
            ValuesEmulator.put(idata, "parameters", getRequestParameterData());
        }

        ValuesEmulator.put(idata, "isEnabled", Boolean.valueOf(isEnabled));
        ValuesEmulator.put(idata, "isRESTInvokeEnabled", Boolean.valueOf(isRESTInvokeEnabled));

        return idata;
    }

    /**
     * Maps a response document whose keys differ from the setIData keys, for example "invokePath"
     * becomes the path. Unlike setIData, methods and parameters are not cleared first, so calling
     * this twice on the same object appends the entries twice.
     */
    public void extractRestResourceFromResponse(IData responseData) {
        if (null == responseData) {
            return;
        }
        IDataCursor cursor = responseData.getCursor();

        if (cursor.first("invokePath")) {
            setPath((String) cursor.getValue());
        }
        if (cursor.first("name")) {
            setName((String) cursor.getValue());
        }
        // Read after "name", so when a response carries both keys the display name is the one
        // kept.
        if (cursor.first("displayName")) {
            setName((String) cursor.getValue());
        }
        if (cursor.first("description")) {
            setDescription((String) cursor.getValue());
        }
        if (cursor.first("enabled")) {
            setEnabled((Boolean) cursor.getValue());
        }

        if (cursor.first("parameters")) {
            populateParameters((Object[]) cursor.getValue());
        }

        // Each method is stored under a key equal to its type, so every METHOD_TYPES entry found
        // as a key yields one new method with that type, e.g. two matching keys add two methods.
        for (String methodType : APIGatewayConstants.METHOD_TYPES) {
            if (cursor.first(methodType)) {
                APIRestMethod method = new APIRestMethod();
                method.setType(methodType);
                method.extractRestMethodFromResponse((IData) cursor.getValue());
                addMethod(method);
            }
        }
        cursor.destroy();
    }

    /**
     * Each element must be an IData; the field mapping is left to
     * APIRequestParameter.extractRequestParameterFromResponse.
     */
    private void populateParameters(Object[] parameters) {
        if (null != parameters) {
            for (Object parameter : parameters) {
                IDataCursor paramCursor = ((IData) parameter).getCursor();

                APIRequestParameter reqParameter = new APIRequestParameter();
                reqParameter.extractRequestParameterFromResponse((IData) parameter);
                addRequestParameter(reqParameter);

                paramCursor.destroy();
            }
        }
    }

}
