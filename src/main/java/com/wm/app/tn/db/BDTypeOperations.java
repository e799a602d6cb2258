/*
 * Stores document type definitions in a database table and loads them back, each type kept as its
 * binary IData encoding beside name, description, deleted-flag and last-modified columns. getAll
 * decodes every row into a cache and collects failures there instead of throwing. insert and
 * update write the same five columns through setFields and save attribute correlations in one
 * transaction. The query methods build SQL from a search string or a role list, while getByFilter
 * filters the types returned by BizDocTypeStore in memory.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.UnknownDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Document type definitions in the BizDocTypeDef table. A type is stored as
 * its IData encoding (which names its class) in TypeData, with its ID, name,
 * description, disabled flag and last-modified time in their own columns.
 */
class BDTypeOperations {

	/** decode a stored type; null when its class cannot be loaded */
	static BizDocType decode(String id, byte[] data) throws IOException {
		// Logs the encoded length, or zero when there is no data, before decoding.
		SystemLog2.log(9, 0, 2028, Integer.toString(data == null ? 0 : data.length));
		IData d;
		try {
			d = IDataCodingUtil.binDecode(data);
		} catch (IOException e) {
			// A ClassNotFoundException cause means the encoding names a class that cannot be
			// loaded; returning null lets getAll record the type in its class-error table instead
			// of failing, while every other IOException is rethrown.
			if (e.getCause() instanceof ClassNotFoundException) {
				return null;
			}
			throw e;
		}
		// A decoded value that is not a BizDocType also yields null, so callers treat it like a
		// missing class.
		return d instanceof BizDocType ? (BizDocType) d : null;
	}

	/**
	 * Load the stored types into the cache. Decoding errors go into a Vector
	 * under "$errors"; types whose class is missing go into a Hashtable
	 * (ID -> name) under "$classErrs".
	 */
	static void getAll(IEHCache cache, boolean includeDeleted) throws SQLException {
		Vector<Exception> errs = new Vector<Exception>();
		Hashtable<String, String> classErrs = new Hashtable<String, String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			SystemLog2.log(6, 0, 2015);
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "bdt.select.all");
			set = stmt.executeQuery();
			while (set.next()) {
				String id = set.getString(1);
				String name = set.getString(2);
				// Column 4 is the deleted flag; skipped rows are never decoded, so they appear in
				// neither error collection.
				if (!includeDeleted && SQLWrappers.getBoolean(set, 4)) {
					continue;
				}
				try {
					BizDocType t = decode(id, set.getBytes(3));
					// A later row with the same ID overwrites the earlier name in the table.
					if (t == null) {
						classErrs.put(id, name);
						continue;
					}
					t.setDeleted(SQLWrappers.getBoolean(set, 4));
					t.setLastModifiedTime(SQLWrappers.getTimestamp(set, 5));
					SystemLog2.log(8, 0, 2053, new String[] {id, name});
					cache.put(id, t);
				} catch (IOException e) {
					// Collecting the error per row means one unreadable type does not stop the
					// others from loading.
					errs.addElement(new DatastoreException(SystemLog2.clientFormat(0, 2110, id), e));
				}
			}
		} catch (SQLException sqlex) {
			// The connection returned by handleSQLException is the one released in the finally
			// block.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		// The unknown type is added even when the table has no rows, and the two error collections
		// share the cache with the types under their reserved keys.
		BizDocType unknown = (BizDocType) UnknownDocType.create();
		cache.put(unknown.getId(), unknown);
		cache.put("$errors", errs);
		cache.put("$classErrs", classErrs);
	}

	/** set the parameters TypeName, TypeDescription, TypeData, Deleted, LastModified from index i */
	private static int setFields(PreparedStatement stmt, int i, BizDocType t) throws SQLException, IOException {
		// The same timestamp is set on the object and written to the row, so the in-memory type
		// matches its stored LastModified.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		t.setLastModifiedTime(now);
		SystemLog2.log(9, 0, 2048, t.getName());
		SQLWrappers.setChoppedString(stmt, i++, t.getName(), "BizDocTypeDef.TypeName");
		SQLWrappers.setChoppedString(stmt, i++, t.getDescription(), "BizDocTypeDef.TypeDescription");
		SQLWrappers.setBinaryStream(stmt, i++, t);
		SQLWrappers.setBoolean(stmt, i++, t.isDeleted());
		SQLWrappers.setTimestamp(stmt, i++, now);
		// Returns the next free index: starting at 2 for insert it returns 7, starting at 1 for
		// update it returns 6, where update puts the ID.
		return i;
	}

	/** insert a type with its attribute correlations */
	static boolean insert(BizDocType t) throws SQLException, IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean ok = false;
		try {
			SystemLog2.log(6, 0, 2034, new String[] {t.getId(), t.getName()});
			conn = Datastore.getConnection();
			// With auto-commit off, the row and its correlations commit together; an early return
			// of false leaves ok false, so the finally block rolls back.
			conn.setAutoCommit(false);
			stmt = SQLStatements.prepareStatement(conn, "bdt.insert");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, t.getId());
			setFields(stmt, 2, t);
			// Exactly one row must change; any other count returns false with nothing committed.
			if (stmt.executeUpdate() != 1) {
				return false;
			}
			BDTypeAttributeOperations.putCorrelations(conn, t);
			conn.commit();
			ok = true;
			SystemLog2.log(6, 0, 2049, new String[] {t.getId(), t.getName(), t.getClass().getName(),
					String.valueOf(t.isDeleted())});
			return true;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			if (conn != null) {
				if (!ok) {
					SQLWrappers.rollback(conn);
				}
				// Auto-commit is restored before the connection is released.
				SQLWrappers.setAutoCommit(conn, true);
			}
			Datastore.releaseConnection(conn);
		}
	}

	/** update a type and its attribute correlations */
	static boolean update(BizDocType t) throws SQLException, IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean ok = false;
		try {
			SystemLog2.log(6, 0, 2057, new String[] {t.getId(), t.getName()});
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			stmt = SQLStatements.prepareStatement(conn, "bdt.update");
			stmt.clearParameters();
			// Update binds the five fields first and the ID last, the reverse of insert.
			int i = setFields(stmt, 1, t);
			SQLWrappers.setCharString(stmt, i, t.getId());
			if (stmt.executeUpdate() != 1) {
				return false;
			}
			BDTypeAttributeOperations.putCorrelations(conn, t);
			conn.commit();
			ok = true;
			SystemLog2.log(6, 0, 2078, new String[] {t.getId(), t.getName(), String.valueOf(t.isDeleted())});
			return true;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			if (conn != null) {
				if (!ok) {
					SQLWrappers.rollback(conn);
				}
				SQLWrappers.setAutoCommit(conn, true);
			}
			Datastore.releaseConnection(conn);
		}
	}

	/** delete a type and its correlations; returns the number of types deleted */
	static int delete(String typeId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Datastore.getConnection();
			// Correlations are removed before the type row; this method does not turn off
			// auto-commit, so it wraps the two deletes in no transaction of its own.
			BDTypeAttributeOperations.deleteCorrelations(conn, typeId);
			stmt = SQLStatements.prepareStatement(conn, "bdt.delete");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, typeId);
			return stmt.executeUpdate();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** does any document refer to the type? */
	static boolean documentsExist(String typeId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "bdt.docs.exist");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, typeId);
			set = stmt.executeQuery();
			// No row, or a count of zero in column 1, gives false.
			return set.next() && set.getInt(1) > 0;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(set);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** IDs of the types whose names match the search string (all types for an empty one) */
	static String[] queryTypes(String searchStr, boolean includeDeleted) throws SQLException {
		StringBuffer sql = new StringBuffer(SQLStatements.getSql("bdt.select.ids"));
		String where = GenericSearchParser.getGenericSearchSQL(searchStr, new String[] {"TypeName"});
		// A null condition from the parser leaves the select unfiltered.
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(sql.toString());
			set = stmt.executeQuery();
			Vector<String> ids = new Vector<String>();
			while (set.next()) {
				// Deleted types are filtered here in Java on column 2, not in the SQL.
				if (includeDeleted || !SQLWrappers.getBoolean(set, 2)) {
					ids.addElement(set.getString(1));
				}
			}
			return ids.toArray(new String[ids.size()]);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(set);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** as queryTypes, keeping only the types that data level security rules grant the current user's roles */
	static String[] queryTypesWithDLS(String searchStr, boolean includeDeleted) throws SQLException {
		// The name query runs first; the role grants are then intersected with it, keeping
		// queryTypes' order.
		String[] ids = queryTypes(searchStr, includeDeleted);
		String[] roles = RoleBasedAccess.getRoles();
		// With no roles the method returns an empty array without building an empty parameter list
		// or querying.
		if (roles.length == 0) {
			return new String[0];
		}
		StringBuffer sql = new StringBuffer(SQLStatements.getSql("bdt.select.dls")).append(" (");
		for (int i = 0; i < roles.length; i++) {
			// Three roles, for example, give " (?, ?, ?" and the closing parenthesis is appended
			// when the statement is prepared.
			sql.append(i > 0 ? ", ?" : "?");
		}
		Set<String> granted = new HashSet<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(sql.append(")").toString());
			for (int i = 0; i < roles.length; i++) {
				SQLWrappers.setString(stmt, i + 1, roles[i]);
			}
			set = stmt.executeQuery();
			while (set.next()) {
				granted.add(set.getString(1));
			}
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(set);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < ids.length; i++) {
			if (granted.contains(ids[i])) {
				v.addElement(ids[i]);
			}
		}
		return v.toArray(new String[v.size()]);
	}

	/**
	 * Put the cached types matching the filter into the table (ID -> type).
	 * Blank criteria match everything; names and descriptions match by
	 * substring (ignoring case); docDisplayType names the family (XML, FF or
	 * "Flat File"); dates bound the last-modified time; searchCondition "OR"
	 * needs only one criterion to match.
	 */
	static void getByFilter(Hashtable<String, BizDocType> table, String typeID, String typeName, String description,
			String disabled, String docDisplayType, String startDate, String endDate, String searchCondition) {
		// Any casing of "OR" selects OR; every other value, null included, means all criteria must
		// match.
		boolean or = "OR".equalsIgnoreCase(searchCondition);
		Timestamp from = toTime(startDate), to = toTime(endDate);
		// A date-only end date is moved to the last nanosecond of that day, so types modified
		// during that day still match; toTime already puts a date-only start date at midnight.
		if (to != null && endDate.trim().length() == 10) {
			to = Timestamp.valueOf(endDate.trim() + " 23:59:59.999999999");
		}
		String[] ids = BizDocTypeStore.list(true, true);
		for (int i = 0; ids != null && i < ids.length; i++) {
			BizDocType t = BizDocTypeStore.get(ids[i], true, true);
			// Types the store cannot return are skipped.
			if (t == null) {
				continue;
			}
			// One Boolean is added per given criterion; with a matching name and a non-matching
			// disabled flag, AND rejects the type and OR accepts it.
			Vector<Boolean> c = new Vector<Boolean>();
			if (!blank(typeID)) c.add(Boolean.valueOf(typeID.equals(t.getId())));
			if (!blank(typeName)) c.add(Boolean.valueOf(contains(t.getName(), typeName)));
			if (!blank(description)) c.add(Boolean.valueOf(contains(t.getDescription(), description)));
			// Boolean.valueOf treats any text except "true", in any case, as false before
			// comparing it with isDeleted.
			if (!blank(disabled)) c.add(Boolean.valueOf(Boolean.valueOf(disabled.trim()).booleanValue() == t.isDeleted()));
			if (!blank(docDisplayType)) c.add(Boolean.valueOf(isFamily(t, docDisplayType)));
			Timestamp lm = t.getLastModifiedTime();
			// A type without a last-modified time fails every date criterion.
			if (from != null) c.add(Boolean.valueOf(lm != null && !lm.before(from)));
			if (to != null) c.add(Boolean.valueOf(lm != null && !lm.after(to)));
			// With no criteria at all, every type is put into the table.
			if (c.isEmpty() || (or ? c.contains(Boolean.TRUE) : !c.contains(Boolean.FALSE))) {
				table.put(t.getId(), t);
			}
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean contains(String value, String part) {
		// A null value never matches; the search part is trimmed and both sides are upper-cased.
		return value != null && value.toUpperCase().indexOf(part.trim().toUpperCase()) >= 0;
	}

	private static boolean isFamily(BizDocType t, String family) {
		String f = family.replace(" ", "").toUpperCase();
		// A class named XMLDocType gives "XML", matching "xml"; one named FFDocType gives "FF",
		// which matches both "FF" and "Flat File", since spaces are removed to make "FLATFILE".
		String c = t.getClass().getSimpleName().replace("DocType", "").toUpperCase();
		return c.equals(f) || (c.equals("FF") && f.equals("FLATFILE"));
	}

	/** "yyyy-mm-dd" or "yyyy-mm-dd hh:mm:ss[.f]" */
	private static Timestamp toTime(String s) {
		if (blank(s)) {
			return null;
		}
		s = s.trim();
		// Text in neither form makes Timestamp.valueOf throw IllegalArgumentException, which
		// propagates out of getByFilter.
		return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
	}
}
