/*
 * Holds one API invocation record as flat fields and converts it to and from an IData document
 * through the IDataCodable methods. getIData writes each non-null string field and all four long
 * fields under keys named after the fields. setIData reads the same keys back through one cursor,
 * and also accepts lower-case-d spellings for the API and application IDs. No state is shared
 * beyond the instance itself.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * API invocation model class.
 *
 */
public class APIInvocation implements IDataCodable {
    
    private long creationDate;
    private String apiName;
    private String apiVersion;
    private String apiID;
    private String partnerName;
    private String partnerID;
    private String applicationName;
    private String applicationID;
    private String operationName;
    private String httpMethod;
    private String responseCode;
    private String status;
    /**
     * providerTime, totalTime, totalDataSize and creationDate are primitive longs, so they have no
     * null state and default to 0 until set.
     */
    private long   providerTime;
    private long   totalTime;
    private long   totalDataSize;
    
    public long getCreationDate() {
        return creationDate;
    }
    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
    
    public String getApiName() {
        return apiName;
    }
    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
    
    public String getApiVersion() {
        return apiVersion;
    }
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
    
    public String getApiID() {
        return apiID;
    }
    public void setApiID(String apiID) {
        this.apiID = apiID;
    }
    
    public String getPartnerName() {
        return partnerName;
    }
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
    
    public String getPartnerID() {
        return partnerID;
    }
    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }
    
    public String getApplicationName() {
        return applicationName;
    }
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
    
    public String getApplicationID() {
        return applicationID;
    }
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }
    
    public String getOperationName() {
        return operationName;
    }
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
    
    public String getHttpMethod() {
        return httpMethod;
    }
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }
    
    public String getResponseCode() {
        return responseCode;
    }
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    
    public long getProviderTime() {
        return providerTime;
    }
    public void setProviderTime(long providerTime) {
        this.providerTime = providerTime;
    }
    
    public long getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
    
    public long getTotalDataSize() {
        return totalDataSize;
    }
    public void setTotalDataSize(long totalDataSize) {
        this.totalDataSize = totalDataSize;
    }

    /**
     * Builds a fresh IData on every call, so editing the returned document does not change this
     * object. Null strings are skipped, which means a reader sees the key as absent rather than
     * present with a null value.
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();
        
        // creationDate is written unconditionally, so an instance that never set it produces a
        // creationDate of 0.
        ValuesEmulator.put(idata, "creationDate" , creationDate);
        
        if (null != apiName) {
            ValuesEmulator.put(idata, "apiName" , apiName);
        }
        if (null != apiVersion) {
            ValuesEmulator.put(idata, "apiVersion" , apiVersion);
        }
        if (null != apiID) {
            ValuesEmulator.put(idata, "apiID" , apiID);
        }
        
        if (null != partnerName) {
            ValuesEmulator.put(idata, "partnerName" , partnerName);
        }
        if (null != partnerID) {
            ValuesEmulator.put(idata, "partnerID" , partnerID);
        }
        if (null != applicationName) {
            ValuesEmulator.put(idata, "applicationName" , applicationName);
        }
        if (null != applicationID) {
            ValuesEmulator.put(idata, "applicationID" , applicationID);
        }
        
        if (null != operationName) {
            ValuesEmulator.put(idata, "operationName" , operationName);
        }
        if (null != httpMethod) {
            ValuesEmulator.put(idata, "httpMethod" , httpMethod);
        }
        if (null != responseCode) {
            ValuesEmulator.put(idata, "responseCode" , responseCode);
        }
        if (null != status) {
            ValuesEmulator.put(idata, "status" , status);
        }
        
        // These three keys are always present; with providerTime never set and totalTime set to
        // 250, the document carries providerTime 0 and totalTime 250.
        ValuesEmulator.put(idata, "providerTime" , providerTime);
        ValuesEmulator.put(idata, "totalTime" , totalTime);
        ValuesEmulator.put(idata, "totalDataSize" , totalDataSize);
        
        return idata;
    }

    /**
     * Updates only the fields whose keys are present and leaves every other field at its current
     * value, so calling this on a populated object merges into it rather than resetting it.
     * Numeric keys must hold Long values and string keys String values, or the casts throw
     * ClassCastException.
     */
    @Override
    public void setIData(IData idata) {
        IDataCursor c = idata.getCursor();
        
        // Each first call searches from the start of the document for the key and reports whether
        // it exists, so the order of keys in the input does not matter.
        if (c.first("creationDate")) {
            setCreationDate((Long)c.getValue());
        } 
        
        if (c.first("apiName")) {
            setApiName((String)c.getValue());
        } 
        if (c.first("apiVersion")) {
            setApiVersion((String)c.getValue());
        } 
        if (c.first("apiID")) {
            setApiID((String)c.getValue());
        } 
        // "apiId" is read after "apiID", so when an input carries both, the "apiId" value wins;
        // this is the key spelling the search document in this package writes.
        if (c.first("apiId")) {
            setApiID((String)c.getValue());
        } 
        if (c.first("partnerName")) {
            setPartnerName((String)c.getValue());
        } 
        if (c.first("partnerID")) {
            setPartnerID((String)c.getValue());
        } 
        if (c.first("applicationName")) {
            setApplicationName((String)c.getValue());
        } 
        if (c.first("applicationID")) {
            setApplicationID((String)c.getValue());
        } 
        // The same override rule applies here: "applicationId" replaces "applicationID" when both
        // are present, while getIData only ever writes the "applicationID" spelling.
        if (c.first("applicationId")) {
            setApplicationID((String)c.getValue());
        } 
        if (c.first("operationName")) {
            setOperationName((String)c.getValue());
        } 
        if (c.first("httpMethod")) {
            setHttpMethod((String)c.getValue());
        } 
        if (c.first("responseCode")) {
            setResponseCode((String)c.getValue());
        } 
        if (c.first("status")) {
            setStatus((String)c.getValue());
        } 
        if (c.first("providerTime")) {
            setProviderTime((Long)c.getValue());
        } 
        if (c.first("totalTime")) {
            setTotalTime((Long)c.getValue());
        } 
        if (c.first("totalDataSize")) {
            setTotalDataSize((Long)c.getValue());
        } 
        
        // Releases the cursor once every key has been checked.
        c.destroy();
        
    }

}
