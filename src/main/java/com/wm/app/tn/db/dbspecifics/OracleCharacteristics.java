/*
 * Eagerly created Oracle singleton whose live read-only check queries the database's open mode
 * over a connection borrowed from Datastore. The result set, statement and connection are closed
 * or released in finally, whether the query returns or throws.
 */
package com.wm.app.tn.db.dbspecifics;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLWrappers;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleCharacteristics extends AbstractDBCharacteristics {
	private static OracleCharacteristics instance = new OracleCharacteristics();

	private OracleCharacteristics()
	{
		
	}
	
	public synchronized static OracleCharacteristics getInstance()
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
			String sql = "SELECT open_mode FROM v$database";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				// The check is a substring match, so "READ ONLY" and longer modes that contain it
				// give true, while "READ WRITE" gives false.
				return (rs.getString(1).toUpperCase().indexOf("READ ONLY") != -1);
			}
		}
		catch (SQLException sqle) {
			// The SQLException is rethrown to the caller, but only after finally has freed the
			// resources.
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
		// Reached only when the query returns no row, which is treated as writable.
		return false;
	}

	@Override
	public int getType() {
		return Datastore.DBTYPE_ORA;
	}
}
