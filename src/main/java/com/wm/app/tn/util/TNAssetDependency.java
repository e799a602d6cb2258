/*
 * Finds which Trading Networks assets depend on a given asset by mixing SQL lookups with in-memory
 * scans of routing rules and scheduled archival services. getDependent picks the lookups by
 * assetType. Each named SQL query goes through getDependentDetails, which adds its {id, name} rows
 * to the pipeline as a Vector under the dependent type's key. Rule and archival matches are added
 * the same way under "ProcessingRule" and "ArchivalService". A key is added only when matches
 * exist. getProfileGroupsDependent works on its own and returns a map from profile group IDs to
 * the IDs of routing rules that use them.
 */
package com.wm.app.tn.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This is written to act as a central point for checking dependency of a given Trading networks Asset 
 */
public final class TNAssetDependency
{
	/**
	 * Finds the assets that depend on the given asset.
     * @param pipeline
     * <br> [i]field:0:optional <b>assetID</b>
     * <br> [i]field:0:optional <b>assetName</b> (at least one of assetID and assetName is required)
     * <br>[i]field:0:required <b>assetType</b> Possible values are:<br> Partner<br> DocumentType<br> DocumentAttribute<br> FieldGroup<br> ProfileField<br> ProfileGroup<br> ExtendedField<br> ExternalIDType<br> ContactType<br> 
     * 
     * <br>Output: for each dependent asset type found (Partner, Agreement, ProcessingRule, DocumentType,
     * ProfileField, DLS, ArchivalService) a list of {assetID, assetName} pairs is inserted into the pipeline
     * under the name of that type.
     * @throws ServiceException
     */
	public static final void  getDependent(IData pipeline)  throws ServiceException {
		// Every Throwable is wrapped in a new ServiceException by the catch below. This includes
		// the ServiceException thrown for missing identifiers and SQLExceptions from
		// getDependentDetails.
		try 
		{

			boolean idAvailable    = false ;
			boolean nameAvalable   = false ;
			String dependentAssetType="";
			IDataCursor cursor = null;
			String assetID	 = ValuesEmulator.getString(pipeline, "assetID");
			String assetName = ValuesEmulator.getString(pipeline, "assetName");
			String assetType = ValuesEmulator.getString(pipeline, "assetType");

			// A value that is blank after trimming counts as absent, the same as null.
			if(!(assetName == null || "".equals(assetName.trim()))){
				nameAvalable = true;
			}

			if(!(assetID == null || "".equals(assetID.trim()))){
				idAvailable = true;
			}

			// At least one of ID and name is needed. An assetType that matches no branch leaves
			// the pipeline unchanged without an error.
			if(nameAvalable || idAvailable){
				if("DocumentAttribute".equalsIgnoreCase(assetType)){                  
					BizDocAttribute  bda = null ;
					// When only the name was given, the ID is looked up by name. Both values are
					// then bound as the two parameters of each dependency query.
					if(!idAvailable){
						bda = BizDocAttributeStore.getByName(assetName,true);
						if(null != bda){
							assetID=bda.getId() ;
						}
					}

					dependentAssetType="DocumentType";
					getDependentDetails("asset.depend.attr.type", new String[]{assetID,assetName},pipeline,dependentAssetType);


					// Each attribute condition row holds an attribute ID in its first column. A
					// rule is added once per matching row, so two conditions on the same attribute
					// list the rule twice.
					RoutingRuleList rules =  RoutingRuleStore.getList();
					if(rules != null && !rules.isEmpty())
					{
						Vector<String[]> cache = new Vector<String[]>(10);
						for(int j = 0 ; j < rules.size() ; j++)
						{
							RoutingRule r = rules.getRule(j);
							String[][] cond = r.getAttribConditions();

							if(cond != null)
							{
								for(int i = 0;i<cond.length;i++){
									if(assetID.equals(cond[i][0]))
									{
										cache.add(new String[]{r.getID(),r.getName()});
									}
								}
							}
						}
						if(!cache.isEmpty())
						{
							IDataCursor inCur = pipeline.getCursor();
							inCur.insertAfter("ProcessingRule",cache); 
							inCur.destroy(); 
						}
					}
				}
				else if("DocumentType".equalsIgnoreCase(assetType)){              
					if(!idAvailable){
						BizDocType t = BizDocTypeStore.getByName(assetName,true, true);
						if(null != t){
							assetID = t.getId() ;
						}
					}
					dependentAssetType="Agreement";
					getDependentDetails("asset.depend.docType.tpa", new String[]{assetID,assetName},pipeline,dependentAssetType);

					// This one cursor collects both the ProcessingRule and ArchivalService
					// insertions and is destroyed after both. getDependentDetails opens its own
					// cursor for the inserts in between.
					cursor = pipeline.getCursor();
					RoutingRuleList rules =  RoutingRuleStore.getList();
					if(rules!= null && !rules.isEmpty())
					{
						Vector<String[]> cache = new Vector<String[]>(10);
						for(int j = 0; j < rules.size() ; j++)
						{
							RoutingRule r = rules.getRule(j);
							// A rule is matched when any of its message type IDs equals the
							// document type ID.
							String[] docids = r.getMessageType();
							if(docids != null)
							{
								for(int i = 0;i<docids.length;i++){
									if(assetID.equals(docids[i]))
									{
										cache.add(new String[]{r.getID(),r.getName()});
									}
								}
							}
						}
						if(!cache.isEmpty())
						{
							cursor.insertAfter("ProcessingRule",cache);
						}
					}

					dependentAssetType="DLS";
					getDependentDetails("asset.depend.docType.dls", new String[]{assetID,assetName},pipeline,dependentAssetType);

					// An archival service matches by its document type ID. Its name fills both
					// slots so the entry keeps the {id, name} shape.
					ScheduledArchivalService[] archSvcs = ScheduledArchivalOperations.select();
					if(archSvcs != null)
					{
						Vector<String[]> cacheArch = new Vector<String[]>(10);
						for(int j = 0; j < archSvcs.length ; j++)
						{
							String docTypeID = archSvcs[j].getDocTypeID();
							if(assetID.equals(docTypeID))
							{
								cacheArch.add(new String[]{archSvcs[j].getName(),archSvcs[j].getName()});
							}
						}
						if(!cacheArch.isEmpty())
						{
							cursor.insertAfter("ArchivalService",cacheArch); 
						}
					}
					cursor.destroy();
				}
				else if("FieldGroup".equalsIgnoreCase(assetType)){
					dependentAssetType="ProfileField";
					getDependentDetails("asset.depend.fldGrp.prflFld", new String[]{assetID,assetName},pipeline,dependentAssetType);
				}
				else if("ProfileGroup".equalsIgnoreCase(assetType)){
					dependentAssetType="Partner";
					getDependentDetails("asset.depend.prflGrp.prfl", new String[]{assetID,assetName},pipeline,dependentAssetType);
				}
				else if("ProfileField".equalsIgnoreCase(assetType) || "ExtendedField".equalsIgnoreCase(assetType)){
					dependentAssetType="Partner";
					getDependentDetails("asset.depend.prflFld.prfl", new String[]{assetID,assetName},pipeline, dependentAssetType);
				}
				else if("ExternalIDType".equalsIgnoreCase(assetType)){
					dependentAssetType="Partner";
					getDependentDetails("asset.depend.extIdTyps.prfl", new String[]{assetID,assetName},pipeline,dependentAssetType);
				}
				else if("ContactType".equalsIgnoreCase(assetType)){
					dependentAssetType="Partner";
					getDependentDetails("asset.depend.cntctTyps.prfl",new String[]{assetID,assetName},pipeline,dependentAssetType);
				}
				else if("Partner".equalsIgnoreCase(assetType)){
					// A partner given only by name is resolved to its profile ID through its
					// profile summary.
					if(!idAvailable){
						ProfileSummary ps = ProfileStore.getProfileSummaryByName(assetName);
						if(null != ps){
							assetID = ps.getProfileID();
						}
					}
					dependentAssetType="Agreement";
					getDependentDetails("asset.depend.prtnr.tpa", new String[]{assetID,assetName},pipeline,dependentAssetType);

					cursor = pipeline.getCursor();
					RoutingRuleList rules =  RoutingRuleStore.getList();
					if(rules!= null && !rules.isEmpty())
					{
						Vector<String[]> cache = new Vector<String[]>(10);
						// Senders and receivers are checked separately, so a rule that lists the
						// partner on both sides is added twice.
						for(int j = 0;j<rules.size();j++)
						{
							RoutingRule r = rules.getRule(j);
							String[] senders = r.getSender();
							if(senders != null)
							{
								for(int i = 0;i<senders.length;i++){             
									if(assetID.equals(senders[i]))
									{
										cache.add(new String[]{r.getID(),r.getName()});                                                                                                                           
									}
								}
							}
							String[] receivers = r.getReceiver();
							if(receivers != null)
							{
								for(int i = 0;i<receivers.length;i++){
									if(assetID.equals(receivers[i]))
									{
										cache.add(new String[]{r.getID(),r.getName()});           
									}
								}
							} 
						}
						if(!cache.isEmpty())
						{
							cursor.insertAfter("ProcessingRule",cache);
						}
					}

					dependentAssetType="DLS";
					getDependentDetails("asset.depend.partner.dls", new String[]{assetID,assetName},pipeline,dependentAssetType);

					ScheduledArchivalService[] archSvcs = ScheduledArchivalOperations.select();
					if(archSvcs != null)
					{
						Vector<String[]> cacheArch = new Vector<String[]>(10);
						for(int j = 0; j < archSvcs.length ; j++)
						{
							String receiverID = archSvcs[j].getReceiverID();
							String senderID = archSvcs[j].getSenderID();
							// A match on either receiver or sender adds the service only once,
							// unlike the rule scan above.
							if((assetID.equals(receiverID)) || (assetID.equals(senderID)))
							{
								cacheArch.add(new String[]{archSvcs[j].getName(),archSvcs[j].getName()});
							}
						}
						if(!cacheArch.isEmpty())
						{
							cursor.insertAfter("ArchivalService",cacheArch);
						}
					}
					cursor.destroy();
				}
			}
			else{
				// Raised when both identifiers are absent. The client message is built from code
				// 1013 and the two field names.
				throw new ServiceException(
						SystemLog2.clientFormat(
								2,
								1013,
								"assetID",
								"assetName"
						)
				);
			}
		} catch (Throwable t) {
			throw new ServiceException(t);
		}
	}

	/**
	 * Computes, for each given profile group, the list of Routing Rules
	 * that use it as sender group or receiver group.
	 * The returned map has entries in the format
	 * <profileGroup ID> --> <list of routing rules that profile group maps to>
	 *
	 * @param profileGroupIDs
	 */
	public static Map<String, ArrayList<String>> getProfileGroupsDependent(String[] profileGroupIDs) {

		// Only group IDs with at least one matching rule get a key. The map stays empty when
		// profileGroupIDs is null or there are no rules. Example: input {"G1","G2"}, rule R1 with
		// sender group G1 and R2 with receiver group G1 and sender group G2 gives G1 -> [R1, R2]
		// and G2 -> [R2]. A group ID repeated in the input adds each rule ID twice to that group's
		// list.
		Map<String, ArrayList<String>> assetDependencyMap = new HashMap<String, ArrayList<String>>();
		RoutingRuleList routingRulesList = RoutingRuleStore.getList();

		if (profileGroupIDs != null && routingRulesList != null
				&& !routingRulesList.isEmpty()) {

			for (int j = 0; j < routingRulesList.size(); j++) {

				RoutingRule routingRule = routingRulesList.getRule(j);
				String[] senderGroups = routingRule.getSenderGroups();
				String[] receiverGroups = routingRule.getReceiverGroups();

				// if the profile group ID for which we have to find out the
				// dependency matches with the sender group id and/or with the
				// receiver group id of a routing rule store the matched
				// routing rule id in the map
				for (int i = 0; i < profileGroupIDs.length; i++) {

					// Because of the OR, a rule naming the group as both sender and receiver is
					// recorded once for each group ID in the input.
					if ((senderGroups != null && Arrays.asList(senderGroups)
							.contains(profileGroupIDs[i]))
							|| (receiverGroups != null && Arrays.asList(
									receiverGroups).contains(
											profileGroupIDs[i]))) {
						if (assetDependencyMap.get(profileGroupIDs[i]) == null) {

							ArrayList<String> dependentRoutingRules = new ArrayList<String>();
							dependentRoutingRules.add(routingRule.getID());

							assetDependencyMap.put(profileGroupIDs[i],
									dependentRoutingRules);

						} else {

							ArrayList<String> dependentRoutingRules = assetDependencyMap
									.get(profileGroupIDs[i]);
							dependentRoutingRules.add(routingRule.getID());
						}
					}
				}
			}
		}
		return assetDependencyMap;
	}

	/**
	 * Runs the given dependency query and inserts the resulting {id, name}
	 * pairs into the pipeline under assetType.
	 */
	private static void getDependentDetails(String query,String[] params, IData pipeline, String assetType) throws SQLException {

		// Obtained before the try, so the finally block always releases it.
		Connection conn = Datastore.getConnection();

		PreparedStatement stmt = null;
		ResultSet set = null;

		try {
			SystemLog2.log(
					8,
					0,
					2020);
			stmt = SQLStatements.prepareStatement(conn, query);
			stmt.clearParameters();

			// Parameters are bound 1-based in array order, so the array must match the
			// placeholders of the named statement.
			for (int i = 0; i < params.length; i++)
				SQLWrappers.setCharString(stmt, i + 1, params[i]);

			set = stmt.executeQuery();

			Vector<String[]> cache = new Vector<String[]>(10);

			// Column 1 becomes the dependent's ID and column 2 its name.
			while (set.next()) {
				cache.add(new String[]{set.getString(1),set.getString(2)});
			}

			// When no rows come back, no key is added, so an absent key means there are no
			// dependents of this type.
			if(!cache.isEmpty())
			{
				IDataCursor inCur = pipeline.getCursor();
				inCur.insertAfter(assetType, cache);
				inCur.destroy();
			}
		} catch (SQLException sqlex) {
			// handleSQLException may return a different connection. Reassigning conn makes the
			// finally block release the one it returned.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			// Resources are released innermost first: result set, then statement, then connection.
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
