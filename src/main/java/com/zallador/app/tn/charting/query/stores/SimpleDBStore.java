/*
 * Runs chart queries and maintenance directly against the database with no caching, taking a
 * connection from Datastore for each call. query prepares a statement from the input bean, binds
 * its String and Integer values and hands the result set to the bean's converter. purge deletes
 * data older than a cut-off through five statements in one transaction. purgeAndPopulate calls a
 * stored procedure with a batch size and a time-zone offset whose form depends on the database
 * type.
 */
package com.zallador.app.tn.charting.query.stores;

import com.zallador.app.tn.charting.query.common.AbstractDBStore;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 
 * Caching is not used & hence, this is an Unmanaged store. Fresh data is
 * retrieved from DB for every query.
 */
public final class SimpleDBStore extends AbstractDBStore {

	private static IDBStore instance = new SimpleDBStore();

	private SimpleDBStore() {
		// we want no instantiation outside this class hence private
	}

	public static IDBStore getInstance() {
		return instance;
	}

	@Override
	public Map<String, ? extends Object> query(DBStoreInputBean storeInputs)
			throws Exception {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// get connection
			conn = Datastore.getConnection();
			Map<String, String> constants = new HashMap<String, String>(1);
			// On DB2 the row limit is passed as a statement constant rather than as a bound value,
			// and on other databases the constants map stays empty.
			if ("db2".equals(getDBType())
					&& storeInputs.getMap().containsKey("LIMIT")) {
				constants.put("LIMIT", String.valueOf(storeInputs.getMap().get("LIMIT")));
			}
			stmt = SQLStatements.prepareStatement(conn,
					storeInputs.getSa()[0], constants);

			stmt.clearParameters();

			// Sa()[0] identifies the statement and Sa()[1] describes how map values bind to
			// placeholder indexes. Only String and Integer values are set, and any other type is
			// left unbound.
			Map<Integer, Object> bindings = SQLStatements
					.getPreparedStatementBindings(storeInputs.getSa()[1],
							storeInputs.getMap());
			for (Integer index : bindings.keySet()) {
				Object object = bindings.get(index);
				if (object instanceof String) {
					SQLWrappers.setString(stmt, index.intValue(), (String) object);
				} else if (object instanceof Integer) {
					SQLWrappers.setInteger(stmt, index, (Integer) object);
				}
			}

			// execute query
			rs = stmt.executeQuery();

			return (Map<String, ? extends Object>) storeInputs
					.getResultSetToBuilderInputConverter().invoke(rs);

		} catch (Exception e) {
			// The exception is passed to the datastore handler and then rethrown unchanged, and
			// finally closes the result set, the statement and the connection in that order.
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			SQLWrappers.close(conn);
		}
	}

	@Override
	public Boolean purge(int iAfterDays) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean ok = false;

		try {
			final DateTimeZone clientTZ = DateTimeZone.getDefault();
			// The cut-off is now minus iAfterDays in the default zone, converted to GMT, and
			// halfhour is its slot of the day from 0 to 47. For example, a cut-off at 14:45 GMT
			// gives slot 29, and one at 14:10 gives slot 28.
			final DateTime sBefore = new DateTime(clientTZ).minusDays(iAfterDays)
					.withZone(DateTimeZone.forID("Etc/GMT"));

			final String date = sBefore.toLocalDate().toString();
			final int halfhour = ((sBefore.getMinuteOfHour() >= 0) && (sBefore.getMinuteOfHour() < 30)) ? sBefore
					.getHourOfDay() * 2 : (sBefore.getHourOfDay() * 2) + 1;

			String key;
			conn = Datastore.getConnection();
			// With auto-commit off, the five deletes commit or roll back together, and finally
			// restores auto-commit before the connection is released.
			conn.setAutoCommit(false);
			String qKeys[] = { "charting.purging.tsd", "charting.purging.vv",
					"charting.purging.sf.idmap", "charting.purging.sf.summary",
					"charting.purging.lfa"

			};

			for (String qKey : qKeys) {
				String arr[] = getIdentifierAndQuery(qKey);
				key = arr[0];
				stmt = SQLStatements.prepareStatement(conn, key);

				stmt.clearParameters();
				// Every purge statement takes the cut-off date as its first and second parameters
				// and the half-hour slot as its third.
				SQLWrappers.setString(stmt, 1, date);
				SQLWrappers.setString(stmt, 2, date);
				SQLWrappers.setInteger(stmt, 3, halfhour);
				stmt.executeUpdate();
				SQLStatements.releaseStatement(stmt);
			}

			conn.commit();
			ok = true;

		} catch (SQLException sqle) {

			// A SQLException leaves ok false, so finally rolls back and false is returned instead
			// of an exception.
			Datastore.handleSQLException(conn, sqle);
		} finally {
			if (stmt != null) {
				SQLStatements.releaseStatement(stmt);
			}

			if (conn != null) {
				if (!ok) {

					SQLWrappers.rollback(conn);
				}
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}

		return ok;

	}

	@Override
	public Boolean purgeAndPopulate(int batchSize) throws SQLException {
		Connection conn = null;
		CallableStatement stmt = null;
		boolean ok = false;

		try {
			conn = Datastore.getConnection();
			String sql = "{ call migrateDashboardCharts( ? , ? ) }";
			stmt = conn.prepareCall(sql);
			SQLWrappers.setInteger(stmt, 1, batchSize);

			String islocalDateFormat = System.getProperty(
					"tn.db.TNLocalDateFormat", "false");
			String timezoneString = "+00:00";
			int timezoneInteger = 0;

			// When tn.db.TNLocalDateFormat is true, the JVM's local offset is passed; otherwise
			// UTC is passed, as "+00:00" or as 0 minutes.
			if (Boolean.valueOf(islocalDateFormat)) {
				timezoneString = getTimeZoneOffset();
				timezoneInteger = getTimeZoneOffsetInMins();
			}
			// this database type takes the offset in minutes, the others as text
			if (Datastore.DBTYPE == Datastore.DBTYPE_DB2) {
				SQLWrappers.setInteger(stmt, 2, timezoneInteger);
			} else {
				SQLWrappers.setCharString(stmt, 2, timezoneString);
			}
			stmt.executeUpdate();

			ok = true;

		} catch (SQLException sqle) {
			SystemLog2.log(1, sqle.getLocalizedMessage());
			Datastore.handleSQLException(conn, sqle);
			// Unlike purge, this method logs the failure and rethrows it wrapped in a new
			// SQLException, after finally has rolled back.
			throw new SQLException(sqle);
		} finally {
			if (stmt != null) {
				SQLStatements.releaseStatement(stmt);
			}

			if (conn != null) {
				if (!ok) {

					SQLWrappers.rollback(conn);
				}
				Datastore.releaseConnection(conn);
			}
		}

		return ok;
	}

	private static String getTimeZoneOffset() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		// The formatter uses the default time zone, not the calendar's UTC zone, so a JVM at
		// UTC+05:30 yields "+05:30", or "-05:30" on SQL Server. A zero offset formats as "Z", and
		// neither sign branch changes it.
		String timeZone = new SimpleDateFormat("XXX") // ISO 8601 offset of the
														// default time zone
				.format(calendar.getTime());
		// this database type expects the sign inverted
		if (Datastore.DBTYPE == Datastore.DBTYPE_SQLS) {
			if (timeZone.charAt(0) == '+') {
				timeZone = timeZone.replace('+', '-');
			} else if (timeZone.charAt(0) == '-') {
				timeZone = timeZone.replace('-', '+');
			}
		}
		return timeZone;
	}

	private static int getTimeZoneOffsetInMins() {
		TimeZone tz = TimeZone.getDefault();
		// The offset of the default zone is taken at the current instant, so daylight saving is
		// included, and its sign is inverted; UTC+05:30 gives 330 minutes and the method returns
		// -330.
		int x = (int) TimeUnit.MILLISECONDS.toMinutes(tz.getOffset(System
				.currentTimeMillis()));
		return (x * -1);
	}

}
