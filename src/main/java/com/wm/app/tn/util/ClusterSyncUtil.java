package com.wm.app.tn.util;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServerThread;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceThread;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.ProfileCacheOps;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.onboarding.InviteUtils;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Propagates changes of Trading Networks assets to the other servers of a cluster
 * and applies such changes when they are reported by another server.
 */
public class ClusterSyncUtil {

	/*
	 * Change types sent with cluster sync requests
	 */	
	public static final int DOC_TYPE_CHANGE = 1;
	public static final int RULE_CHANGE = 2;
	public static final int ATTRIB_CHANGE = 3;
	public static final int DELIVERY_SVC_CHANGE = 4;
	public static final int PROFILE_CHANGE = 5;
	public static final int TPA_CHANGE = 6;
	public static final int PROPERTY_CHANGE = 7;
	public static final int PROFILE_ADD_USER = 8;
	public static final int DELIVERY_JOB_CHANGE = 9;
	public static final int QUEUE_SCHED_CHANGE = 10;
	public static final int PROFILE_DEL_USER = 11;
	public static final int PROFILE_GRP_CHANGE = 12;
	public static final int CONTACT_TYPE_CHANGE = 13;  // contact type
	public static final int ID_TYPE_CHANGE = 14;	   // id types other than EDI
	public static final int DESTINATION_CHANGE = 15;
	public static final int EDIIDTYPES_CHANGE = 16;
	public static final int ROUTING_STATUS_CHANGE = 17;
	public static final int BINARY_TYPE_CHANGE = 18;
	public static final int FIELD_GRP_CHANGE = 19;
	public static final int ARCHIVE_SCHED_CHANGE = 20;
	public static final int EDITABLE_ATTR_CHANGE = 21;
	public static final int USER_STATUS_CHANGE = 22;
	public static final int INVITE_SCHEDULE_CHANGE = 23;
	public static final int CLEAR_PROFILE_CACHE = 24;
	public static final int DEL_FROM_PROFILE_CACHE = 25;
	public static final int EXTENDED_FIELD_CHANGE = 26;
	
	
	// Notify Active Transfer when these changes happen
	public static final Map<Integer, String> activeTransferAssetSyncTypeMap = new HashMap<Integer, String>();
	static {
		activeTransferAssetSyncTypeMap.put(PROFILE_CHANGE, "partnerUpdate");
		
	}

	// Push operation message APIs related info 	
	private static final String KEY_HANDLE_DOC = "opeNotify";
	private static final String KEY_HANDLE = "handle";
	private static final String KEY_PW = "pw";
	private static final String KEY_ACTION = "action";
	private static final String KEY_HANDLE_ARRAY = "handleArray";
	public static final int ACTION_STORE = 0;
	public static final int ACTION_REMOVE = 1;
	public static final int ACTION_REMOVE_ALL = 2;
	
	
	
	

	/**
	 * This method is called when assets having change type listed above occur
	 * (Asset is created or modified or removed )
	 * 
	 * @param change_type
	 * @param input
	 */
	public static void notifyChange(int change_type, IData input) {
		try {
		    // ActiveTransfer is notified before the cluster checks, so it fires even when cluster
		    // sync is off or no aliases are configured. Only PROFILE_CHANGE is mapped, as
		    // "partnerUpdate".
		    if(DeliveryUtils.isActiveTransferEnabled() && activeTransferAssetSyncTypeMap.containsKey(change_type)) {
		        ClusterSyncUtil.notifyActiveTransferForPartnerChange(activeTransferAssetSyncTypeMap.get(change_type));
		    }
			// create cluster sync request to be notified when specific asset changes
			// on  alias servers
			if (!isNotificationEnabled(change_type)){
				return;
			}

			String[] aliases = Config.getClusterSyncAliases();
			if (aliases == null || aliases.length == 0){
				return;  // no aliases defined
			}
			
			// A null input still produces a request; the new IData then carries only the routing
			// keys added below.
			if (input == null){
				input = IDataFactory.create();
			}
			IDataCursor cursor = input.getCursor();
			// These keys are added to the caller's own IData, not to a copy. On the receiving
			// alias they select wm.tn.admin:processClusterSyncReq and tell it which change_type to
			// apply.
			cursor.insertAfter("$TNinternal", "true");
			cursor.insertAfter("change_type", change_type);
			cursor.insertAfter("$service", "wm.tn.admin:processClusterSyncReq");
			cursor.destroy();

			// ensure a user is set
			if (!Server.isRunning()) {
				User current_user = InvokeState.getCurrentUser();
				Session session = InvokeState.getCurrentSession();
				User sess_user = session.getUser();
				if (sess_user == null && current_user != null) {
					session.setUser(current_user);
				}
			}

			// These two stay non-null only when the caller was not an administrator. That marks
			// which holder, the session or the invoke state, must be restored in the finally
			// block.
			User stateUser = null;
			User sessionUser = null;
			Session session = InvokeState.getCurrentSession();
			if (session != null) {
				// we are going to run in the Admin user now
				sessionUser = session.getUser();
				if( !sessionUser.isAdministrator() ) {
					User usrAdmin = UserManager.getUser("Administrator");
					session.setUser(usrAdmin);
			    } else {
			    	sessionUser = null; // reset
			    }
			} else {
				stateUser = InvokeState.getCurrentUser();
				if (!stateUser.isAdministrator()) {
					User usrAdmin = UserManager.getUser("Administrator");
					InvokeState.setCurrentUser(usrAdmin);
				} else {
					stateUser = null;
				}
			}

			try {
				// Each alias gets its own clone, so "$alias" and "$close" set for one alias do not
				// carry into the next or into the caller's input.
				for(int i = 0; i < aliases.length; i++) {
					IData input_clone = IDataFactory.create();
					input_clone = IDataUtil.clone(input);
					ValuesEmulator.put(input_clone, "$close", "false");
					ValuesEmulator.put(input_clone, "$alias", aliases[i]);
					// The returned thread is not kept, so this loop never waits for or checks the
					// remote results.
					Service.doThreadInvoke("pub.remote","invoke",input_clone);
				}
			} finally {
				// restore original user
				if (sessionUser != null) {
					// Restoring in finally keeps Administrator from staying on the session or
					// thread when an invoke throws.
					session.setUser(sessionUser);
				}
				if (stateUser != null) {
					InvokeState.setCurrentUser(stateUser);
				}
			}
		} catch (Throwable t){
			// Every Throwable is logged and swallowed, so a failed sync never propagates to the
			// code that made the local change.
			SystemLog2.logInfo(2, 1051, SystemLog2.getMessage(t));
			SystemLog2.logInfo(t);
		}
	}

	/*
	 * Notifies ActiveTransfer of an asset update of the given type; the result
	 * is checked and logged on a background thread.
	 */
	private static void notifyActiveTransferForPartnerChange(String type) {
	    
	    try{
	        final String serviceName = "wm.mft.external.tn:notifyAssetUpdate";
	        IData input = IDataFactory.create();
	        input.getCursor().insertAfter("type", type);
	        IData atOutputInThread = DeliveryUtils.invokeActiveTransfer(serviceName,input, true); 
	        if(atOutputInThread != null) {
	            // The invoke returns with the running ServiceThread under "callThread". Its result
	            // is awaited on a separate daemon thread, so the caller is not held up.
	            final ServiceThread serviceThread = (ServiceThread)ValuesEmulator.get(atOutputInThread, "callThread");

	            Runnable runnable = new Runnable() {
	                
	                @Override
	                public void run() {
	                    try{
	                        IData atOutput = serviceThread.getIData();
	                        // A null result is logged neither as success nor as failure.
	                        if (atOutput != null) {
	                            String successFlag = (String) ValuesEmulator.get(atOutput, "success");
	                            String message = (String) ValuesEmulator.get(atOutput, "message");
	                            
	                            // Any flag other than "true" (case-insensitive), including a
	                            // missing one, is treated as failure and logged with the returned
	                            // message.
	                            if (!"true".equalsIgnoreCase(successFlag)) {
	                                throw new RuntimeException(message);
	                            }
	                            
	                            SystemLog2.logInfo("ActiveTransfer: "+ message);
	                        }
	                        
	                    }catch (Throwable e){
	                        SystemLog2.logError("Error notifying ActiveTransfer alias/local for "+ type);
	                        SystemLog2.logError(e);
	                    }
	                    
	                }
	            };

	            ServerThread notifyRunner = new ServerThread(runnable);
	            notifyRunner.setDaemon(true); // Don't let it block the shutdown. 
	            notifyRunner.start();
	        }
	    }catch (Throwable e){
	        SystemLog2.logError("Error notifying ActiveTransfer alias/local for "+ type);
	        SystemLog2.logError(e);
	    }
	    
	}
	

	/**
	 * Process requests of notification from another server indicating
	 * something has changed there
	 * 
	 * @param change_type
	 * @param input  pipeline may not be required 
	 */
	public static void processChangeReq(int change_type, IData input) {
		try {
			// Change types not matched here fall through and do nothing.
			switch(change_type){
			case DOC_TYPE_CHANGE: 
				{
					// This will cause it to get fully reloaded
					IData in = IDataFactory.create();
					ValuesEmulator.put(in, "refresh", "true");
					ValuesEmulator.put(in, "includeDeleted", "true");
					Service.doInvoke("wm.tn.doctype", "list", in);
					EDIUtil.getEDISchema(input);
					SystemLog2.logInfo(2, 1053, "document type");
				}
				break;
			
			case RULE_CHANGE:
				RoutingRuleStore.load();
				SystemLog2.logInfo(2, 1053, "processing rule");
				break;
			
			case ATTRIB_CHANGE:
				BizDocAttributeStore.fillCache(true);
				SystemLog2.logInfo(2, 1053, "attribute");
				break;
				
			case DELIVERY_SVC_CHANGE:
				// Password handle data under "opeNotify" is applied first, and then the delivery
				// service cache is refreshed.
				processPwNotification(input);
				
				Service.doInvoke("wm.tn.delivery", "refreshServiceCache", input);
				SystemLog2.logInfo(2, 1053, "delivery services");
				break;
			
			case PROFILE_CHANGE:
				ProfileStore.refreshSummaries();
				ProfileStore.refreshIDMap();
				SystemLog2.logInfo(2, 1053, "TNProfileSummary and TNProfileId");
				break;
				
			case TPA_CHANGE:
				TPAStore.fillCache();
				SystemLog2.logInfo(2, 1053, "TPA");
				break;
			
			case PROPERTY_CHANGE:
				processPropChange(input);
				break;

			case PROFILE_ADD_USER:
				createUserAccount(input);
				break;
			
			case DELIVERY_JOB_CHANGE:
				refreshJobCache(input);
				SystemLog2.logInfo(2, 1053, "delivery job");
				break;
				
			case QUEUE_SCHED_CHANGE:
				QueuingUtils.updateQueueSched(input);
				SystemLog2.logInfo(2, 1053, "delivery queues");
				break;
				
			case PROFILE_DEL_USER:
				deleteUserAccount(input);
				break;

			case PROFILE_GRP_CHANGE:
				LookupStore.forceProfileGroupRefresh();
				SystemLog2.logInfo(2, 1053, "profile groups");
				break;

			case CONTACT_TYPE_CHANGE:
				LookupStore.forceContactTypeRefresh();
				SystemLog2.logInfo(2, 1053, "contact types");
				break;

			case ID_TYPE_CHANGE:
				LookupStore.forceIDTypeRefresh();
				SystemLog2.logInfo(2, 1053, "profile idtypes");
				break;
				
			case DESTINATION_CHANGE:
				// For destinations only the password handle data is applied; no cache is
				// refreshed.
				processPwNotification(input);
				break;
			
			case EDIIDTYPES_CHANGE:
				// A null input deregisters the EDI ID type descriptions instead of registering
				// them.
				if (input != null){
					LookupStore.registerEDIIDTypeDescriptions(input);
				} else {
					LookupStore.deRegisterEDIIDTypeDescriptions();
				}
				SystemLog2.logInfo(2, 1053, "edi idtypes");
				break;			
			case ROUTING_STATUS_CHANGE:
				if (input != null)
				{
					// Only the first pipeline value is read, whatever its key, and it is cast to
					// String. An empty pipeline leaves routing status unchanged but still logs.
					IDataCursor cursor = input.getCursor();
					String status = null;
					if(cursor.first()) 
					{
						status = (String)cursor.getValue();
					}
					
					if(status !=  null)
					{
						BizDocStore.loadRoutingStatus(status);
					}
					
					SystemLog2.logInfo(2, 1053, "routing status");
				}
				break;
			case BINARY_TYPE_CHANGE:
			    LookupStore.forceBinaryTypeRefresh();
			    break;
			case FIELD_GRP_CHANGE:
			    LookupStore.forceFieldGrpRefresh();
			    break;
			case ARCHIVE_SCHED_CHANGE:
			    ScheduledArchivingUtils.updateArchiveSched(input);
			    SystemLog2.logInfo(2, 1053, "scheduled archive services");
			    break;

			case EDITABLE_ATTR_CHANGE:
				LookupStore.clusterSyncForAttrChange(input);
			    SystemLog2.logInfo(2, 1053, "Editiable attributes");
			    break;
			    
			case USER_STATUS_CHANGE:
				if (input != null)
				{
					// Here the first value only acts as a trigger; loadUserStatus takes no
					// argument.
					IDataCursor cursor = input.getCursor();
					String status = null;
					if(cursor.first()) 
					{
						status = (String)cursor.getValue();
					}
					
					if(status !=  null)
					{
						BizDocStore.loadUserStatus();
					}				
					
					SystemLog2.logInfo(2, 1053, "user status");
				}
				
				break;
			case INVITE_SCHEDULE_CHANGE:
				InviteUtils.updateInviteSchedule(input);
			    SystemLog2.logInfo(2, 1053, "invite archive services");
			    break;
			case CLEAR_PROFILE_CACHE:
				ProfileCacheOps.clearProfiles();
				SystemLog2.logInfo(2, 1168, "TNProfile");
				break;
			case DEL_FROM_PROFILE_CACHE:
				if(input != null){
					// A missing "profileid" passes null to removeFromProfiles.
					String profileId = ValuesEmulator.getString(input, "profileid");
					ProfileCacheOps.removeFromProfiles(profileId);
					SystemLog2.logInfo(2, 1169, profileId);
				}				
				break;
			case EXTENDED_FIELD_CHANGE:
			    ProfileDictionary.quietGetProfileDictionary().clusterSyncForExtendedFieldChange(input); 
			    SystemLog2.logInfo(2, 1053, "Profile Extended Fields");
			    break;
			}
		} catch (Throwable t){
			SystemLog2.logInfo(2, 1052, SystemLog2.getMessage(t));
			SystemLog2.logInfo(t);
		}
	}

	/**
	 * Create account in this server. Same name as user account that has just
	 * been created on another server.
	 *
	 * @param user
	 * @throws Exception
	 */
	private static void createUserAccount(IData user)
			throws Exception {
		if (user == null){
			return;
		}
		String uname = ValuesEmulator.getString(user, "username");
		if (uname == null){
			return;
		}

		// An existing account is left untouched, so repeated notifications for the same user
		// create nothing.
		User u = UserManager.getUser(uname);
		if (u != null){
			return; // User exists so nothing to do
		}

		// Create the user account but first elevate to admin
		User usrCurr = InvokeState.getCurrentUser();
		User usrAdmin = UserManager.getUser("Administrator");
		InvokeState.setCurrentUser(usrAdmin);
		// The whole received pipeline is passed to userAdd, with Administrator as the current
		// user.
		Service.doInvoke("wm.server.access", "userAdd", user);
		InvokeState.setCurrentUser(usrCurr);

		SystemLog2.logInfo(2, 1054, uname);
	}


	/**
	 * Delete an account from this server.
	 *
	 * @param user
	 * @throws Exception
	 */
	private static void deleteUserAccount(IData user) throws Exception{
		if (user == null) {
			return;
		}
		String username = ValuesEmulator.getString(user, "username");
		if (username == null) {
			return;
		}

		// elevate...
		User usrCurr = InvokeState.getCurrentUser();
		User usrAdmin = UserManager.getUser("Administrator");
		InvokeState.setCurrentUser(usrAdmin);

		// There is no existence check before the delete, which runs as Administrator.
		UserManager.deleteUser(username);
		SystemLog2.logInfo(3, 4057, username);

		InvokeState.setCurrentUser(usrCurr);
	}


	/**
	 * Make the property change on this server.
	 * 
	 * @param props
	 * @throws Exception
	 */
	private static void processPropChange(IData props) throws Exception {

		// Save existing user
		User usrCurr = InvokeState.getCurrentUser();

		// elevate...
		User usrAdmin = UserManager.getUser("Administrator");
		InvokeState.setCurrentUser(usrAdmin);

		// set properties with no sync.
		ValuesEmulator.put(props, "$TNclusterSync", "true");
		// The "$TNclusterSync" flag set above is what marks this call as applying a synced change.
		// Without it, applying the change here could send it back out to the cluster.
		Service.doInvoke("wm.tn.admin","setProperties", props);

		// restore original user
		InvokeState.setCurrentUser(usrCurr);

		SystemLog2.logInfo(2, 1055);
	}


	/**
	 * Refresh the delivery job cache if this server is the one named in "toServer".
	 * 
	 * @param data The pipeline
	 */
	private static void refreshJobCache(IData data) throws Exception {
		if (data == null){
			return;
		}

		// A missing or empty "toServer" means no server refreshes.
		String host = ValuesEmulator.getNonEmptyString(data, "toServer");
		if (host == null){
			return;
		}

		// The local id comes from the system property tn.jm.serverId and defaults to the server
		// name. Only an exact match with "toServer" refreshes.
		final String serverId = System.getProperty("tn.jm.serverId", ServerAPI.getServerName());
		if( !host.equals(serverId) ) {
			return;
		}

		// Refresh the job cache
		try{
			// Datastore errors are swallowed, so the caller logs the refresh as done either way.
			DeliveryStore.refreshJobCache();
		} catch( DatastoreException e) {  /* ignored */ }
	}
	
	

	/**
	 * Check if the change (asset create, delete or modified) should be notified to other servers
	 * If invalid value, false is returned 
	 * @param change_type
	 * @return boolean 
	 */
	private static boolean isNotificationEnabled(int change_type){
		boolean rtnValue = false;
		// Boolean.getBoolean is true only when the property equals "true" ignoring case; an unset
		// property gives false. ARCHIVE_SCHED_CHANGE, EDITABLE_ATTR_CHANGE, USER_STATUS_CHANGE and
		// INVITE_SCHEDULE_CHANGE are not listed, so they are never sent from here.
		switch(change_type){
			// asset/trading network specific changes
			case DOC_TYPE_CHANGE:
			case RULE_CHANGE:
			case ATTRIB_CHANGE:
			case DELIVERY_SVC_CHANGE:
			case PROFILE_CHANGE:
			case TPA_CHANGE:
			case DELIVERY_JOB_CHANGE:
			case QUEUE_SCHED_CHANGE:
			case PROFILE_GRP_CHANGE:
			case CONTACT_TYPE_CHANGE:
			case ID_TYPE_CHANGE:
			case DESTINATION_CHANGE:
			case EDIIDTYPES_CHANGE:
			case ROUTING_STATUS_CHANGE:
			case BINARY_TYPE_CHANGE:
			case FIELD_GRP_CHANGE:
			case CLEAR_PROFILE_CACHE:
			case DEL_FROM_PROFILE_CACHE:
			case EXTENDED_FIELD_CHANGE:
				rtnValue = Boolean.getBoolean("tn.cluster.notifyCacheChange"); 
				break;
			
			// property change
			case PROPERTY_CHANGE:
				rtnValue = Boolean.getBoolean("tn.cluster.notifyPropertyChange");
				break;

			case PROFILE_ADD_USER:
			case PROFILE_DEL_USER:
				// Deleting a user shares the add-user property.
				rtnValue = Boolean.getBoolean("tn.cluster.notifyProfileAddUser");
				break;
		}
		return(rtnValue);
	}

	/**
	 * <p>Add data for a single handle to the given IData.</p>
	 * 
	 * @param inData IData to be modified: the IData of "handle"
	 *  will be added.
	 * 
	 * @param inHandle String for the handle whose password is
	 * to be removed.
	 * 
	 * @param inActionCode Indicates what action is to be performed.
	 * Should be one of ACTION_STORE, ACTION_REMOVE, ACTION_REMOVE_ALL.
	 * 
	 */
	public static void addPwHandleData(IData inData, String inHandle,
			int inActionCode) {
		addPwHandleData(inData, inHandle, null, null, inActionCode);
	}// end addPwHandleData(IData, String, int)


	/**
	 * <p>Add IData for a single handle and its password to inData.</p>
	 * 
	 * <p>Will not insert a handle or password if such a value
	 * is null.</p>
	 * 
	 * @param inData IData to be modified: the handle data
	 * will be added.
	 * 
	 * @param inHandle String for the handle of the password.
	 * 
	 * @param inPw String for the password to be stored.
	 * 
	 * @param inActionCode Indicates what action is to be performed.
	 * Should be one of ACTION_STORE, ACTION_REMOVE, ACTION_REMOVE_ALL.
	 * 
	 */
	public static void addPwHandleData(IData inData, String inHandle,
			String inPw, int inActionCode) {
		addPwHandleData(inData, inHandle, inPw, null, inActionCode);
	}// end addPwHandleData(IData, String, String, int)


	/**
	 * <p>Add IData for the array of handles to inData.</p>
	 * 
	 * <p>Will not insert a handle array if it is null.</p>
	 * 
	 * @param inData IData to be modified: the handle data
	 * will be added.
	 * 
	 * @param inHandleArray String[] for the handles whose passwords
	 * are to be removed.
	 * 
	 * @param inActionCode Indicates what action is to be performed.
	 * Should be one of ACTION_STORE, ACTION_REMOVE, ACTION_REMOVE_ALL.
	 * 
	 */
	public static void addPwHandleData(IData inData, String[] inHandleArray,
			int inActionCode) {
		addPwHandleData(inData, null, null, inHandleArray, inActionCode);
	}// end addPwHandleData(IData, String[], int)


	/**
	 * The handle data is nested under "opeNotify". processPwNotification reads it for
	 * DELIVERY_SVC_CHANGE and DESTINATION_CHANGE. A null inData adds nothing.
	 */
	private static void addPwHandleData(IData inData, String inOneHandle,
			String inPw, String[] inHandles, int inActionCode) {

		if (inData != null) {
			IDataCursor csr = inData.getCursor();
			IData handleData = makeHandleData(inOneHandle, inPw, inHandles, inActionCode);
			csr.insertAfter(KEY_HANDLE_DOC, handleData);
			csr.destroy();
		}
	}// end addPwHandleData(IData, String, String, String[], int)


	private static IData makeHandleData(String inOneHandle, String inPw,
			String[] inHandles, int inActionCode) {

		IData returnData = IDataFactory.create();
		IDataCursor csr = returnData.getCursor();
		if (inOneHandle != null) {
			csr.insertAfter(KEY_HANDLE, inOneHandle);
		}

		if (inPw != null) {
			// An empty password is sent as "" without encoding, and pwNotifyDetails maps "" back
			// to "" without decoding.
			if (inPw.length() == 0) {
				csr.insertAfter(KEY_PW, "");
			} else {
				csr.insertAfter(KEY_PW, Base64.encodeUTF8(inPw));
			}
		}

		if (inHandles != null) {
			csr.insertAfter(KEY_HANDLE_ARRAY, inHandles);
		}

		// The action is sent as a string and read back with getInt defaulting to -1, so a missing
		// or unknown action does nothing.
		csr.insertAfter(KEY_ACTION, String.valueOf(inActionCode));
		csr.destroy();
		return returnData;
	}// end makeHandleData(String, String, String[], int)


	private static void processPwNotification (IData inData)
		throws PasswordManagerException {

		if (inData != null) {
			IDataCursor csr = inData.getCursor();
			IData opeData = IDataUtil.getIData(csr, KEY_HANDLE_DOC);
			if (opeData != null) {
				pwNotifyDetails(opeData);
			}
			csr.destroy();
		}
	}// end processPwNotification(IData)


	private static void pwNotifyDetails (IData inData)
		throws PasswordManagerException {

		if (inData != null) {
			IDataCursor csr = inData.getCursor();
			String oneHandle = IDataUtil.getString(csr, KEY_HANDLE);
			String dataStr = IDataUtil.getString(csr, KEY_PW);
			String[] handles = IDataUtil.getStringArray(csr, KEY_HANDLE_ARRAY);
			String pw = null;
			if (dataStr != null && dataStr.length() == 0) {
				pw = "";
			} else {
				pw = (dataStr == null ? null : Base64.decodeUTF8(dataStr));
			}

			int action = IDataUtil.getInt(csr, KEY_ACTION, -1);

			csr.destroy();

			switch (action) {
				case ACTION_STORE:
					// Storing needs a non-empty handle and a non-null password; "" is accepted as
					// a password.
					if (oneHandle != null && oneHandle.length() > 0 && pw != null) {
						PasswordHelper.storePassword(oneHandle, pw);
					}
					break;

				case ACTION_REMOVE:
					if (oneHandle != null && oneHandle.length() > 0) {
						PasswordHelper.removePassword(oneHandle);
					}
					break;

				case ACTION_REMOVE_ALL:
					// Remove-all reads only "handleArray" and ignores "handle". Its elements are
					// not checked for null or empty.
					if (handles != null && handles.length > 0) {
						for (int ndx = 0;ndx < handles.length; ndx++) {
							PasswordHelper.removePassword(handles[ndx]);
						}
					}
					break;
			}
		}
	}// end pwNotifyDetails(IData)
 
}
