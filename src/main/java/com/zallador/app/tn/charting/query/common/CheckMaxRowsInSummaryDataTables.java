/*
 * Runs each given count query in turn and reports whether any count exceeds the limit set in the
 * tn.chart.fetchMaxRows system property.
 */
package com.zallador.app.tn.charting.query.common;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class CheckMaxRowsInSummaryDataTables {

	private static final String PROP_CHARTS_MAXROWS = "tn.chart.fetchMaxRows";

	/**
	 * Each key names SQL whose first column is a count. An unset property reads as -1, which
	 * disables the check, so every query still runs and false is returned. The first count over
	 * the limit returns true at once.
	 */
	public static boolean isMaxRowsExceeded(Set<String> queryKeys) throws SQLException {

		long count, maxrowsConfigured;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = Datastore.getConnection();
			stmt = conn.createStatement();
			for (String queryKey : queryKeys) {
				String query = SQLStatements.getSql(queryKey);
				rs = stmt.executeQuery(query);
				if (rs.next()) {
					count = rs.getLong(1);
					maxrowsConfigured = Long.parseLong(System.getProperty(PROP_CHARTS_MAXROWS, "-1"));
					if (maxrowsConfigured != -1 && count > maxrowsConfigured) {
						return true;
					}
				}
				rs.close();
			}
			return false;
		} catch (SQLException e) {
			// The exception goes to Datastore for handling and is then rethrown; the finally block
			// still closes the result set and statement and releases the connection.
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (stmt != null)
				stmt.close();
			Datastore.releaseConnection(conn);
		}

	}

}
