/*
 * Links trading partners and partner groups to API Gateway APIs and reads API details, calling the
 * gateway's REST resources through the inherited executeRestService. Each partner is mapped to a
 * gateway application via getApplicationIDForPartner, and API IDs are then added to, removed from
 * or listed for that application. Group operations expand the group into partner IDs from the
 * profile database and repeat the per-partner step. Public methods catch APIGatewayException, log
 * its message and rethrow a new exception with a fixed code, so callers see only that code. Each
 * REST call gets its own status validator, built fresh per request.
 */
package com.zallador.app.tn.apigateway;

import com.zallador.app.tn.util.ws.IWebService;
import com.wm.app.tn.db.Lookup;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.Base64Util;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * API Management Ops Class
 */
public class APIManagementOps extends APIGatewayOps {

	/**
	 * Passes the gateway version on to the base class; instances are built through createInstance.
	 */
	protected APIManagementOps(APIGatewayVersionEnum supportedVersion) throws APIGatewayException {
		super(supportedVersion);
	}

	/**
	 * Always builds an instance for the V101 gateway version.
	 */
	public static APIManagementOps createInstance() throws APIGatewayException {
		return new APIManagementOps(APIGatewayVersionEnum.V101);
	}

	/**
	 * Passes true to getApplicationIDForPartner, while the read and delete paths pass false. Any
	 * gateway failure becomes error 26042, and the original message goes only to the log.
	 */
	public void addAPIsToPartner(List<String> apiIDs, String partnerID) throws APIGatewayException {
		try {
			String applicationID = getApplicationIDForPartner(partnerID, true);
			addAPIsToApplication(apiIDs, applicationID);

		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26042);
		}
	}

	public void addAPIsToPartnerGroup(List<String> apiIDs, String partnerGroupID) throws APIGatewayException {
		validatePartnerGroupID(partnerGroupID);
		validateAPIList(apiIDs);

		// An empty group is an error here, whereas the delete and read group methods quietly
		// return for it.
		List<String> partnerIDs = getAllPartnerIDsForGroup(partnerGroupID);
		if (partnerIDs.isEmpty()) {
			throw new APIGatewayException(3, 8018);
		}

		// Partners are handled one at a time, and the first failure throws. Partners handled
		// before it keep the APIs already added.
		for (String partnerID : partnerIDs) {
			addAPIsToPartner(apiIDs, partnerID);
		}
	}

	/**
	 * A null or empty list is rejected up front, before the group is read from the database.
	 */
	private void validateAPIList(List<String> apiIDs) throws APIGatewayException {
		if (apiIDs == null || apiIDs.isEmpty()) {
			throw new APIGatewayException(2, 1008, "apiIDs");
		}
	}

	private void validatePartnerGroupID(String partnerGroupID) throws APIGatewayException {
		if (partnerGroupID == null || partnerGroupID.trim().length() == 0) {
			throw new APIGatewayException(2, 1008, "internalID");
		}
	}

	/**
	 * Reads the group's "partners" list and collects each entry's partnerID in list order. A
	 * database failure is logged and rethrown as APIGatewayException.
	 */
	private List<String> getAllPartnerIDsForGroup(String partnerGroupID) throws APIGatewayException {
		List<String> partnerIDs = new ArrayList<>();

		try {
			HashMap groupDetails = Lookup.getProfileGroup(partnerGroupID);
			@SuppressWarnings("unchecked")
			ArrayList<IData> partnersIData = new ArrayList<IData>(((List<IData>) groupDetails.get("partners")));
			for (Object partnerData : partnersIData) {
				String partnerID = (String) ValuesEmulator.get((IData) partnerData, "partnerID");
				partnerIDs.add(partnerID);
			}
		} catch (SQLException e) {
			SystemLog2.logError(e);
			throw new APIGatewayException(3, 4260);
		}

		return partnerIDs;
	}

	/**
	 * Passing false may give a null application ID; that case raises error 26049 with the partner
	 * ID. The catch below turns it into error 26043 like any other failure.
	 */
	public void deleteAPIsFromPartner(List<String> apiIDs, String partnerID) throws APIGatewayException {
		try {
			String applicationID = getApplicationIDForPartner(partnerID, false);
			if (applicationID == null) {
				throw new APIGatewayException(2, 26049, partnerID);
			}

			deleteAPIsFromApplication(apiIDs, applicationID);
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26043);
		}
	}

	public void deleteAPIsFromPartnerGroup(List<String> apiIDs, String partnerGroupID) throws APIGatewayException {
		validatePartnerGroupID(partnerGroupID);
		validateAPIList(apiIDs);

		List<String> partnerIDs = getAllPartnerIDsForGroup(partnerGroupID);
		// Unlike addAPIsToPartnerGroup, an empty group is not an error here.
		if (partnerIDs.isEmpty()) {
			return;
		}

		for (String partnerID : partnerIDs) {
			// Partners without an application are skipped, so a group delete never reaches the
			// 26049 error raised in deleteAPIsFromPartner.
			String applicationID = getApplicationIDForPartner(partnerID, false);
			if (applicationID != null) {
				deleteAPIsFromPartner(apiIDs, partnerID);
			}
		}
	}

	/**
	 * Looks up the application's API IDs, then fetches their details in one search. If there is no
	 * application or it has no APIs, the result is an empty list with no search.
	 */
	public List<APIDocument> getAPIsForPartner(String partnerID) throws APIGatewayException {
		try {
			String applicationID = getApplicationIDForPartner(partnerID, false);

			List<String> apis = getAPIsForApplication(applicationID);
			if (apis.isEmpty()) {
				return new ArrayList<>();
			}

			APISearchDocument searchDocument = new APISearchDocument();
			// IDs are joined with "|" to form a single search scope; for example, ["a1", "a2"]
			// gives "a1|a2".
			searchDocument.addScope(new APISearchField("id", String.join("|", apis)));

			return getAPIList(searchDocument);
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26041);
		}
	}

	/**
	 * Unlike the other group methods, the API ID list is not validated here, since none is passed
	 * in.
	 */
	public List<APIDocument> getAPIsForPartnerGroup(String partnerGroupID) throws APIGatewayException {
		validatePartnerGroupID(partnerGroupID);

		// A set merges IDs shared by several partners. For example, P1 with [a, b] and P2 with [b,
		// c] give {a, b, c}, whose order the HashSet does not fix.
		Set<String> apiSet = new HashSet<>();
		List<String> partnerIDs = getAllPartnerIDsForGroup(partnerGroupID);
		if (partnerIDs.isEmpty()) {
			return new ArrayList<>();
		}

		try {
			for (String partnerID : partnerIDs) {
				String applicationID = getApplicationIDForPartner(partnerID, false);
				List<String> apis = getAPIsForApplication(applicationID);
				apiSet.addAll(apis);
			}

			if (apiSet.isEmpty()) {
				return new ArrayList<>();
			}

			APISearchDocument searchDocument = new APISearchDocument();
			searchDocument.addScope(new APISearchField("id", String.join("|", apiSet)));

			return getAPIList(searchDocument);
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26041);
		}
	}

	/**
	 * Returns partnerID to display name for partners in the group that hold an application using
	 * the API. Empty inputs or an empty group give an empty map without a REST call.
	 */
	public Map<String, String> getPartnerAssociation(String partnerGroupID, String apiID) throws APIGatewayException {
		if (StringUtils.isEmpty(partnerGroupID) || StringUtils.isEmpty(apiID)) {
			return new HashMap<>();
		}

		List<String> partnerIDs = getAllPartnerIDsForGroup(partnerGroupID);
		if (partnerIDs.isEmpty()) {
			return new HashMap<>();
		}

		try {
			String srvPath = MessageFormat.format("/apis/{0}/applications", apiID);

			// A 404 here means the API ID is unknown and is reported with that ID; any other
			// status besides 200 falls back to the default error passed to getInstance.
			APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26036);
			validator.addValidStatus(200);
			validator.addInvalidStatus(404, 2, 26037, apiID);

			IData responseData = (IData) executeRestService(srvPath, HTTPMethod.GET, null, validator, null,
					IWebService.ResponseType.IDATA);

			Map<String, String> associatePartners = new HashMap<>();
			List<String> applicationPartnerIds = APIGatewayDataHelper
					.extractPartnerIDsFromAPIApplicationsResponse(responseData);
			for (String applicationPartnerId : applicationPartnerIds) {
				// check if its part of group
				if (partnerIDs.contains(applicationPartnerId)) {
					ProfileSummary profileSummary = getProfileSummary(applicationPartnerId);

					associatePartners.put(applicationPartnerId, profileSummary.getDisplayName());
				}
			}

			return associatePartners;
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26046);
		}
	}

	/**
	 * Builds the document in a fixed order: base fields from the response, access policy, then
	 * specifications, then type-specific details. The last two reuse the same response, so no
	 * second fetch is made.
	 */
	public APIDocument getAPIDetails(String apiID) throws APIGatewayException {
		if (StringUtils.isEmpty(apiID)) {
			return null;
		}

		try {
			String srvPath = MessageFormat.format("/apis/{0}", apiID);

			APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26034);
			validator.addValidStatus(200);
			validator.addInvalidStatus(404, 2, 26037, apiID);

			IData responseData = (IData) executeRestService(srvPath, HTTPMethod.GET, null, validator, null,
					IWebService.ResponseType.IDATA);

			APIDocument document = APIGatewayDataHelper.extractAPIDetailsFromResponse(responseData);
			populateAccessPolicy(document);
			populateSpecifications(document, responseData);
			populateAPIOtherDetails(document, responseData);

			return document;
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26044);
		}
	}

	private void populateSpecifications(APIDocument document, IData responseData) throws APIGatewayException {
		if (null == document)
			return;

		String type = document.getType();
		if (Strings.isEmpty(type))
			return;

		// The type is matched without regard to case. REST fetches two specifications over the
		// network, while SOAP and ODATA take their text from fields already in the response.
		switch (type.toUpperCase()) {
		case "REST": {
			List<APISpecification> restSpecifications = getRESTSpecifications(document.getId());
			document.setSpecifications(restSpecifications);
			break;
		}

		case "SOAP": {
			String strSOAPSpecification = APIGatewayDataHelper.extractAPISpecificationFromResponse(responseData,
					"wsdl");
			if (Strings.isEmpty(strSOAPSpecification))
				return;

			APISpecification soapSpecification = new APISpecification();
			soapSpecification.setTypeName("WSDL");
			// The WSDL text is turned into UTF-8 bytes and Base64-encoded, the same form that the
			// REST specifications are stored in.
			soapSpecification
					.setEncodedData(Base64Util.getBase64String(strSOAPSpecification.getBytes(StandardCharsets.UTF_8)));
			document.addSpecification(soapSpecification);
			break;
		}

		case "ODATA": {
			String strODATASpecification = APIGatewayDataHelper.extractAPISpecificationFromResponse(responseData,
					"metaDataDocument");
			if (Strings.isEmpty(strODATASpecification))
				return;

			APISpecification odataSpecification = new APISpecification();
			odataSpecification.setTypeName("OData");
			odataSpecification
					.setEncodedData(Base64Util.getBase64String(strODATASpecification.getBytes(StandardCharsets.UTF_8)));
			document.addSpecification(odataSpecification);
			break;
		}

		default:
			return;
		}
	}

	/**
	 * Always returns two entries, Swagger then RAML, each fetched by its own GET with a different
	 * format parameter.
	 */
	private List<APISpecification> getRESTSpecifications(String apiID) throws APIGatewayException {
		List<APISpecification> specifications = new ArrayList<>();

		byte[] bytes = getAPISpecificationData(apiID, "swagger");
		APISpecification specification = new APISpecification();
		specification.setTypeName("Swagger");
		specification.setEncodedData(Base64Util.getBase64String(bytes));
		specifications.add(specification);

		bytes = getAPISpecificationData(apiID, "raml");
		specification = new APISpecification();
		specification.setTypeName("RAML");
		specification.setEncodedData(Base64Util.getBase64String(bytes));
		specifications.add(specification);

		return specifications;
	}

	/**
	 * Fetches the API resource as raw bytes in the requested format. An empty ID or format returns
	 * an empty array without calling the gateway.
	 */
	private byte[] getAPISpecificationData(String apiID, String specificationType) throws APIGatewayException {
		if (!Strings.isEmpty(apiID) && !Strings.isEmpty(specificationType)) {
			String srvPath = MessageFormat.format("/apis/{0}", apiID);

			APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance();
			validator.addValidStatus(200);
			// A 400 is accepted as valid, so that response's body is returned and encoded like
			// real specification data instead of raising an error.
			validator.addValidStatus(400);
			validator.addInvalidStatus(404, 2, 26037, apiID);

			Map<String, String> params = new HashMap<>();
			params.put("format", specificationType);

			return (byte[]) executeRestService(srvPath, HTTPMethod.GET, null, validator, params,
					IWebService.ResponseType.BYTES);
		}

		return new byte[0];
	}

	/**
	 * Copies type-specific fields from the response into the document; unknown or empty types
	 * leave it unchanged.
	 */
	private void populateAPIOtherDetails(APIDocument document, IData responseData) {
		if (null == document)
			return;

		String type = document.getType();
		if (Strings.isEmpty(type))
			return;

		switch (type.toUpperCase()) {
		case "REST":
			APIGatewayDataHelper.extractAPIRestDetailsFromResponse(document, responseData);
			break;

		case "SOAP":
			APIGatewayDataHelper.extractAPIOperationsAndRestInformationFromResponse(document, responseData);
			break;
		case "ODATA":
			APIGatewayDataHelper.extractAPIODataDetailsFromResponse(document, responseData);
			break;
		default:
			return;
		}
	}

	/**
	 * Resolves the access policy in two steps: the API's policy IDs give enforcement IDs through
	 * /policies, and those IDs give the policy through /policyActions. With no policies, the
	 * document's policy is set to null.
	 */
	private void populateAccessPolicy(APIDocument document) throws APIGatewayException {
		if (null == document)
			return;

		List<String> enforcementIds = getAccessEnforcementIds(document.getPolicyList());
		APIAccessPolicy policy = getAccessPolicyDetails(enforcementIds);
		document.setAccessPolicy(policy);
	}

	private List<String> getAccessEnforcementIds(List<String> policyIds) throws APIGatewayException {
		if (null == policyIds || policyIds.isEmpty()) {
			return new ArrayList<>();
		}

		Map<String, String> params = new HashMap<>();
		// Several IDs travel as one comma-joined query parameter; for example, ["p1", "p2"] gives
		// "p1,p2".
		params.put("policyIds", String.join(",", policyIds));

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance();
		validator.addValidStatus(200);

		IData policyData = (IData) executeRestService("/policies", HTTPMethod.GET, null, validator, params,
				IWebService.ResponseType.IDATA);
		return APIGatewayDataHelper.extractAccessPolicyEnforcementIds(policyData);
	}

	private APIAccessPolicy getAccessPolicyDetails(List<String> policyActionIds) throws APIGatewayException {
		if (null == policyActionIds || policyActionIds.isEmpty()) {
			return null;
		}

		Map<String, String> params = new HashMap<>();
		params.put("policyActionIds", String.join(",", policyActionIds));

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance();
		validator.addValidStatus(200);

		IData policyActionData = (IData) executeRestService("/policyActions", HTTPMethod.GET, null, validator, params,
				IWebService.ResponseType.IDATA);
		return APIGatewayDataHelper.extractAccessPolicy(policyActionData);
	}

	/**
	 * Works on the result of copy() rather than on the argument itself. It then adds the API type,
	 * a fixed set of response fields and, if no sort field is set, ascending sort by apiName.
	 */
	public List<APIDocument> getAPIList(APISearchDocument searchDocument) throws APIGatewayException {
		if (null == searchDocument) {
			searchDocument = new APISearchDocument();
		} else {
			searchDocument = searchDocument.copy();
		}

		searchDocument.addType(APIGatewayConstants.Type.API);
		searchDocument.addResponseField("id");
		searchDocument.addResponseField("apiName");
		searchDocument.addResponseField("apiDescription");
		searchDocument.addResponseField("apiVersion");
		searchDocument.addResponseField("isActive");
		searchDocument.addResponseField("type");
		searchDocument.addResponseField("systemVersion");

		String sortByField = searchDocument.getSortByField();
		if (Strings.isEmpty(sortByField)) {
			searchDocument.setSortByField("apiName");
			searchDocument.setSortOrder(APIGatewayConstants.SortOrder.ASC);
		}

		// Validation runs before the request, so a bad search fails without a network call.
		searchDocument.validate();

		try {
			APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26030);
			validator.addValidStatus(200);
			// A 400 passes the status check, so a rejected search is detected through the error
			// details in the response body below and raised as error 26040.
			validator.addValidStatus(400);

			IData responseData = (IData) executeRestService("/search", HTTPMethod.POST, searchDocument.getIData(),
					validator, null, IWebService.ResponseType.IDATA);

			APIResponse apiResponse = new APIResponse();
			apiResponse.setIData(responseData);

			if (StringUtils.isNotEmpty(apiResponse.getErrorDetails())) {
				throw new APIGatewayException(2, 26040, apiResponse.getErrorDetails());
			}

			return apiResponse.getAPIList();
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26041);
		}
	}

	/**
	 * Empty application or ID list returns without a call. IDs are made distinct, stripped of
	 * empty entries and trimmed; for example, ["b", "b", "", " c"] gives ["b", "c"].
	 */
	private void addAPIsToApplication(List<String> apiIDs, String applicationID) throws APIGatewayException {
		if (StringUtils.isEmpty(applicationID) || null == apiIDs || apiIDs.isEmpty()) {
			return;
		}

		// drop duplicate and empty IDs, trim the rest
		apiIDs = apiIDs.stream().distinct().filter(item -> !Strings.isEmpty(item)).map(item -> (item == null) ? item : item.trim())
				.collect(Collectors.toList());
		if (apiIDs.isEmpty()) {
			return;
		}

		IData data = IDataFactory.create();
		// The cleaned IDs are sent as an array in the POST body, while the delete path sends them
		// as a comma-joined query parameter.
		ValuesEmulator.put(data, "apiIDs", apiIDs.toArray());

		String srvPath = MessageFormat.format("/applications/{0}/apis", applicationID);

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26033);
		// Only 201 counts as success. A 404 names the application ID, and a 400 is reported as its
		// own error.
		validator.addValidStatus(201);
		validator.addInvalidStatus(404, 2, 26038, applicationID);
		validator.addInvalidStatus(400, 2, 26039);

		executeRestService(srvPath, HTTPMethod.POST, data, validator, null, IWebService.ResponseType.IDATA);
	}

	private void deleteAPIsFromApplication(List<String> apiIDs, String applicationID) throws APIGatewayException {
		if (StringUtils.isEmpty(applicationID) || null == apiIDs || apiIDs.isEmpty()) {
			return;
		}

		// drop duplicate and empty IDs, trim the rest
		apiIDs = apiIDs.stream().distinct().filter(item -> !Strings.isEmpty(item)).map(item -> (item == null) ? item : item.trim())
				.collect(Collectors.toList());
		if (apiIDs.isEmpty()) {
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("apiIDs", String.join(",", apiIDs));

		String srvPath = MessageFormat.format("/applications/{0}/apis", applicationID);

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26032);
		// Success is 204, and IDs go in the "apiIDs" query parameter rather than in a body.
		validator.addValidStatus(204);
		validator.addInvalidStatus(404, 2, 26038, applicationID);
		validator.addInvalidStatus(400, 2, 26039);

		executeRestService(srvPath, HTTPMethod.DELETE, null, validator, params, IWebService.ResponseType.IDATA);
	}

	/**
	 * An empty application ID gives an empty list without a call, so a partner with no application
	 * reads as having no APIs.
	 */
	private List<String> getAPIsForApplication(String applicationID) throws APIGatewayException {
		if (StringUtils.isEmpty(applicationID)) {
			return new ArrayList<>();
		}

		String srvPath = MessageFormat.format("/applications/{0}/apis", applicationID);

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26030);
		validator.addValidStatus(200);
		validator.addInvalidStatus(404, 2, 26038, applicationID);

		IData data = (IData) executeRestService(srvPath, HTTPMethod.GET, null, validator, null,
				IWebService.ResponseType.IDATA);

		// A missing or empty "apiIDs" array gives a new empty list.
		Object[] arrIDs = (Object[]) ValuesEmulator.get(data, "apiIDs");
		if (null == arrIDs || arrIDs.length == 0) {
			return new ArrayList<>();
		}
		String[] apiIDs = (String[]) arrIDs;

		// Arrays.asList returns a fixed-size list backed by the array, so callers can read it or
		// add it to other collections but cannot resize it.
		return Arrays.asList(apiIDs);
	}

	/**
	 * A partner without an application gives null rather than an error; gateway failures become
	 * error 26045.
	 */
	public APIApplicationAccessToken getAccessToken(String partnerID) throws APIGatewayException {
		try {
			String applicationID = getApplicationIDForPartner(partnerID, false);
			return getApplicationAccessToken(applicationID);
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26045);
		}
	}

	private APIApplicationAccessToken getApplicationAccessToken(String applicationID) throws APIGatewayException {
		if (StringUtils.isEmpty(applicationID)) {
			return null;
		}

		String srvPath = MessageFormat.format("/applications/{0}", applicationID);

		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26035);
		validator.addValidStatus(200);
		validator.addInvalidStatus(404, 2, 26038, applicationID);

		IData responseData = (IData) executeRestService(srvPath, HTTPMethod.GET, null, validator, null,
				IWebService.ResponseType.IDATA);
		// Only the first entry of the "applications" array is read for the tokens.
		IData[] arrApplications = (IData[]) ValuesEmulator.get(responseData, "applications");

		APIApplication respApplication = new APIApplication();
		respApplication.setIData(arrApplications[0]);

		return respApplication.getAccessTokens();
	}

	/**
	 * An empty partner ID returns at once. Otherwise the partner's application ID, which may be
	 * null, is passed to the inherited deleteApplication along with the partner ID.
	 */
	public void deletePartnerApplication(String partnerID) throws APIGatewayException {
		if (StringUtils.isEmpty(partnerID)) {
			return;
		}

		try {
			String applicationID = getApplicationIDForPartner(partnerID, false);
			deleteApplication(applicationID, partnerID);
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26048);
		}
	}
}
