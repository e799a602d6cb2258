/*
 * Adds, removes and lists the rows that map partners to profile groups, each through a named
 * prepared statement on a connection the caller passes in. None of these methods opens, commits or
 * releases that connection, so the caller owns the transaction. Each statement is released in a
 * finally block even when it fails.
 */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The membership of partners in profile groups (the partner/profile group mapping).
 */
public class ProfileGroupOps {

	public static void addProfileGroup(Connection conn, String partnerID, String groupID) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "insert.ptnrprofgrp");
			SQLWrappers.setCharString(stmt, 1, partnerID);
			SQLWrappers.setCharString(stmt, 2, groupID);
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * A null array adds nothing. IDs are inserted one at a time, so a failure partway leaves the
	 * earlier rows in place unless the caller rolls back.
	 */
	public static void addProfileGroups(Connection conn, String partnerID, String[] groupIDs) throws SQLException {
		for (int i = 0; groupIDs != null && i < groupIDs.length; i++)
			addProfileGroup(conn, partnerID, groupIDs[i]);
	}

	public static void deleteProfileGroup(Connection conn, String partnerID, String groupID) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "delete.ptnrprofgrp");
			SQLWrappers.setCharString(stmt, 1, partnerID);
			SQLWrappers.setCharString(stmt, 2, groupID);
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** Removes the partner from all its profile groups. */
	public static void deleteProfileGroups(Connection conn, String partnerID) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Binds only the partner, so every group row of that partner goes in one statement.
			stmt = SQLStatements.prepareStatement(conn, "delete.ptnrprofgrp.pid");
			SQLWrappers.setCharString(stmt, 1, partnerID);
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** The IDs of the partner's profile groups, or null when it has none. */
	public static String[] getProfileGroups(Connection conn, String partnerID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "select.ptnrprofgrp.pid");
			SQLWrappers.setCharString(stmt, 1, partnerID);
			rs = stmt.executeQuery();
			Vector<String> v = new Vector<String>();
			while (rs.next())
				v.addElement(rs.getString(1).trim());
			// An empty result gives null, not an empty array. For example, rows "G1 " and "G2"
			// give {"G1", "G2"} after trimming.
			return v.isEmpty() ? null : v.toArray(new String[v.size()]);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}
}
