/*
 * Keeps the table that links each document type to the attribute IDs it extracts. putCorrelations
 * clears a type's rows and then writes one row per current attribute ID, both on the caller's
 * connection. listTypesForAttribute reads the other direction on its own pooled connection,
 * turning an attribute ID into the type IDs that use it.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The correlation of document types with the attributes they extract
 * (BizDocTypeAttribute table), used to find the types an attribute change
 * affects.
 */
class BDTypeAttributeOperations {

	/** replace the stored correlations of a type with its current attributes */
	static void putCorrelations(Connection conn, BizDocType t) throws SQLException {
		// Deleting first drops links to attributes the type no longer extracts; otherwise stale
		// rows would stay.
		deleteCorrelations(conn, t.getId());
		PreparedStatement stmt = null;
		try {
			SystemLog2.log(8, 0, 2035, t.getId());
			stmt = SQLStatements.prepareStatement(conn, "bdta.insert");
			// One prepared statement is reused for every attribute, with parameters cleared on
			// each pass. A type with no attributes ends with no rows.
			for (Enumeration<String> e = t.getAttributeIds(); e.hasMoreElements();) {
				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, t.getId());
				SQLWrappers.setCharString(stmt, 2, e.nextElement());
				stmt.executeUpdate();
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	static void deleteCorrelations(Connection conn, String typeId) throws SQLException {
		PreparedStatement stmt = null;
		try {
			SystemLog2.log(8, 0, 2086, typeId);
			stmt = SQLStatements.prepareStatement(conn, "bdta.delete");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, typeId);
			// n counts the removed rows and is logged with the type ID. It is zero when the type
			// had none stored.
			int n = stmt.executeUpdate();
			SystemLog2.log(9, 0, 2099, new String[] {Integer.toString(n), typeId});
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** @return the IDs of the types that extract the attribute */
	static String[] listTypesForAttribute(String attributeId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			SystemLog2.log(8, 0, 2178, attributeId);
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "bdta.select.types");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, attributeId);
			set = stmt.executeQuery();
			// The array keeps the row order of the query and is empty, not null, when no type
			// matches.
			Vector<String> v = new Vector<String>();
			while (set.next()) {
				v.addElement(set.getString(1));
			}
			return v.toArray(new String[v.size()]);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			// Resources are closed in reverse order of opening: result set, statement, then
			// connection.
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
