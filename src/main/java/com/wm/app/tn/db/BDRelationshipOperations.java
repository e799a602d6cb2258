/*
 * Writes rows that link one document to another through the "bdrel.insert" statement. The private
 * insert logs, binds and runs a single from, to and relationship row. relate gets its own pooled
 * connection for one row and releases it in finally. The envelope variant writes every triple the
 * envelope gathered on the caller's connection.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Relationships between documents (BizDocRelationship table: DocID,
 * RelatedDocID, Relationship).
 */
class BDRelationshipOperations {

	private static void insert(Connection conn, String from, String to, String rel) throws SQLException {
		PreparedStatement stmt = null;
		try {
			SystemLog2.log(8, 0, 2025, new String[] {from, to, rel});
			stmt = SQLStatements.prepareStatement(conn, "bdrel.insert");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, from);
			SQLWrappers.setCharString(stmt, 2, to);
			// Only the relationship name goes through setChoppedString, keyed to the
			// BizDocRelationship.Relationship column; the two document IDs are bound as plain char
			// strings.
			SQLWrappers.setChoppedString(stmt, 3, rel, "BizDocRelationship.Relationship");
			stmt.executeUpdate();
		} finally {
			// Runs even when prepare or execute throws, so stmt may still be null here.
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** record that document from is related to document to */
	static boolean relate(String from, String to, String rel) throws SQLException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			insert(conn, from, to, rel);
			return true;
		} catch (SQLException sqlex) {
			// The connection returned by handleSQLException replaces conn, so the finally block
			// releases that one rather than the failed original.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** record the relationships gathered on an envelope before it was saved */
	static void insert(Connection conn, BizDocEnvelope doc) throws SQLException {
		String[][] rels = doc.getRelationships();
		// No gathered relationships means nothing is written beyond a log entry.
		if (rels == null) {
			SystemLog2.log(9, 0, 2024, doc.getInternalId());
			return;
		}
		for (int i = 0; i < rels.length; i++) {
			// Each row is read as [0] from, [1] to, [2] relationship. A failure on one row throws
			// and skips the rows after it.
			insert(conn, rels[i][0], rels[i][1], rels[i][2]);
		}
	}
}
