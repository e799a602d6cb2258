package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * TN's named SQL statements, read from packages/WmTN/config/dbops.sql.
 * <p>
 * The file holds, in UTF-8, the model version line {@code tnmv: <major>.<minor>}
 * and the statements, each starting on a line of its own as
 * {@code <name>: <SQL>}; lines that start with white space continue the SQL of
 * the statement above; blank lines and lines starting with "#" or "--" are
 * skipped. A name may be written as "&lt;#name#&gt;".
 * <p>
 * The SQL binds parameters with "?" or with named placeholders "?&lt;#Name#&gt;"
 * and "?&lt;#List[i]#&gt;" (the i-th element of the list or array Name), which
 * getPreparedStatementBindings resolves against a map; "&lt;#NAME#&gt;" without "?"
 * is a constant that prepareStatement(conn, name, constants) writes into the SQL.
 * <p>
 * With statement pooling on, released statements are kept per connection and
 * handed out again for the same SQL.
 */
public final class SQLStatements {

	static final String SQL_FILE = "dbops.sql";

	private static boolean poolStmt = false;

	/** Idle pooled statements by connection and SQL. */
	private static final Map<Connection, Map<String, List<PreparedStatement>>> idle = new IdentityHashMap<Connection, Map<String, List<PreparedStatement>>>();

	/** Pooled statements handed out: their connection and SQL. */
	private static final Map<PreparedStatement, Object[]> lent = new WeakHashMap<PreparedStatement, Object[]>();

	/**
	 * Reads dbops.sql from the config folder of the WmTN package of the server
	 * being initialized.
	 * 
	 * @param pool
	 *            keep released statements for reuse
	 */
	public static void init(boolean pool) throws IOException, DatastoreException {
		File file = new File(new File(new File(Datastore.CS_SYS_HOME).getParentFile(), "config"), SQL_FILE);
		Map<String, String> ops = new HashMap<String, String>();
		String version = null;
		String name = null;
		StringBuilder sql = null;
		BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
		try {
			int n = 0;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				n++;
				String t = line.trim();
				if (t.length() == 0 || t.startsWith("#") || t.startsWith("--"))
					continue;
				if (Character.isWhitespace(line.charAt(0))) {
					if (sql == null)
						throw new IOException(file + ":" + n + ": SQL outside a statement: " + t);
					sql.append(' ').append(t);
					continue;
				}
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new IOException(file + ":" + n + ": expected <name>: <SQL>: " + t);
				if (name != null)
					ops.put(name, sql.toString().trim());
				name = DBOpsHashMap.name(line.substring(0, colon).trim());
				sql = new StringBuilder(line.substring(colon + 1).trim());
				if (name.equals("tnmv")) {
					version = sql.toString();
					name = null;
					sql = null;
				}
			}
			if (name != null)
				ops.put(name, sql.toString().trim());
		} finally {
			in.close();
		}

		if (version == null)
			throw new DatastoreException(SystemLog2.clientFormat(0, 2037));
		String[] v = version.split("\\.");
		try {
			SystemLog2.log(6, 0, 2071, new String[] { Integer.toString(Integer.parseInt(v[0].trim())),
					Integer.toString(v.length > 1 ? Integer.parseInt(v[1].trim()) : 0) });
		} catch (NumberFormatException e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2064, e.toString()), e);
		}

		synchronized (SQLStatements.class) {
			closeIdle();
			poolStmt = pool;
			DBOpsHashMap.setAll(ops);
		}
	}

	/**
	 * The SQL of the named statement as dbops.sql gives it.
	 * 
	 * @throws SQLException
	 *             if dbops.sql has no such statement
	 */
	public static String getSql(String name) throws SQLException {
		String sql = DBOpsHashMap.get(name);
		if (sql == null)
			throw new SQLException(SystemLog2.clientFormat(0, 2016, name));
		return sql;
	}

	public static PreparedStatement prepareStatement(Connection conn, String name) throws SQLException {
		return prepareStatement(conn, name, null);
	}

	/**
	 * Prepares the named statement, its named placeholders turned into "?" and
	 * its constants "&lt;#NAME#&gt;" replaced by the values of the map.
	 */
	public static PreparedStatement prepareStatement(Connection conn, String name, Map<String, String> constants)
			throws SQLException {
		String sql = scan(getSql(name), constants, null, null);
		if (Datastore.isLogSqlTrue())
			SystemLog2.log(6, 0, 2077, new String[] { name, sql });
		if (!poolStmt)
			return conn.prepareStatement(sql);

		// statements are kept by the driver's connection, which outlives the pool's wrappers
		Connection raw = conn.isWrapperFor(Connection.class) ? conn.unwrap(Connection.class) : conn;
		PreparedStatement stmt = take(raw, sql);
		if (stmt == null) {
			if (Datastore.isDebugTrue())
				SystemLog2.log(8, 0, 2001, name);
			stmt = conn.prepareStatement(sql);
		}
		synchronized (SQLStatements.class) {
			lent.put(stmt, new Object[] { raw, sql });
		}
		return stmt;
	}

	/**
	 * Gives back a statement from prepareStatement: kept for reuse when
	 * pooling, closed otherwise (and always for other statements).
	 */
	public static void releaseStatement(Statement stmt) {
		if (stmt == null)
			return;
		Object[] owner;
		synchronized (SQLStatements.class) {
			owner = lent.remove(stmt);
		}
		try {
			if (owner == null || !poolStmt || stmt.isClosed()) {
				stmt.close();
				return;
			}
			PreparedStatement ps = (PreparedStatement) stmt;
			ps.clearParameters();
			ps.clearBatch();
			synchronized (SQLStatements.class) {
				idle.computeIfAbsent((Connection) owner[0], c -> new HashMap<String, List<PreparedStatement>>())
						.computeIfAbsent((String) owner[1], s -> new ArrayList<PreparedStatement>()).add(ps);
			}
		} catch (SQLException e) {
			SQLWrappers.close(stmt);
		}
	}

	/** The SQL with each named placeholder "?&lt;#...#&gt;" turned into "?". */
	public static String getPureSQLString(String sql) {
		return scan(sql, null, null, null);
	}

	/**
	 * The values of the named placeholders of the SQL, by parameter index
	 * (counting every "?"), in index order: "?&lt;#Name#&gt;" takes map.get("Name"),
	 * "?&lt;#Name[i]#&gt;" the i-th element of the list or array map.get("Name").
	 */
	public static Map<Integer, Object> getPreparedStatementBindings(String sql, Map<String, ?> map) {
		Map<Integer, Object> bindings = new TreeMap<Integer, Object>();
		scan(sql, null, map, bindings);
		return bindings;
	}

	/**
	 * Walks the SQL outside quoted literals: turns "?&lt;#Name#&gt;" into "?"
	 * (recording its value when bindings is given) and writes the given
	 * constants "&lt;#NAME#&gt;".
	 */
	private static String scan(String sql, Map<String, String> constants, Map<String, ?> values,
			Map<Integer, Object> bindings) {
		StringBuilder out = new StringBuilder(sql.length());
		boolean quoted = false;
		int param = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			int end = !quoted && sql.startsWith("<#", i + (c == '?' ? 1 : 0)) ? sql.indexOf("#>", i) : -1;
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == '?' && !quoted) {
				param++;
				if (end > 0) {
					if (bindings != null)
						bindings.put(Integer.valueOf(param), value(values, sql.substring(i + 3, end)));
					out.append('?');
					i = end + 1;
					continue;
				}
			} else if (end > 0 && constants != null && constants.containsKey(sql.substring(i + 2, end))) {
				out.append(constants.get(sql.substring(i + 2, end)));
				i = end + 1;
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	private static Object value(Map<String, ?> values, String name) {
		if (values == null)
			return null;
		int open = name.indexOf('[');
		if (open < 0 || !name.endsWith("]"))
			return values.get(name);
		Object list = values.get(name.substring(0, open));
		int index = Integer.parseInt(name.substring(open + 1, name.length() - 1).trim());
		if (list instanceof List)
			return ((List<?>) list).get(index);
		if (list instanceof Object[])
			return ((Object[]) list)[index];
		return null;
	}

	private static synchronized PreparedStatement take(Connection conn, String sql) throws SQLException {
		Map<String, List<PreparedStatement>> bySql = idle.get(conn);
		if (bySql == null) {
			// a connection not seen before: forget those the pool has closed since
			for (Iterator<Map.Entry<Connection, Map<String, List<PreparedStatement>>>> it = idle.entrySet()
					.iterator(); it.hasNext();) {
				if (it.next().getKey().isClosed())
					it.remove();
			}
			return null;
		}
		List<PreparedStatement> free = bySql.get(sql);
		while (free != null && !free.isEmpty()) {
			PreparedStatement stmt = free.remove(free.size() - 1);
			if (!stmt.isClosed())
				return stmt;
		}
		return null;
	}

	private static void closeIdle() {
		for (Map<String, List<PreparedStatement>> bySql : idle.values())
			for (List<PreparedStatement> free : bySql.values())
				for (PreparedStatement stmt : free)
					SQLWrappers.close(stmt);
		idle.clear();
	}
}
