package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * API Application Access key credentials
 */
public class APIApplicationAccessKeyCredentials implements IDataCodable {

    private String apiAccessKey;
    /**
     * The interval and the date are kept as the strings received; they are never parsed or
     * checked.
     */
    private String expirationInterval;
    private String expirationDate;
    /**
     * Boolean rather than boolean, so an unknown state stays null and is left out of getIData.
     */
    private Boolean expired;

    /**
     * indicates if access key expired or not
     *
     * @return true if expired otherwise false
     */
    public Boolean getExpired() {
        return expired;
    }

    /**
     * Indicates if access key is expired or not
     *
     * @param expired true if access key is expired otherwise false
     */
    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    /**
     * API application access key
     *
     * @return API application key
     */
    public String getApiAccessKey() {
        return apiAccessKey;
    }

    /**
     * Sets the API application access key
     *
     * @param apiAccessKey API application access key
     */
    public void setApiAccessKey(String apiAccessKey) {
        this.apiAccessKey = apiAccessKey;
    }


    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        // Null fields are left out. Decoding this output therefore leaves those fields unchanged
        // on the target.
        if (null != apiAccessKey) {
            ValuesEmulator.put(idata, "apiAccessKey", apiAccessKey);
        }

        if (null != expirationInterval) {
            ValuesEmulator.put(idata, "expirationInterval", expirationInterval);
        }

        if (null != expirationDate) {
            ValuesEmulator.put(idata, "expirationDate", expirationDate);
        }

        if (null != expired) {
            ValuesEmulator.put(idata, "expired", expired);
        }

        return idata;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    @Override
    public void setIData(IData data) {
        IDataCursor cursor = data.getCursor();

        // A key missing from the input leaves its current value in place.
        if (cursor.first("apiAccessKey")) {
            setApiAccessKey((String) cursor.getValue());
        }

        if (cursor.first("expirationInterval")) {
            setExpirationInterval((String) cursor.getValue());
        }

        if (cursor.first("expirationDate")) {
            setExpirationDate((String) cursor.getValue());
        }

        if (cursor.first("expired")) {
            // The value must be a Boolean object; a String such as "true" throws
            // ClassCastException.
            setExpired((Boolean) cursor.getValue());
        }

        cursor.destroy();
    }

    /**
     * Returns the access key expiration interval.
     *
     * @return expiration interval
     */
    public String getExpirationInterval() {
        return expirationInterval;
    }

    /**
     * Sets the access key expiration interval.
     *
     * @param expirationInterval expiration interval
     */
    public void setExpirationInterval(String expirationInterval) {
        this.expirationInterval = expirationInterval;
    }

    /**
     * Returns the access key expiration date.
     *
     * @return expiration date
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the access key expiration date.
     *
     * @param expirationDate expiration date
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
