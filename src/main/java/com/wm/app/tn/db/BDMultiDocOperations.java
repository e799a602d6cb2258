package com.wm.app.tn.db;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Operations on several documents at once: query, poll, delete, uniqueness
 * checks, related documents and timestamp maintenance.
 */
class BDMultiDocOperations {

	/** statements that delete one document's rows (each takes the DocID), children first */
	private static final String[] DELETE_DOC = {"bd.delete.content", "bdda.delete", "bdaa.delete", "bd.delete.jobs",
			"bderr.delete", "bd.delete"};

	/** run a statement whose parameters are all strings, returning the first column of each row */
	private static Vector<String> strings(Connection conn, String name, String... params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, name);
			stmt.clearParameters();
			for (int i = 0; i < params.length; i++) {
				SQLWrappers.setString(stmt, i + 1, params[i]);
			}
			set = stmt.executeQuery();
			Vector<String> v = new Vector<String>();
			while (set.next()) {
				v.addElement(set.getString(1));
			}
			return v;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Delete the documents matching all given criteria (null criteria match
	 * all) with their content, attributes, relationships, delivery tasks and
	 * activity entries; with delRelated, the documents related to them too.
	 *
	 * @return the number of documents deleted
	 */
	static int deleteDocuments(String docId, String sysStatus, String userStatus, String docTypeId, boolean delRelated)
			throws SQLException {
		Connection conn = null;
		boolean ok = false;
		try {
			SystemLog2.log(6, 0, 1011, "delete");
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			Set<String> ids = new LinkedHashSet<String>(strings(conn, "bd.select.ids.filter", docId, docId, sysStatus,
					sysStatus, userStatus, userStatus, docTypeId, docTypeId));
			if (delRelated) {
				for (String id : new Vector<String>(ids)) {
					for (String[] rel : relations(conn, id)) {
						ids.add(rel[0].trim());
						ids.add(rel[1].trim());
					}
				}
			}
			int count = 0;
			for (String id : ids) {
				PreparedStatement stmt = SQLStatements.prepareStatement(conn, "bdrel.delete");
				try {
					SQLWrappers.setCharString(stmt, 1, id);
					SQLWrappers.setCharString(stmt, 2, id);
					stmt.executeUpdate();
				} finally {
					SQLStatements.releaseStatement(stmt);
				}
				for (int i = 0; i < DELETE_DOC.length; i++) {
					stmt = SQLStatements.prepareStatement(conn, DELETE_DOC[i]);
					try {
						SQLWrappers.setCharString(stmt, 1, id);
						int n = stmt.executeUpdate();
						if (i == DELETE_DOC.length - 1) {
							count += n;
						}
					} finally {
						SQLStatements.releaseStatement(stmt);
					}
				}
			}
			conn.commit();
			ok = true;
			SystemLog2.log(6, 0, 1012, new String[] {"delete", "delete", Integer.toString(count)});
			return count;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) {
				if (!ok) {
					SQLWrappers.rollback(conn);
				}
				SQLWrappers.setAutoCommit(conn, true);
			}
			Datastore.releaseConnection(conn);
		}
	}

	/** @return the IDs of the pollable documents of a receiver, oldest first */
	static String[] poll(String receiverId) throws SQLException {
		Connection conn = null;
		try {
			SystemLog2.log(6, 0, 2126, receiverId);
			conn = Datastore.getConnection();
			Vector<String> v = strings(conn, "bd.poll.select", receiverId);
			return v.toArray(new String[v.size()]);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** @return the IDs of the pollable documents of the partners the user is mapped to */
	static String[] pollForUser(String username) throws SQLException {
		String[] partners;
		try {
			partners = ProfileStore.getIDsForUsername(username);
		} catch (ProfileStoreException e) {
			throw new SQLException(e.getLocalizedMessage(), e);
		}
		Vector<String> v = new Vector<String>();
		for (int i = 0; partners != null && i < partners.length; i++) {
			String[] ids = poll(partners[i]);
			for (int j = 0; j < ids.length; j++) {
				v.addElement(ids[j]);
			}
		}
		return v.toArray(new String[v.size()]);
	}

	/** run a document query (see QueryResult for the form of the result) */
	static IData query(SimpleDocQuery query, boolean includeAttribs, int pageSize, int maxRowCount, int queryTimeout,
			int threshold, String queryId) throws SQLException, ServiceException {
		query.setIncludeAttributes(includeAttribs);
		SystemLog2.log(8, 0, 2063);
		SystemLog2.log(9, 0, 2097, query.toSql());
		return QueryResult.RunQuery(query, query.getVisibleColumns(), pageSize, maxRowCount, queryTimeout, threshold,
				queryId);
	}

	/**
	 * Count the other documents with the same document (native) ID and, by
	 * which (BizDocStore.U_*): nothing else (U_D), the same sender (U_DS),
	 * sender and receiver (U_DSR), or sender and document type (U_DST, for
	 * which receiverId carries the document type ID).
	 */
	static int checkUnique(int which, String internalId, String natId, String senderId, String receiverId)
			throws SQLException {
		String[] names = {"bd.unique.d", "bd.unique.ds", "bd.unique.dsr", "bd.unique.dst"};
		Connection conn = null;
		try {
			SystemLog2.log(8, 0, 2060, new String[] {natId, senderId});
			conn = Datastore.getConnection();
			Vector<String> v;
			if (which == BizDocStore.U_D) {
				v = strings(conn, names[which], natId, internalId);
			} else if (which == BizDocStore.U_DS) {
				v = strings(conn, names[which], natId, senderId, internalId);
			} else {
				v = strings(conn, names[which], natId, senderId, receiverId, internalId);
			}
			return v.size();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** @return the user statuses in use */
	static String[] userstatus() throws SQLException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			Vector<String> v = strings(conn, "bd.unique.userstatus");
			return v.toArray(new String[v.size()]);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** the relationships {DocID, RelatedDocID, Relationship} a document takes part in */
	private static Vector<String[]> relations(Connection conn, String docId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "bdrel.select");
			SQLWrappers.setCharString(stmt, 1, docId);
			SQLWrappers.setCharString(stmt, 2, docId);
			set = stmt.executeQuery();
			Vector<String[]> v = new Vector<String[]>();
			while (set.next()) {
				v.addElement(new String[] {set.getString(1), set.getString(2), set.getString(3)});
			}
			return v;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * @return "Relations" (IData[] of FromDocID, ToDocID, Relationship) and,
	 * when a group ID is given, "GroupDocIDs" (the documents of the group)
	 */
	static IData getRelatedDocs(String docId, String groupId) throws SQLException {
		Connection conn = null;
		try {
			SystemLog2.log(8, 0, 2176, docId);
			conn = Datastore.getConnection();
			Vector<String[]> rels = relations(conn, docId);
			SystemLog2.log(9, 0, 2033, new String[] {docId, Integer.toString(rels.size())});
			IData[] r = new IData[rels.size()];
			for (int i = 0; i < r.length; i++) {
				String[] x = rels.elementAt(i);
				r[i] = IDataFactory.create(new Object[][] {{"FromDocID", x[0].trim()}, {"ToDocID", x[1].trim()},
						{"Relationship", x[2]}});
			}
			IData out = IDataFactory.create();
			ValuesEmulator.put(out, "Relations", r);
			if (groupId != null) {
				Vector<String> g = strings(conn, "bd.select.group", groupId);
				ValuesEmulator.put(out, "GroupDocIDs", g.toArray(new String[g.size()]));
			}
			return out;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Run a query selecting (document ID, timestamp) with a lower and an
	 * upper timestamp as its parameters.
	 *
	 * @return {docId, timestamp} for each row
	 */
	static ArrayList<String[]> executeQuery(String query, Timestamp minTs, Timestamp maxTs) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(query);
			SQLWrappers.setTimestamp(stmt, 1, minTs);
			SQLWrappers.setTimestamp(stmt, 2, maxTs);
			set = stmt.executeQuery();
			ArrayList<String[]> list = new ArrayList<String[]>();
			while (set.next()) {
				Timestamp ts = SQLWrappers.getTimestamp(set, 2);
				list.add(new String[] {set.getString(1), ts == null ? null : ts.toString()});
			}
			return list;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(set);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** run an update (creation time, last-modified time, doc ID) per document; returns the IDs updated */
	static ArrayList<String> updateTimestamp(String[] ids, Timestamp[] created, Timestamp[] lastMod, String query)
			throws SQLException {
		return update(ids, created, lastMod, query);
	}

	/** run an update (last-modified time, doc ID) per document; returns the IDs updated */
	static ArrayList<String> updateTimestamp(String[] ids, Timestamp[] lastMod, String query) throws SQLException {
		return update(ids, null, lastMod, query);
	}

	private static ArrayList<String> update(String[] ids, Timestamp[] created, Timestamp[] lastMod, String query)
			throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(query);
			ArrayList<String> done = new ArrayList<String>();
			for (int i = 0; i < ids.length; i++) {
				int p = 1;
				stmt.clearParameters();
				if (created != null) {
					SQLWrappers.setTimestamp(stmt, p++, created[i]);
				}
				SQLWrappers.setTimestamp(stmt, p++, lastMod[i]);
				SQLWrappers.setCharString(stmt, p, ids[i]);
				if (stmt.executeUpdate() > 0) {
					done.add(ids[i]);
				}
			}
			return done;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
