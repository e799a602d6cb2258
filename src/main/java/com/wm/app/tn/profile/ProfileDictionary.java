package com.wm.app.tn.profile;

import com.wm.app.tn.db.ProfileFldDefOps;
import com.wm.app.tn.db.ProfileFldOps;
import com.wm.app.tn.db.ProfileIDOps;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.impl.ProfileDictionaryDataHolder;
import com.wm.app.tn.profile.impl.ProfileDictionaryDataHolderFactory;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.sort.QuickSort;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class ProfileDictionary
{
	private static ProfileDictionaryDataHolder dictionaryDataHolder = ProfileDictionaryDataHolderFactory
			.getProfileDictionaryDataHolder(ServerManager.getInstallMode());

public static ProfileDictionary quietGetProfileDictionary()
{
	try
	{
		return getProfileDictionary();
	}
	catch(Exception e)
	{
		return null;
	}
}

	/**
	* Returns the singleton_Instance of this object.
	* @return ProfileDictionary
	*/
	public static ProfileDictionary getProfileDictionary() throws ProfileStoreException
	{
		return getProfileDictionary(false);
	}

	/**
	* Returns the singleton_Instance of this object.
	* @param refresh
	*            reloads the field definitions first when true
	* @return ProfileDictionary
	*/
	public static ProfileDictionary getProfileDictionary(boolean refresh) throws ProfileStoreException
	{
		if (refresh)
		{ 
			init();
		}
		return ProfileDictionarySingletonHolder.INSTANCE;
	}

	private static class ProfileDictionarySingletonHolder
	{
		private static ProfileDictionary INSTANCE = new ProfileDictionary();
	}



	private ProfileDictionary() 
	{
	}
	
	/**
	 * Initializes memory data of field definitions.
	 */
	public static synchronized void init() throws ProfileStoreException
	{
		dictionaryDataHolder.getPfmds().clear();
		dictionaryDataHolder.getStds().clear();
		dictionaryDataHolder.getExts().clear();
		dictionaryDataHolder.getExtsname().clear();
	
		ProfileFieldMetaData pfmd = null;
	
		Enumeration en1 = null;
	
		Enumeration en2 = null;
	
		try
		{
			try
			{
				en1 = LookupStore.getFieldGroups().elements();
			}
			catch (LookupStoreException e)
			{
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4206), e);
			}
		
			while (en1.hasMoreElements())
			{
				int i = ((Short) en1.nextElement()).shortValue();
		
				en2 = ProfileFldDefOps.getGroupFieldDefs(i, false, false);
		
				while (en2.hasMoreElements())
				{
					pfmd = (ProfileFieldMetaData) en2.nextElement();
		
					dictionaryDataHolder.getPfmds().put(pfmd.getFieldID(), pfmd);
					
					dictionaryDataHolder.getStds().put(pfmd.getTable() + " " + pfmd.getColumn(), pfmd.getFieldID());
				}
		
				en2 = ProfileFldDefOps.getGroupFieldDefs(i, true, true);
		
				while (en2.hasMoreElements())
				{
					pfmd = (ProfileFieldMetaData) en2.nextElement();
		
					if (pfmd.isDisplayable())
					{
						dictionaryDataHolder.getPfmds().put(pfmd.getFieldID(), pfmd);
						dictionaryDataHolder.getExts().put("Group-ID:" + pfmd.getGroupID() + pfmd.getFieldName(), pfmd.getFieldID());
		
						dictionaryDataHolder.getExtsname().put(pfmd.getGroupName() + "_" + pfmd.getFieldName(), pfmd.getFieldID());
					}
		
				}
		
				en2 = ProfileFldDefOps.getGroupFieldDefs(i, true, false);
		
				while (en2.hasMoreElements())
				{
					pfmd = (ProfileFieldMetaData) en2.nextElement();
		
					if (pfmd.isDisplayable())
					{
						dictionaryDataHolder.getPfmds().put(pfmd.getFieldID(), pfmd);
						dictionaryDataHolder.getExts().put("Group-ID:" + pfmd.getGroupID() + pfmd.getFieldName(), pfmd.getFieldID());
		
						dictionaryDataHolder.getExtsname().put(pfmd.getGroupName() + "_" + pfmd.getFieldName(), pfmd.getFieldID());
					}
		
				}
			}
		}
	
		catch (SQLException e)
		{
			throw new ProfileStoreException(e.getLocalizedMessage(), e);
		}
	
	}
	
	/**
	 * Returns the field definition or null if there isn't any definition for the field given.
	 * 
	 * @param fieldID
	 *            the field ID of the field
	 * @return the field definition
	 */
	public final ProfileFieldMetaData getFieldDefinition(String fieldID)
	{
		synchronized (ProfileDictionary.class)
		{
			return dictionaryDataHolder.getPfmds().get(fieldID);
		}
	}
	
	/**
	 * Returns the extended field definition by the key given
	 * or null if there isn't any definition for the field given.
	 * 
	 * @param fieldName
	 *            the key made of "Group-ID:", the group ID and the field name
	 * 
	 * @return the field definition
	 */
	public final ProfileFieldMetaData getExtendedFieldDefinition(String fieldName)
	{
		synchronized (ProfileDictionary.class)
		{
			String id = dictionaryDataHolder.getExts().get(fieldName);
	
			if (id != null)
			{
				return dictionaryDataHolder.getPfmds().get(id);
			}
	
			else
			{
				return null;
			}
	
		}
	}
	
	
	/**
	 * Returns the extended field definition by the group name and field
	 * name given or null if there isn't any definition for the field given.
	 * 
	 * @param groupName
	 *            the group name 
	 * @param fieldName
	 *            the field name 
	 * 
	 * @return the field definition
	 */
	public final ProfileFieldMetaData getExtendedFieldDefinitionByGrpName(String groupName, String fieldName)
	{
		synchronized (ProfileDictionary.class)
		{
			String id;
	
			id = dictionaryDataHolder.getExtsname().get(groupName + "_" + fieldName);
	
			if (id != null)
			{
				return dictionaryDataHolder.getPfmds().get(id);
			}
	
			else
			{
				return null;
			}
	
		}
	}
	
	/**
	 * Returns the standard field definition by the table name and column name
	 * given or null if there isn't any definition for the field given.
	 * 
	 * @param table
	 *            the table name 
	 * @param column
	 *            the column name 
	 * 
	 * @return the field definition
	 */
	public final ProfileFieldMetaData getStandardFieldDefinition(String table, String column)
	{
		synchronized (ProfileDictionary.class)
		{
			String id = dictionaryDataHolder.getStds().get(table + " " + column);
	
			if (id != null)
			{
				return dictionaryDataHolder.getPfmds().get(id);
			}
	
			else
			{
				return null;
			}
	
		}
	}
	
	/**
	 * Returns all the extended field definitions or empty array if there are
	 * not any field meta data extended.
	 * 
	 * @return an array of field definitions of the extended fields
	 */
	public final ProfileFieldMetaData[] getExtendedFieldDefinitions() throws ProfileStoreException
	{
		synchronized (ProfileDictionary.class)
		{
			Vector vec = new Vector();
	
			Enumeration en = dictionaryDataHolder.getExts().elements();
	
			while (en.hasMoreElements())
			{
				vec.addElement(dictionaryDataHolder.getPfmds().get((String) en.nextElement()));
			}
	
			ProfileFieldMetaData[] defs = new ProfileFieldMetaData[vec.size()];
	
			vec.copyInto(defs);
	
			defs = QuickSort.sort(defs);
	
			return defs;
		}
	}
	
	/**
	 * Returns the extended field definitions marked as required.
	 *
	 * @return a sorted array of field definitions of the required extended fields
	 */
	public final ProfileFieldMetaData[] getExtendedRequiredFieldDefs() throws ProfileStoreException
	{
		synchronized (ProfileDictionary.class)
		{
			Vector vec = new Vector();
			Enumeration en = dictionaryDataHolder.getExts().elements();
	
			ProfileFieldMetaData def = null;
	
			while (en.hasMoreElements())
			{
				def = dictionaryDataHolder.getPfmds().get((String) en.nextElement());
				if (def.isRequired())
				{
					vec.addElement(def);
				}
			}
	
			ProfileFieldMetaData[] defs = new ProfileFieldMetaData[vec.size()];
	
			vec.copyInto(defs);
	
			defs = QuickSort.sort(defs);
	
			return defs;
		}
	}
	
	/**
	 * Returns the extended field definitions marked as registration fields.
	 *
	 * @return a sorted array of field definitions of the registration extended fields
	 */
	public final ProfileFieldMetaData[] getExtendedRegistrationFieldDefs() throws ProfileStoreException
	{
		synchronized (ProfileDictionary.class)
		{
			Vector vec = new Vector();
	
			Enumeration en = dictionaryDataHolder.getExts().elements();
	
			ProfileFieldMetaData def = null;
	
			while (en.hasMoreElements())
			{
				def = dictionaryDataHolder.getPfmds().get((String) en.nextElement());
				if (def.isRegistration())
				{
					vec.addElement(def);
				}
			}
	
			ProfileFieldMetaData[] defs = new ProfileFieldMetaData[vec.size()];
	
			vec.copyInto(defs);
	
			defs = QuickSort.sort(defs);
	
			return defs;
		}
	}
	
	/**
	 * Returns all the standard field definitions or empty array if there are
	 * not any field meta data with type STD.
	 * 
	 * @param all
	 *            when false, only displayable fields are returned
	 * @return an array of field definitions of the standard fields
	 */
	public final ProfileFieldMetaData[] getStandardFieldDefinitions(boolean all) throws ProfileStoreException
	{
		synchronized (ProfileDictionary.class)
		{
			Vector vec = new Vector();
	
			Enumeration en = dictionaryDataHolder.getStds().elements();
	
			while (en.hasMoreElements())
			{
				if (all)
				{
					vec.addElement(dictionaryDataHolder.getPfmds().get((String) en.nextElement()));
				}
	
				else
				{
					ProfileFieldMetaData pfmd = dictionaryDataHolder.getPfmds().get(
							(String) en.nextElement());
	
					if (pfmd.isDisplayable())
					{
						vec.addElement(pfmd);
					}
				}
			}
	
			ProfileFieldMetaData[] defs = new ProfileFieldMetaData[vec.size()];
	
			vec.copyInto(defs);
	
			defs = QuickSort.sort(defs);
	
			return defs;
		}
	}
	
	/**
	 * Returns the displayable standard field definitions or empty array if there are
	 * not any field meta data with type STD.
	 * 
	 * @return an array of field definitions of the standard fields
	 */
	public final ProfileFieldMetaData[] getStandardFieldDefinitions() throws ProfileStoreException
	{
		return getStandardFieldDefinitions(false);
	}
	
	/**
	 * Updates the field definition in the database and in the cache.
	 * 
	 * @param pfmd
	 *            the ProfileFieldMetaData of the field require the
	 *            definition be updated
	 * 
	 */
	public final void updateFieldDefinition(ProfileFieldMetaData pfmd) throws ProfileStoreException
	{
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		try
		{
			// Update in the database
			ProfileFldDefOps.updateFieldDefinition(pfmd);
	
			// Update in the dictionary cache
			updateFieldDefinitionInCache(pfmd);
		}
	
		catch (SQLException e)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4208), e);
		}
	
	}

	/**
	 * Updates the cache for profile fields on a node of the cluster.
	 *
	 * @param input IData
	 *                containing the field meta data under the key "MD"
	 */
	public synchronized void clusterSyncForExtendedFieldChange(IData input) throws ProfileStoreException
	{
	
	  if (input == null) throw new LookupStoreException(
	                                       SystemLog2.clientFormat(3, 2019));
	
	      // Extract and refine input parameter
	      ProfileFieldMetaData pfmd = (ProfileFieldMetaData)
	                                    ValuesEmulator.get(input,"MD");
	
	  if (pfmd == null) throw new LookupStoreException(
	                                       SystemLog2.clientFormat(3, 2020));
	
	      // getting the event...
	      String changeType = pfmd.getAction();
	
	  /* 	add or remove fields in cache according to different action types */
	  switch (changeType)
	  {
	    case "Update":
	
	      // update cache
	      updateFieldDefinitionInCache(pfmd);
	
	      break;
	
	      case "Add":
	
	      // add to cache
	      addExtendedFieldDefinitionInCache(pfmd);
	
	      break;
	
	      case "Delete":
	
	      // remove from cache
	      deleteFieldDefinitionInCache(pfmd);
	
	      break;
	
	      default:
	      break;
	
	}
	
	}

	/**
	 * Adds one extended field definition. It is added in database and cache.
	 *
	 * @param pfmd the field meta data of the field require the
	 *            definition be added
	 */
	public final void addExtendedFieldDefinition(ProfileFieldMetaData pfmd)
			throws ProfileStoreException
	{
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		try
		{
			
			if (!pfmd.isExtended()) // This method only adds extended field definitions.
			{
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4209));
			}
	
			// Add to database first.
			ProfileFldDefOps.addFieldDefinition(pfmd);
	
			// Then add to the memory cache
			addExtendedFieldDefinitionInCache(pfmd);
	
		}
	
		catch (SQLException e)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4210), e);
		}
	
	}

	/**
	 * Adds the given extended field to all partners with the given delete status.
	 */
	private void addExtendedFieldToAllPartners(ExtendedProfileField extFld,
	                                           int    delStatus)
	                                    throws SQLException, 
	                                           ProfileStoreException
	{
	  String[] pIDs = ProfileIDOps.getInternalIDsByDeleteStatus(delStatus);
	
	      if ((pIDs != null)&&(pIDs.length > 0))
	      {
	    for (int i=0; i<pIDs.length; i++)
		{
	      ProfileFldOps.addExtendedField(pIDs[i], extFld);
	    }
	
	}
	}

	/**
	 * Deletes the field definition for the field name and group name given.
	 * 
	 * @param pfmd
	 *            the field meta data naming the field and its group
	 */
	public void deleteFieldDefinition(ProfileFieldMetaData pfmd)
			throws ProfileStoreException
	{
	
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		try
		{
			String fieldName = pfmd.getFieldName();
			String groupName = pfmd.getGroupName();
			Short groupId = (Short) LookupStore.getFieldGroups().get(groupName);
			ProfileFieldMetaData pfmData = ProfileFldDefOps
					.getFldDefinition(fieldName, String.valueOf(groupId));
	
			if (!(pfmData == null) && !(pfmData.getFieldName() == null))
			{
				/* Delete from database first */
				ProfileFldDefOps.deleteFieldDefinition(pfmData);
	
				/* Delete from cache */
				deleteFieldDefinitionInCache(pfmData);
			}
	
		}
	
		catch (SQLException e)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4422), e);
		}
	
	}

	/**
	 * Deletes the field definition for the field ID given.
	 * 
	 * @param pfmd
	 *            the field meta data holding the field ID
	 */
	public void deleteFieldDefinitionFromId(ProfileFieldMetaData pfmd)
		throws ProfileStoreException
	{
	
	  if (pfmd == null)
	  {
	    throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
	  }
	
	  try
	  {
	    ProfileFieldMetaData pfmData = ProfileFldDefOps.
					   getFieldDefFromId(pfmd.getFieldID());
	
	    if ((pfmData != null) && (pfmData.getFieldName() != null))
	    {
	      /* Delete from database first */
	  ProfileFldDefOps.deleteFieldDefinition(pfmd);
	
	      /* Delete from cache */
	      deleteFieldDefinitionInCache(pfmData);
	
	}
	  }
	  catch (SQLException e)
	  {
	    throw new ProfileStoreException(SystemLog2.clientFormat(3, 4422), e);
	}
	}

	/**
	 * Adds one field definition to cache. A required field with a default
	 * value is also added to all partners.
	 * 
	 * @param pfmd
	 *            specifies the field require the definition be added to cache
	 */
	private final void addExtendedFieldDefinitionInCache(ProfileFieldMetaData pfmd)
			throws ProfileStoreException
	{
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		try
		{
			String groupName = pfmd.getGroupName();
	
			if (groupName == null)
			{
				groupName = LookupStore.getFieldGrpName(String.valueOf(pfmd.getGroupID()));
			}
	
			if (pfmd.isDisplayable())
			{
				
				String id = ProfileFldDefOps.getFldDefinition(pfmd
						.getFieldName(), String.valueOf(pfmd.getGroupID())).getFieldID();
	
				dictionaryDataHolder.getPfmds().put(id, pfmd);
				if (!(pfmd.getFieldName() == null))
				{
	
					dictionaryDataHolder.getExts().put(
							"Group-ID:" + pfmd.getGroupID() + pfmd.getFieldName(), id);
	
					dictionaryDataHolder.getExtsname().put(
							groupName + "_" + pfmd.getFieldName(), id);
	
				}
			}
	
			if (pfmd.isRequired())
			{
				if ((pfmd.getDefaultValue() != null)
						&& (!"".equals(pfmd.getDefaultValue())))
				{
					int delStatus = 0; // 0 - not deleted
					ExtendedProfileField extFld = new ExtendedProfileField("", pfmd);
					extFld.setValue(pfmd.getDefaultValue());
	
					addExtendedFieldToAllPartners(extFld, delStatus);
				}
			}
	
		}
	
		catch (Exception e)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4210), e);
		}
	
	}

	/**
	 * Deletes the field definition given from the cache.
	 * 
	 * @param pfmd
	 *            the field meta data to remove
	 */
	private void deleteFieldDefinitionInCache(ProfileFieldMetaData pfmd)
		throws ProfileStoreException
	{
	
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		/* Delete from cache */
		dictionaryDataHolder.getPfmds().remove(pfmd.getFieldID());
	
		if (pfmd.isStandard())
		{
			dictionaryDataHolder.getStds().remove(pfmd.getTable() + " " + pfmd.getColumn());
		}
	
		else
		{
			dictionaryDataHolder.getExts().remove(
					"Group-ID:" + pfmd.getGroupID() + pfmd.getFieldName());
	
			dictionaryDataHolder.getExtsname().remove(
					pfmd.getGroupName() + "_" + pfmd.getFieldName());
		}
	
	}

	/**
	 * Updates the field definition in the cache.
	 * 
	 * @param pfmd
	 *            specifies the field require the definition be
	 *            updated
	 */
	private final void updateFieldDefinitionInCache(ProfileFieldMetaData pfmd)
		throws ProfileStoreException
	{
		if (pfmd == null)
		{
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4207));
		}
	
		dictionaryDataHolder.getPfmds().put(pfmd.getFieldID(), pfmd);
	
		if (pfmd.isStandard())
		{
			dictionaryDataHolder.getStds().put(pfmd.getTable() + " " + pfmd.getColumn(),
					pfmd.getFieldID());
	
			// Re-initialize Validator
			Validator.init();
		}
	
		else
		{
			init();
		}
	
	}

}
