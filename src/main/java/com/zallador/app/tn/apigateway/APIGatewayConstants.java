/*
 * Shared names for talking to the API gateway over REST: request parameter names, key names of the
 * IData and JSON documents it exchanges, enum values for search and identifiers, and relative
 * endpoint paths. Every member of an interface is implicitly public, static and final, so these
 * are compile-time constants. Other classes use static imports to read them: one such class builds
 * search and application documents from these keys and walks gateway responses along apiResponse,
 * then api, then apiDefinition. Several keys are spelled the same except for case. Lookups by key
 * are case-sensitive unless the reader uses equalsIgnoreCase.
 */
package com.zallador.app.tn.apigateway;

public interface APIGatewayConstants {

    String API_GATEWAY_SERVER_ALIAS_CONST = "tn.api.gateway.server.alias";

    /**
     * Display name given to the partner identifier on a created application. It differs from the
     * identifier key Identifier.PARTNER_ID ("partnerId") and from API_PARTNER_ID_CONST
     * ("partnerID").
     */
    String PARTNER_ID_CONST = "Partner ID";
    String API_PARTNER_ID_CONST = "partnerID";
    String PARTNERGROUP_ID_CONST = "partnerGroupID";
    /**
     * The leading space matters because the value is appended straight after the partner name, so
     * partner name P gives "P Application".
     */
    String APPLICATION_NAME_CONST = " Application";
    /**
     * The partner name is appended after the trailing " - ", giving "Application for B2B Partner -
     * P".
     */
    String APPLICATION_DESC_CONST = "Application for B2B Partner - ";
    String PARAM_FORMAT = "format";
    String PARAM_POLICYIDS = "policyIds";
    String PARAM_APPLICATION_ID = "applicationId";
    String PARAM_API_ID = "apiId";
    String PARAM_POLICYACTIONIDS = "policyActionIds";
    /**
     * The lowercase spec names here differ from the capitalized SPECIFICATIONTYPE_* values below
     * only in case, so code comparing them must use the spelling it expects.
     */
    String SPECIFICATION_SWAGGER = "swagger";
    String SPECIFICATION_RAML = "raml";
    String TEMPLATEKEY_LOGICALCONNECTOR = "logicalConnector";
    String TEMPLATEKEY_IDENTIFICATIONRULE = "IdentificationRule";
    String TEMPLATEKEY_IDENTIFICATIONTYPE = "identificationType";
    /**
     * Policy actions are compared with this template key case-insensitively when the access-policy
     * action is picked out of a gateway response.
     */
    String TEMPLATEKEY_EVALUATEPOLICY = "evaluatePolicy";
    /**
     * Only policy enforcements whose stage key equals this value, ignoring case, have their
     * enforcement object IDs collected.
     */
    String STAGEKEY_IAM = "IAM";
    String SPECIFICATIONTYPE_SWAGGER_CONST = "Swagger";
    String SPECIFICATIONTYPE_RAML_CONST = "RAML";
    String SPECIFICATIONTYPE_WSDL_CONST = "WSDL";
    String SPECIFICATIONTYPE_ODATA_CONST = "OData";

    String SERVICETYPE_REST_CONST = "REST";
    String SERVICETYPE_SOAP_CONST = "SOAP";
    String SERVICETYPE_ODATA_CONST = "ODATA";

    /**
     * HTTP verbs in lowercase, as they appear as keys under a path in Swagger/OpenAPI documents.
     */
    String[] METHOD_TYPES = {"get", "post", "put", "delete", "patch"};

    String INTYPE_BODY = "body";
    String INTYPE_HEADER = "header";
    String TYPE_ARRAY = "array";

    /**
     * java.text.SimpleDateFormat pattern with a 24-hour clock and resolution to the second.
     */
    String TRANSACTIONAL_EVENTS_SEARCH_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Placed on both sides of a URL-encoded API name so the gateway does a contains-match:
     * "orders" becomes ".*orders.*".
     */
    String REGULAR_EXPRESSION_QUERY_STRING = ".*";

    /**
     * Identifier keys carried on gateway applications. The string value is lowercase-d
     * ("partnerId"), while Fields.PARTNER_ID is "partnerID", so matching relies on the
     * case-insensitive comparison below.
     */
    enum Identifier {
        PARTNER_ID("partnerId");

        private final String value;

        Identifier(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
         * static type is String. The comparison ignores case, so "PARTNERID" matches PARTNER_ID.
         */
        public boolean equals(String strIdentifier) {
            return getValue().equalsIgnoreCase(strIdentifier);
        }

        /**
         * Linear scan over all constants, returning the first whose value matches
         * case-insensitively. A null or unknown string matches none, because
         * equalsIgnoreCase(null) is false, and the method returns null.
         */
        public static Identifier get(String strIdentifier) {
            Identifier arrIdentifier[] = Identifier.values();
            for (Identifier identifier : arrIdentifier) {
                if (identifier.equals(strIdentifier)) {
                    return identifier;
                }
            }
            return null;
        }
    }

    enum Type {
        USER, GROUP, USERS, GROUPS, LDAPGROUPS, CDSGROUPS, ASSERTION, APPLICATION, API, ALIAS, POLICY, POLICY_ACTION, PLAN, PACKAGE, ADMINISTRATOR_SETTING, PORTAL_GATEWAY, OAUTH2_SCOPE_DATA, SUBSCRIPTION
    }

    /**
     * Joins search scopes: AND requires every scope to match, OR any one of them.
     */
    enum Condition {
        AND, OR
    }

    enum SortOrder {
        ASC, DESC
    }

    /**
     * Key names inside gateway request and response documents. Some constants alias the same
     * string: APIDEFINITION and API_DEFINITION are both "apiDefinition", and PARTNER_ID equals the
     * outer API_PARTNER_ID_CONST.
     */
    interface Fields {
        String API = "api";
        String APPLICATION = "application";
        String ERROR_DETAILS = "errorDetails";
        String ID = "id";
        String IDS = "ids";
        String NAME = "name";
        String TYPE = "type";
        String API_NAME = "apiName";
        String API_DESCRIPTION = "apiDescription";
        String API_VERSION = "apiVersion";
        String SYSTEM_VERSION = "systemVersion";
        String IS_ACTIVE = "isActive";
        String DESCRIPTION = "description";
        String CONTACT_EMAILS = "contactEmails";
        String IDENTIFIERS = "identifiers";
        String SITE_URLS = "siteURLs";
        String OWNER = "owner";
        String VERSION = "version";
        String ODATA_VERSION = "odataVersion";
        String MATURITY_STATE = "maturityState";
        String APIDEFINITION = "apiDefinition";
        /**
         * The key is "operationsInfo" even though the constant is named OPERATIONS.
         */
        String OPERATIONS = "operationsInfo";
        String CREATION_DATE = "creationDate";
        String LAST_MODIFIED = "lastModified";
        String CREATED = "created";
        String LAST_UPDATED = "lastupdated";
        String CONSUMING_APIS = "consumingAPIs";
        String TYPES = "types";
        String SCOPE = "scope";
        String CONDITION = "condition";
        String RESPONSE_FIELDS = "responseFields";
        String FROM = "from";
        String SIZE = "size";
        String SORT_BY_FIELD = "sortByField";
        String SORT_ORDER = "sortOrder";
        String ATTRIBUTE_NAME = "attributeName";
        String KEYWORD = "keyword";
        String KEY = "key";
        String VALUE = "value";
        String VALUES = "values";
        String NAMED_VALUES = "namedValues";
        String APPLICATION_ID = "applicationID";
        String API_ID = "apiID";
        String API_IDS = "apiIDs";
        /**
         * Top-level wrapper in API detail responses. Readers step from it into api, then into
         * apiDefinition.
         */
        String API_RESPONSE = "apiResponse";
        /**
         * Read from the apiResponse level, next to api, not from inside api.
         */
        String GATEWAY_ENDPOINTS = "gatewayEndPoints";
        String TECHNICAL_INFO = "technicalInfo";
        String REST_RESOURCES = "restResources";
        String SPECIFICATIONS = "specifications";
        String TYPE_NAME = "typeName";
        String ENCODED_DATA = "encodedData";
        String API_ACCESS_TOKENS = "accessTokens";
        String API_ACCESS_CREDENTIAL = "apiAccessKey_credentials";
        String ACCESS_KEY = "apiAccessKey";
        String OAUTH_CREDENTIALS = "oauth_credentials";
        String CLIENT_ID = "clientID";
        String CLIENT_SECRET = "clientSecret";
        String CLIENT_NAME = "clientName";
        String TOKEN_LIFETIME = "token_lifetime";
        String TOKEN_REFRESH_LIMIT = "token_refresh_limit";
        String IDM_URL = "idmURL";
        String REDIRECT_URIS = "redirect_uris";
        String APPLICATIONS = "applications";
        String EXPIRATION_INTERVAL = "expirationInterval";
        String EXPIRATION_DATE = "expirationDate";
        String EXPIRED = "expired";
        String API_SCOPES = "scopes";
        /**
         * Capital "T", unlike TYPE ("type"), so the two keys are distinct.
         */
        String API_ACCESS_TYPE = "Type";
        String POLICY = "policy";
        String POLICIES = "policies";
        String POLICY_ACTION = "policyAction";
        String POLICY_ENFORCEMENTS = "policyEnforcements";
        String ACCESS_POLICY = "accessPolicy";
        String ENFORCEMENTS = "enforcements";
        String ENFORCEMENT_OBJECTID = "enforcementObjectId";
        String PARAMETERS = "parameters";
        String STAGE_KEY = "stageKey";
        String TEMPLATE_KEY = "templateKey";
        String IDENTIFICATION_CONDITION = "identificationCondition";
        String IDENTIFICATION_TYPES = "identificationTypes";
        String API_DEFINITION = "apiDefinition";
        String WSDL = "wsdl";
        String METADATA_DOCUMENT = "metaDataDocument";
        String GLOBAL_SCHEMAS = "globalSchemas";
        String PATH = "path";
        String METHODS = "methods";
        String IS_ENABLED = "isEnabled";
        String IS_REST_INVOKE_ENABLED = "isRESTInvokeEnabled";
        String REQUEST = "request";
        String RESPONSES = "responses";
        String IN_TYPE = "inType";
        String PAYLOADS = "payloads";
        String STATUS_CODE = "statusCode";
        String IS_REQUIRED = "isRequired";
        String IS_REPEAT = "isRepeat";
        String DATA_TYPE = "dataType";
        String DEFAULT_VALUE = "defaultValue";
        String CONTENT_TYPE = "contentType";
        String SCHEMA = "schema";
        String SMAPLE = "sample";
        String SCHEMA_REF = "schemaRef";
        String DEFINITIONS = "definitions";
        String COMPONENTS = "components";
        String SCHEMAS = "schemas";
        String PATHS = "paths";
        String DISPLAY_NAME = "displayName";
        String ENABLED = "enabled";
        String INVOKE_PATH = "invokePath";
        String OPERATION_ID = "operationId";
        String SUMMARY = "summary";
        String IN = "in";
        String SIMPLE_REF = "simpleRef";
        String EXAMPLES = "examples";
        String DEFAULT = "default";
        String REQUIRED = "required";
        String ITEMS = "items";
        String ENTITY_TYPES = "entityTypes";
        String ACTION = "action";
        String ACTIONS = "actions";
        String FUNCTION = "function";
        String FUNCTIONS = "functions";
        String ENTITY_SETS = "entitySets";
        String SINGLETONS = "singletons";
        String ACTION_IMPORTS = "actionImports";
        String FUNCTION_IMPORTS = "functionImports";
        String RETURN_TYPE = "returnType";
        String NAVIGATION_PROPERTIES = "navigationProperties";
        String ENTITY_TYPE = "entityType";
        String ACTION_NAME = "actionName";
        String FUNCTION_NAME = "functionName";
        String SPECIFIER = "specifier";
        String INPUT_MESSAGE = "inputMessage";
        String OUTPUT_MESSAGE = "outputMessage";
        String FAULT_MESSAGES = "faultMessages";
        String BINDINGS = "bindings";
        String REST_ENABLED_PATH = "restEnabledPath";
        String NAMESPACES = "namespaces";
        String NAMESPACE_PREFIX = "prefix";
        String NAMESPACE_URI = "uri";
        String XPATH = "xpath";
        String HEADERS = "headers";
        String POSSIBLE_VALUES = "possibleValues";
        String ITEMS_ENUM = "_enum";
        String FORMAT = "format";
        String PARTNER_ID = "partnerID";
        String PARTNER_NAME = "partnerName";
        String APPLICATION_NAME = "applicationName";
        String OPERATION_NAME = "operationName";
        String HTTP_METHOD = "httpMethod";
        String RESPONSE_CODE = "responseCode";
        String STATUS = "status";
        String PROVIDER_TIME = "providerTime";
        String TOTAL_TIME = "totalTime";
        String TOTAL_DATA_SIZE = "totalDataSize";
        String FROM_DATE = "fromDate";
        String TO_DATE = "toDate";
        String TRANSACTION = "transaction";
        String COUNT = "count";
        String CONSUMES = "consumes";
        String PRODUCES = "produces";

    }

    /**
     * Endpoint paths. Entries other than BASE_URL are relative fragments.
     */
    interface RESTPath {
        String BASE_URL = "/rest/apigateway";
        String SERVER_INFO_URL = "/is/serverinfo";
        String SEARCH_URL = "/search";
        String APPLICATIONS_URL = "/applications";
        /**
         * {0} is a single positional slot, in java.text.MessageFormat style, for an application or
         * API identifier, e.g. "/applications/{0}/apis".
         */
        String APPLICATION_APIS_URL = "/applications/{0}/apis";
        String APPLICATION_DETAIL_URL = "/applications/{0}";
        String GET_API_DETAILS_URL = "/apis/{0}";
        String GET_API_APPLICATIONS_URL = "/apis/{0}/applications";
        String GET_POLICY_ACTIONS_URL = "/policyActions";
        String GET_POLICIES_URL = "/policies";
        String TRANSACTIONAL_EVENTS_SEARCH_URL = "/transactionalEvents/_search";
        String TRANSACTIONAL_EVENTS_COUNT_URL = "/transactionalEvents/_count";
    }
}
