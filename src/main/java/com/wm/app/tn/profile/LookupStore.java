package com.wm.app.tn.profile;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Lookup;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.doc.EditableDocAttribute;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.impl.LookupStoreDataHolder;
import com.wm.app.tn.profile.impl.LookupStoreDataHolderFactory;
import com.wm.app.tn.route.RoutingException;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.util.TNAssetDependency;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over one data holder, picked by the server install mode. Each cached table loads
 * lazily from the database on first read. An empty table counts as not loaded, so a table with no
 * rows in the database is queried again on every read.
 */
public class LookupStore {

	/**
	 * Datastore containing lookup data for use by Trading Networks middleware
	 */

	private static LookupStoreDataHolder lookupStoreDataHolder = LookupStoreDataHolderFactory.getLookupStoreDataHolder(ServerManager.getInstallMode());
		
	public static void forceRefresh() {
		lookupStoreDataHolder.forceRefresh();
	}
	
	public static void forceProfileGroupRefresh() {
		lookupStoreDataHolder.getProfileGroups().clear();
	}
	
	public static void forceContactTypeRefresh() {
		lookupStoreDataHolder.getContactTypes().clear();
	}
	
	public static void forceIDTypeRefresh() {
		lookupStoreDataHolder.getIdTypes().clear();
	}
	
	public static void forceBinaryTypeRefresh() {
		lookupStoreDataHolder.getBinaryTypes().clear();
	}
	
	public static void forceFieldGrpRefresh() {
		lookupStoreDataHolder.getGroups().clear();
	}
	
	public static Hashtable getExternalIDTypes() throws LookupStoreException {
		// Loads only when the cache is empty. After the load the cached table is shared; callers
		// get a shallow clone, so keys and values are shared but table edits are not.
		if (lookupStoreDataHolder.getIdTypes()==null || lookupStoreDataHolder.getIdTypes().size()==0) {
			// load current id types from db
			try {
				lookupStoreDataHolder.getIdTypes().putAll(Lookup.getIDTypes());
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4192), e);				
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getIdTypes().clone();
	}
	
	public static Integer getExternalIDType(String desc) throws LookupStoreException {
		// make sure id type hash is loaded before searching
		if (lookupStoreDataHolder.getIdTypes()==null || lookupStoreDataHolder.getIdTypes().size()==0) {
			// hash is empty, force a reload
			getExternalIDTypes();
		}
		// Returns null when the description is unknown.
		return (Integer)lookupStoreDataHolder.getIdTypes().get(desc);		
	}
	
	public static Hashtable getIDTypeDescriptions() throws LookupStoreException {
		if (lookupStoreDataHolder.getIdTypeDesc()==null || lookupStoreDataHolder.getIdTypeDesc().size()==0) {
			// load current id types from db
			try {
				lookupStoreDataHolder.getIdTypeDesc().putAll(Lookup.getIDTypeDescriptionHash());
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4193), e);				
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getIdTypeDesc().clone();
	}
	
	public static List<String> getEDIIDTypeDescriptions() {
		return lookupStoreDataHolder.getEdiIDTypes();
	}
	
	public static void registerEDIIDTypeDescriptions(List<String> ediIDTypes) {
		lookupStoreDataHolder.setEdiIDTypes(ediIDTypes);
	}
	
	public static void deRegisterEDIIDTypeDescriptions() {
		lookupStoreDataHolder.setEdiIDTypes(null);
	}
	
	/**
	 * Reads the "ediIDTypes" array of IData from the pipeline and registers each "value" string.
	 * An entry without "value" adds null. A missing or empty array keeps the current registration.
	 * Any failure, such as a non-IData element, is silently dropped, and nothing is registered.
	 */
	public static void registerEDIIDTypeDescriptions(IData pipeline) {
		IDataCursor cur=null, idCur=null;
		Object[] ediIDType = null;
		List<String> ediIDTypes = null;
		try {
			if (pipeline != null) cur=pipeline.getCursor();
			if ((cur != null) && cur.first("ediIDTypes")) {	
				ediIDType= (Object[])cur.getValue();		
			}
			if (ediIDType != null && ediIDType.length > 0) {
				int length = ediIDType.length;
				ediIDTypes = new ArrayList<>();
				for (int i= 0; i< length; i++) {
					String externalID = null;
					IData ediID = (IData)ediIDType[i];
					idCur = ediID.getCursor();
					if (idCur.first("value")) {
						externalID = (String)idCur.getValue();
					}	
					ediIDTypes.add(externalID);				
					idCur.destroy();
				}
			}
			if (ediIDTypes!=null && ediIDTypes.size() > 0) 
				lookupStoreDataHolder.setEdiIDTypes(ediIDTypes);
		} catch (Throwable e) {
			return;
		}	
		finally {
			if (idCur != null) 
				idCur.destroy();
			if (cur != null)
				cur.destroy();
		}
	}
	
	public static int addIDType(String desc) throws LookupStoreException {
		int id;
		try {
			id = Lookup.addLookupType(1, null, desc);
			
			// force reload of cached id type list
			lookupStoreDataHolder.getIdTypes().clear();
			lookupStoreDataHolder.getIdTypeDesc().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4194), e);			
		}
		return id;
	}

	public static void changeIDType(int id, String desc) throws LookupStoreException {
		try {
			Lookup.changeLookupType(1, id, desc);
			
			// force reload of cached id type list
			lookupStoreDataHolder.getIdTypes().clear();
			lookupStoreDataHolder.getIdTypeDesc().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4195), e);
		}
	}

	public static void deleteIDType(int id) throws LookupStoreException {
		try {
			Lookup.removeLookupType(1, id);
			
			// force reload of cached id type list
			lookupStoreDataHolder.getIdTypes().clear();
			lookupStoreDataHolder.getIdTypeDesc().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4196), e);
		}
	}

	public static Hashtable getContactTypes() throws LookupStoreException {
		if (lookupStoreDataHolder.getContactTypes()==null || lookupStoreDataHolder.getContactTypes().size()==0) {
			try {
				lookupStoreDataHolder.getContactTypes().putAll(Lookup.getContactTypes());		
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4197), e);
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getContactTypes().clone();
	}

	public static short addContactType(String desc) throws LookupStoreException {
		int id;
		try {
			id = Lookup.addLookupType(0, null, desc);
	
			// force reload of cached contact list
			lookupStoreDataHolder.getContactTypes().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4198), e);
		}
		// Narrowing cast: an id above 32767 wraps negative, for example 40000 becomes -25536.
		return (short)id;
	}

	public static void changeContactType(short id, String desc) throws LookupStoreException {
		try {
			Lookup.changeLookupType(0, (int)id, desc);

			// force reload of cached contact list
			lookupStoreDataHolder.getContactTypes().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4199), e);
		}
	}

	public static void deleteContactType(short type) throws LookupStoreException {
		try {
			Lookup.removeLookupType(0, (int)type);

			// force reload of cached contact list
			lookupStoreDataHolder.getContactTypes().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4200), e);
		}
	}
	
	public static Hashtable getBinaryTypes() throws LookupStoreException {
		if (lookupStoreDataHolder.getBinaryTypes()==null || lookupStoreDataHolder.getBinaryTypes().size()==0) {
			try {
				lookupStoreDataHolder.getBinaryTypes().putAll(Lookup.getBinaryTypes());
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4201), e);
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getBinaryTypes().clone();
	}

	/**
	 * Same as getBinaryTypes() but loads through the caller's connection.
	 */
	private static Hashtable getBinaryTypes(Connection conn) throws LookupStoreException {
		if (lookupStoreDataHolder.getBinaryTypes()==null || lookupStoreDataHolder.getBinaryTypes().size()==0) {
			try {
				lookupStoreDataHolder.getBinaryTypes().putAll(Lookup.getBinaryTypes(conn));
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4201), e);
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getBinaryTypes().clone();
	}
	
	public static Integer getBinaryType(String desc) throws LookupStoreException {
		// The load is only for its side effect; the lookup reads the live cache, not the returned
		// clone.
		getBinaryTypes();
		return (Integer)lookupStoreDataHolder.getBinaryTypes().get(desc);
	}	
	
	public static Integer getBinaryType(Connection conn, String desc) throws LookupStoreException {
		getBinaryTypes(conn);
		return (Integer)lookupStoreDataHolder.getBinaryTypes().get(desc);
	}	
	
	public static void deleteBinaryType(int type) throws LookupStoreException {
		try {
			Lookup.removeLookupType(2, type);

			// force reload of cached binary type list
			lookupStoreDataHolder.getBinaryTypes().clear();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4500), e);
		}
	}
	
	public static Hashtable getFieldGroups() throws LookupStoreException {
		if (lookupStoreDataHolder.getGroups()==null || lookupStoreDataHolder.getGroups().size()==0) {
			try {	
				lookupStoreDataHolder.getGroups().putAll(Lookup.getGroups());	
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4202), e);	
			}
		}
		// return copy of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getGroups().clone();
	}

	/**
	 * The cache is loaded before the put on purpose. If the new entry were put into an empty
	 * cache, its size would no longer be zero, later reads would skip the reload, and the cache
	 * would hold only this one group.
	 */
	public static short addFieldGroup(String desc) throws LookupStoreException {
		// make sure field group hash is loaded before adding new entry
		if (lookupStoreDataHolder.getGroups()==null || lookupStoreDataHolder.getGroups().size()==0) {
			// hash is empty, force a reload
			getFieldGroups();
		}
			
		try {
			short grpid = Lookup.addGroup(desc);
			// The short is boxed to Short; getFieldGrpName casts cached values to Short, so
			// entries must stay Short.
			lookupStoreDataHolder.getGroups().put(desc, grpid);

			return grpid;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4203), e);
		}
	}

	public static void changeFieldGroup(short id, String desc) throws LookupStoreException {
		// make sure field group hash is loaded before changing an entry
		if (lookupStoreDataHolder.getGroups()==null || lookupStoreDataHolder.getGroups().size()==0) {
			// hash is empty, force a reload
			getFieldGroups();	
		}
			
		try {
			Lookup.changeGroup(id, desc);
			
			// force a reload of group list
			lookupStoreDataHolder.getGroups().clear();
			getFieldGroups();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4204), e);	
		}
	}

	public static void deleteFieldGroup(short id) throws LookupStoreException {
		try {
			Lookup.deleteGroup(id);
		
			// force a reload of group list
			lookupStoreDataHolder.getGroups().clear();
			getFieldGroups();
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4205), e);
		}
	}
	
	public static Hashtable getProfileGroups() throws LookupStoreException {
		if (lookupStoreDataHolder.getProfileGroups()==null || lookupStoreDataHolder.getProfileGroups().size()==0) {
			// get profile groups from db
			try {				
				lookupStoreDataHolder.getProfileGroups().putAll(Lookup.getProfileGroups());
			} catch (SQLException e) {
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4260), e);
			}
		}
		// return clone of current hashtable to caller
		return (Hashtable)lookupStoreDataHolder.getProfileGroups().clone();
	}
	
	public static HashMap getProfileGroup(String groupID) throws LookupStoreException{
		HashMap group=null;
		try{
			group=Lookup.getProfileGroup(groupID);
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4260), e);
		}
		return group;
	}
	
	public static String getProfileGroupName(String profileGroupId) throws LookupStoreException {
		// A null or blank id returns null without touching the database.
		if (profileGroupId == null || profileGroupId.trim().length() == 0) return null;
		// The names table is inverted to look up by id. Values must be Strings. If two names share
		// an id, the last one enumerated wins.
		Hashtable rh = reverseHashtable(getProfileGroups());
		return (String)rh.get(profileGroupId);
	}
	
	public static String getProfileGroupId(String profileGroupName) throws LookupStoreException {
		if (profileGroupName == null || profileGroupName.trim().length() == 0) return null;
	    // Surrounding whitespace is logged and then ignored; the lookup uses the trimmed name.
	    if (profileGroupName.length() != profileGroupName.trim().length())
	    	SystemLog2.logInfo(3, 4261, new String [] { profileGroupName, profileGroupName.trim()});

		return (String)getProfileGroups().get(profileGroupName.trim());
	}
	
	
	/**
	 * Gets the group details of the given group name.
	 * 
	 * @param profileGroupName	Name of the group to be retrieved.
	 * @return	Details of the given group.
	 * @throws SQLException
	 */
	public static Hashtable queryProfileGroupByName(String profileGroupName) throws SQLException {
		// A null name throws NullPointerException here; the name is trimmed before the query.
		if (profileGroupName.length() != profileGroupName.trim().length())
			SystemLog2.logInfo(3, 4261, new String [] { profileGroupName, profileGroupName.trim()});
		return Lookup.queryProfileGroupbyName(profileGroupName.trim());
	}
	
	public static String addProfileGroup(String profileGroupName) throws LookupStoreException {

		// check for profile group name
		if (profileGroupName == null || profileGroupName.trim().length() == 0)
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4262));
        if (profileGroupName.trim().length() != profileGroupName.length())
        	SystemLog2.logInfo(3, 4261, new String [] { profileGroupName, profileGroupName.trim()});
        
		// verify group does not already exist
		if (getProfileGroups().containsKey(profileGroupName.trim()))
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4263, profileGroupName.trim()));
        
		try {
			String groupid = Lookup.addProfileGroup(null, profileGroupName.trim());

			// force reload of profile group hash
			lookupStoreDataHolder.getProfileGroups().clear();

			return groupid;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4264, profileGroupName.trim()), e);	
		}
	}
        
	public static String addProfileGroup(String profileGroupName, String description) throws LookupStoreException {

		// check for profile group name
		if (profileGroupName == null || profileGroupName.trim().length() == 0)
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4262));
        if (profileGroupName.trim().length() != profileGroupName.length())
        	SystemLog2.logInfo(3, 4261, new String [] { profileGroupName, profileGroupName.trim()});
        
		// verify group does not already exist
		if (getProfileGroups().containsKey(profileGroupName.trim()))
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4263, profileGroupName.trim()));
        
		try {
			String groupid = Lookup.addProfileGroup(null, profileGroupName.trim(), description);

			// force reload of profile group hash
			lookupStoreDataHolder.getProfileGroups().clear();

			return groupid;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4264, profileGroupName.trim()), e);	
		}
        
	}
	
	public static int changeProfileGroup(String profileGroupId, String profileGroupName) throws LookupStoreException {
		
		// check for profile group name
		if (profileGroupName == null || profileGroupName.trim().length() == 0)
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4262));

        if (profileGroupName.trim().length() != profileGroupName.length())
        	SystemLog2.logInfo(3, 4261, new String [] { profileGroupName, profileGroupName.trim()});
        
        // ensure new group name does not already exist
        if (getProfileGroups().containsKey(profileGroupName.trim()))
        	throw new LookupStoreException(SystemLog2.clientFormat(3, 4263, profileGroupName.trim()));
        	
		try {
			int rowCount = Lookup.changeProfileGroup(profileGroupId, profileGroupName.trim());

			// force reload of profile group hash
			lookupStoreDataHolder.getProfileGroups().clear();

			return rowCount;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4265, profileGroupId), e);
		}
	}
	
	public static int changeProfileGroupDescription(String profileGroupId, String description) throws LookupStoreException {			        	
		try {
			int rowCount=0;
			// The description is not validated; null or blank is passed to the database as given.
			rowCount = Lookup.changeProfileGroupDescription(profileGroupId, description);

			// force reload of profile group hash
			lookupStoreDataHolder.getProfileGroups().clear();

			return rowCount;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4265, profileGroupId), e);
		}
	}
	
	/**
	 * Order matters: the in-use check runs first, then rule references are removed, then the row
	 * is deleted. If a rule update throws RoutingException, the group row and its cache entry
	 * remain while earlier rules are already changed.
	 */
	public static int deleteProfileGroup(String profileGroupId) throws LookupStoreException, RoutingException {
		// check for existing id
		if (profileGroupId == null || profileGroupId.length() == 0)
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4262));
	
		// ensure group is not in use by any profiles
		try {
			if (Lookup.isProfileGroupIdInUse(profileGroupId))
				throw new LookupStoreException(SystemLog2.clientFormat(3, 4287, getProfileGroupName(profileGroupId)));
			
			removeProfileGroupReferences(profileGroupId);
			int rowCount = Lookup.deleteProfileGroup(profileGroupId);
			SystemLog2.log(6, 3, 4288, profileGroupId);
			// force reload of profile group hash
			lookupStoreDataHolder.getProfileGroups().clear();
			
			return rowCount;
		} catch (SQLException e) {
			throw new LookupStoreException(SystemLog2.clientFormat(3, 4266, profileGroupId), e);
		}
	}


	/**
	 * Removes deleted profile group from processing rule(s)
	 * 
	 * @param profileGroupId
	 *            String ProfileGroupId
	 * @throws RoutingException
	 */

	private static void removeProfileGroupReferences(String profileGroupId)
			throws RoutingException {

		/* Get processing rules that depend on the profile group */
		Map<String, ArrayList<String>> dependencyMap = TNAssetDependency
				.getProfileGroupsDependent(new String[] { profileGroupId });
		ArrayList<String> dependentRuleList = dependencyMap
				.get(profileGroupId);
		// No dependent rules gives a null list, and nothing is changed.
		if (dependentRuleList != null) {
			String processingRuleID;
			for (int i = 0; i < dependentRuleList.size(); i++) {

				processingRuleID = dependentRuleList.get(i);
				RoutingRule rule = RoutingRuleStore.getRule(processingRuleID);
				if (rule.getSenderGroups() != null) {
					// Arrays.asList is fixed-size and its remove would throw
					// UnsupportedOperationException, so the groups are copied into a LinkedList
					// first. remove(Object) drops only the first match.
					List<String> sendersGroups = new LinkedList<>(Arrays.asList(rule
							.getSenderGroups()));
					sendersGroups.remove(profileGroupId);
					if (sendersGroups.size() > 0) {
						rule.setSenderGroups(sendersGroups
								.toArray(new String[sendersGroups.size()]));
					} else {
						// When the last group is removed, the rule gets null rather than an empty
						// array, matching the null check above.
						rule.setSenderGroups(null);
					}
				}
				if (rule.getReceiverGroups() != null) {
					List<String> receiverGroups = new LinkedList<>(Arrays.asList(rule
							.getReceiverGroups()));
					receiverGroups.remove(profileGroupId);
					if (receiverGroups.size() > 0) {
						rule.setReceiverGroups(receiverGroups
								.toArray(new String[receiverGroups.size()]));
					} else {
						rule.setReceiverGroups(null);
					}
				}
				// Every dependent rule is written back, even if only one side held the group.
				RoutingRuleStore.update(rule);

			}
		}
	}

	
	/** 
	 *	Returns a Hashtable (name, id) given a Hashtable (id , name) or
	 *  a Hashtable (id, name) given a Hashtable (name, id)
	 */
	private static Hashtable reverseHashtable(Hashtable ht) {
		// create a new table of the proper size 
		Hashtable ht2 = new Hashtable(ht.size());
		
		String orgValue = null;
		String orgKey = null;
		
		for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
			 orgKey = (String)e.nextElement();
			 orgValue = (String)ht.get(orgKey);
			 ht2.put(orgValue, orgKey);
		}
		return ht2;
	}
	
	/**
	 * Returns a Hashtable (name, editableAttribute details) of editable attributes
	 */
	
	public static Hashtable<String,EditableDocAttribute> getEditableAttributes() {
		return (Hashtable<String,EditableDocAttribute>)lookupStoreDataHolder.getEditableAttributes().clone();
	}
	
	/**
	 * Register an editable attribute
	 */
	public static void registerEditableAttribute(IData input) {
		String attributeName = ValuesEmulator.getString(input,"attributeName");
		EditableDocAttribute attributeDetail = (EditableDocAttribute)ValuesEmulator.get(input,"attributeDetails");
		// Editable attributes are kept in a Hashtable, which throws NullPointerException on a null
		// name or null details.
		lookupStoreDataHolder.getEditableAttributes().put(attributeName, attributeDetail);
	}
	
	/**
	 * Performs register/deregister for changes related to editable attribute
	 */
	public static void clusterSyncForAttrChange(IData input) {
		String changeType = ValuesEmulator.getString(input,"changeType");
		// Any other changeType, including null, deregisters.
		if("register".equals(changeType)) {
			registerEditableAttribute(input);
		}else {
			deregisterEditableAttribute(input);
		}

	}
	
	/**
	 * De-register an editable attribute
	 */
	public static void deregisterEditableAttribute(IData input) {
		String attributeName = ValuesEmulator.getString(input,"attributeName");
		// A missing name is ignored rather than treated as an error.
		if(lookupStoreDataHolder.getEditableAttributes() != null && attributeName != null)
			lookupStoreDataHolder.getEditableAttributes().remove(attributeName);
	}

	/**
	 * Get the profile group IDs from the list of profile group names, which
	 * occur in the line designated by regex.
	 */
	public static String[] getProfileGroupsIDs(String regexName)
			throws ServiceException, SQLException, IOException {

		StringBuffer query = new StringBuffer();
		query.append("Select groupID from profilegroup ");
		String whereClause = GenericSearchParser.getGenericSearchSQL(regexName,
				new String[] { "groupName" });
		// A null where clause leaves the query unfiltered, so all groups are returned.
		if (whereClause != null) {
			query.append(" where ");
			query.append(whereClause);
		}
		query.append(" ORDER BY GroupName");

		IData result = QueryResult.RunQuery(query.toString(),
				new String[] { "groupName" }, -1);
		int count = ValuesEmulator.getInt(result, "resultCount");
		Collection<IData> rows = (Collection<IData>) ValuesEmulator.get(result,
				"results");
		// The array is sized from resultCount, so it assumes that count matches the number of rows
		// returned.
		String[] ids = new String[count];
		int index = 0;

		for (IData profData : rows) {
			ids[index++] = ValuesEmulator.getString(profData, "groupName");
		}
		return ids;

	}
	
	
	/**
	 * Gets the name of the document field group for a given group Id.
	 * 
	 * @param fieldGrpId	Field group Id
	 * @return				Field group name
	 * @throws LookupStoreException
	 */
	public static String getFieldGrpName(String fieldGrpId) throws LookupStoreException {
		
		String fieldGrpName = null;
		Hashtable fieldGrps = LookupStore.getFieldGroups();

		// Linear scan of the name-to-id table, comparing each Short id as text. Returns null if no
		// group has that id.
		for (Enumeration en = fieldGrps.keys();	en.hasMoreElements();) {
			String key = (String)en.nextElement();
			Short grp = (Short)fieldGrps.get(key);

			if (String.valueOf(grp).equals(fieldGrpId)) {
				fieldGrpName = key;
				break;
			}
		}
		return fieldGrpName;
	}

	/**
	 * Gets the name of the contact type for a given type Id.
	 * 
	 * @param type	Contact type Id
	 * @return		Contact type name
	 * @throws LookupStoreException
	 */
	public static String getContactTypeName(short type) throws LookupStoreException {
		for (Object desc : getContactTypes().keySet()){
			// Cached contact type values are Integer; the short type is widened for the
			// comparison. Each getContactTypes() call returns a fresh clone.
			if(((Integer)getContactTypes().get(desc)).intValue()==type)
				return (String) desc;
		}
		// No contact type has this id.
		return null;
	}
	
}
