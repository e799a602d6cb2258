package com.wm.app.tn.db;

import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.deployer.RepoToRuntimeUtil;
import com.wm.app.tn.profile.DLSInfo;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.util.TNAssetDependency;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Asset management for deployment: the assets that refer to an asset, and
 * the data-level security rules as whole assets (a rule with its partners,
 * document types and role permissions). An asset is given by its deployment
 * asset ID ("type.id.encodedName") or by its TN ID. A reference is an IData of
 * "type" (a TN asset type), "id" (TN ID) and "name".
 */
public class AssetMgmtOps {

	/** True when documents of the type exist. */
	public static boolean documentsExistInTransaction(String docTypeId) throws DatastoreException {
		return BizDocTypeStore.documentsExist(docTypeId);
	}

	/** The archive schedules that archive documents of the type. */
	public static List<IData> getDocTypeArchiveReferences(String assetId) throws Exception {
		String id = tnId(assetId);
		List<IData> refs = new ArrayList<IData>();
		for (ScheduledArchivalService s : ScheduledArchivalOperations.select())
			if (id.equals(s.getDocTypeID()))
				refs.add(ref("archiveschedule", s.getName(), s.getName()));
		return refs;
	}

	/** The partners that have contacts of the contact type. */
	public static List<IData> getContactTypeReferences(String assetId) throws Exception {
		return dependents("ContactType", assetId);
	}

	/** The document types and processing rules that use the attribute. */
	public static List<IData> getDocAttributeReferences(String assetId) throws Exception {
		return dependents("DocumentAttribute", assetId);
	}

	/** The TPAs, processing rules, data-level security rules and archive schedules that use the document type. */
	public static List<IData> getDocTypeReferences(String assetId) throws Exception {
		return dependents("DocumentType", assetId);
	}

	/** The partners that have external IDs of the type. */
	public static List<IData> getIDTypeReferences(String assetId) throws Exception {
		return dependents("ExternalIDType", assetId);
	}

	/** The field definitions of the field group. */
	public static List<IData> getFieldGroupReferences(String assetId) throws Exception {
		return dependents("FieldGroup", assetId);
	}

	/** The partners that have a value for the field. */
	public static List<IData> getFieldDefinitionReferences(String assetId) throws Exception {
		return dependents("ProfileField", assetId);
	}

	/** The TPAs, processing rules, data-level security rules and archive schedules that name the partner. */
	public static List<IData> getPartnerReferences(String assetId) throws Exception {
		return dependents("Partner", assetId);
	}

	/** Nothing in TN refers to a processing rule: always empty. */
	public static List<IData> getProcessingruleReferences(String assetId) {
		return Collections.emptyList();
	}

	/** The partners in the profile group and the processing rules that name it as sender or receiver group. */
	public static List<IData> getProfileGroupreferences(String assetId) throws Exception {
		String id = tnId(assetId);
		List<IData> refs = dependents("ProfileGroup", assetId);
		List<String> rules = TNAssetDependency.getProfileGroupsDependent(new String[] { id }).get(id);
		for (int i = 0; rules != null && i < rules.size(); i++)
			refs.add(ref("processingrule", rules.get(i), RoutingRuleStore.getRule(rules.get(i)).getName()));
		return refs;
	}

	/** The partners and processing rules that deliver through the queue. */
	public static List<IData> getQueueReferences(String assetId) throws Exception {
		String name = name(assetId);
		List<IData> refs = new ArrayList<IData>();
		String[] partners = QueueOperations.getDependentProfiles(name);
		for (int i = 0; partners != null && i < partners.length; i++) {
			ProfileSummary s = ProfileStore.getProfileSummary(partners[i]);
			refs.add(ref("partner", partners[i], s == null ? partners[i] : s.getDisplayName()));
		}
		RoutingRuleList rules = RoutingRuleStore.getList();
		for (int i = 0; i < rules.size(); i++)
			if (name.equals(rules.getRule(i).getDeliveryQueue()))
				refs.add(ref("processingrule", rules.getRule(i).getID(), rules.getRule(i).getName()));
		return refs;
	}

	// ---( data-level security rules )---

	/**
	 * The rules with those IDs (all when null), each an IData of "RuleID",
	 * "RuleName", "AllPartners", "AllDocTypes" (Boolean), "Partners" and
	 * "DocTypes" (String[] of IDs) and "Roles" (IData[] of "RoleName" and
	 * "Permission").
	 */
	public static IData[] getDLSRules(String[] ruleIds) throws SQLException {
		if (ruleIds == null) {
			Vector<DLSInfo> all = DLSOperations.getRules();
			ruleIds = new String[all.size()];
			for (int i = 0; i < ruleIds.length; i++)
				ruleIds[i] = all.elementAt(i).getDLSRuleID();
		}
		Connection conn = Datastore.getConnection();
		try {
			List<IData> rules = new ArrayList<IData>();
			for (String id : ruleIds) {
				List<Object[]> rows = query(conn, "asset.dls.select.rule", 4, id);
				if (rows.isEmpty())
					continue;
				IData rule = IDataFactory.create();
				IDataCursor c = rule.getCursor();
				c.insertAfter("RuleID", ((String) rows.get(0)[0]).trim());
				c.insertAfter("RuleName", rows.get(0)[1]);
				c.insertAfter("AllPartners", Boolean.valueOf(isTrue(rows.get(0)[2])));
				c.insertAfter("AllDocTypes", Boolean.valueOf(isTrue(rows.get(0)[3])));
				c.insertAfter("Partners", column(query(conn, "asset.dls.select.partners", 1, id)));
				c.insertAfter("DocTypes", column(query(conn, "asset.dls.select.doctypes", 1, id)));
				List<Object[]> roleRows = query(conn, "asset.dls.select.roles", 2, id);
				IData[] roles = new IData[roleRows.size()];
				for (int i = 0; i < roles.length; i++) {
					roles[i] = IDataFactory.create();
					ValuesEmulator.put(roles[i], "RoleName", roleRows.get(i)[0]);
					ValuesEmulator.put(roles[i], "Permission", roleRows.get(i)[1]);
				}
				c.insertAfter("Roles", roles);
				c.destroy();
				rules.add(rule);
			}
			return rules.toArray(new IData[0]);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Inserts a rule given as getDLSRules returns it, with its partners, document types and roles. */
	public static void insertDLSRule(IData rule) throws SQLException {
		Connection conn = Datastore.getConnection();
		boolean ok = false;
		try {
			conn.setAutoCommit(false);
			String id = ValuesEmulator.getString(rule, "RuleID");
			update(conn, "asset.dls.insert.rule", id, ValuesEmulator.getString(rule, "RuleName"),
					Boolean.valueOf(isTrue(ValuesEmulator.get(rule, "AllPartners"))),
					Boolean.valueOf(isTrue(ValuesEmulator.get(rule, "AllDocTypes"))));
			String[] partners = (String[]) ValuesEmulator.get(rule, "Partners");
			for (int i = 0; partners != null && i < partners.length; i++)
				update(conn, "asset.dls.insert.partner", id, partners[i]);
			String[] types = (String[]) ValuesEmulator.get(rule, "DocTypes");
			for (int i = 0; types != null && i < types.length; i++)
				update(conn, "asset.dls.insert.doctype", id, types[i]);
			IData[] roles = (IData[]) ValuesEmulator.get(rule, "Roles");
			for (int i = 0; roles != null && i < roles.length; i++)
				update(conn, "asset.dls.insert.role", id, ValuesEmulator.getString(roles[i], "RoleName"),
						ValuesEmulator.getString(roles[i], "Permission"));
			conn.commit();
			ok = true;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (!ok)
				SQLWrappers.rollback(conn);
			SQLWrappers.setAutoCommit(conn, true);
			Datastore.releaseConnection(conn);
		}
	}

	// ---( helpers )---

	/** The assets that TNAssetDependency finds depending on the asset, as references. */
	@SuppressWarnings("unchecked")
	private static List<IData> dependents(String dependencyType, String assetId) throws Exception {
		IData pipeline = IDataFactory.create();
		ValuesEmulator.put(pipeline, "assetID", tnId(assetId));
		ValuesEmulator.put(pipeline, "assetName", name(assetId));
		ValuesEmulator.put(pipeline, "assetType", dependencyType);
		TNAssetDependency.getDependent(pipeline);
		List<IData> refs = new ArrayList<IData>();
		String[][] types = { { "Partner", "partner" }, { "Agreement", "tpa" }, { "ProcessingRule", "processingrule" },
				{ "DocumentType", "documenttype" }, { "ProfileField", "fielddefinition" }, { "DLS", "dls" },
				{ "ArchivalService", "archiveschedule" } };
		for (String[] t : types) {
			Vector<String[]> found = (Vector<String[]>) ValuesEmulator.get(pipeline, t[0]);
			for (int i = 0; found != null && i < found.size(); i++)
				refs.add(ref(t[1], found.get(i)[0].trim(), found.get(i)[1]));
		}
		return refs;
	}

	private static IData ref(String type, String id, String name) {
		IData ref = IDataFactory.create();
		ValuesEmulator.put(ref, "type", type);
		ValuesEmulator.put(ref, "id", id);
		ValuesEmulator.put(ref, "name", name);
		return ref;
	}

	/** The TN ID in a deployment asset ID (the ID itself when it is one). */
	private static String tnId(String assetId) {
		return RepoToRuntimeUtil.parseAsset(assetId)[1];
	}

	/** The (first part of the) name in a deployment asset ID, else the ID. */
	private static String name(String assetId) {
		String[] a = RepoToRuntimeUtil.parseAsset(assetId);
		return a[2] == null ? a[1] : RepoToRuntimeUtil.decodeAssetName(a[2])[0];
	}

	private static boolean isTrue(Object o) {
		return o instanceof Boolean ? ((Boolean) o).booleanValue()
				: o instanceof Number ? ((Number) o).intValue() != 0 : "true".equalsIgnoreCase(String.valueOf(o));
	}

	private static String[] column(List<Object[]> rows) {
		String[] v = new String[rows.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = ((String) rows.get(i)[0]).trim();
		return v;
	}

	private static List<Object[]> query(Connection conn, String stmtName, int cols, String param) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			SQLWrappers.setCharString(stmt, 1, param);
			rs = stmt.executeQuery();
			List<Object[]> rows = new ArrayList<Object[]>();
			while (rs.next()) {
				Object[] row = new Object[cols];
				for (int i = 0; i < cols; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	private static void update(Connection conn, String stmtName, Object... params) throws SQLException {
		PreparedStatement stmt = SQLStatements.prepareStatement(conn, stmtName);
		try {
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Boolean)
					SQLWrappers.setBoolean(stmt, i + 1, ((Boolean) params[i]).booleanValue());
				else
					SQLWrappers.setString(stmt, i + 1, (String) params[i]);
			}
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
}
