/*
 * Manages partner applications on an API gateway server over REST. The constructor reads the
 * gateway alias from a system property, builds a RestProvider from it, and then asks the server
 * for its version, rejecting gateways older than the minimum version that a subclass passes in. An
 * application is looked up through the gateway search endpoint, can be created from the partner's
 * profile display name, and can be deleted by ID. Every REST call runs through
 * executeRestServiceInternal, which sets a status validator, request parameters and a response
 * type on the service before invoking it.
 */
package com.zallador.app.tn.apigateway;

import com.zallador.app.tn.util.ws.IWebService;
import com.zallador.app.tn.util.ws.RestProvider;
import com.zallador.app.tn.util.ws.StatusValidator;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.data.IData;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class APIGatewayOps {
	
	
	/**
	 * Gateways at or above this version take a version segment between the base path and the
	 * service path.
	 */
	private static final APIGatewayVersionEnum VERSIONING_SUPPORTED_VERSION = APIGatewayVersionEnum.V103;
	private final RestProvider provider;
	private final APIGatewayVersionEnum apiGatewayVersion;
	/**
	 * Minimum gateway version the subclass accepts. Its path segment is also the one inserted into
	 * versioned URLs.
	 */
	private final APIGatewayVersionEnum supportedVersion;
	
	/**
	 * The order matters here: the provider must exist before the version query, and
	 * supportedVersion must be assigned before initAPIGatewayVersion validates against it.
	 */
	protected APIGatewayOps(APIGatewayVersionEnum supportedVersion) throws APIGatewayException {
		provider = initRestProvider();
		this.supportedVersion = supportedVersion;
		this.apiGatewayVersion = initAPIGatewayVersion();		
	}
	
	/**
	 * A missing or empty alias fails with 26022. A ServiceException from createInstance becomes
	 * 26025 carrying its trimmed localized message, which may be null.
	 */
	private RestProvider initRestProvider() throws APIGatewayException {
		String apiGatewayAlias = System.getProperty("tn.api.gateway.server.alias");
		if ( Strings.isEmpty(apiGatewayAlias) ) {
			throw new APIGatewayException(2,
					                      26022);
		}		
		try {
			return RestProvider.createInstance(apiGatewayAlias);
		} catch (ServiceException e) {
			String msg = e.getLocalizedMessage();
			if ( null != msg ) {
				msg = msg.trim();
			}
			throw new APIGatewayException(2,
										  26025,
										  msg);
		}
	}	
	
	/**
	 * Calls the internal method with the full serverinfo path, because buildVersionedPath reads
	 * apiGatewayVersion, which is not yet assigned at this point. Statuses 200 and 400 pass; any
	 * other status fails with the validator's global error 26051.
	 */
	private APIGatewayVersionEnum initAPIGatewayVersion() throws APIGatewayException {
		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2,26051);
		validator.addValidStatus(200);
		validator.addValidStatus(400);
		IData responseData = (IData)executeRestServiceInternal("/rest/apigateway/is/serverinfo",HTTPMethod.GET,
				                                               null,validator,null,IWebService.ResponseType.IDATA);
		APIGatewayVersionEnum apiGatewayVer = APIGatewayDataHelper.extractAPIGatewayVersionFromResponse(responseData);
		validateAPIGatewaySupportedVersion(apiGatewayVer);		
		return apiGatewayVer;
	}	
	
	/**
	 * Passes only when supportedVersion is not UNSUPPORTED and the gateway value is at least the
	 * supported one. For example, a 10.3 gateway against V101 (10.1) compares as 1 and passes,
	 * while an UNSUPPORTED gateway (0.0) against V103 compares as -1 and throws 26055 with "10.3".
	 */
	private void validateAPIGatewaySupportedVersion(APIGatewayVersionEnum apiGatewayVersion) throws APIGatewayException {
		if ( !APIGatewayVersionEnum.UNSUPPORTED.equals(supportedVersion) &&
			 APIGatewayVersionEnum.VERSION_COMPARATOR.compare(apiGatewayVersion,supportedVersion) >= 0 ){
			return;
		}		
		throw new APIGatewayException(2,
									  26055,
									  supportedVersion.getVersion());										   
	}
		
	/**
	 * Checks only that the alias property is non-empty; it contacts no server.
	 */
	public static boolean isAPIGatewayInstanceConfigured() {
		String apiGatewayAlias = System.getProperty("tn.api.gateway.server.alias");
		return (!Strings.isEmpty(apiGatewayAlias));		
	}	
	
	protected String getApplicationIDForPartner(String partnerID, boolean createFlag) throws APIGatewayException {
		APIApplication application = getApplicationForPartner(partnerID,createFlag);
		if ( null == application ){
			return null;
		}		
		return application.getId();
	}
	
	/**
	 * With createFlag false, a partner that has no application yields null rather than a new
	 * application.
	 */
	private APIApplication getApplicationForPartner(String partnerID, boolean createFlag) throws APIGatewayException {
		APIApplication application = getApplication(partnerID);
		if ( createFlag && null == application ){
			application = createApplication(partnerID);
		}
		
		return application;
	}
	
	/**
	 * When the search matches several applications, only the first one is used.
	 */
	private APIApplication getApplication(String internalID) throws APIGatewayException {
		APISearchDocument searchDocument = APIGatewayDataHelper.prepareApplicationSearchDocument(internalID);
		List<APIApplication> list = getApplicationList(searchDocument);
		if ( null == list || list.isEmpty() ){
			return null;
		}
		
		return list.get(0);
	}
	
	/**
	 * The application type is added to a new document or to the result of copy(), never to the
	 * passed-in object itself. Status 400 is accepted at the HTTP level so that error details in
	 * the response body can surface as 26040.
	 */
	private List<APIApplication> getApplicationList(APISearchDocument searchDocument) throws APIGatewayException {
		if ( null == searchDocument ){
			searchDocument = new APISearchDocument();
		} else {
			searchDocument = searchDocument.copy();			
		}
		searchDocument.addType(APIGatewayConstants.Type.APPLICATION);
		searchDocument.validate();		
		IData request = searchDocument.getIData();
		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance();
		validator.addValidStatus(200);
		validator.addValidStatus(400);
		IData responseData = (IData)executeRestService("/search",HTTPMethod.POST,request,validator,null,IWebService.ResponseType.IDATA);
		APIResponse apiResponse = new APIResponse();
		apiResponse.setIData(responseData);		
		if ( null != apiResponse.getErrorDetails() ) {
			throw new APIGatewayException(2,26040,
										  apiResponse.getErrorDetails());			
		}
		
		return apiResponse.getApplicationList();		
	}
	
	/**
	 * Throws from getProfileSummary if the partner profile is missing. Only 201 counts as success,
	 * and because the validator has no global error, other statuses end in the generic 26029.
	 */
	private APIApplication createApplication(String partnerID) throws APIGatewayException {		
		ProfileSummary profileSumm = getProfileSummary(partnerID);
		String partnerName = profileSumm.getDisplayName();
		APIApplication application = APIGatewayDataHelper.prepareAPIApplicationForCreate(partnerID, partnerName);
		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance();
		validator.addValidStatus(201);
		IData responseData = (IData)executeRestService("/applications",HTTPMethod.POST,application.getIData(),validator,null,IWebService.ResponseType.IDATA);
		APIApplication respApplication = new APIApplication();
		respApplication.setIData(responseData);
		return respApplication;
	}
	
	/**
	 * An empty ID returns without any call. The ID travels as the "ids" request parameter, 200 and
	 * 204 count as success, and any other status fails with 26047 naming both IDs.
	 */
	protected void deleteApplication(String applicationID,String partnerID) throws APIGatewayException {
		if ( StringUtils.isEmpty(applicationID) ) {
			return;
		}		
		Map<String,String> params = new HashMap<String,String>();		
		params.put("ids",applicationID);		
		APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2,26047,applicationID,partnerID);
		validator.addValidStatus(200);
		validator.addValidStatus(204);
		validator.addInvalidStatus(404,2,26038,applicationID);
		// A 404 is reported as application not found
		executeRestService("/applications",HTTPMethod.DELETE,null,validator,params,IWebService.ResponseType.IDATA);
	}
	
	/**
	 * A store failure becomes facility 3 error 4211 with the cause attached, and a missing profile
	 * becomes 4313 with the partner ID.
	 */
	protected ProfileSummary getProfileSummary(String partnerID) throws APIGatewayException {
		ProfileSummary profileSumm = null;
		try {
			
			profileSumm = ProfileStore.getProfileSummary(partnerID, false);
		} catch (ProfileStoreException e) {
			APIGatewayException exp = new APIGatewayException(3,
					                                          4211);
			exp.addException(e);
			throw exp;
		}
		
		if ( null == profileSumm ){
			throw new APIGatewayException(3,
                                          4313,
                                          partnerID);
		}
		
		return profileSumm;
	}	
	
	/**
	 * Used for all calls except the version probe; it prefixes the path through
	 * buildVersionedPath.
	 */
	protected Object executeRestService(String srvPath,HTTPMethod method,IData input,StatusValidator validator,Map<String,String> reqParams,IWebService.ResponseType responseType)
			              throws APIGatewayException {		
		srvPath = buildVersionedPath(srvPath);
		
		return executeRestServiceInternal(srvPath, method, input, validator, reqParams, responseType);				
	}
	
	/**
	 * An APIGatewayException, such as one the validator throws, passes through unchanged so its
	 * specific message survives. Any other ServiceException is logged and replaced by the generic
	 * 26029.
	 */
	private Object executeRestServiceInternal(String srvPath,HTTPMethod method,IData input,StatusValidator validator,Map<String,String> reqParams,IWebService.ResponseType responseType)
            throws APIGatewayException {		
		try {
			IWebService service = provider.getService(srvPath,method);
			service.setStatusValidator(validator);
			service.setRequestParameters(reqParams);
			service.setResponseType(responseType);
			return service.invoke(input);		
		} catch(APIGatewayException apige) {
			throw apige;			
		} catch (ServiceException se) {
			SystemLog2.logError(se);
			throw new APIGatewayException(2,
					26029);
		}		
	}	
	
	/**
	 * For example, a 10.3 gateway with supported V103 turns "/search" into
	 * "/rest/apigateway/v103/search", while a 10.1 gateway gets "/rest/apigateway/search".
	 */
	private String buildVersionedPath(String srvPath) {
		StringBuilder restPathBuilder = new StringBuilder("/rest/apigateway");
		if( APIGatewayVersionEnum.VERSION_COMPARATOR.compare(apiGatewayVersion, VERSIONING_SUPPORTED_VERSION) >= 0) {
			restPathBuilder.append(supportedVersion.getPath());
		}
		restPathBuilder.append(srvPath);		
		return restPathBuilder.toString();
	}	
}
