/*
 * Implements IWebService over one RestConnection, taken from the provider at construction and
 * reused for every call. Callers set input and parameters, which go straight onto the connection.
 * invoke then applies the load mode, HTTP method and path, sends the request and runs the optional
 * status validator. It returns bytes, a stream or a parsed IData according to responseType.
 */
package com.zallador.app.tn.util.ws;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.net.HTTPMethod;

import java.util.Map;

public class RestService implements IWebService {

    private final RestConnection connection;
    private final String srvPath;
    private final HTTPMethod method;
    private ResponseType responseType = ResponseType.BYTES;
    private StatusValidator statusValidator;

    RestService(final RestProvider provider, final String srvPath, final HTTPMethod method) {
        this.connection = provider.getConnection();
        this.srvPath = srvPath;
        this.method = method;
    }

    @Override
    public Object invoke() throws ServiceException {
        // The load mode is set on each call so that a responseType changed between invokes takes
        // effect; IDATA still loads bytes, which getResponseData then parses.
        this.connection.setLoadAs(responseType.getValue());
        this.connection.setMethod(method);
        this.connection.setURLPath(srvPath);
        this.connection.invoke();
        return getResponseData(responseType);
    }

    @Override
    public Object invoke(final IData input) throws ServiceException {
        setInputData(input);
        return invoke();
    }

    @Override
    public void setInputData(final IData input) throws ServiceException {
        this.connection.setInputData(input);

    }
    @Override
    public void setRequestParameters(final Map<String, String> requestParams) {
        this.connection.setParameters(requestParams);
    }

    @Override
    public void setResponseType(ResponseType responseType) {
        // Null falls back to BYTES, so the switch in getResponseData never receives null.
        if (null == responseType) {
            responseType = ResponseType.BYTES;
        }
        this.responseType = responseType;
    }

    @Override
    public void setStatusValidator(final StatusValidator validator) {
        this.statusValidator = validator;
    }

    private Object getResponseData(final ResponseType responseType) throws ServiceException {
        // The status is checked before any body is read, so a rejecting validator ends the call
        // with its ServiceException.
        validateResponseCode();
        switch (responseType) {
            case STREAM:
                return connection.getOutputStream();
            case IDATA:
                return connection.getResponseData();
            default:
                return connection.getOutputBytes();
        }
    }

    private void validateResponseCode() throws ServiceException {
        if (null == statusValidator) {
            return;
        }
        int status = connection.getResponseCode();
        String respMsg = connection.getResponseMessage();
        statusValidator.validate(status, respMsg);
    }
}
