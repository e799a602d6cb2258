package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The mapping between partners and the Integration Server users that act for them.
 */
public class ProfileUserOps {

	/** The partners mapped to the user, or null. */
	public static String[] getPartnersForUser(String username) throws SQLException {
		return select("pro.select.user.partners", username);
	}

	/** The given partner when it is mapped to the user, else null. */
	public static String[] getPartnersForUser(String username, String partnerID) throws SQLException {
		return select("pro.select.user.partner", username, partnerID);
	}

	/** As getPartnersForUser(String), matching the user name case-insensitively. */
	public static String[] getPartnersForUserIgnoreCase(String username) throws SQLException {
		return select("pro.select.user.partners.ignorecase", username);
	}

	/** As getPartnersForUser(String, String), matching the user name case-insensitively. */
	public static String[] getPartnersForUserIgnoreCase(String username, String partnerID) throws SQLException {
		return select("pro.select.user.partner.ignorecase", username, partnerID);
	}

	/** The users mapped to the partner, or null. */
	public static String[] getUsersForPartner(String partnerID) throws SQLException {
		return select("pro.select.partner.users", partnerID);
	}

	/** The users mapped to the partner, or null. */
	public static String[] getUsersForPartner(Connection conn, String partnerID) throws SQLException {
		return select(conn, "pro.select.partner.users", partnerID);
	}

	private static String[] select(String stmtName, String... params) throws SQLException {
		Connection conn = Datastore.getConnection();
		try {
			return select(conn, stmtName, params);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	private static String[] select(Connection conn, String stmtName, String... params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			for (int i = 0; i < params.length; i++)
				SQLWrappers.setString(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			Vector<String> v = new Vector<String>();
			while (rs.next())
				v.addElement(rs.getString(1).trim());
			return v.isEmpty() ? null : v.toArray(new String[v.size()]);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}
}
