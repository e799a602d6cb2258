package com.wm.app.tn.portal;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.FPOperations;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Role-based access of the current user: functional permissions granted to his
 * roles and data-level permissions on partner profiles. They apply only under
 * My webMethods; there, and elsewhere, Integration Server administrators and
 * work without a user are privileged and pass every check.
 */
public class RoleBasedAccess {

	/** The session key under which the portal keeps the user's roles (a String[]). */
	public static final String SESSION_ROLES = "roles";

	/** The roles of the current user, as kept in his session; empty when none are. */
	public static String[] getRoles() {
		Session session = InvokeState.getCurrentSession();
		Object roles = session == null ? null : session.get(SESSION_ROLES);
		return roles instanceof String[] ? (String[]) roles : new String[0];
	}

	/** True when the current user is not subject to role-based access. */
	public static boolean isPrivilagedUser() {
		if (!Config.isMWS())
			return true;
		User user = InvokeState.getCurrentUser();
		return user == null || user.isAdministrator();
	}

	/** True when the EDI module for Trading Networks is installed. */
	public static boolean isEDIInstalled() {
		return PackageManager.getPackage("WmEDIforTN") != null;
	}

	/** True when a role of the current user holds the functional permission. */
	public static boolean testFunctionalPrivilege(String permission) {
		if (isPrivilagedUser())
			return true;
		String[] roles = getRoles();
		try {
			return roles.length > 0 && FPOperations.testPrivilege(permission, roles);
		} catch (SQLException e) {
			SystemLog2.logError(e);
			return false;
		}
	}

	/**
	 * True when a role of the current user holds the profile permission (see
	 * ProfilePermissionSet) on the partner, through a rule that names the
	 * partner or holds all partners.
	 */
	public static boolean testProfilePermission(String permission, String partnerID) {
		if (isPrivilagedUser())
			return true;
		String[] roles = getRoles();
		if (roles.length == 0)
			return false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Datastore.getConnection();
			StringBuffer sql = new StringBuffer(SQLStatements.getSql("dls.partner.permission")).append(" AND dr.RoleName IN (");
			for (int i = 0; i < roles.length; i++)
				sql.append(i > 0 ? ", ?" : "?");
			stmt = conn.prepareStatement(sql.append(")").toString());
			SQLWrappers.setString(stmt, 1, permission);
			SQLWrappers.setCharString(stmt, 2, partnerID);
			for (int i = 0; i < roles.length; i++)
				SQLWrappers.setString(stmt, i + 3, roles[i]);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			SystemLog2.logError(e);
			return false;
		} finally {
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
