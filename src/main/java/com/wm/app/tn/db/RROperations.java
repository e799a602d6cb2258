package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.RoutingException;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.route.StaleRuleListException;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Processing rules in the ProcessingRule table: each rule's IData encoding in
 * RuleData, with its ID, name, index, disabled flag and last-modified time in
 * their own columns. The one row of ProcessingRuleList holds the change ID of
 * the last change of the list.
 */
public class RROperations {

	private static IData metaData;

	// ---- change IDs ----

	private static String selectChangeId(Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "rr.changeid.select");
			set = stmt.executeQuery();
			return set.next() ? set.getString(1) : null;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** record a new change ID for the list and return it */
	private static String newChangeId(Connection conn) throws SQLException {
		String id = Counter.next();
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "rr.changeid.update");
			SQLWrappers.setCharString(stmt, 1, id);
			if (stmt.executeUpdate() == 0) {
				SQLStatements.releaseStatement(stmt);
				stmt = SQLStatements.prepareStatement(conn, "rr.changeid.insert");
				SQLWrappers.setCharString(stmt, 1, id);
				stmt.executeUpdate();
			}
			return id;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** @return the change ID of the last change of the stored list */
	public static String getLastChangeId() throws SQLException, RoutingException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			return selectChangeId(conn);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Is the in-memory rule list the one last stored? The stored change ID is
	 * appended to the buffer.
	 */
	public static boolean isListCurrent(StringBuffer changeId) throws SQLException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			String current = selectChangeId(conn);
			if (current != null) {
				changeId.append(current);
			}
			String mine = RoutingRuleStore.getList().getChangeId();
			return current == null ? mine == null : current.equals(mine);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	// ---- reading ----

	private static RoutingRule decode(ResultSet set) throws SQLException, IOException {
		byte[] data = set.getBytes(3);
		SystemLog2.log(9, 0, 2076, Integer.toString(data == null ? 0 : data.length));
		RoutingRule r = (RoutingRule) IDataCodingUtil.binDecode(data);
		r.setIndex(set.getInt(2));
		return r;
	}

	private static RoutingRuleList select(Connection conn, String stmtName, String param) throws SQLException, IOException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			if (param != null) {
				SQLWrappers.setString(stmt, 1, param);
			}
			set = stmt.executeQuery();
			RoutingRuleList list = new RoutingRuleList();
			while (set.next()) {
				list.addElement(decode(set));
			}
			return list;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** load all rules in index order, with the list's change ID */
	public static RoutingRuleList loadAll() throws SQLException, IOException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			RoutingRuleList list = select(conn, "rr.select.all", null);
			list.setChangeId(selectChangeId(conn));
			return list;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** the rules whose names contain the given text, in index order */
	public static RoutingRuleList simpleRuleNameSearch(String name) throws SQLException, IOException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			return select(conn, "rr.select.byname", "%" + (name == null ? "" : name) + "%");
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** the rule IDs in index order */
	private static Vector<String> selectIds(Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "rr.select.ids");
			set = stmt.executeQuery();
			Vector<String> ids = new Vector<String>();
			while (set.next()) {
				ids.addElement(set.getString(1));
			}
			return ids;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
		}
	}

	// ---- writing ----

	private static void insert(Connection conn, RoutingRule r) throws SQLException, IOException {
		PreparedStatement stmt = null;
		try {
			SystemLog2.log(8, 0, 2182, new String[] {r.getID(), Integer.toString(r.getIndex())});
			SystemLog2.log(9, 0, 2092, r.getID());
			stmt = SQLStatements.prepareStatement(conn, "rr.insert");
			SQLWrappers.setCharString(stmt, 1, r.getID());
			SQLWrappers.setChoppedString(stmt, 2, r.getName(), "ProcessingRule.RuleName");
			stmt.setInt(3, r.getIndex());
			SQLWrappers.setBinaryStream(stmt, 4, r);
			SQLWrappers.setBoolean(stmt, 5, r.isDisabled());
			SQLWrappers.setTimestamp(stmt, 6, r.getLastModifiedTime());
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** give the rules of the list (by ID) the indexes of their positions */
	private static void renumber(Connection conn, Vector<String> ids) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "rr.update.index");
			for (int i = 0; i < ids.size(); i++) {
				stmt.clearParameters();
				stmt.setInt(1, i);
				SQLWrappers.setCharString(stmt, 2, ids.elementAt(i));
				stmt.executeUpdate();
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	private static void checkStale(Connection conn, String changeId, int msg) throws SQLException, StaleRuleListException {
		String current = selectChangeId(conn);
		if (changeId != null && !changeId.equals(current)) {
			throw new StaleRuleListException(SystemLog2.clientFormat(5, msg));
		}
	}

	/**
	 * Add a rule at the end of the list. A rule added with a stale change ID is
	 * still added, and StaleRuleListException tells the client to refresh.
	 *
	 * @return the change ID of this change
	 */
	public static String add(RoutingRule r, String changeId) throws SQLException, IOException, StaleRuleListException {
		Connection conn = null;
		boolean ok = false;
		try {
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			String current = selectChangeId(conn);
			if (r.getID() == null) {
				r.setID(Counter.next());
			}
			r.setIndex(selectIds(conn).size());
			r.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
			insert(conn, r);
			String id = newChangeId(conn);
			conn.commit();
			ok = true;
			if (changeId != null && !changeId.equals(current)) {
				throw new StaleRuleListException(SystemLog2.clientFormat(5, 4138));
			}
			return id;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			finish(conn, ok);
		}
	}

	private static void finish(Connection conn, boolean ok) {
		if (conn != null) {
			if (!ok) {
				SQLWrappers.rollback(conn);
			}
			SQLWrappers.setAutoCommit(conn, true);
		}
		Datastore.releaseConnection(conn);
	}

	/** delete rules and close the gaps in the indexes; returns the change ID */
	public static String delete(String[] ruleIds, String changeId, int[] ruleIndexes)
			throws SQLException, StaleRuleListException {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean ok = false;
		try {
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			checkStale(conn, changeId, 4146);
			stmt = SQLStatements.prepareStatement(conn, "rr.delete");
			for (int i = 0; i < ruleIds.length; i++) {
				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ruleIds[i]);
				stmt.executeUpdate();
			}
			renumber(conn, selectIds(conn));
			String id = newChangeId(conn);
			conn.commit();
			ok = true;
			return id;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			finish(conn, ok);
		}
	}

	/**
	 * Move a block of consecutive rules ({ID, index} each) so that it starts
	 * before the rule now at insertAt; returns the change ID.
	 */
	public static String move(String[][] rulesWithIndex, int insertAt, String changeId)
			throws SQLException, StaleRuleListException {
		Connection conn = null;
		boolean ok = false;
		try {
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			checkStale(conn, changeId, 4150);
			Vector<String> ids = selectIds(conn);
			int at = insertAt;
			for (int i = 0; i < rulesWithIndex.length; i++) {
				if (ids.indexOf(rulesWithIndex[i][0]) < insertAt) {
					at--;
				}
			}
			for (int i = 0; i < rulesWithIndex.length; i++) {
				ids.remove(rulesWithIndex[i][0]);
			}
			at = Math.max(0, Math.min(at, ids.size()));
			for (int i = 0; i < rulesWithIndex.length; i++) {
				ids.insertElementAt(rulesWithIndex[i][0], at + i);
			}
			renumber(conn, ids);
			String id = newChangeId(conn);
			conn.commit();
			ok = true;
			return id;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			finish(conn, ok);
		}
	}

	/** store a changed rule; false if it no longer exists */
	public static boolean update(RoutingRule r) throws SQLException, IOException {
		return write(r, "rr.update");
	}

	/** store a rule whose disabled flag changed; false if it no longer exists */
	public static boolean updateStatus(RoutingRule r) throws SQLException, IOException {
		return write(r, "rr.update.status");
	}

	private static boolean write(RoutingRule r, String stmtName) throws SQLException, IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			SystemLog2.log(8, 0, 2183, r.getID());
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			int i = 1;
			if ("rr.update".equals(stmtName)) {
				SQLWrappers.setChoppedString(stmt, i++, r.getName(), "ProcessingRule.RuleName");
			}
			SQLWrappers.setBinaryStream(stmt, i++, r);
			SQLWrappers.setBoolean(stmt, i++, r.isDisabled());
			SQLWrappers.setTimestamp(stmt, i++, r.getLastModifiedTime());
			SQLWrappers.setCharString(stmt, i, r.getID());
			return stmt.executeUpdate() == 1;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** replace all stored rules with the list, in its order; returns the number saved */
	public static int saveAll(RoutingRuleList list) throws SQLException, IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean ok = false;
		try {
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			stmt = SQLStatements.prepareStatement(conn, "rr.delete.all");
			stmt.executeUpdate();
			for (int i = 0; i < list.size(); i++) {
				RoutingRule r = list.getRule(i);
				if (r.getID() == null) {
					r.setID(Counter.next());
				}
				r.setIndex(i);
				insert(conn, r);
			}
			list.setChangeId(newChangeId(conn));
			conn.commit();
			ok = true;
			SystemLog2.log(6, 0, 2087, Integer.toString(list.size()));
			return list.size();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			finish(conn, ok);
		}
	}

	// ---- metadata for building rules ----

	/** the metadata (cached) that rules can refer to */
	public static IData getMetaDataList() throws RoutingException, SQLException {
		return getMetaDataList(false);
	}

	/**
	 * @return "docTypes" (IData[] of id, name), "attributes" (IData[] of id,
	 * name, type) and "userStatus" (String[]); refresh rebuilds the cached copy
	 */
	public static synchronized IData getMetaDataList(boolean refresh) throws RoutingException, SQLException {
		if (metaData != null && !refresh) {
			return metaData;
		}
		Vector<IData> types = new Vector<IData>();
		String[] ids = BizDocTypeStore.list(false);
		for (int i = 0; ids != null && i < ids.length; i++) {
			BizDocType t = BizDocTypeStore.get(ids[i]);
			if (t != null) {
				types.addElement(IDataFactory.create(new Object[][] {{"id", t.getId()}, {"name", t.getName()}}));
			}
		}
		Vector<IData> attrs = new Vector<IData>();
		for (Enumeration<?> e = BizDocAttributeStore.list(false); e.hasMoreElements();) {
			BizDocAttribute a = (BizDocAttribute) e.nextElement();
			attrs.addElement(IDataFactory.create(new Object[][] {{"id", a.getId()}, {"name", a.getName()}, {"type", a.getType()}}));
		}
		IData md = IDataFactory.create();
		ValuesEmulator.put(md, "docTypes", types.toArray(new IData[types.size()]));
		ValuesEmulator.put(md, "attributes", attrs.toArray(new IData[attrs.size()]));
		try {
			ValuesEmulator.put(md, "userStatus", BizDocStore.getUserStatus());
		} catch (DatastoreException e) {
			throw new RoutingException(e.getLocalizedMessage(), e);
		}
		metaData = md;
		return md;
	}
}
