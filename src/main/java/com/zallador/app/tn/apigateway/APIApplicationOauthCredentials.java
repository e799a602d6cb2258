package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * API Application Oauth credentials
 */
public class APIApplicationOauthCredentials implements IDataCodable {
    /**
     * Both lists are set here and never reassigned. Only their contents change.
     */
    private List<String> scopes = new ArrayList<String>();
    private String clientID;
    private String clientSecret;
    private String clientName;
    private String type;
    /**
     * The lifetime and refresh limit are kept as the strings received; they are never parsed.
     */
    private String tokenLifetime;
    private String tokenRefreshLimit;
    private String outh2IDMURL;
    private List<String> redirectURIs = new ArrayList<>();

    /**
     * Returns the oauth scopes associated with the API application
     *
     * @return scope list
     */
    public List<String> getScopes() {
        // Returns the live list, not a copy. Changes made by the caller alter these credentials
        // directly.
        return scopes;
    }

    /**
     * Sets the oauth scopes associated with the API application
     *
     * @param scopes new scope list to be associated with the API application
     */
    public void setScopes(List<String> scopes) {
        // A null list clears the scopes instead of keeping the previous ones.
        if (null == scopes) {
            clearScopes();
        }
        else {
            clearScopes();
            this.scopes.addAll(scopes);
        }
    }

    /**
     * clear the scope associated with API application
     */
    private void clearScopes() {
        scopes.clear();
    }

    /**
     * Returns the client ID for the specified application.
     *
     * @return Client ID of an application.
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * Sets the application client ID
     *
     * @param clientID Client ID for the application.
     */
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * Returns the client secret key of the specified application
     *
     * @return client secret key
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Set the client secret key to be associated with the application
     *
     * @param clientSecret client secret key
     */
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Returns the client name.
     *
     * @return client name
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Sets the client name.
     *
     * @param clientName client name
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the application redirect URL's
     *
     * @return redirect URL's
     */

    public List<String> getRedirectURIs() {
        // Returns the live list, not a copy, unlike the list getters in APIApplication.
        return redirectURIs;
    }

    /**
     * Sets new redirect URIs to the application definition
     *
     * @param redirectURIs redirect URI to be associated with the application
     */
    public void setRedirectURIs(List<String> redirectURIs) {
        // A null list clears the redirect URIs instead of keeping the previous ones.
        if (null == redirectURIs) {
            clearRedirectURIs();
        }
        else {
            clearRedirectURIs();
            this.redirectURIs.addAll(redirectURIs);
        }
    }

    /**
     * Add redirect URI
     *
     * @param redirectURI redirect URI
     */
    public void addRedirectURIs(String redirectURI) {
        redirectURIs.add(redirectURI);
    }

    /**
     * Add scope to the API application definition
     *
     * @param scope OAuth scope
     */
    public void addScopes(String scope) {
        scopes.add(scope);
    }

    /**
     * Replaces all current scopes. A null array leaves the list empty, and each element must be a
     * String.
     */
    private void setScopesData(Object[] scopes) {
        this.scopes.clear();

        if (null == scopes) {
            return;
        }

        for (Object obj : scopes) {
            addScopes((String) obj);
        }
    }

    /**
     * Replaces all current URIs. A null array leaves the list empty, and each element must be a
     * String.
     */
    private void setRedirectURIsData(Object[] redirectURIs) {
        this.redirectURIs.clear();

        if (null == redirectURIs) {
            return;
        }

        for (Object obj : redirectURIs) {
            addRedirectURIs((String) obj);
        }
    }

    /**
     * Removes the redirect URL's associated to this application
     */
    private void clearRedirectURIs() {
        redirectURIs.clear();
    }

    private String[] getRedirectURIsData() {
        // The list is never null here, so an empty list gives an empty array.
        int len = (null == redirectURIs ? 0 : redirectURIs.size());

        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[redirectURIs.size()];

        for (int i = 0; i < len; i++) {
            String uri = redirectURIs.get(i);
            data[i] = uri;
        }

        return data;
    }

    private String[] getScopesData() {
        int len = (null == scopes ? 0 : scopes.size());

        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[scopes.size()];

        for (int i = 0; i < len; i++) {
            String scope = scopes.get(i);
            data[i] = scope;
        }

        return data;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    @Override
    public IData getIData() {
        // Field names and IData keys differ. type is written as "Type", outh2IDMURL as "idmURL",
        // and the token settings in snake case. setIData reads the same keys.
        IData idata = IDataFactory.create();

        if (null != clientID) {
            ValuesEmulator.put(idata, "clientID", clientID);
        }

        if (null != clientSecret) {
            // The client secret is written whenever it is set, so the returned IData carries it.
            ValuesEmulator.put(idata, "clientSecret", clientSecret);
        }

        if (null != clientName) {
            ValuesEmulator.put(idata, "clientName", clientName);
        }

        if (null != type) {
            ValuesEmulator.put(idata, "Type", type);
        }

        if (null != outh2IDMURL) {
            ValuesEmulator.put(idata, "idmURL", outh2IDMURL);
        }

        if (null != tokenLifetime) {
            ValuesEmulator.put(idata, "token_lifetime", tokenLifetime);
        }

        if (null != tokenRefreshLimit) {
            ValuesEmulator.put(idata, "token_refresh_limit", tokenRefreshLimit);
        }

        // Empty lists are left out. Decoding this output therefore leaves the target's existing
        // lists unchanged.
        if (!redirectURIs.isEmpty()) {
            ValuesEmulator.put(idata, "redirect_uris", getRedirectURIsData());
        }

        if (!scopes.isEmpty()) {
            ValuesEmulator.put(idata, "scopes", getScopesData());
        }


        return idata;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    @Override
    public void setIData(IData data) {
        IDataCursor cursor = data.getCursor();

        if (cursor.first("clientID")) {
            setClientID((String) cursor.getValue());
        }

        if (cursor.first("clientSecret")) {
            setClientSecret((String) cursor.getValue());
        }

        if (cursor.first("clientName")) {
            setClientName((String) cursor.getValue());
        }

        // A key that is present but holds null clears the list. A missing key leaves the list as
        // it is.
        if (cursor.first("redirect_uris")) {
            setRedirectURIsData((Object[]) cursor.getValue());
        }

        if (cursor.first("scopes")) {
            setScopesData((Object[]) cursor.getValue());
        }

        // The key is the capitalised "Type", matching what getIData writes.
        if (cursor.first("Type")) {
            setType((String) cursor.getValue());
        }

        if (cursor.first("token_lifetime")) {
            setTokenLifetime((String) cursor.getValue());
        }

        if (cursor.first("token_refresh_limit")) {
            setTokenRefreshLimit((String) cursor.getValue());
        }

        if (cursor.first("idmURL")) {
            setOuth2IDMURL((String) cursor.getValue());
        }

        cursor.destroy();

    }

    /**
     * Returns the Oauth2 type this application will use
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * set the credential type
     *
     * @param type credential type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the token life time
     *
     * @return token life time
     */
    public String getTokenLifetime() {
        return tokenLifetime;
    }

    /**
     * Sets the token life time
     *
     * @param tokenLifetime token life time
     */
    public void setTokenLifetime(String tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }

    /**
     * Returns the refresh token limit
     *
     * @return refresh token limit
     */
    public String getTokenRefreshLimit() {
        return tokenRefreshLimit;
    }

    /**
     * Sets the application refresh token limit
     *
     * @param tokenRefreshLimit refresh token limit
     */
    public void setTokenRefreshLimit(String tokenRefreshLimit) {
        this.tokenRefreshLimit = tokenRefreshLimit;
    }

    /**
     * Returns the Oauth 2 IDM URL
     *
     * @return OAuth 2 IDM URL
     */
    public String getOuth2IDMURL() {
        return outh2IDMURL;
    }

    /**
     * Sets the OAuth 2 IDM URL
     *
     * @param outh2idmurl OAuth 2 IDM URL
     */
    public void setOuth2IDMURL(String outh2idmurl) {
        outh2IDMURL = outh2idmurl;
    }
}
