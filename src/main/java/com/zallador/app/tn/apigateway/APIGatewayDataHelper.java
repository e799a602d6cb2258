/*
 * Stateless static routines that turn gateway data to and from the typed wrappers (APIApplication,
 * APISearchDocument, APIDocument, APIAccessPolicy). Builders create a partner's application and
 * the search that finds it by partner ID. They also build the query parameters for invocation
 * searches. Readers walk a response IData level by level with cursors: apiResponse, then api, then
 * apiDefinition, then a field. Most readers return null, an empty list, or nothing at the first
 * missing level. Deeper parsing is handed to the wrapper objects themselves. No state is shared
 * between calls, so the methods can be called in any order.
 */
package com.zallador.app.tn.apigateway;

import static com.zallador.app.tn.apigateway.APIGatewayConstants.*;
import static com.zallador.app.tn.apigateway.APIGatewayConstants.Fields.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds common methods for Data class for API-Gateway
 * Use only static methods to this class
 */
public final class APIGatewayDataHelper {

    /**
     * Private constructor so the class is never instantiated.
     */
    private APIGatewayDataHelper() {
    }

    /**
     * A null varargs array yields an empty array. Otherwise each element's getIData result is
     * placed at the same index, so every element must be non-null.
     */
    public static IData[] getIDataArray(IDataCodable... list) {
        if(null == list)
            return new IData[0];

        int len = list.length;
        IData arrData[] = new IData[len];
        for(int i=0; i<len; i++)
            arrData[i] = list[i].getIData();
        return arrData;
    }

    /**
     * Builds, but does not send, the application for a partner. It carries exactly one identifier
     * named "Partner ID" with key PARTNER_ID and the single value partnerId.
     */
    public static APIApplication prepareAPIApplicationForCreate(String partnerId, String partnerName) {

        APIApplication application = new APIApplication();
        application.setName(partnerName + APIGatewayConstants.APPLICATION_NAME_CONST); // add <Partner Name> Application
        application.setDescription(APIGatewayConstants.APPLICATION_DESC_CONST + partnerName); // add Application for B2B Partner - <Partner Name>
        APIIdentifier identifier = new APIIdentifier();
        identifier.setName(APIGatewayConstants.PARTNER_ID_CONST);
        identifier.setKey(Identifier.PARTNER_ID);
        identifier.addValue(partnerId);

        application.addIdentifier(identifier);

        return application;
    }

    /**
     * Searches for applications that carry a partnerId identifier with this value. The response is
     * limited to the applicationID field.
     */
    public static APISearchDocument prepareApplicationSearchDocument(String partnerId) {
        APISearchDocument searchDocument = new APISearchDocument();
        // The dotted paths address nested fields: "identifiers.key" must equal "partnerId", and
        // "identifiers.namedValues.values" must contain partnerId.
        searchDocument.addScope(new APISearchField(String.join(".", IDENTIFIERS, KEY), Identifier.PARTNER_ID.getValue()));
        searchDocument.addScope(new APISearchField(String.join(".", IDENTIFIERS, NAMED_VALUES, VALUES), partnerId));
        // AND makes both scopes required, so a value match under some other identifier key is not
        // enough.
        searchDocument.setCondition(Condition.AND);
        searchDocument.addResponseField(APPLICATION_ID);
        return searchDocument;
    }

    /**
     * Returns null when responseData is null or lacks apiResponse or api. Otherwise it wraps the
     * api IData as an APIDocument.
     */
    public static APIDocument extractAPIDetailsFromResponse(IData responseData) {

        // Fallback used when the response has no endpoints, so callers get a one-element array
        // holding "" instead of null.
        final String EMPTY_END_POINT[] = {""};
        if(null == responseData)
            return null;
        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(API_RESPONSE)) {
            cursor.destroy();
            return null;
        }
        IData apiResponse = (IData) cursor.getValue();
        cursor = apiResponse.getCursor();
        if(!cursor.first(API)) {
            cursor.destroy();
            return null;
        }
        IData api = (IData) cursor.getValue();

        APIDocument respAPIDocument = new APIDocument();
        respAPIDocument.setIData(api);

        // The cursor at this point is still on apiResponse, so gatewayEndPoints is read as a
        // sibling of api. The value must be an Object[].
        if(cursor.first(GATEWAY_ENDPOINTS)) // May be available in some cases
            respAPIDocument.setGatewayEndpoints((Object[]) cursor.getValue());
        else respAPIDocument.setGatewayEndpoints(EMPTY_END_POINT);

        cursor.destroy();

        return respAPIDocument;
    }

    /**
     * Follows apiResponse, then api, then apiDefinition, and lets the document parse REST details
     * from the definition. A missing level leaves the document untouched. The document must be
     * non-null once a definition is found.
     */
    public static void extractAPIRestDetailsFromResponse(APIDocument document, IData responseData) {

        if(null == responseData)
            return;

        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(API_RESPONSE)) {
            cursor.destroy();
            return;
        }

        IData apiResponse = (IData) cursor.getValue();
        cursor = apiResponse.getCursor();
        if(!cursor.first(API)) {
            cursor.destroy();
            return;
        }

        IData api = (IData) cursor.getValue();
        IDataCursor apiCursor = api.getCursor();
        if(!apiCursor.first(APIDEFINITION)) {
            apiCursor.destroy();
            cursor.destroy();
            return;
        }

        IData apiDefinition = (IData) apiCursor.getValue();
        document.extractRestDetailsFromResponse(apiDefinition);

        apiCursor.destroy();
        cursor.destroy();
    }

    /**
     * Same path as the REST variant, but it delegates to the document's combined
     * operations-and-REST extraction. A missing level also just returns.
     */
    public static void extractAPIOperationsAndRestInformationFromResponse(APIDocument document, IData responseData) {

        if(null == responseData)
            return;

        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(API_RESPONSE))
            return;

        IData apiResponse = (IData) cursor.getValue();
        cursor = apiResponse.getCursor();
        if(!cursor.first(API))
            return;

        IData api = (IData) cursor.getValue();
        cursor = api.getCursor();
        if(!cursor.first(APIDEFINITION))
            return;

        IData apiDefinition = (IData) cursor.getValue();
        document.extractOperationsAndRestInformationFromResponse(apiDefinition);

        cursor.destroy();
    }

    /**
     * Same path again. The definition is handed to the document's OData parser, and a missing
     * level leaves the document unchanged.
     */
    public static void extractAPIODataDetailsFromResponse(APIDocument document, IData responseData) {

        if(null == responseData)
            return;

        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(API_RESPONSE)) {
            cursor.destroy();
            return;
        }

        IData apiResponse = (IData) cursor.getValue();
        cursor = apiResponse.getCursor();
        if(!cursor.first(API)) {
            cursor.destroy();
            return;
        }

        IData api = (IData) cursor.getValue();
        IDataCursor apiCursor = api.getCursor();
        if(!apiCursor.first(APIDEFINITION)) {
            apiCursor.destroy();
            cursor.destroy();
            return;
        }

        IData apiDefinition = (IData) apiCursor.getValue();
        document.extractODataDetailsFromResponse(apiDefinition);

        apiCursor.destroy();
        cursor.destroy();
    }

    /**
     * Goes one level below apiDefinition and returns the field named specFieldName cast to String.
     * It returns null if that field or any level above it is missing. Each cursor is destroyed
     * before descending to the next level.
     */
    public static String extractAPISpecificationFromResponse(IData responseData, String specFieldName) {

        if(null == responseData)
            return null;

        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(API_RESPONSE)) {
            cursor.destroy();
            return null;
        }

        IData apiResponse = (IData) cursor.getValue();
        cursor.destroy();
        cursor = apiResponse.getCursor();
        if(!cursor.first(API)) {
            cursor.destroy();
            return null;
        }

        IData api = (IData) cursor.getValue();
        cursor.destroy();
        cursor = api.getCursor();
        if(!cursor.first(APIDEFINITION)) {
            cursor.destroy();
            return null;
        }

        IData apiDefinition = (IData) cursor.getValue();
        cursor.destroy();
        cursor = apiDefinition.getCursor();
        if(!cursor.first(specFieldName)) {
            cursor.destroy();
            return null;
        }

        String specification = (String) cursor.getValue();
        cursor.destroy();
        return specification;
    }

    /**
     * Returns an empty list when the data, the applications key, or its value is null or missing.
     * Otherwise it returns the partner IDs found on all listed applications.
     */
    public static List<String> extractPartnerIDsFromAPIApplicationsResponse(IData responseData) {

        if(null == responseData)
            return new ArrayList<>();

        // Read Response Data
        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(APPLICATIONS)) {
            cursor.destroy();
            return new ArrayList<>();
        }

        Object applications[] = (Object[]) cursor.getValue();
        if(null == applications) {
            cursor.destroy();
            return new ArrayList<>();
        }

        // Read IDS from Each Applications
        Set<String> partnerIds = new HashSet<>();
        // Each element must be an IData application. It is wrapped so its identifiers can be read
        // through APIApplication.
        for(Object applicationData : applications) {
            APIApplication application = new APIApplication();
            application.setIData((IData) applicationData);

            List<APIIdentifier> identifiers = application.getIdentifiers();
            // Only identifiers whose key matches PARTNER_ID contribute, and all of their values
            // are added. The HashSet removes duplicates, so two applications both listing P1 give
            // one P1, and the result order is not defined.
            for(APIIdentifier identifier : identifiers)
                if(Identifier.PARTNER_ID.equals(identifier.getKey()))
                    partnerIds.addAll(identifier.getValue());
        }

        cursor.destroy();

        return new ArrayList<>(partnerIds);
    }

    /**
     * Collects IAM enforcement object IDs from every policy under the "policy" key. Results keep
     * policy order, and duplicates across policies are kept.
     */
    public static List<String> extractAccessPolicyEnforcementIds(IData policyData) {

        List<String> enforcementIds = new ArrayList<>();

        if(null == policyData)
            return enforcementIds;

        IDataCursor cursor = policyData.getCursor();
        if(!cursor.first(POLICY)) {
            cursor.destroy();
            return enforcementIds;
        }

        Object policies[] = (Object[]) cursor.getValue();
        // Each policy's cursor replaces the previous one. Policies without policyEnforcements are
        // skipped.
        for(Object policy : policies) {
            cursor.destroy();

            cursor = ((IData)policy).getCursor();

            if(!cursor.first(POLICY_ENFORCEMENTS))
                continue;

            Object policyEnforcements[] = (Object[]) cursor.getValue();
            for(Object policyEnforcement : policyEnforcements)
                enforcementIds.addAll(extractEnforcementIdsFromPolicy((IData)policyEnforcement));
        }

        cursor.destroy();
        return enforcementIds;
    }

    /**
     * Yields IDs only for an enforcement whose stageKey is "IAM", ignoring case. Any other stage,
     * or a missing stageKey or enforcements key, gives an empty list.
     */
    private static List<String> extractEnforcementIdsFromPolicy(IData policyEnforcement) {

        List<String> enforcementIds = new ArrayList<>();
        IDataCursor cursor = policyEnforcement.getCursor();


        if(!cursor.first(STAGE_KEY))
            return enforcementIds;

        String stageKey = (String) cursor.getValue();
        if(!STAGEKEY_IAM.equalsIgnoreCase(stageKey))
            return enforcementIds;
        if(!cursor.first(ENFORCEMENTS))
            return enforcementIds;


        Object enforcements[] = (Object[]) cursor.getValue();
        // Entries without enforcementObjectId are skipped, so stageKey "iam" with enforcements
        // [{enforcementObjectId: A}, {}] yields [A].
        for(Object enforcement : enforcements) {

            cursor.destroy();
            cursor = ((IData) enforcement).getCursor();
            if(!cursor.first(ENFORCEMENT_OBJECTID))
                continue;

            String enforcementObjectId = (String) cursor.getValue();
            enforcementIds.add(enforcementObjectId);
        }


        cursor.destroy();
        return enforcementIds;
    }

    /**
     * Scans the policyAction array and returns the first action whose templateKey is
     * "evaluatePolicy", ignoring case, parsed into an APIAccessPolicy. It returns null when the
     * data, the key, or a match is missing.
     */
    public static APIAccessPolicy extractAccessPolicy(IData policyActionData) {

        if(null == policyActionData)
            return null;

        IDataCursor cursor = policyActionData.getCursor();
        if(!cursor.first(POLICY_ACTION)) {
            cursor.destroy();
            return null;
        }

        Object policyActions[] = (Object[]) cursor.getValue();
        for(Object policyAction : policyActions) {
            cursor.destroy();

            cursor = ((IData)policyAction).getCursor();
            if(!cursor.first(TEMPLATE_KEY)) {
                continue;
            }
            String key = (String) cursor.getValue();
            if(TEMPLATEKEY_EVALUATEPOLICY.equalsIgnoreCase(key)) {

                APIAccessPolicy policy = new APIAccessPolicy();
                policy.extractDataFromGatewayResponse((IData) policyAction);

                cursor.destroy();
                return policy;
            }
        }
        cursor.destroy();

        return null;
    }

    /**
     * Common Method to prepare request parameter Map before invoking Gateway.
     */
    public static Map<String, String> prepareParamMapForAPIInvocations(APIInvocationSearchDocument searchDocument) throws UnsupportedEncodingException {

        // Query parameters for the transactional-events search. Optional filters are added only
        // when present. Dates and paging are always sent.
        final String apiName = searchDocument.getApiName();
        String apiId = searchDocument.getApiId();
        final String applicationId = searchDocument.getApplicationID();
        final String fromDate = searchDocument.getFromDate();
        final String toDate = searchDocument.getToDate();
        final int from = searchDocument.getFrom();
        final int size = searchDocument.getSize();

        final Map<String, String> params = new HashMap<>();
        // The name is URL-encoded in UTF-8 and then wrapped in ".*": "my api" becomes
        // ".*my+api.*", because URLEncoder turns a space into "+". UTF-8 support is guaranteed by
        // the platform, so the declared UnsupportedEncodingException does not arise here.
        if (!Strings.isEmpty(apiName))
            params.put(APIGatewayConstants.Fields.API_NAME, APIGatewayConstants.REGULAR_EXPRESSION_QUERY_STRING + URLEncoder.encode(apiName, "UTF-8") + APIGatewayConstants.REGULAR_EXPRESSION_QUERY_STRING);

        // trim apiId
        apiId = (apiId == null) ? apiId : apiId.trim();
        // The trim runs first, so an apiId of only spaces is dropped. applicationId is not
        // trimmed.
        if (!Strings.isEmpty(apiId))
            params.put(APIGatewayConstants.PARAM_API_ID, apiId);

        if (!Strings.isEmpty(applicationId))
            params.put(APIGatewayConstants.PARAM_APPLICATION_ID, applicationId);

        // Put even when null, which HashMap allows, so callers must handle null date values.
        params.put(APIGatewayConstants.Fields.FROM_DATE, fromDate);
        params.put(APIGatewayConstants.Fields.TO_DATE, toDate);
        // Paging values are sent as decimal strings, e.g. from 0 and size 20 give "0" and "20".
        params.put(APIGatewayConstants.Fields.FROM, Integer.toString(from));
        params.put(APIGatewayConstants.Fields.SIZE, Integer.toString(size));
        return params;
    }

    /**
     * Maps the server's "version" string to a gateway version enum. Null data, or a missing or
     * empty version, gives UNSUPPORTED.
     */
    public static APIGatewayVersionEnum extractAPIGatewayVersionFromResponse(IData responseData) {

        if(null == responseData)
            return APIGatewayVersionEnum.UNSUPPORTED;

        IDataCursor cursor = responseData.getCursor();
        if(!cursor.first(VERSION)) {
            cursor.destroy();
            return APIGatewayVersionEnum.UNSUPPORTED;
        }

        String version = (String) cursor.getValue();
        cursor.destroy();
        if(StringUtils.isEmpty(version))
            return APIGatewayVersionEnum.UNSUPPORTED;

        // The split uses an escaped dot because split takes a regex. A single-part version such as
        // "10" gives UNSUPPORTED.
        String arrVersionSplit[] = version.split("\\.");
        if(arrVersionSplit.length < 2)
            return APIGatewayVersionEnum.UNSUPPORTED;

        // Eg. Actual Version rcvd: 10.7.0.0. Will make as Double
        // Identify Version enum by comparing first two index
        String strVersion = arrVersionSplit[0] +"."+ arrVersionSplit[1];
        Double dVersion = Double.parseDouble(strVersion);
        return APIGatewayVersionEnum.identifyMaxVersionEum(dVersion);
    }
}
