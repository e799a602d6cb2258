package com.wm.app.tn.db;

import com.wm.app.tn.profile.Corporation;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The lookup tables of the profile store: contact, ID and binary types (kinds
 * 0, 1 and 2), profile field groups and profile groups.
 */
public class Lookup {

	/** Statement name stems of the lookup type kinds 0 (contact), 1 (ID) and 2 (binary). */
	private static final String[] KINDS = { "contacttype", "idtype", "bintype" };

	/** Description to type code (Integer) of the ID types. */
	public static Hashtable getIDTypes() throws SQLException {
		return selectTypes(1, false);
	}

	/** Type code (Integer) to description of the ID types. */
	public static Hashtable getIDTypeDescriptionHash() throws SQLException {
		return selectTypes(1, true);
	}

	/** The description of the ID type, or null. */
	public static String getIDTypeDescription(int type) throws SQLException {
		return (String) getIDTypeDescriptionHash().get(Integer.valueOf(type));
	}

	/** Description to type code (Integer) of the contact types. */
	public static Hashtable getContactTypes() throws SQLException {
		return selectTypes(0, false);
	}

	/** Description to type code (Integer) of the binary types. */
	public static Hashtable getBinaryTypes() throws SQLException {
		return selectTypes(2, false);
	}

	public static Hashtable getBinaryTypes(Connection conn) throws SQLException {
		return selectTypes(conn, 2, false);
	}

	/**
	 * Adds a type of the kind (0 contact, 1 ID, 2 binary) and returns its code:
	 * the given one, or one past the highest when it is null.
	 */
	public static int addLookupType(int kind, Integer type, String desc) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try {
			int code = type != null ? type.intValue() : max(conn, "pro.max." + KINDS[kind]) + 1;
			stmt = SQLStatements.prepareStatement(conn, "pro.insert." + KINDS[kind]);
			stmt.setInt(1, code);
			SQLWrappers.setString(stmt, 2, desc, (short) 1);
			stmt.executeUpdate();
			return code;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** Changes the description of a type of the kind. */
	public static void changeLookupType(int kind, int type, String desc) throws SQLException {
		update("pro.updt." + KINDS[kind], desc, Integer.valueOf(type));
	}

	/** Removes a type of the kind. */
	public static void removeLookupType(int kind, int type) throws SQLException {
		update("pro.del." + KINDS[kind], Integer.valueOf(type));
	}

	/** Name to group ID (Short) of the profile field groups. */
	public static Hashtable getGroups() throws SQLException {
		Hashtable h = new Hashtable();
		for (Object[] row : query("pro.select.fieldgrps", 2))
			h.put(((String) row[1]).trim(), Short.valueOf(((Number) row[0]).shortValue()));
		return h;
	}

	/** Adds a profile field group and returns its ID (one past the highest). */
	public static short addGroup(String name) throws SQLException {
		Connection conn = Datastore.getConnection();
		try {
			short id = (short) (max(conn, "pro.max.fieldgrp") + 1);
			update("pro.insert.fieldgrp", Integer.valueOf(id), name);
			return id;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	public static void changeGroup(short id, String name) throws SQLException {
		update("pro.updt.fieldgrp", name, Integer.valueOf(id));
	}

	public static void deleteGroup(short id) throws SQLException {
		update("pro.del.fieldgrp", Integer.valueOf(id));
	}

	/** True when any field is defined in the field group. */
	public static boolean isFieldsExist(short groupID) throws SQLException {
		Connection conn = Datastore.getConnection();
		try {
			return ProfileChecker.fieldsExist(conn, groupID);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Name to group ID of the profile groups. */
	public static Hashtable getProfileGroups() throws SQLException {
		Hashtable h = new Hashtable();
		for (Object[] row : query("pro.select.profgrps", 2))
			h.put(row[1], row[0]);
		return h;
	}

	/**
	 * The profile group with its "groupID", "groupName", "description" and
	 * "partners" (a List of IData holding "partnerID" and "displayName"), or
	 * null when there is none.
	 */
	public static HashMap getProfileGroup(String groupID) throws SQLException {
		List<Object[]> rows = query("pro.select.profgrp", 3, groupID);
		if (rows.isEmpty())
			return null;
		HashMap group = new HashMap(toGroup(rows.get(0)));
		List<IData> partners = new ArrayList<IData>();
		for (Object[] row : query("pro.select.profgrp.partners", 3, groupID)) {
			IData p = IDataFactory.create();
			ValuesEmulator.put(p, "partnerID", row[0]);
			ValuesEmulator.put(p, "displayName", Corporation.getDisplayName((String) row[1], (String) row[2]));
			partners.add(p);
		}
		group.put("partners", partners);
		return group;
	}

	/** The profile group of that name ("groupID", "groupName", "description"), or null. */
	public static Hashtable queryProfileGroupbyName(String name) throws SQLException {
		List<Object[]> rows = query("pro.select.profgrp.byname", 3, name);
		return rows.isEmpty() ? null : new Hashtable(toGroup(rows.get(0)));
	}

	public static String addProfileGroup(String groupID, String name) throws SQLException {
		return addProfileGroup(groupID, name, null);
	}

	/** Adds a profile group with the given ID (a new one when null) and returns the ID. */
	public static String addProfileGroup(String groupID, String name, String description) throws SQLException {
		if (groupID == null)
			groupID = Counter.next();
		update("pro.insert.profgrp", groupID, name, description);
		return groupID;
	}

	public static int changeProfileGroup(String groupID, String name) throws SQLException {
		return update("pro.updt.profgrp.name", name, groupID);
	}

	public static int changeProfileGroupDescription(String groupID, String description) throws SQLException {
		return update("pro.updt.profgrp.desc", description, groupID);
	}

	public static int deleteProfileGroup(String groupID) throws SQLException {
		return update("pro.del.profgrp", groupID);
	}

	/** True when any partner belongs to the profile group. */
	public static boolean isProfileGroupIdInUse(String groupID) throws SQLException {
		List<Object[]> rows = query("pro.count.profgrp.partners", 1, groupID);
		return ((Number) rows.get(0)[0]).intValue() > 0;
	}

	private static Map toGroup(Object[] row) {
		Map m = new HashMap();
		m.put("groupID", ((String) row[0]).trim());
		m.put("groupName", row[1]);
		m.put("description", row[2] == null ? "" : row[2]);
		return m;
	}

	private static Hashtable selectTypes(int kind, boolean byCode) throws SQLException {
		Connection conn = Datastore.getConnection();
		try {
			return selectTypes(conn, kind, byCode);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Type (code, description) rows of the kind, keyed by description or by code. */
	private static Hashtable selectTypes(Connection conn, int kind, boolean byCode) throws SQLException {
		Hashtable h = new Hashtable();
		for (Object[] row : query(conn, "pro.select." + KINDS[kind] + "s", 2)) {
			Integer code = Integer.valueOf(((Number) row[0]).intValue());
			String desc = ((String) row[1]).trim();
			if (byCode)
				h.put(code, desc);
			else
				h.put(desc, code);
		}
		return h;
	}

	private static int max(Connection conn, String stmtName) throws SQLException {
		List<Object[]> rows = query(conn, stmtName, 1);
		return rows.isEmpty() || rows.get(0)[0] == null ? 0 : ((Number) rows.get(0)[0]).intValue();
	}

	private static List<Object[]> query(String stmtName, int cols, Object... params) throws SQLException {
		Connection conn = Datastore.getConnection();
		try {
			return query(conn, stmtName, cols, params);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Runs the named query and returns the first cols columns of each row. */
	private static List<Object[]> query(Connection conn, String stmtName, int cols, Object... params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			bind(stmt, params);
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

	private static int update(String stmtName, Object... params) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	private static void bind(PreparedStatement stmt, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Integer)
				stmt.setInt(i + 1, ((Integer) params[i]).intValue());
			else
				SQLWrappers.setString(stmt, i + 1, (String) params[i], (short) 1);
		}
	}
}
