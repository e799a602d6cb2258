/*
 * Wraps calls to the pub.client:http service, collecting the request in the input document and
 * reading the reply from the output document. The constructor puts credentials and keep-alive
 * settings into input. Setters then add the method, load mode, body and headers, while query
 * parameters and the path wait in fields. invoke builds the URL from the server config, path and
 * parameters, runs the service and replaces output. The response getters read only that latest
 * output, so they are meaningful only after invoke.
 */
package com.wm.app.tn.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.data.ServerConfig;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.net.HTTPMethod;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class HttpConnection implements Connection {
    
    /**
     * Service run by invoke with the accumulated input document.
     */
    private static final NSName HTTP_CLIENT_SVC
        = NSName.create("pub.client", "http");
    
    private final ServerConfig config;
    
    /**
     * Query parameters are kept apart from input and written into the URL only at invoke time;
     * HashMap order means parameter order in the URL is not defined.
     */
    private final Map<String, String> requestParams = new HashMap<String, String>();
    
    private final IData input = IDataFactory.create();
    /**
     * Replaced by each successful invoke; until then it is empty, so response getters return their
     * defaults (empty bytes, null, 0).
     */
    private IData output = IDataFactory.create();
    
    private String urlPath;
    
    /**
     * HTTP client connection.
     * 
     * @param config Server configuration.
     */
    public HttpConnection(final ServerConfig config) {
        this.config = config;
        
        // These entries are written once, so every later invoke on this connection reuses the same
        // credentials and keep-alive values.
        setCredentials(config.getUser(), config.getPass());
        setInputParameter("maxKeepAliveConnections", 
                          String.valueOf(config.getKeepalive()));
        setInputParameter("keepAliveTimeout",
                          String.valueOf(config.getTimeout()));
    }
    
    public void invoke() throws ServiceException {
        
        // The URL is rebuilt and overwrites "url" on each call, so parameter or path changes made
        // between invokes take effect.
        setInputURL();
        try {
            output = Service.doInvoke(HTTP_CLIENT_SVC, input);
        } catch (Exception e) {
            // On failure output keeps the previous result.
            throw new ServiceException(e);
        }
    }
    
    public void setURLPath(final String srvPath) {
        urlPath = srvPath;
    }
    
    public String getURL() {
        // Null until the first invoke, since only setInputURL stores "url".
        return (String) getInputParameter("url");
    }
    
    public void setLoadAs(final LoadAs loadAs) {
        setInputParameter("loadAs", loadAs.getValue());
    }
    
    public LoadAs getLoadAs() {
        String strLoadAs = (String) getInputParameter("loadAs");
        // Null when loadAs was never set or matches no LoadAs value.
        return LoadAs.get(strLoadAs);
    }
    
    public void setMethod(final HTTPMethod method) {
        setInputParameter("method", method.getName());
    }
    
    public HTTPMethod getMethod() {
        String method = (String) getInputParameter("method");
        // Requires setMethod to have been called first: with no "method" entry, toUpperCase is
        // called on null.
        return HTTPMethod.valueOf(method.toUpperCase());
    } 
    
    /**
     * Each body setter replaces the whole "data" document, so only the last of string, bytes or
     * stream is sent.
     */
    public void setInputString(String input) {
        final IData data = IDataFactory.create();
        ValuesEmulator.put(data, "string", input);
        setInputParameter("data", data);
    }
    
    public void setInputBytes(byte[] bytes) {
        final IData data = IDataFactory.create();
        ValuesEmulator.put(data, "bytes", bytes);
        setInputParameter("data", data);
    }
    
    public void setInputStream(InputStream stream) {
        final IData data = IDataFactory.create();
        ValuesEmulator.put(data, "stream", stream);
        setInputParameter("data", data);
    }
    
    public void setRequestHeader(final String key, final String value) {
        // The headers document is created on first use and reused; setting the same key again
        // overwrites the earlier value.
        IData headers = (IData) getInputParameter("headers");
        if (null == headers) {
            headers = IDataFactory.create();
            setInputParameter("headers", headers);
        }
        ValuesEmulator.put(headers, key, value);
    }
    
    public void setAccept(final MimeType mimeType) {
        setRequestHeader("Accept", mimeType.getValue());
    }
    
    public void setContentType(final MimeType mimeType) {
        setRequestHeader("Content-Type", mimeType.getValue());
    }
    
    public byte[] getOutputBytes() {
        IData body = getOutputBody();
        if (null == body) {
            // Empty array when there is no body; a body without a "bytes" entry still yields null.
            return new byte[]{};
        }
        return (byte[]) ValuesEmulator.get(body, "bytes");
    }
    
    public InputStream getOutputStream() {
        IData body = getOutputBody();
        if (null == body) {
            return null;
        }
        return (InputStream) ValuesEmulator.get(body, "stream");
    }
    
    public int getResponseCode() {
        IData header = getOutputHeader();
        if (null == header) {
            // 0 stands for no response header yet.
            return 0;
        }
        String status = (String) ValuesEmulator.get(header, "status");
        if (null == status) {
            return 0;
        }
        // A non-numeric status makes parseInt throw NumberFormatException.
        return Integer.parseInt(status);
    }
    
    public String getResponseMessage() {
        IData header = getOutputHeader();
        if (null == header) {
            return null;
        }
        return (String) ValuesEmulator.get(header, "statusMessage");
    }

    public String getResponseContentType() {
        // Reads header/lines/Content-Type, the same path the other getters use for status fields.
        IData header = (IData) ValuesEmulator.get(output, "header");
        IData lines = (IData) ValuesEmulator.get(header, "lines");
        return (String) ValuesEmulator.get(lines, "Content-Type");
    }
    
    public void setParameter(String param, String value) {
        // Discards all earlier parameters, unlike addParameter which keeps them.
        requestParams.clear();
        requestParams.put(param, value);
    }
    
    public void setParameters(Map<String, String> params) {
        requestParams.clear();
        // A null map just clears the parameters.
        if (null != params) {
            requestParams.putAll(params);
        }
    }
    
    public void addParameter(String param, String value) {
        requestParams.put(param, value);
    }
    
    public void addParameters(Map<String, String> params) {
        if (null != params) {
            requestParams.putAll(params);
        }
    }
    
    private void setInputURL() {
        final String url = prepareUrl();
        setInputParameter("url", url);
        
    }
    
    private String prepareUrl() {

        URIBuilder builder = new URIBuilder();
        builder.setHost(config.getHost());
        builder.setPort(config.getPort());
        
        if (config.isSsl()) {
            builder.setScheme("https");
        } else {
            builder.setScheme("http");
        }
        
        builder.setPath(urlPath);

        // add parameters
        for (final Map.Entry<String, String> reqParam : requestParams.entrySet()) {
            builder.addParameter(reqParam.getKey(), reqParam.getValue());
        }

        return builder.toString();
    }
    
    private void setCredentials(final String user, final String pass) {
        
        final IData auth = IDataFactory.create();
        ValuesEmulator.put(auth, "user", user);
        ValuesEmulator.put(auth, "pass", pass);
        
        setInputParameter("auth", auth);
    }
    
    private void setInputParameter(final String key, final Object value) {
        ValuesEmulator.put(input, key, value);
    }
    
    private Object getInputParameter(final String key) {
        return ValuesEmulator.get(input, key);
    }
    
    private IData getOutputBody() {
        return (IData) ValuesEmulator.get(output, "body");
    }
    
    private IData getOutputHeader() {
        return (IData) ValuesEmulator.get(output, "header");
    }
}
