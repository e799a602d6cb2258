/*
 * Builds the export data of Trading Networks assets and records which assets each exported one
 * depends on. exportData chooses the asset types and IDs. For each asset, the private export loads
 * it through select, adds it to the output through store, and computes its dependencies through
 * getDependency. With dependentAssets it then recurses into those dependencies. One shared set of
 * "type:id" keys stops an asset from being written twice and ends recursion on cycles. The
 * dependency builders collect type, ID and encoded name in ordered maps through dep, and deps
 * turns these into IData[]. getAssetId maps decoded name parts back to IDs on this server for
 * name-based filters.
 */
package com.wm.app.tn.portal;

import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.data.DataConstants;
import com.wm.app.tn.data.DataUtil;
import com.wm.app.tn.db.AssetMgmtOps;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DLSOperations;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.FPOperations;
import com.wm.app.tn.db.ProfileFldDefOps;
import com.wm.app.tn.db.ProfileOps;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.ExtendedProfileField;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.RoutingException;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Exports TN assets into import data (the keys of DataConstants.IMP_DATA_KEY_*,
 * with "version" and the dependencies of the assets under "depends"), and
 * finds the assets an asset depends on. A dependency is an IData of
 * "assetType" and "assetIDs", an IData[] of "id" and "name"; the name is
 * Base64 (UTF-8) text, its parts joined with "_" for partners (corporation,
 * organization unit) and field definitions (field, field group), and a queue
 * is named and identified by the Base64 of its name.
 */
public class ExportImport {

	/** The asset types of a full export, in the order they are installed. */
	private static final String[] ASSET_TYPES = { DataConstants.IMPORT_TYPE_EXTIDTYP, DataConstants.IMPORT_TYPE_CONTACTTYPE,
			DataConstants.IMPORT_TYPE_BINARYTYPE, DataConstants.IMPORT_TYPE_FIELDGROUP, DataConstants.IMPORT_TYPE_PROFGROUP,
			DataConstants.IMPORT_TYPE_FIELDDEF, DataConstants.IMPORT_TYPE_DOCATTRIBUTE, DataConstants.IMPORT_TYPE_DOCTYPE,
			DataConstants.IMPORT_TYPE_PARTNER, DataConstants.IMPORT_TYPE_EXTENDEDFIELD, DataConstants.IMPORT_TYPE_SECURITY,
			DataConstants.IMPORT_TYPE_QUEUE, DataConstants.IMPORT_TYPE_PROCRULE, DataConstants.IMPORT_TYPE_TPA,
			DataConstants.IMPORT_TYPE_DLS, DataConstants.IMPORT_TYPE_FP, DataConstants.IMPORT_TYPE_ARCHIVESCHEDULE };

	/** Exports the selected assets (all when all), without the assets they depend on. */
	public static IData exportData(IData[] exportFilter, boolean all, String type, boolean print) throws Exception {
		// Same export with dependentAssets false, so only the selected assets are written.
		return exportData(exportFilter, all, type, print, false);
	}

	/**
	 * Exports the assets that the filter selects, or all assets when all. Each
	 * filter entry names an "assetType" and either "all" ("true"), its "ids", or
	 * its "assetNames" (encoded asset names, looked up on this server). With
	 * dependentAssets, the TN assets that the exported assets depend on are
	 * exported too. type is the file format the data is meant for (bin or xml).
	 */
	public static IData exportData(IData[] exportFilter, boolean all, String type, boolean print, boolean dependentAssets)
			throws Exception {
		IData out = IDataFactory.create();
		// The build version must contain at least one dot, since v[1] is read; "10.5.0" gives
		// major "10" and minor "5".
		String[] v = TNBuild.getVersion().split("\\.");
		ValuesEmulator.put(out, "version", new Object[][] { { "major", v[0] }, { "minor", v[1] } });
		// Filled by export as type, then asset ID, then that asset's dependency array; stored
		// under the dependency key only after every export is done.
		IData depends = IDataFactory.create();
		// Shared by every export call of this run, including recursive ones, so an asset reached
		// both through the filter and as a dependency is stored once.
		Set<String> done = new HashSet<String>();
		if (print)
			System.err.println("Exporting TN assets for a " + (type == null ? "bin" : type) + " file");
		// With all, the filter is ignored and every type of ASSET_TYPES is exported in that order
		// with no ID restriction.
		if (all) {
			for (String t : ASSET_TYPES)
				export(out, depends, done, t, null, dependentAssets, print);
		} else {
			// A null filter exports nothing, leaving only the version and an empty dependency
			// IData.
			for (int i = 0; exportFilter != null && i < exportFilter.length; i++) {
				String t = ValuesEmulator.getString(exportFilter[i], "assetType");
				String[] ids = (String[]) ValuesEmulator.get(exportFilter[i], "ids");
				String[] names = (String[]) ValuesEmulator.get(exportFilter[i], "assetNames");
				// Names take precedence over "ids"; names unknown here are dropped, so an empty
				// array can result and then selects nothing.
				if (names != null)
					ids = idsForNames(t, names);
				// Only the exact text "true" counts; when set, it overrides both ids and names by
				// passing null.
				boolean allOfType = "true".equals(ValuesEmulator.getString(exportFilter[i], "all"));
				// An entry with neither "all", "ids" nor "assetNames" is skipped.
				if (allOfType || ids != null)
					export(out, depends, done, t, allOfType ? null : ids, dependentAssets, print);
			}
		}
		ValuesEmulator.put(out, DataConstants.IMP_DATA_KEY_DEPENDENCY, depends);
		return out;
	}

	/** Replaces the "name" of each entry by its Base64 (UTF-8) text. */
	public static IData[] encodeNames(IData[] data) {
		for (int i = 0; data != null && i < data.length; i++)
			ValuesEmulator.put(data[i], "name", Base64.encodeUTF8(ValuesEmulator.getString(data[i], "name")));
		return data;
	}

	/** The dependencies of a partner: its queue, profile groups, contact and ID types, and extended fields. */
	public static IData[] getProfileDependency(String partnerID) throws Exception {
		// LinkedHashMap keeps dependency types in first-seen order and IDs in insertion order
		// within a type; a repeated ID only replaces its name.
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		Profile p = ProfileStore.getProfile(partnerID);
		// An unknown partner has no dependencies; export treats null like an empty array.
		if (p == null)
			return null;
		// The queue comes from the corporation record; a null queue name is dropped inside dep.
		queueDep(m, p.getCorporation().getDeliveryQueue());
		for (Enumeration<String> e = p.getProfileGroups(); e.hasMoreElements();)
			groupDep(m, e.nextElement());
		for (Enumeration e = p.getContacts(); e.hasMoreElements();) {
			short t = ((Contact) e.nextElement()).getType();
			// The contact type's short code becomes the dependency ID, for example 3 becomes "3".
			dep(m, DataConstants.IMPORT_TYPE_CONTACTTYPE, String.valueOf(t), b64(LookupStore.getContactTypeName(t)));
		}
		// Descriptions are keyed by Integer, hence Integer.valueOf on the int ID type below.
		Hashtable idTypes = LookupStore.getIDTypeDescriptions();
		for (Enumeration e = p.getExternalIDs(); e.hasMoreElements();) {
			int t = ((ID) e.nextElement()).getIDType();
			dep(m, DataConstants.IMPORT_TYPE_EXTIDTYP, String.valueOf(t), b64((String) idTypes.get(Integer.valueOf(t))));
		}
		Vector fields = ProfileStore.getExtendedFieldsForPartner(partnerID);
		for (int i = 0; fields != null && i < fields.size(); i++) {
			ProfileFieldMetaData md = ((ExtendedProfileField) fields.elementAt(i)).getMetaData();
			// The encoded name is the field name and the field-group name, each Base64, joined by
			// "_"; a missing group name is encoded as " ".
			dep(m, DataConstants.IMPORT_TYPE_FIELDDEF, md.getFieldID(),
					b64(md.getFieldName()) + "_" + b64(part(LookupStore.getFieldGrpName(String.valueOf(md.getGroupID())))));
		}
		return deps(m);
	}

	/** The dependencies of a rule: partners, profile groups, document types, attributes, its service and queue. */
	public static IData[] getProcessingRuleDependency(RoutingRule rule) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		// nz turns null arrays into empty ones, so a rule without senders or receivers simply adds
		// nothing here.
		for (String id : nz(rule.getSender()))
			partnerDep(m, id);
		for (String id : nz(rule.getReceiver()))
			partnerDep(m, id);
		for (String id : nz(rule.getSenderGroups()))
			groupDep(m, id);
		for (String id : nz(rule.getReceiverGroups()))
			groupDep(m, id);
		for (String id : nz(rule.getMessageType()))
			typeDep(m, id);
		String[][] conds = rule.getAttribConditions();
		// Only the first column of each condition row is read, as the attribute ID.
		for (int i = 0; conds != null && i < conds.length; i++)
			attributeDep(m, conds[i][0]);
		// A rule without a service adds nothing, since dep skips null or blank IDs.
		dep(m, DataConstants.IMPORT_TYPE_ESBSERVICES, rule.getServiceName(), b64(rule.getServiceName()));
		queueDep(m, rule.getDeliveryQueue());
		return deps(m);
	}

	/** The dependencies of a document type: its attributes. */
	public static IData[] getDocTypeDependency(BizDocType type) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		for (Enumeration<String> e = type.getAttributeIds(); e.hasMoreElements();)
			attributeDep(m, e.nextElement());
		return deps(m);
	}

	/** The dependencies of a queue: the service of its schedule. */
	public static IData[] getQueueDependency(DeliveryQueue queue) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		// A queue without a schedule yields a null service and therefore an empty dependency
		// array.
		String svc = queue.getSchedule() == null ? null : queue.getSchedule().getService();
		dep(m, DataConstants.IMPORT_TYPE_ESBSERVICES, svc, b64(svc));
		return deps(m);
	}

	/** The dependencies of a TPA: its sender and receiver, its services and data schema. */
	public static IData[] getTPADependency(TPA tpa) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		partnerDep(m, tpa.getSenderID());
		partnerDep(m, tpa.getReceiverID());
		// Each of the three services is added only when set.
		for (String svc : new String[] { tpa.getExportService(), tpa.getInitService(), tpa.getValidationService() })
			dep(m, DataConstants.IMPORT_TYPE_ESBSERVICES, svc, b64(svc));
		// The data schema is recorded as an ESB document-type dependency.
		dep(m, DataConstants.IMPORT_TYPE_ESBDOCTYPE, tpa.getDataSchema(), b64(tpa.getDataSchema()));
		return deps(m);
	}

	/** The dependencies of a data-level security rule: its partners, document types and roles. */
	public static IData[] getDLSDependency(IData dls) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		// Reads the rule's "Partners" and "DocTypes" ID arrays and the "RoleName" of each "Roles"
		// entry.
		for (String id : nz((String[]) ValuesEmulator.get(dls, "Partners")))
			partnerDep(m, id);
		for (String id : nz((String[]) ValuesEmulator.get(dls, "DocTypes")))
			typeDep(m, id);
		IData[] roles = (IData[]) ValuesEmulator.get(dls, "Roles");
		for (int i = 0; roles != null && i < roles.length; i++)
			roleDep(m, ValuesEmulator.getString(roles[i], "RoleName"));
		return deps(m);
	}

	/** The dependencies of an archive schedule: its sender, receiver and document type. */
	public static IData[] getArchiveScheduleDependency(ScheduledArchivalService archSvc) throws Exception {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		// partnerDep and typeDep ignore null IDs and IDs with no stored asset.
		partnerDep(m, archSvc.getSenderID());
		partnerDep(m, archSvc.getReceiverID());
		typeDep(m, archSvc.getDocTypeID());
		return deps(m);
	}

	// ---( export )---

	/** Exports the assets of a type (all when ids is null) and records their dependencies. */
	private static void export(IData out, IData depends, Set<String> done, String type, String[] ids,
			boolean dependentAssets, boolean print) throws Exception {
		// Types for which DataUtil has no data key are not exported at all, so such dependencies
		// stay recorded only under "depends".
		String key = DataUtil.getDataKey(type);
		if (key == null)
			return;
		for (Map.Entry<String, Object> e : select(type, ids).entrySet()) {
			// add returns false for a key already seen, which skips both duplicates and assets
			// already reached through recursion.
			if (!done.add(type + ":" + e.getKey()))
				continue;
			if (print)
				System.err.println("\t" + type + " " + e.getKey());
			// The asset is stored before its dependencies are followed.
			store(out, key, e.getValue());
			IData[] deps = getDependency(type, e.getValue(), e.getKey());
			// Assets without dependencies get no entry under their type in depends.
			if (deps == null || deps.length == 0)
				continue;
			IData typeDeps = (IData) ValuesEmulator.get(depends, type);
			if (typeDeps == null)
				ValuesEmulator.put(depends, type, typeDeps = IDataFactory.create());
			ValuesEmulator.put(typeDeps, e.getKey(), deps);
			// Recursion happens only with dependentAssets, and recursive calls pass true so the
			// whole chain of dependencies is followed.
			for (int i = 0; dependentAssets && i < deps.length; i++) {
				String depType = ValuesEmulator.getString(deps[i], "assetType");
				for (IData a : (IData[]) ValuesEmulator.get(deps[i], "assetIDs")) {
					String id = ValuesEmulator.getString(a, "id");
					// Queue dependency IDs are the Base64 of the queue name, while select keys
					// queues by plain name, so the ID is decoded back first.
					export(out, depends, done, depType, new String[] {
							DataConstants.IMPORT_TYPE_QUEUE.equals(depType) ? Base64.decodeUTF8(id) : id }, true, print);
				}
			}
		}
	}

	/** The assets of the type by ID, in order; all of them when ids is null. */
	private static Map<String, Object> select(String type, String[] ids) throws Exception {
		// Keys are asset IDs; each value is the shape that store handles for that type.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		switch (type) {
		case DataConstants.IMPORT_TYPE_DOCTYPE:
			// Document types are fetched one by one by ID; unknown IDs are dropped by put, and the
			// early return skips the retainAll below.
			for (String id : ids != null ? ids : BizDocTypeStore.list(true, true))
				put(m, id, BizDocTypeStore.get(id, true, true));
			return m;
		case DataConstants.IMPORT_TYPE_DOCATTRIBUTE:
			// Attributes, rules and the lookup and other types below are always loaded in full and
			// cut down by retainAll at the end.
			for (Enumeration e = BizDocAttributeStore.list(true); e.hasMoreElements();) {
				BizDocAttribute a = (BizDocAttribute) e.nextElement();
				m.put(a.getId(), a);
			}
			break;
		case DataConstants.IMPORT_TYPE_PROCRULE:
			RoutingRuleList rules = RoutingRuleStore.getList();
			for (int i = 0; i < rules.size(); i++)
				m.put(rules.getRule(i).getID(), rules.getRule(i));
			break;
		case DataConstants.IMPORT_TYPE_PARTNER:
		case DataConstants.IMPORT_TYPE_EXTENDEDFIELD:
		case DataConstants.IMPORT_TYPE_SECURITY:
			// The three partner-based types share one ID list; with no IDs, every profile from the
			// summary list is used.
			if (ids == null) {
				Vector summaries = ProfileStore.getProfileSummaryList(false, false);
				ids = new String[summaries.size()];
				for (int i = 0; i < ids.length; i++)
					ids[i] = ((ProfileSummary) summaries.elementAt(i)).getProfileID();
			}
			// The return skips retainAll, so only the requested profiles are read, and null assets
			// are left out by put.
			for (String id : ids)
				put(m, id, partnerAsset(type, id));
			return m;
		case DataConstants.IMPORT_TYPE_FIELDGROUP:
			// Lookup tables become entries keyed by their code; see lookup.
			lookup(m, LookupStore.getFieldGroups());
			break;
		case DataConstants.IMPORT_TYPE_EXTIDTYP:
			lookup(m, LookupStore.getExternalIDTypes());
			break;
		case DataConstants.IMPORT_TYPE_CONTACTTYPE:
			lookup(m, LookupStore.getContactTypes());
			break;
		case DataConstants.IMPORT_TYPE_BINARYTYPE:
			lookup(m, LookupStore.getBinaryTypes());
			break;
		case DataConstants.IMPORT_TYPE_PROFGROUP:
			lookup(m, LookupStore.getProfileGroups());
			break;
		case DataConstants.IMPORT_TYPE_FIELDDEF:
			// Field definitions are keyed by field ID.
			for (ProfileFieldMetaData f : ProfileDictionary.getProfileDictionary(true).getExtendedFieldDefinitions()) // loaded here also offline
				m.put(f.getFieldID(), f);
			break;
		case DataConstants.IMPORT_TYPE_QUEUE:
			// Queues are keyed by name, and the stored value is the queue's IData rather than the
			// queue object.
			for (DeliveryQueue q : QueueOperations.select((String) null))
				m.put(q.getQueueName(), q.getIData());
			break;
		case DataConstants.IMPORT_TYPE_TPA:
			for (TPA tpa : TPAStore.getAllTPAs())
				m.put(tpa.getTPAID(), tpa);
			break;
		case DataConstants.IMPORT_TYPE_DLS:
			// The IDs go to getDLSRules and are filtered again by retainAll below.
			for (IData d : AssetMgmtOps.getDLSRules(ids))
				m.put(ValuesEmulator.getString(d, "RuleID"), d);
			break;
		case DataConstants.IMPORT_TYPE_FP:
			// Privileges are keyed by "FunctionalPrivilageID"; a null result is treated as empty.
			for (IData d : nz(FPOperations.queryRolePermissions(null, null)))
				m.put(ValuesEmulator.getString(d, "FunctionalPrivilageID"), d);
			break;
		case DataConstants.IMPORT_TYPE_ARCHIVESCHEDULE:
			for (ScheduledArchivalService s : ScheduledArchivalOperations.select())
				m.put(s.getName(), s);
			break;
		// An unknown type yields an empty map.
		default:
		}
		// Restricts to the requested IDs; missing ones are simply absent, and the map keeps the
		// store's order, not the order of ids.
		if (ids != null)
			m.keySet().retainAll(Arrays.asList(ids));
		return m;
	}

	/** A partner's profile, extended fields or certificate data. */
	private static Object partnerAsset(String type, String partnerID) throws Exception {
		// Security is the only type left after partner and extended fields, so it reads
		// certificate data.
		if (DataConstants.IMPORT_TYPE_PARTNER.equals(type))
			return ProfileStore.getProfile(partnerID);
		if (DataConstants.IMPORT_TYPE_EXTENDEDFIELD.equals(type))
			return ProfileStore.getExtendedFieldsForPartner(partnerID);
		// The connection is released in finally, even when the query throws.
		Connection conn = Datastore.getConnection();
		try {
			return SecurityOps.getAllCertificateDataForOwner(conn, partnerID);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Name and code of each entry of a lookup table, by code. */
	private static void lookup(Map<String, Object> m, Hashtable table) {
		// The table maps name to code. For example, an entry "Buyer"→3 becomes m["3"] = {"Buyer",
		// 3}, and store later writes "Buyer"→3 into the output.
		for (Object name : table.keySet())
			m.put(String.valueOf(table.get(name)), new Object[] { name, table.get(name) });
	}

	/**
	 * Dropping null assets keeps unknown IDs out of the export and away from store.
	 */
	private static void put(Map<String, Object> m, String id, Object asset) {
		if (asset != null)
			m.put(id, asset);
	}

	/** Adds an asset under its key: to a keyed IData, a rule list, an IData[] or a Vector. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void store(IData out, String key, Object asset) {
		// c is the container already under this key, or null for the first asset of that key.
		Object c = ValuesEmulator.get(out, key);
		// Lookup entries from lookup() are name and code pairs, stored in an IData from name to
		// code.
		if (asset instanceof Object[]) {
			if (c == null)
				ValuesEmulator.put(out, key, c = IDataFactory.create());
			ValuesEmulator.put((IData) c, String.valueOf(((Object[]) asset)[0]), ((Object[]) asset)[1]);
		} else if (asset instanceof BizDocType || asset instanceof BizDocAttribute
				|| DataConstants.IMP_DATA_KEY_QUEUE.equals(key)) {
			if (c == null)
				ValuesEmulator.put(out, key, c = IDataFactory.create());
			String id = DataConstants.IMP_DATA_KEY_QUEUE.equals(key) ? ValuesEmulator.getString((IData) asset, "queueName")
					: asset instanceof BizDocType ? ((BizDocType) asset).getId() : ((BizDocAttribute) asset).getId();
			ValuesEmulator.put((IData) c, id, asset);
		} else if (DataConstants.IMP_DATA_KEY_DLS.equals(key) || DataConstants.IMP_DATA_KEY_FP.equals(key)) {
			// DLS rules and privileges are kept as an IData[] that is copied into a new array one
			// element longer for every asset added.
			List<IData> all = new ArrayList<IData>(c == null ? new ArrayList<IData>() : Arrays.asList((IData[]) c));
			all.add((IData) asset);
			ValuesEmulator.put(out, key, all.toArray(new IData[0]));
		} else {
			// Rules go into a RoutingRuleList and everything else into a Vector; an asset that is
			// itself a List, such as a partner's extended fields, is merged element by element.
			if (c == null)
				ValuesEmulator.put(out, key, c = asset instanceof RoutingRule ? new RoutingRuleList() : new Vector());
			if (asset instanceof List)
				((List) c).addAll((List) asset);
			else
				((List) c).add(asset);
		}
	}

	/** The dependencies of an exported asset, or null for a type that has none. */
	private static IData[] getDependency(String type, Object asset, String id) throws Exception {
		// This map is used only by the field-definition and privilege cases, which build their
		// dependencies inline.
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		switch (type) {
		case DataConstants.IMPORT_TYPE_DOCTYPE:
			return getDocTypeDependency((BizDocType) asset);
		case DataConstants.IMPORT_TYPE_PARTNER:
			// Partners are resolved by ID, since getProfileDependency reloads the profile itself.
			return getProfileDependency(id);
		case DataConstants.IMPORT_TYPE_PROCRULE:
			return getProcessingRuleDependency((RoutingRule) asset);
		case DataConstants.IMPORT_TYPE_QUEUE:
			// A queue is exported as IData, so a DeliveryQueue is rebuilt from it to read the
			// schedule.
			DeliveryQueue q = new DeliveryQueue();
			q.setIData((IData) asset);
			return getQueueDependency(q);
		case DataConstants.IMPORT_TYPE_TPA:
			return getTPADependency((TPA) asset);
		case DataConstants.IMPORT_TYPE_DLS:
			return getDLSDependency((IData) asset);
		case DataConstants.IMPORT_TYPE_ARCHIVESCHEDULE:
			return getArchiveScheduleDependency((ScheduledArchivalService) asset);
		case DataConstants.IMPORT_TYPE_FIELDDEF:
			// The group ID becomes text to serve as the field-group dependency ID.
			String group = String.valueOf(((ProfileFieldMetaData) asset).getGroupID());
			dep(m, DataConstants.IMPORT_TYPE_FIELDGROUP, group, b64(LookupStore.getFieldGrpName(group)));
			return deps(m);
		case DataConstants.IMPORT_TYPE_FP:
			roleDep(m, ValuesEmulator.getString((IData) asset, "Role"));
			return deps(m);
		default:
			// Types without dependencies return null; export then records nothing for them.
			return null;
		}
	}

	/** The IDs on this server of the assets of the type with those encoded names (unknown ones left out). */
	private static String[] idsForNames(String type, String[] encodedNames) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (String encoded : encodedNames) {
			// Each encoded name is split into its name parts before the lookup, and unresolved
			// names are skipped.
			String id = getAssetId(type, ACDLGenerator.decodeAssetName(encoded));
			if (id != null)
				ids.add(id);
		}
		return ids.toArray(new String[0]);
	}

	/** The ID on this server of the asset of the type with those name parts, or null. */
	public static String getAssetId(String type, String[] n) throws Exception {
		switch (type) {
		case DataConstants.IMPORT_TYPE_DOCTYPE:
			// Document types, attributes and rules are resolved by their single name n[0].
			BizDocType t = BizDocTypeStore.getByName(n[0], true, true);
			return t == null ? null : t.getId();
		case DataConstants.IMPORT_TYPE_DOCATTRIBUTE:
			BizDocAttribute a = BizDocAttributeStore.getByName(n[0], true);
			return a == null ? null : a.getId();
		case DataConstants.IMPORT_TYPE_PROCRULE:
			RoutingRule r = getRuleByName(n[0]);
			return r == null ? null : r.getID();
		case DataConstants.IMPORT_TYPE_PARTNER:
		case DataConstants.IMPORT_TYPE_EXTENDEDFIELD:
		case DataConstants.IMPORT_TYPE_SECURITY:
			// n[0] is the corporation, and n[1] is the optional organization unit.
			return ProfileOps.getProfileIdFromName(n[0], n.length > 1 ? n[1] : null);
		case DataConstants.IMPORT_TYPE_FIELDGROUP:
			// Lookup tables map name to code, so the name yields the code as text.
			return str(LookupStore.getFieldGroups().get(n[0]));
		case DataConstants.IMPORT_TYPE_FIELDDEF:
			// For a field definition, n[0] is the field name and n[1] the field-group name; an
			// unknown group gives null.
			Object group = LookupStore.getFieldGroups().get(n[1]);
			ProfileFieldMetaData f = group == null ? null : ProfileFldDefOps.getFldDefinition(n[0], group.toString());
			return f == null ? null : f.getFieldID();
		case DataConstants.IMPORT_TYPE_EXTIDTYP:
			return str(LookupStore.getExternalIDTypes().get(n[0]));
		case DataConstants.IMPORT_TYPE_CONTACTTYPE:
			return str(LookupStore.getContactTypes().get(n[0]));
		case DataConstants.IMPORT_TYPE_BINARYTYPE:
			return str(LookupStore.getBinaryTypes().get(n[0]));
		case DataConstants.IMPORT_TYPE_PROFGROUP:
			return LookupStore.getProfileGroupId(n[0]);
		case DataConstants.IMPORT_TYPE_TPA:
			// n[1] and n[2] name the sender and n[3] and n[4] the receiver, each as corporation
			// and unit; n[0] is passed as the third argument.
			TPA tpa = TPAStore.current().getTPA(ProfileOps.getProfileIdFromName(n[1], n[2]),
					ProfileOps.getProfileIdFromName(n[3], n[4]), n[0]);
			return tpa == null ? null : tpa.getTPAID();
		case DataConstants.IMPORT_TYPE_DLS:
			return DLSOperations.getRuleID(n[0]);
		case DataConstants.IMPORT_TYPE_FP:
			// n[0] is the permission and n[1] the role; the query result is checked again for an
			// exact match of both.
			for (IData fp : nz(FPOperations.queryRolePermissions(new String[] { n[1] }, new String[] { n[0] })))
				if (n[0].equals(ValuesEmulator.getString(fp, "Permission")) && n[1].equals(ValuesEmulator.getString(fp, "Role")))
					return ValuesEmulator.getString(fp, "FunctionalPrivilageID");
			return null;
		default:
			// Queues and archive schedules are exported under their names, so the decoded name is
			// already the ID.
			return n[0];	// queues and archive schedules are known by their names
		}
	}

	/** The rule of that name, or null when there is none (RoutingRuleStore.getRuleByName throws then). */
	public static RoutingRule getRuleByName(String name) {
		// A missing rule surfaces as RoutingException and is turned into null here.
		try {
			return RoutingRuleStore.getRuleByName(name);
		} catch (RoutingException e) {
			return null;
		}
	}

	// ---( dependencies )---

	private static void dep(Map<String, Map<String, String>> m, String type, String id, String encodedName) {
		// Null or blank IDs and null names are dropped, so a dependency whose name cannot be found
		// is left out.
		if (id == null || id.trim().length() == 0 || encodedName == null)
			return;
		Map<String, String> ids = m.get(type);
		if (ids == null)
			m.put(type, ids = new LinkedHashMap<String, String>());
		// A repeated ID replaces its name but keeps its first position.
		ids.put(id, encodedName);
	}

	/**
	 * For example, a map holding type PARTNER with one ID "p1" yields one IData with "assetType"
	 * PARTNER and "assetIDs" [{id "p1", name ...}]; an empty map yields an empty array.
	 */
	private static IData[] deps(Map<String, Map<String, String>> m) {
		IData[] deps = new IData[m.size()];
		int i = 0;
		for (Map.Entry<String, Map<String, String>> e : m.entrySet()) {
			IData[] assets = new IData[e.getValue().size()];
			int k = 0;
			for (Map.Entry<String, String> a : e.getValue().entrySet()) {
				assets[k] = IDataFactory.create();
				ValuesEmulator.put(assets[k], "id", a.getKey());
				ValuesEmulator.put(assets[k++], "name", a.getValue());
			}
			deps[i] = IDataFactory.create();
			ValuesEmulator.put(deps[i], "assetType", e.getKey());
			ValuesEmulator.put(deps[i++], "assetIDs", assets);
		}
		return deps;
	}

	private static void partnerDep(Map<String, Map<String, String>> m, String partnerID) throws Exception {
		// A null ID or a partner without a profile summary adds nothing.
		ProfileSummary s = partnerID == null ? null : ProfileStore.getProfileSummary(partnerID);
		if (s != null)
			dep(m, DataConstants.IMPORT_TYPE_PARTNER, partnerID, b64(s.getCorporationName()) + "_" + b64(part(s.getOrgUnitName())));
	}

	private static void groupDep(Map<String, Map<String, String>> m, String groupID) throws Exception {
		dep(m, DataConstants.IMPORT_TYPE_PROFGROUP, groupID, b64(LookupStore.getProfileGroupName(groupID)));
	}

	private static void typeDep(Map<String, Map<String, String>> m, String typeID) {
		BizDocType t = typeID == null ? null : BizDocTypeStore.get(typeID, true, true);
		if (t != null)
			dep(m, DataConstants.IMPORT_TYPE_DOCTYPE, typeID, b64(t.getName()));
	}

	private static void attributeDep(Map<String, Map<String, String>> m, String attributeID) {
		BizDocAttribute a = attributeID == null ? null : BizDocAttributeStore.get(attributeID, true);
		if (a != null)
			dep(m, DataConstants.IMPORT_TYPE_DOCATTRIBUTE, attributeID, b64(a.getName()));
	}

	private static void queueDep(Map<String, Map<String, String>> m, String queueName) {
		// The queue is identified by the Base64 of its name, which export decodes again before
		// recursing.
		dep(m, DataConstants.IMPORT_TYPE_QUEUE, b64(queueName), b64(queueName));
	}

	private static void roleDep(Map<String, Map<String, String>> m, String role) {
		dep(m, DataConstants.IMPORT_TYPE_MWSROLE, role, b64(role));
	}

	/** Base64 (UTF-8) of a name part; a blank part is " ". */
	private static String b64(String s) {
		// Blank text is encoded as a single space, so an empty or blank name still yields a
		// non-empty encoded part.
		return s == null ? null : Base64.encodeUTF8(s.trim().length() == 0 ? " " : s);
	}

	/** A name part that may be missing: " " then. */
	private static String part(String s) {
		return s == null ? " " : s;
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * Lets callers loop over possibly null arrays without a separate null check.
	 */
	private static String[] nz(String[] a) {
		return a == null ? new String[0] : a;
	}

	private static IData[] nz(IData[] a) {
		return a == null ? new IData[0] : a;
	}
}
