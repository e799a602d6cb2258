package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API Application access policy which controls API access based on the
 * identification types and identification condition.
 */
public class APIAccessPolicy implements IDataCodable {
    /**
     * Maps the identification type template keys used by the API Gateway access policy
     * to more human-friendly names.
     */
    private static final Map<String, String> IDENTIFICATION_TYPES = new HashMap<>();

    static {
        // Lookups are case-sensitive and must match the Gateway templateKey value exactly. A key
        // not listed here is stored unchanged by addIdentificationType.
        IDENTIFICATION_TYPES.put("apiKey", "API Key");
        IDENTIFICATION_TYPES.put("oAuth2Token", "OAuth2 Token");
        IDENTIFICATION_TYPES.put("httpsCertificate", "SSL Certificate");
        IDENTIFICATION_TYPES.put("httpBasicAuth", "HTTP Basic Authentication");
        IDENTIFICATION_TYPES.put("hostNameAddress", "Hostname Address");
        IDENTIFICATION_TYPES.put("ipAddressRange", "IP Address Range");
        IDENTIFICATION_TYPES.put("jwtClaims", "JWT");
        IDENTIFICATION_TYPES.put("kerberosToken", "Kerberos Token");
        IDENTIFICATION_TYPES.put("payloadElement", "XPath expression");
        IDENTIFICATION_TYPES.put("openIdClaims", "OpenID Connect");
    }

    private String identificationCondition;
    /**
     * Holds readable names when entries arrive through addIdentificationType.
     * setIdentificationTypeList stores its entries exactly as given, with no mapping. The field is
     * never reassigned, so it is never null.
     */
    private List<String> identificationTypes = new ArrayList<>();

    /**
     * Returns API access policy identification condition
     *
     * @return returns identification condition
     */
    public String getIdentificationCondition() {
        return identificationCondition;
    }

    /**
     * If the configured API access policy has more than one identification
     * type, then the identification condition defines how these identification
     * types are evaluated.
     *
     * @param identificationCondition the identification condition
     */
    public void setIdentificationCondition(String identificationCondition) {
        this.identificationCondition = identificationCondition;
    }

    /**
     * Retrieve a list of identification types configured for the access policy.
     *
     * @return list of identification types
     */
    public List<String> getIdentificationTypeList() {
        // Returns a copy, so changes to the returned list do not affect the policy.
        return new ArrayList<>(identificationTypes);
    }

    /**
     * Set the API access policy with the list of identification type for the access control
     *
     * @param identificationTypes access identification types
     */
    public void setIdentificationTypeList(List<String> identificationTypes) {
        // A null list clears the types instead of keeping the previous ones.
        if (null == identificationTypes) {
            clearIdentificationTypes();
        }
        else {
            clearIdentificationTypes();
            this.identificationTypes.addAll(identificationTypes);
        }
    }

    /**
     * Add any of the identification types; known Gateway keys are stored by their readable name
     *
     * @param identificationType the identification type
     */
    public void addIdentificationType(String identificationType) {
        // For example, "apiKey" is stored as "API Key". A readable name such as "API Key" is not a
        // key, so it is stored as it is. Decoding the output of getIData again therefore yields
        // the same names.
        if (IDENTIFICATION_TYPES.containsKey(identificationType)) {
            identificationTypes.add(IDENTIFICATION_TYPES.get(identificationType));
        }
        else {
            identificationTypes.add(identificationType);
        }
    }

    /**
     * Removes all the configured identification types from the access policy
     */
    public void clearIdentificationTypes() {
        identificationTypes.clear();
    }

    /**
     * Returns the identificationTypes array
     * @return the identification types
     */
    public String[] getIdentificationTypes() {
        int len = (null == identificationTypes ? 0 : identificationTypes.size());

        // An empty policy yields an empty array, never null.
        if (len == 0) {
            return new String[0];
        }

        String[] data = new String[identificationTypes.size()];
        identificationTypes.toArray(data);
        return data;
    }

    /**
     * Set the identificationTypes from an array of Strings
     * @param identificationTypes the identification types
     */
    public void setIdentificationTypes(Object[] identificationTypes) {
        // Clearing comes first, so a present but null array leaves the policy with no types.
        this.identificationTypes.clear();

        if (null == identificationTypes) {
            return;
        }

        for (Object identificationType : identificationTypes) {
            // Each element must be a String; any other type throws ClassCastException.
            addIdentificationType((String) identificationType);
        }
    }

    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();
        // Both keys are always written, even when the condition is null or the type list is empty.
        ValuesEmulator.put(idata, "identificationCondition", identificationCondition);
        ValuesEmulator.put(idata, "identificationTypes", getIdentificationTypes());
        return idata;
    }

    @Override
    public void setIData(IData data) {
        IDataCursor cursor = data.getCursor();

        // A key missing from the input leaves its current value in place.
        if (cursor.first("identificationCondition")) {
            setIdentificationCondition((String) cursor.getValue());
        }

        if (cursor.first("identificationTypes")) {
            setIdentificationTypes((Object[]) cursor.getValue());
        }

        cursor.destroy();
    }

    /**
     * Extract the relevant metadata from the API Gateway Policy data format.
     *
     * @param data the policy metadata from the Gateway
     */
    public void extractDataFromGatewayResponse(IData data) {
        // Types found here are appended to any existing ones; nothing is cleared first. If several
        // logicalConnector entries appear, the last one wins.
        IDataCursor cursor = data.getCursor();

        if (cursor.first("parameters")) {
            Object[] parameters = (Object[]) cursor.getValue();

            if (null != parameters) {
                for (Object parameter : parameters) {
                    processParameterData((IData) parameter);
                }
            }
        }

        cursor.destroy();
    }

    private void processParameterData(IData data) {
        IDataCursor cursor = data.getCursor();

        // Parameters without a templateKey are skipped. The cursor must still be destroyed on this
        // early return.
        if (!cursor.first("templateKey")) {
            cursor.destroy();
            return;
        }

        String key = (String) cursor.getValue();

        // templateKey matching is case-insensitive, and only the first entry of "values" is used.
        if ("logicalConnector".equalsIgnoreCase(key)) {
            if (cursor.first("values")) {
                Object[] values = (Object[]) cursor.getValue();

                // An empty values array leaves the condition unchanged.
                if (values.length > 0) {
                    setIdentificationCondition((String) values[0]);
                }
            }
        }
        else if ("identificationType".equalsIgnoreCase(key)) {
            if (cursor.first("values")) {
                Object[] values = (Object[]) cursor.getValue();

                if (values.length > 0) {
                    addIdentificationType((String) values[0]);
                }
            }
        }
        else if ("IdentificationRule".equalsIgnoreCase(key)) {
            if (cursor.first("parameters")) {
                Object[] parameters = (Object[]) cursor.getValue();

                if (null != parameters) {
                    for (Object parameter : parameters) {
                        // Nested rules are handled recursively, so an identificationType found at
                        // any depth is added.
                        processParameterData((IData) parameter);
                    }
                }

            }
        }

        cursor.destroy();
    }

}
