/*
 * Writes activity-log rows, and queries, counts, reads and deletes them, over pooled JDBC
 * connections from Datastore. Each write is gated by the SystemLog2 database log level against the
 * entry type, and by the shared static dbLogging switch. The one-argument log borrows a
 * connection, calls log(Connection, ActivityLogEntry), and turns SQL failures into a return of 0.
 * The two-argument form leaves the connection to its caller and rethrows. Queries go through
 * QueryResult.RunQuery, and deletes run the SQL that EventQuery builds.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.doc.BizDocActivityLog;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.Config;
import com.wm.data.IData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class EventOperations {

    /**
     * toggle activity log db logging
     */
    public static boolean dbLogging = true;
    
    /**
     * setter method for enabling DBLogging
     * @param state
     */
    public static void setDbLogging(boolean state) {
        // A static, unsynchronized flag read by every later call to log(Connection,
        // ActivityLogEntry) on any thread.
        dbLogging = state;
    }

    /**
     * Derive logging user from current node user map
     * 
     * @return generic user (if available)
     */
    public static String getB2BUser() {
        // A missing user and any exception from the lookup both give null, so callers only need to
        // handle null.
        try {
            User currentUser = InvokeState.getCurrentUser();

            return (currentUser == null) ? null : currentUser.getName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Related Partner ID lookup; always returns null.
     * 
     * @return null
     */

    public static String getPartner(Connection conn) {

        // Ignores conn and returns null in every case.
        return null;
    }

    /**
     * Log entry to EventLog database using database connection from pool.
     * 
     * @param e
     *            log entry
     */
    public static int log(ActivityLogEntry e) {
        // An entry is written only when its type is at or below the database log level. For
        // example, level 3 keeps type 3 and skips type 4, and a skipped entry never takes a pooled
        // connection.
        if (SystemLog2.getDBLogLevel() < e.getEntryType())
            return 0;

        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            return log(conn, e);
        } catch (SQLException s) {
            // On failure the entry is dropped: warnings are logged, the pool manager is told of
            // the failure, and 0 is returned instead of throwing.
            SystemLog2.logWarning(0,
                    2005);
            SystemLog2.logWarning(s);
            SystemLog2.log(6, 0,
                    2109);
            // Takes the connection handed back by the pool manager so that the finally block
            // releases that one.
            conn = Datastore.handleSQLException(conn, s);
            return 0;
        } finally {
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Log entry to EventLog database. Note that conn must not be null valued.
     * This method must be used under circumstances involving compound
     * operations as the writing of an event entry is atomic.
     * 
     * @param conn
     *            connection to database
     * @param e
     *            log entry
     * @throws SQLException
     */
    public static int log(Connection conn, ActivityLogEntry e)
            throws SQLException {
        // Repeated here because callers holding their own connection call this overload directly.
        if (SystemLog2.getDBLogLevel() < e.getEntryType())
            return 0;
        if (!dbLogging)
            return 0;

        PreparedStatement stmt = null;

        try {
            String brief = e.getBriefMessage();

            SystemLog2.log(8, brief);

            String p_id = e.getRelatedPartnerId();

            // During an archive retransaction, an entry with no related document takes the
            // document ID kept in the session, if there is one.
            if (Config.isMWSArchiveQuery() && Config.isRetransaction()
                    && e.getRelatedDocId() == null) {
                if (Config.getRelatedDocIdFromSession() != null) {
                    e.setRelatedDocId(Config.getRelatedDocIdFromSession());
                }
            }
            // Archive queries that are not retransactions insert with event.archiveinsert; every
            // other case uses event.insert.
            if (Config.isMWSArchiveQuery() && Config.isMWSArchiveQuery()
                    && !Config.isRetransaction()) {
                stmt = SQLStatements.prepareStatement(conn,
                        "event.archiveinsert");
            }

            else {
                stmt = SQLStatements.prepareStatement(conn, "event.insert");
            }

            // Parameters are cleared before all thirteen placeholders are bound.
            stmt.clearParameters();

            SQLWrappers.setTimestamp(stmt, 1, e.getEntryTimestamp());

            stmt.setInt(2, e.getEntryType());

            // Text columns are bound with setChoppedString and an ActivityLog column key;
            // identifier columns 6, 7, 11, 12 and 13 use setCharString instead.
            SQLWrappers.setChoppedString(stmt, 3, e.getEntryClass(),
                    "ActivityLog.EntryClass");

            SQLWrappers.setChoppedString(stmt, 4, brief,
                    "ActivityLog.BriefMessage");

            SQLWrappers.setChoppedString(stmt, 5, e.getFullMessage(),
                    "ActivityLog.FullMessage");

            SQLWrappers.setCharString(stmt, 6, e.getRelatedDocId());

            SQLWrappers.setCharString(stmt, 7, p_id);

            String instanceId = e.getRelatedInstanceId();

            SQLWrappers.setChoppedString(stmt, 8, instanceId,
                    "ActivityLog.RelatedInstanceID");

            SQLWrappers.setChoppedString(stmt, 9, e.getRelatedStepId(),
                    "ActivityLog.RelatedStepID");

            // The entry's own user comes first; otherwise the current invoking user is used, which
            // may also be null.
            String user = e.getB2BUser();

            if (user == null)
                user = getB2BUser();

            SQLWrappers.setChoppedString(stmt, 10, user,
                    "ActivityLog.B2BUser");

            // Takes a fresh Counter.next() value on every call, so writing the same entry twice
            // binds two different values.
            SQLWrappers.setCharString(stmt, 11, Counter.next());

            SQLWrappers.setCharString(stmt, 12, e.getRelatedDocTypeID());
          
            SQLWrappers.setCharString(stmt, 13, e.getRelatedRuleID());
           

            return stmt.executeUpdate();
        } catch (SQLException s) {
            // On failure the entry's fields are logged and the SQLException is rethrown; the
            // caller owns the connection and any recovery.
            String user = getB2BUser();

            if (user != null) {
                SystemLog2.log(6, 0, 2032,
                        user);
            }

            SystemLog2.log(6, 0, 2098,
                    e.getBriefMessage());

            SystemLog2.log(6, 0, 2075,
                    e.getFullMessage());

            SystemLog2.log(6, 0,
                    2118,
                    e.getRelatedDocId());

            SystemLog2.log(6, 0,
                    2084, e.getRelatedPartnerId());

            throw s;
        } finally {
            // Only the statement is released here, because the connection belongs to the caller.
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Retrieve event log entries using supplied query. The page size
     * is used to paginate a potentially large event list for
     * ease of presentation.
     * 
     * @param query
     *            query to to run
     * @param pageSize
     *            number of events per page
     * @param maxR
     *            maximum rows
     * @param qryT
     *            query timeout
     * @return query result
     * @throws SQLException
     * @throws IOException
     * @throws RepositoryException
     * @throws ServiceException
     */
    public static IData query(EventQuery query, int pageSize, int maxR, int qryT,
            int threshold, String queryId) 
    		throws SQLException, IOException,
            RepositoryException, ServiceException {

        // The SQL text is built only for the level 9 log line; RunQuery gets the query object
        // itself.
        String sql = query.toSql();

        SystemLog2.log(8, 0, 2115);

        SystemLog2.log(9, 0, 2097, sql);

        IData data = QueryResult.RunQuery(query, query.getVisibleColumns(),
                pageSize, maxR, qryT, threshold, queryId);

        return data;
    }

    /**
     * Manufacture and execute delete query for the given data selection.
     */
    public static int delete(EventQuery query) throws SQLException {
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = Datastore.getConnection();

            stmt = conn.createStatement();

            // The SQL from toDeletingSql runs on a plain Statement, and the number of deleted rows
            // is returned.
            String sql = query.toDeletingSql();
            SystemLog2.log(6, 0, 2108);

            SystemLog2.log(9, 0, 2097, sql);

            return stmt.executeUpdate(sql);
        } catch (SQLException sqlex) {
            // Reassigned so that the finally block releases the connection returned by the pool
            // manager.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(stmt);
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Determines whether any activity log entries reference the given
     * document type.
     * 
     * @param typeId
     * @return true if at least one entry exists
     * @throws SQLException
     */
    static boolean eventsExist(String typeId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean exists = false;

        // Counts matching rows, so the result is true only when the count is above zero; no row or
        // a zero count leaves it false.
        String sql = "Select Count(*) From ActivityLog"
                + " Where RelatedDocTypeID = ?";

        try {
            conn = Datastore.getConnection();

            stmt = conn.prepareStatement(sql);
            SQLWrappers.setCharString(stmt, 1, typeId);
            
            rs = stmt.executeQuery();

            if (rs != null) {
                if (rs.next()) {
                  
                	int count = rs.getInt(1);

                    if (count > 0) {
                        exists = true;
                    }
                }
            }
        } catch (SQLException sqlex) {
            Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(rs);
            SQLWrappers.close(stmt);
            Datastore.releaseConnection(conn);
        }
        return exists;
    }

	/**
	 * Reads every activity-log row for a transaction ID with bd.select.activity.log, mapping
	 * result columns 1 to 11 in order onto entry fields. The list comes back empty rather than
	 * null when nothing matches.
	 */
	public static List<BizDocActivityLog> getActivityLogsForTransaction(
			String transactionID) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<BizDocActivityLog> activityLogs = new ArrayList<>();

		try {
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn,
					"bd.select.activity.log");
			SQLWrappers.setString(stmt, 1, transactionID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BizDocActivityLog entry = new BizDocActivityLog();
				entry.setActivityLogID(rs.getString(1));
				entry.setEntryTimestamp(rs.getTimestamp(2));
				entry.setEntryType(rs.getInt(3));
				entry.setEntryClass(rs.getString(4));
				entry.setBriefMessage(rs.getString(5));
				entry.setFullMessage(rs.getString(6));
				entry.setRelatedDocId(rs.getString(7));
				entry.setB2BUser(rs.getString(8));
				entry.setRelatedPartnerId(rs.getString(9));
				entry.setPartnerCorpName(rs.getString(10));
				entry.setPartnerUnitName(rs.getString(11));
				activityLogs.add(entry);
			}
		} finally {
			// The result set is closed and the statement handed back to SQLStatements before the
			// connection goes back to the pool, even when reading fails.
			if(rs!=null){
				rs.close();
			}
			if(stmt!=null){
				SQLStatements.releaseStatement(stmt);
			}
			Datastore.releaseConnection(conn);
		}
		return activityLogs;
	}
   
}
