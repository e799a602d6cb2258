/*
 * Eagerly created SQL Server singleton whose live read-only check reads the is_read_only flag of
 * the current database from sys.databases. The result set, statement and connection are freed in
 * finally on both return and throw.
 */
package com.wm.app.tn.db.dbspecifics;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLWrappers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlServerCharacteristics extends AbstractDBCharacteristics {
	private static SqlServerCharacteristics instance = new SqlServerCharacteristics();

	private SqlServerCharacteristics()
	{
		
	}
	
	public synchronized static SqlServerCharacteristics getInstance()
	{
		return instance;
	}
	
	@Override
	public boolean isReadOnlyDB() throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = Datastore.getConnection();
			// db_name() limits the lookup to the database this connection is using, so the query
			// returns at most one row.
			String sql = "SELECT is_read_only FROM sys.databases WHERE name = db_name()";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				// The flag column maps through getBoolean, so a stored 1 gives true and 0 gives
				// false.
				return rs.getBoolean(1);
			}
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		finally {
			if (rs != null) {
				SQLWrappers.close(rs);
			}
			if (stmt != null) {
				SQLWrappers.close(stmt);
			}
			if (conn != null) {
				Datastore.releaseConnection(conn);
			}
		}
		// With no matching row, the database is reported as writable.
		return false;
	}

	@Override
	public int getType() {
		return Datastore.DBTYPE_SQLS;
	}

}
