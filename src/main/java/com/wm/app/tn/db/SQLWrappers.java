package com.wm.app.tn.db;

import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Null-safe JDBC helpers used by TN's statements. Booleans are stored as
 * integers 0/1; null values are bound as SQL NULL.
 */
public final class SQLWrappers {

	/** Character type of setString & co.: a national-character (Unicode) column. */
	private static final short NATIONAL = 1;

	public static void setString(PreparedStatement stmt, int i, String v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.VARCHAR);
		else
			stmt.setString(i, v);
	}

	/** Binds a fixed-length (CHAR) value such as a 24-character ID. */
	public static void setCharString(PreparedStatement stmt, int i, String v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.CHAR);
		else
			stmt.setString(i, v);
	}

	/**
	 * Binds a string as the character type given: NATIONAL (1) for a
	 * national-character (Unicode) column, any other value as setString does.
	 */
	public static void setString(PreparedStatement stmt, int i, String v, short type) throws SQLException {
		if (type != NATIONAL)
			setString(stmt, i, v);
		else if (v == null)
			stmt.setNull(i, Types.NVARCHAR);
		else
			stmt.setNString(i, v);
	}

	/** Binds a fixed-length value as the character type given (see setString). */
	public static void setCharString(PreparedStatement stmt, int i, String v, short type) throws SQLException {
		if (type != NATIONAL)
			setCharString(stmt, i, v);
		else if (v == null)
			stmt.setNull(i, Types.NCHAR);
		else
			stmt.setNString(i, v);
	}

	/** Binds the value cut to the length dblimits.cnf gives the column "Table.Column". */
	public static void setChoppedString(PreparedStatement stmt, int i, String v, String column) throws SQLException {
		setString(stmt, i, SQLLimits.chop(column, v));
	}

	/** Binds the value cut to the column's length, as the character type given (see setString). */
	public static void setChoppedString(PreparedStatement stmt, int i, String v, String column, short type)
			throws SQLException {
		setString(stmt, i, SQLLimits.chop(column, v), type);
	}

	public static void setInteger(PreparedStatement stmt, int i, Integer v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.INTEGER);
		else
			stmt.setInt(i, v.intValue());
	}

	public static void setDouble(PreparedStatement stmt, int i, Double v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.DOUBLE);
		else
			stmt.setDouble(i, v.doubleValue());
	}

	public static void setBoolean(PreparedStatement stmt, int i, boolean v) throws SQLException {
		stmt.setInt(i, v ? 1 : 0);
	}

	public static void setTimestamp(PreparedStatement stmt, int i, Timestamp v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.TIMESTAMP);
		else
			stmt.setTimestamp(i, v);
	}

	/** Binds the current time. */
	public static void setNow(PreparedStatement stmt, int i) throws SQLException {
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	public static void setBinaryStream(PreparedStatement stmt, int i, byte[] v) throws SQLException {
		if (v == null)
			stmt.setNull(i, Types.LONGVARBINARY);
		else
			stmt.setBinaryStream(i, new ByteArrayInputStream(v), v.length);
	}

	public static void setBinaryStream(PreparedStatement stmt, int i, InputStream in, int length) throws SQLException {
		if (in == null)
			stmt.setNull(i, Types.LONGVARBINARY);
		else
			stmt.setBinaryStream(i, in, length);
	}

	/** Binds the IData in TN's binary encoding. */
	public static void setBinaryStream(PreparedStatement stmt, int i, IData v) throws SQLException, IOException {
		setBinaryStream(stmt, i, v == null ? (byte[]) null : IDataCodingUtil.binEncode(v));
	}

	/** Binds the IData in TN's binary encoding. */
	public static void setBytes(PreparedStatement stmt, int i, IData v) throws SQLException, IOException {
		if (v == null)
			stmt.setNull(i, Types.LONGVARBINARY);
		else
			stmt.setBytes(i, IDataCodingUtil.binEncode(v));
	}

	/** Reads a boolean stored as 1/0; NULL is false. */
	public static boolean getBoolean(ResultSet rs, int i) throws SQLException {
		return rs.getInt(i) != 0;
	}

	public static Timestamp getTimestamp(ResultSet rs, int i) throws SQLException {
		return rs.getTimestamp(i);
	}

	/** Formats the time in UTC, e.g. 2024-05-01T13:45:00.000Z. */
	public static String getTimestampAsUTCString(Timestamp ts) {
		if (ts == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(ts);
	}

	/** Today's UTC date as the number yyyyMMdd. */
	public static int getUTCDateAsNumber() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	/** The connection's auto-commit mode; null if it cannot be read. */
	public static Boolean getAutoCommit(Connection conn) {
		try {
			return Boolean.valueOf(conn.getAutoCommit());
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			return null;
		}
	}

	/** Sets the auto-commit mode, handing a failure to the pool manager (used in cleanup paths). */
	public static void setAutoCommit(Connection conn, boolean autoCommit) {
		try {
			if (conn != null)
				conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
		}
	}

	public static void commit(Connection conn) throws SQLException {
		if (conn != null)
			conn.commit();
	}

	/** Rolls back, ignoring failures (used in cleanup paths). */
	public static void rollback(Connection conn) {
		try {
			if (conn != null)
				conn.rollback();
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
		}
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
		}
	}

	public static void close(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
		}
	}

	/** Returns a connection obtained from Datastore.getConnection() to the pool. */
	public static void close(Connection conn) {
		if (conn != null)
			Datastore.releaseConnection(conn);
	}
}
