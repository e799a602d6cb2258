package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of an API application in Gateway.
 */
public class APIApplication implements IDataCodable {
    private String id;
    private String name;
    private String description;
    /**
     * All list fields are set here and only cleared or appended afterwards. They are never null,
     * so the null checks in the get*Data helpers never apply.
     */
    private List<String> contactEmails = new ArrayList<String>();
    private List<APIIdentifier> identifiers = new ArrayList<APIIdentifier>();
    private List<String> siteURLs = new ArrayList<String>();
    private String version;
    private String created;
    private String lastupdated;
    private String owner;
    private List<String> consumingAPIs = new ArrayList<String>();
    /**
     * Unlike the lists, this field starts as null and stays null until it is set or decoded.
     */
    private APIApplicationAccessToken accessTokens;

    /**
     * Returns the application ID.
     *
     * @return application ID
     */
    public String getId() {
        return id;
    }

    /**
     * Set the application ID.
     *
     * @param id application ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the application's Name
     *
     * @return the application name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the application name
     *
     * @param name the application name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description associated with the application.
     *
     * @return description of the application
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the application
     *
     * @param description description of the application name
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list of contact emails associated with an application
     *
     * @return application's contact email addresses
     */
    public List<String> getContactEmails() {
        // Returns a copy, so changes to the returned list do not affect the application.
        return new ArrayList<String>(contactEmails);
    }

    /**
     * Set the contact emails associated with this application
     * @param contactEmails list of contact emails to be associated with this application
     */
    public void setContactEmails(List<String> contactEmails) {
        // A null list clears the emails instead of keeping the previous ones.
        if (null == contactEmails) {
            clearContactEmails();
        }
        else {
            clearContactEmails();
            this.contactEmails.addAll(contactEmails);
        }
    }

    /**
     * Adds contact emails to the API application definition
     *
     * @param email New email addresses
     */
    public void addContactEmail(String email) {
        contactEmails.add(email);
    }

    /**
     * Removes all the contact emails associated with this application
     */
    public void clearContactEmails() {
        contactEmails.clear();
    }

    /**
     * Returns the list of identifiers associated with an application
     *
     * @return application identifiers
     */
    public List<APIIdentifier> getIdentifiers() {
        // Only the list is copied. The APIIdentifier elements are shared with this application.
        return new ArrayList<APIIdentifier>(identifiers);
    }

    /**
     * Sets the APIIdentifier to be used with this application
     *
     * @param identifiers application identifier
     */
    public void setIdentifiers(List<APIIdentifier> identifiers) {
        if (null == identifiers) {
            clearIdentifiers();
        }
        else {
            clearIdentifiers();
            this.identifiers.addAll(identifiers);
        }
    }

    /**
     * Adds new application identifier to the application definition
     *
     * @param identifier application identifier
     */
    public void addIdentifier(APIIdentifier identifier) {
        identifiers.add(identifier);
    }

    /**
     * Clears the list of APIIdentifiers associated with this application
     */
    public void clearIdentifiers() {
        identifiers.clear();
    }

    /**
     * Return the application site urls.
     *
     * @return the application site urls.
     */
    public List<String> getSiteURLs() {
        return new ArrayList<String>(siteURLs);
    }

    /**
     * Set application site urls.
     *
     * @param siteURLs the application site urls.
     */
    public void setSiteURLs(List<String> siteURLs) {
        if (null == siteURLs) {
            clearSiteURLs();
        }
        else {
            clearSiteURLs();
            this.siteURLs.addAll(siteURLs);
        }
    }

    /**
     * Add application siteURL.
     *
     * @param url the application siteURL.
     */
    public void addSiteURL(String url) {
        siteURLs.add(url);
    }

    /**
     * Removes the application siteURLs.
     */
    public void clearSiteURLs() {
        siteURLs.clear();
    }

    /**
     * Returns the version of the application
     *
     * @return version of the application
     */
    public String getVersion() {
        return version;
    }

    /**
     * Indicates the application version
     *
     * @param version the application version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the timestamp at which application was created
     *
     * @return Application created timestamp
     */
    public String getCreated() {
        return created;
    }

    /**
     * Sets the application created date
     *
     * @param created created date
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the application last updated date.
     *
     * @return the application last updated date.
     */
    public String getLastupdated() {
        return lastupdated;
    }

    /**
     * Sets the application last update date.
     *
     * @param lastupdated update date.
     */
    public void setLastupdated(String lastupdated) {
        this.lastupdated = lastupdated;
    }

    /**
     * Returns the owner of the application.
     *
     * @return the owner of the application.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets the application owner.
     *
     * @param owner the owner of the application.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the list of APIs ID's which are consuming this application.
     *
     * @return list of APIs ID's
     */
    public List<String> getConsumingAPIs() {
        return new ArrayList<String>(consumingAPIs);
    }

    /**
     * Sets the list of consuming API's
     *
     * @param consumingAPIs API ID which are using this application.
     */
    public void setConsumingAPIs(List<String> consumingAPIs) {
        if (null == consumingAPIs) {
            clearConsumingAPIs();
        }
        else {
            clearConsumingAPIs();
            this.consumingAPIs.addAll(consumingAPIs);
        }
    }

    /**
     * Adds an API which consumes this application.
     *
     * @param api the API which is using this application
     */
    public void addConsumingAPI(String api) {
        consumingAPIs.add(api);
    }

    /**
     * Removes the consuming API's associated to this application
     */
    public void clearConsumingAPIs() {
        consumingAPIs.clear();
    }

    /**
     * Copies the emails into an array in list order. An empty list gives an empty array, never
     * null.
     */
    private String[] getContactEmailData() {
        int len = (null == contactEmails ? 0 : contactEmails.size());

        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[contactEmails.size()];

        for (int i = 0; i < len; i++) {
            String email = contactEmails.get(i);
            data[i] = email;
        }

        return data;
    }

    /**
     * Replaces all current emails. A null array leaves the list empty, and each element must be a
     * String.
     */
    private void setContactEmailData(Object[] emails) {
        contactEmails.clear();

        if (null == emails) {
            return;
        }

        for (Object email : emails) {
            addContactEmail((String) email);
        }
    }

    /**
     * Elements must be non-null, because each one is encoded through its own getIData.
     */
    private IData[] getIdentifierData() {
        int len = (null == identifiers ? 0 : identifiers.size());

        if (len == 0) {
            return new IData[0];
        }

        IData[] data = new IData[identifiers.size()];

        for (int i = 0; i < len; i++) {
            APIIdentifier identifier = identifiers.get(i);
            data[i] = identifier.getIData();
        }

        return data;
    }

    /**
     * Each element must be an IData. Every element is decoded into a new APIIdentifier, replacing
     * the current identifiers.
     */
    private void setIdentifierData(Object[] identifiers) {
        this.identifiers.clear();

        if (null == identifiers) {
            return;
        }

        for (Object identifier : identifiers) {
            APIIdentifier apiIdentifier = new APIIdentifier();
            apiIdentifier.setIData((IData) identifier);
            addIdentifier(apiIdentifier);
        }
    }

    private String[] getSiteURLData() {
        int len = (null == siteURLs ? 0 : siteURLs.size());

        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[siteURLs.size()];

        for (int i = 0; i < len; i++) {
            String url = siteURLs.get(i);
            data[i] = url;
        }

        return data;
    }

    private void setSiteURLData(Object[] urls) {
        siteURLs.clear();

        if (null == urls) {
            return;
        }

        for (Object url : urls) {
            addSiteURL((String) url);
        }
    }

    private String[] getConsumingAPIData() {
        int len = (null == consumingAPIs ? 0 : consumingAPIs.size());

        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[consumingAPIs.size()];

        for (int i = 0; i < len; i++) {
            String api = consumingAPIs.get(i);
            data[i] = api;
        }

        return data;
    }

    private void setConsumingAPIData(Object[] apis) {
        consumingAPIs.clear();

        if (null == apis) {
            return;
        }

        for (Object api : apis) {
            addConsumingAPI((String) api);
        }
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    @Override
    public IData getIData() {
        // Null fields and empty lists are left out. Decoding this output with setIData therefore
        // leaves those fields on the target untouched rather than clearing them.
        IData idata = IDataFactory.create();

        if (null != id) {
            // The ID is only ever written under "id", never under "applicationID".
            ValuesEmulator.put(idata, "id", id);
        }

        if (null != name) {
            ValuesEmulator.put(idata, "name", name);
        }

        if (null != description) {
            ValuesEmulator.put(idata, "description", description);
        }

        if (!contactEmails.isEmpty()) {
            ValuesEmulator.put(idata, "contactEmails", getContactEmailData());
        }

        if (!identifiers.isEmpty()) {
            ValuesEmulator.put(idata, "identifiers", getIdentifierData());
        }

        if (!siteURLs.isEmpty()) {
            ValuesEmulator.put(idata, "siteURLs", getSiteURLData());
        }

        if (null != version) {
            ValuesEmulator.put(idata, "version", version);
        }

        if (null != created) {
            ValuesEmulator.put(idata, "created", created);
        }

        if (null != lastupdated) {
            ValuesEmulator.put(idata, "lastupdated", lastupdated);
        }

        if (null != owner) {
            ValuesEmulator.put(idata, "owner", owner);
        }

        if (!consumingAPIs.isEmpty()) {
            ValuesEmulator.put(idata, "consumingAPIs", getConsumingAPIData());
        }

        if (accessTokens != null) {
            // The tokens are nested as their own IData, built by
            // APIApplicationAccessToken.getIData.
            ValuesEmulator.put(idata, "accessTokens", accessTokens.getIData());
        }

        return idata;
    }

    /* (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    @Override
    public void setIData(IData data) {
        // the application ID may come under either the id or the applicationID key

        IDataCursor cursor = data.getCursor();

        if (cursor.first("id")) {
            setId((String) cursor.getValue());
        }

        // This key is read after "id", so when both keys are present "applicationID" wins.
        if (cursor.first("applicationID")) {
            setId((String) cursor.getValue());
        }

        if (cursor.first("name")) {
            setName((String) cursor.getValue());
        }

        if (cursor.first("description")) {
            setDescription((String) cursor.getValue());
        }

        // A key that is present but holds null clears the list. A missing key leaves the list as
        // it is.
        if (cursor.first("contactEmails")) {
            setContactEmailData((Object[]) cursor.getValue());
        }

        if (cursor.first("identifiers")) {
            setIdentifierData((Object[]) cursor.getValue());
        }

        if (cursor.first("siteURLs")) {
            setSiteURLData((Object[]) cursor.getValue());
        }

        if (cursor.first("version")) {
            setVersion((String) cursor.getValue());
        }

        if (cursor.first("created")) {
            setCreated((String) cursor.getValue());
        }

        if (cursor.first("lastupdated")) {
            setLastupdated((String) cursor.getValue());
        }

        if (cursor.first("owner")) {
            setOwner((String) cursor.getValue());
        }

        if (cursor.first("consumingAPIs")) {
            setConsumingAPIData((Object[]) cursor.getValue());
        }

        if (cursor.first("accessTokens")) {
            // The value must be an IData; any other type throws ClassCastException.
            setAPIApplicationAccessTokensData((IData) cursor.getValue());
        }

        // Every key above is located with first(), so reading order does not depend on cursor
        // position. Only the id/applicationID precedence depends on the order of these checks.
        cursor.destroy();
    }

    /**
     * Set-up the AccessTokens using the provided idata
     * @param idata the access token data
     */
    private void setAPIApplicationAccessTokensData(IData idata) {
        // A new object is always built, so any previously held token data is replaced rather than
        // merged.
        APIApplicationAccessToken accessTokenData = new APIApplicationAccessToken();
        accessTokenData.setIData(idata);
        setAccessTokens(accessTokenData);
    }

    /**
     * Returns the access token associated with the application
     *
     * @return access tokens
     */
    public APIApplicationAccessToken getAccessTokens() {
        return accessTokens;
    }

    /**
     * Sets the access token of the API application
     *
     * @param accessTokens access tokens
     */
    public void setAccessTokens(APIApplicationAccessToken accessTokens) {
        this.accessTokens = accessTokens;
    }

}
