package com.wm.app.tn.db;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.profile.DLSInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The data-level security (DLS) rules: each rule names partners (or all
 * partners) and document types, and grants roles permissions on them
 * (DLSRule, DLSRulePartner, DLSRuleDocType and DLSRuleRole rows).
 */
public class DLSOperations {

	/** True when the role is granted a permission by any rule. */
	public static boolean checkRoleAssociation(Connection conn, String roleName) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "dls.checkRoleAssociation");
			SQLWrappers.setString(stmt, 1, roleName);
			rs = stmt.executeQuery();
			return rs.next();
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** An activity log entry for a change of permissions. */
	public static ActivityLogEntry createActivityLog(String briefMsg, String fullMsg) {
		return createActivityLog(briefMsg, fullMsg, ActivityLogEntry.CLASS_ROLEBASEDACCESS);
	}

	/** An activity log entry of the given class for a change of permissions. */
	public static ActivityLogEntry createActivityLog(String briefMsg, String fullMsg, String activityClass) {
		return new ActivityLogEntry(ActivityLogEntry.TYPE_MESSAGE, activityClass, briefMsg, fullMsg);
	}

	/** Removes the document type from all rules. */
	public static void deleteBizDocTypeDefAssociationWithDLS(String typeID) throws SQLException {
		update("dls.delete.doctype", typeID);
	}

	/** Removes the partner from all rules. */
	public static void deletePartnerAssociationWithDLS(String partnerID) throws SQLException {
		update("dls.delete.partner", partnerID);
	}

	/** Deletes the rules; the names of the roles they granted permissions to are added to roles. */
	public static void deleteRules(String[] ruleIDs, TreeSet roles) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			for (String id : ruleIDs) {
				stmt = SQLStatements.prepareStatement(conn, "dls.select.rule.roles");
				SQLWrappers.setCharString(stmt, 1, id);
				rs = stmt.executeQuery();
				while (rs.next())
					roles.add(rs.getString(1));
				SQLWrappers.close(rs);
				rs = null;
				SQLStatements.releaseStatement(stmt);
				stmt = null;
				for (String name : new String[] { "dls.delete.rule.roles", "dls.delete.rule.partners",
						"dls.delete.rule.doctypes", "dls.delete.rule" }) {
					stmt = SQLStatements.prepareStatement(conn, name);
					SQLWrappers.setCharString(stmt, 1, id);
					stmt.executeUpdate();
					SQLStatements.releaseStatement(stmt);
					stmt = null;
				}
			}
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * The name of a role given by its ID: the value of the first component of a
	 * distinguished name ("cn=Name,ou=..."), else the ID itself.
	 */
	public static String getRoleName(String roleID) {
		if (roleID == null || roleID.indexOf('=') < 0)
			return roleID;
		String first = roleID.split(",")[0];
		return first.substring(first.indexOf('=') + 1).trim();
	}

	/** The ID of the rule of that name, or null. */
	public static String getRuleID(String ruleName) throws SQLException {
		Vector<DLSInfo> v = select("dls.select.rule.byname", ruleName);
		return v.isEmpty() ? null : v.elementAt(0).getDLSRuleID();
	}

	/** All the rules. */
	public static Vector<DLSInfo> getRules() throws SQLException {
		return select("dls.select.rules", null);
	}

	private static Vector<DLSInfo> select(String stmtName, String param) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			if (param != null)
				SQLWrappers.setString(stmt, 1, param, (short) 1);
			rs = stmt.executeQuery();
			Vector<DLSInfo> v = new Vector<DLSInfo>();
			while (rs.next())
				v.addElement(new DLSInfo(rs.getString(1).trim(), rs.getString(2)));
			return v;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	private static void update(String stmtName, String id) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			SQLWrappers.setCharString(stmt, 1, id);
			stmt.executeUpdate();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
