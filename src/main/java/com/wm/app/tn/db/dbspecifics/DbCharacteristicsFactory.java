/*
 * Picks the characteristics singleton that matches the connected database's product name. It
 * borrows one connection from Datastore, upper-cases the JDBC product name and checks for
 * substrings, then always releases the connection. It returns null for an unrecognised product or
 * when the metadata lookup throws SQLException, which is logged.
 */
package com.wm.app.tn.db.dbspecifics;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.SQLException;

public class DbCharacteristicsFactory {
	public static IDbCharacteristics get() {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			String dbName = conn.getMetaData().getDatabaseProductName().toUpperCase();
			
			// Order matters: "MICROSOFT SQL SERVER" must be tested before the bare "SQL SERVER",
			// because the second test also matches SQL Server names and would wrongly select
			// Sybase.
			if (dbName.indexOf("ORACLE") >= 0) {
				return OracleCharacteristics.getInstance();
			}
			else if (dbName.indexOf("MICROSOFT SQL SERVER") >= 0) {
				return SqlServerCharacteristics.getInstance();
			}
			else if (dbName.indexOf("SQL SERVER") >= 0 || dbName.indexOf("ADAPTIVE SERVER") >= 0) {
				return SybaseCharacteristics.getInstance();
			}
			else if (dbName.indexOf("DB2") >= 0) {
				return DB2Characteristics.getInstance();
			}
		}
		catch (SQLException e) {
			SystemLog2.clientFormat(0, 3027, e.getLocalizedMessage());
		}
		finally {
			// Runs on the early returns too, so the borrowed connection goes back to Datastore in
			// every branch.
			Datastore.releaseConnection(conn);
		}
		return null;
	}
}
