/*
 * Holds an application's access-key credentials and OAuth credentials and converts them to and
 * from IData. Each credential object's own IData is nested under a fixed key. getIData writes a
 * key only for a credential that is non-null, and setIData builds a fresh credential object for
 * each nested IData it finds.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * API Application access token
 */
public class APIApplicationAccessToken implements IDataCodable {
    /**
     * May be null; when it is, getIData leaves out the "apiAccessKey_credentials" key.
     */
    private APIApplicationAccessKeyCredentials accessKeyCredentials;
    private APIApplicationOauthCredentials oauthCredentials;

    /**
     * Returns access key credentials.
     *
     * @return access key credentials
     */
    public APIApplicationAccessKeyCredentials getAccessKeyCredentials() {
        return accessKeyCredentials;
    }

    /**
     * Set access key credential
     *
     * @param accessKeyCredentials access key credentials
     */
    public void setAccessKeyCredentials(APIApplicationAccessKeyCredentials accessKeyCredentials) {
        this.accessKeyCredentials = accessKeyCredentials;
    }

    /**
     * Returns the Oauth2 credentials associated with API application.
     *
     * @return Oauth2 credentials
     */
    public APIApplicationOauthCredentials getOauthCredentials() {
        return oauthCredentials;
    }

    /**
     * Set Oauth2 credential
     *
     * @param oauthCredentials Oauth2 credentials
     */
    public void setOauthCredentials(APIApplicationOauthCredentials oauthCredentials) {
        this.oauthCredentials = oauthCredentials;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();

        // Credentials that are null are skipped rather than written as null, so the result only
        // has keys for credentials that are set.
        if (null != accessKeyCredentials) {
            ValuesEmulator.put(idata, "apiAccessKey_credentials", accessKeyCredentials.getIData());
        }

        if (null != oauthCredentials) {
            ValuesEmulator.put(idata, "oauth_credentials", oauthCredentials.getIData());
        }

        return idata;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    @Override
    public void setIData(IData idata) {

        // Both keys are read by name without a cursor; a missing key gives null, and any value
        // that is not IData fails the cast.
        IData apiAccessKey_credentials = (IData) ValuesEmulator.get(idata, "apiAccessKey_credentials");
        IData oauth_credentials = (IData) ValuesEmulator.get(idata, "oauth_credentials");

        // When a key is absent, the matching field keeps whatever value it had before this call.
        if (null != apiAccessKey_credentials) {
            // A new object is filled from the nested data, so no fields carry over from an earlier
            // credential.
            APIApplicationAccessKeyCredentials apiAccessKeyCredentials = new APIApplicationAccessKeyCredentials();
            apiAccessKeyCredentials.setIData(apiAccessKey_credentials);
            setAccessKeyCredentials(apiAccessKeyCredentials);
        }

        if (null != oauth_credentials) {
            APIApplicationOauthCredentials apioauthCredentials = new APIApplicationOauthCredentials();
            apioauthCredentials.setIData(oauth_credentials);
            setOauthCredentials(apioauthCredentials);
        }

    }

}
