/*
 * Carries filter values and paging bounds for looking up API invocations, and converts them to and
 * from an IData document through the IDataCodable methods. getIData and setIData use the same
 * keys, and copy chains the two to produce a separate instance with the same values.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * API invocation query and paging criteria model class.
 *
 */
public class APIInvocationSearchDocument implements IDataCodable {
    private String apiName;
    private String apiId;
    private String partnerID;
    private String applicationID;
    private String fromDate;
    private String toDate;
    /**
     * from and size start at -1 and keep that value unless set; getIData always writes them, so a
     * document built from an untouched instance carries -1 for both.
     */
    private int from = -1;
    private int size = -1;
    
    public String getApiName() {
        return apiName;
    }
    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
    
    public String getApiId() {
        return apiId;
    }
    public void setApiId(String apiId) {
        this.apiId = apiId;
    }
    
    public String getPartnerID() {
        return partnerID;
    }
    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }
    
    public String getApplicationID() {
        return applicationID;
    }
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }
    
    public String getFromDate() {
        return fromDate;
    }
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }
    
    public String getToDate() {
        return toDate;
    }
    public void setToDate(String toDate) {
        this.toDate = toDate;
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
    
    /**
     * Omits null string filters, so only the filters that were set appear as keys in the new
     * document.
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();
        
        if (null != this.apiName) {
            ValuesEmulator.put(idata, "apiName" , this.getApiName());
        }
        if (null != this.apiId) {
            ValuesEmulator.put(idata, "apiId" , this.getApiId());
        }
        if (null != this.partnerID) {
            ValuesEmulator.put(idata, "partnerID" , this.getPartnerID());
        }
        if (null != this.applicationID) {
            ValuesEmulator.put(idata, "applicationID" , this.getApplicationID());
        }
        if (null != this.fromDate) {
            ValuesEmulator.put(idata, "fromDate" , this.getFromDate());
        }
        if (null != this.toDate) {
            ValuesEmulator.put(idata, "toDate" , this.getToDate());
        }
        ValuesEmulator.put(idata, "from", this.getFrom());
        ValuesEmulator.put(idata, "size", this.getSize());
        
        return idata;
    }

    /**
     * Reads only the keys that are present and leaves all other fields as they are. from and size
     * must hold Integer values and the rest String values for the casts to succeed.
     */
    @Override
    public void setIData(IData idata) {
        IDataCursor c = idata.getCursor();
        
        if (c.first("apiName")) {
            this.setApiName((String)c.getValue());
        }        
        // Only the "apiId" spelling is read here, so an input carrying the ID under "apiID" leaves
        // this field unchanged.
        if (c.first("apiId")) {
            this.setApiId((String)c.getValue());
        }        
        if (c.first("partnerID")) {
            this.setPartnerID((String)c.getValue());
        }
        if (c.first("applicationID")) {
            this.setApplicationID((String)c.getValue());
        }
        if (c.first("fromDate")) {
            this.setFromDate((String)c.getValue());
        }
        if (c.first("toDate")) {
            this.setToDate((String)c.getValue());
        }
        if (c.first("from")) {
            this.setFrom((Integer)c.getValue());
        }
        if (c.first("size")) {
            this.setSize((Integer)c.getValue());
        }
        
        c.destroy();
    }
    
    /**
     * Copies by writing this instance to IData and reading that into a new instance, so the copy
     * gets exactly the fields getIData writes. For example, with apiName "orders", from 20, size
     * 10 and every other string null, the document holds apiName, from and size, and the copy ends
     * with those three values and null for the rest.
     */
    public APIInvocationSearchDocument copy() {
        APIInvocationSearchDocument newDoc = new APIInvocationSearchDocument();
        newDoc.setIData(getIData());
        return newDoc;
    }

}
