/*
 * Static entry points for gateway operations on APIs, partners and partner groups. Each call
 * creates a fresh APIManagementOps or APIMonitoringOps instance and delegates to it. Partner-level
 * edits require the EAPI profile permission, and partner-level reads require VAPI; a denial throws
 * facility 3 error 4501 with the current user's name and the permission name. Group operations
 * require the fp_groups functional privilege, and a denial throws 4348 with the user name, a
 * localized description and an operation label. listAPI, getAPIDetails, getAccessToken,
 * getPartnerAssociation, deletePartnerApplication and listAPIInvocations perform no permission
 * check in this class.
 */
package com.zallador.app.tn.apigateway;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.ProfilePermissionSet;
import com.wm.app.tn.portal.RoleBasedAccess;

import java.util.List;
import java.util.Map;

public final class APIGatewayService {
	/**
	 * Prevents instantiation; every member is static.
	 */
	private APIGatewayService() {}
	
	/**
	 * Only tests the alias system property; no server is contacted.
	 */
	public static  boolean isAPIGatewayConfigured()  {	
		return APIGatewayOps.isAPIGatewayInstanceConfigured();
	}

	/**
	 * A new ops instance is created on every call; nothing is cached between calls.
	 */
	public static List<APIDocument> listAPI(APISearchDocument searchDocument) throws APIGatewayException {
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		return apiGatewayOps.getAPIList(searchDocument);
	}
	
	/**
	 * The permission test runs before any ops instance is created, so a denied caller triggers no
	 * gateway work.
	 */
	public static void addAPIsToPartner(List<String> apiIDs,String partnerID) throws APIGatewayException {
		if ( !RoleBasedAccess.testProfilePermission("EAPI",partnerID) ) {
			throw new APIGatewayException(3,
					                      4501,
					                      InvokeState.getCurrentUser().getName(),
      									  ProfilePermissionSet.getPermissionName("EAPI"));
		}
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		apiGatewayOps.addAPIsToPartner(apiIDs, partnerID);
	}
	
	/**
	 * The literal label and the 4383 text identify the attempted operation in the denial message.
	 */
	public static void addAPIsToPartnerGroup(List<String> apiIDs,String partnerGroupID) throws APIGatewayException {
		boolean allowed = RoleBasedAccess.testFunctionalPrivilege("fp_groups");
		if ( allowed ){
			APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
			apiGatewayOps.addAPIsToPartnerGroup(apiIDs, partnerGroupID);
		} else {
			throw new APIGatewayException(3,
										  4348,
										  InvokeState.getCurrentUser().getName(),
										  SystemLog2.clientFormat(3,
												 				  4383),

										  "APIs to Profile Group");			
		}		
	}
	
	/**
	 * Removal needs the same EAPI permission as adding.
	 */
	public static void deleteAPIsFromPartner(List<String> apiIDs,String partnerID) throws APIGatewayException {
		if ( !RoleBasedAccess.testProfilePermission("EAPI",partnerID) ) {
			throw new APIGatewayException(3,
					                      4501,
					                      InvokeState.getCurrentUser().getName(),
      									  ProfilePermissionSet.getPermissionName("EAPI"));
		}		
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		apiGatewayOps.deleteAPIsFromPartner(apiIDs, partnerID);
	}
	
	public static void deleteAPIsFromPartnerGroup(List<String> apiIDs,String partnerGroupId) throws APIGatewayException {
		boolean allowed = RoleBasedAccess.testFunctionalPrivilege("fp_groups");
		if ( allowed ){
			APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
			apiGatewayOps.deleteAPIsFromPartnerGroup(apiIDs, partnerGroupId);
		} else {
			throw new APIGatewayException(3,
										  4348,
										  InvokeState.getCurrentUser().getName(),
										  SystemLog2.clientFormat(3,
												 				  4385),

										  "APIs from Profile Group");			
		}	
	}	
	
	/**
	 * Reading needs VAPI, not the EAPI permission that edits require.
	 */
	public static List<APIDocument> getAPIsForPartner(String partnerID) throws APIGatewayException {		
		if ( !RoleBasedAccess.testProfilePermission("VAPI",partnerID) ) {
			throw new APIGatewayException(3,
					                      4501,
					                      InvokeState.getCurrentUser().getName(),
      									  ProfilePermissionSet.getPermissionName("VAPI"));
		}
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		return apiGatewayOps.getAPIsForPartner(partnerID);		
	}
	
	/**
	 * Same privilege check as the other group methods, with 4392 and its own label.
	 */
	public static List<APIDocument> getAPIsForPartnerGroup(String partnerGroupID) throws APIGatewayException {		
		boolean allowed = RoleBasedAccess.testFunctionalPrivilege("fp_groups");
		if ( allowed ){
			APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
			return apiGatewayOps.getAPIsForPartnerGroup(partnerGroupID);
		} else {
			throw new APIGatewayException(3,
										  4348,
										  InvokeState.getCurrentUser().getName(),
										  SystemLog2.clientFormat(3,
												 				  4392),

										  "APIs for Profile Group");			
		}				
	}
	
	/**
	 * No permission check is made before the lookup.
	 */
	public static APIDocument getAPIDetails(String apiID) throws APIGatewayException {
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		return apiGatewayOps.getAPIDetails(apiID);	
     }
	
	public static APIApplicationAccessToken getAccessToken(String partnerID) throws APIGatewayException {
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		return apiGatewayOps.getAccessToken(partnerID);	
     }
	
	public static Map<String,String> getPartnerAssociation(String partnerGroupID,String apiID) throws APIGatewayException {
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		return apiGatewayOps.getPartnerAssociation(partnerGroupID,apiID);	
     }
	
	/**
	 * Unlike adding or removing APIs, this delete does not test EAPI here.
	 */
	public static void deletePartnerApplication(String partnerID) throws APIGatewayException{
		APIManagementOps apiGatewayOps = APIManagementOps.createInstance();
		apiGatewayOps.deletePartnerApplication(partnerID);		
	}	
	
	/**
	 * Goes to the monitoring ops rather than the management ops.
	 */
	public static APIInvocationResult listAPIInvocations(APIInvocationSearchDocument searchDocument) throws APIGatewayException {
		APIMonitoringOps apiGatewayOps = APIMonitoringOps.createInstance();
		return apiGatewayOps.getAPIInvocationData(searchDocument);
	}	
}
