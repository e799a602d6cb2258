/*
 * Stores, reads, updates and deletes scheduled archival service definitions, mapping each row's
 * sixteen columns onto a ScheduledArchivalService in one fixed order that every read repeats. The
 * public methods (except updateStatus and validateandUpdateArchService) come in pairs: one borrows
 * a pooled connection from Datastore, delegates, passes SQL failures to
 * Datastore.handleSQLException and releases the connection in finally, while the other works on a
 * caller-owned connection and only frees its statement. Statement text comes from SQLStatements by
 * key, except queryByName, which builds its WHERE clause from a search string.
 * validateandUpdateArchService combines a state change, schedule validation and job store
 * scheduling in one transaction and reports failure as a formatted message.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.archive.ScheduledArchivalOptions;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.PortalUtils;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * This class contains all the database operations for SELECT, INSERT, UPDATE
 * and DELETE for the ARCHIVALSVC table.
 */
public class ScheduledArchivalOperations {

    /**
     * Get the definition for a Scheduled Archival Service by NAME
     */
    public static ScheduledArchivalService selectByName (String name)
        throws SQLException, IOException
    {
        // The pooled connection must go back through releaseConnection, which the finally block
        // does on success and on failure alike.
        Connection conn = Datastore.getConnection ();
        try {
            return selectByName (conn, name);
        } catch (SQLException sqlex) {
            // The connection returned by handleSQLException replaces conn so that the finally
            // block releases that one; the original exception is still rethrown to the caller.
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }

    /**
     * Works on the caller's connection and leaves its ownership with the caller. Returns null when
     * no row matches; if several rows match, only the first is read.
     */
    public static ScheduledArchivalService selectByName (
        Connection conn, String name)
        throws SQLException, IOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A null name fails before any statement is prepared.
            if (name == null)
                throw new IllegalArgumentException ("null");

            SystemLog2.log (8, "Selecting a Scheduled Archival Service");
            // The select list for this key must return columns in the order read below, 1 through
            // 16; the other reads depend on the same order.
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.select.name");
            stmt.clearParameters ();
            // The name is bound through setChoppedString with the ServiceName column key, as
            // insert, update and delete also bind it, so a lookup matches the value as it was
            // stored.
            SQLWrappers.setChoppedString (stmt, 1, name, "ArchivalService.ServiceName");

            rs = stmt.executeQuery ();

            // Only the first row is mapped; with no row the method falls through to return null.
            if (rs.next ()) {

                ScheduledArchivalService archSvc = new ScheduledArchivalService();

                // Name
                archSvc.setName (rs.getString (1));

                // Description
                archSvc.setDescription (rs.getString (2));

                // State
                String state = rs.getString (3);
                // The null check guards trim(); a null column leaves the property at the object's
                // default. Trimming removes blanks around the value, so a stored state compares
                // equal to literals such as "enabled" in validateandUpdateArchService.
                if (state != null)
                    archSvc.setState (state.trim ());

                // Action type
                String actionType = rs.getString (4);
                if (actionType != null)
                    archSvc.setActionType (actionType.trim ());

                // Sender DID
                archSvc.setSenderID (rs.getString (5));

                // Receiver DID
                archSvc.setReceiverID (rs.getString (6));

                // Document Type DID
                archSvc.setDocTypeID (rs.getString (7));

                // Processing status
                String processingStatus = rs.getString (8);
                if (processingStatus != null)
                    archSvc.setProcessingStatus (processingStatus.trim ());

                // user status
                String userStatus = rs.getString (9);
                if (userStatus != null)
                    archSvc.setUserStatus (userStatus.trim ());

                // Number of days after which documents should be archived
                archSvc.setAfterDays (rs.getFloat (10));

                // Batch size
                archSvc.setBatchSize (rs.getInt (11));

                // Back off time
                archSvc.setBackOffTime (rs.getInt (12));

                // Maximum number of rows
                archSvc.setMaxRows (rs.getInt (13));

                // Custom options
                IData options = IDataCodingUtil.binDecode (rs.getBytes (14));
                // Options are attached only when decoding column 14 yields an IData; otherwise the
                // service keeps no options object.
                if (options != null) {
                    ScheduledArchivalOptions ops = new ScheduledArchivalOptions ();
                    ops.setIData (options);
                    archSvc.setOptions (ops);
                }

                // Schedule
                IData schedData = IDataCodingUtil.binDecode (rs.getBytes (15));
                // Same pattern for column 15: the schedule is set only when binDecode yields data,
                // so getSchedule can return null.
                if (schedData != null) {
                    DeliverySchedule ds = new DeliverySchedule ();
                    ds.setIData (schedData);
                    archSvc.setSchedule (ds);
                }

                // Deletion Type
                String deletionType = rs.getString (16);
                if (deletionType != null)
                    archSvc.setDeletionType (deletionType.trim ());

                return archSvc;
            }
            return null;

        } finally {
            // The result set is closed before the statement is released because it belongs to that
            // statement.
            if (rs != null)
                rs.close ();
            SQLStatements.releaseStatement (stmt);
        }
    }
    /**
     * Store a Scheduled Archival Service to the database
     */
    public static boolean insert (ScheduledArchivalService archSvc) 
        throws SQLException, IOException
    {
        Connection conn = Datastore.getConnection ();
        try {
            return insert (conn, archSvc);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }

    /**
     * Uses the caller's connection and issues no commit, so with auto-commit off the caller
     * decides when the row becomes durable. A null archSvc fails with NullPointerException at the
     * log call, before any statement is prepared.
     */
    public static boolean insert (Connection conn, ScheduledArchivalService archSvc) 
        throws SQLException, IOException
    {
        PreparedStatement stmt = null;
        try {

            SystemLog2.logInfo (0, 2216, archSvc.getName());
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.insert");
            // Clearing parameters keeps values from an earlier use of the same prepared statement
            // from leaking into this insert.
            stmt.clearParameters ();

            // Name
            SQLWrappers.setChoppedString (stmt, 1, archSvc.getName(), "ArchivalService.ServiceName");

            // Description
            SQLWrappers.setChoppedString (stmt, 2, archSvc.getDescription(), "ArchivalService.ServiceDescription");

            // State
            SQLWrappers.setChoppedString (stmt, 3, archSvc.getState(), "ArchivalService.ServiceState");

            // Action
            SQLWrappers.setChoppedString (stmt, 4, archSvc.getActionType(), "ArchivalService.ServiceAction");

            // Sender ID
            SQLWrappers.setString (stmt, 5, archSvc.getSenderID ());

            // Receiver ID
            SQLWrappers.setString (stmt, 6, archSvc.getReceiverID ());

            // Document Type
            SQLWrappers.setString (stmt, 7, archSvc.getDocTypeID ());

            // Processing status
            SQLWrappers.setString (stmt, 8, archSvc.getProcessingStatus ());

            // User status
            SQLWrappers.setString (stmt, 9, archSvc.getUserStatus ());

            // Number of days after which documents should be archived
            stmt.setFloat (10, archSvc.getAfterDays ());

            // Batch size
            stmt.setInt (11, archSvc.getBatchSize ());
            
            // Back off time
            stmt.setInt (12, archSvc.getBackOffTime ());

            // Maximum rows
            stmt.setInt (13, archSvc.getMaxRows ());

            // Custom options
            ScheduledArchivalOptions options = archSvc.getOptions ();
            // A missing options object is bound as null IData. Column 14 is read back with
            // binDecode in every select, so whatever setBytes writes here has to stay decodable
            // that way.
            IData oData = options == null ? null : options.getIData ();            
            SQLWrappers.setBytes (stmt, 14, oData);

            // Schedule
            DeliverySchedule sched = archSvc.getSchedule ();
            // Same null handling for the schedule in column 15.
            IData sData = sched == null ? null : sched.getIData ();
            SQLWrappers.setBytes (stmt, 15, sData);

            //Updated Time
            SQLWrappers.setTimestamp (stmt, 16, new Timestamp(new Date (System.currentTimeMillis()).getTime()));

            // Deletion Type
            SQLWrappers.setString (stmt, 17, archSvc.getDeletionType ());

            // Parameter 16 carries the current time; the round trip through java.sql.Date keeps
            // the full milliseconds, because getTime returns the value it was built from. The
            // result is true only when exactly one row was inserted.
            return (stmt.executeUpdate () == 1);
        } finally {
            // The statement is handed back to SQLStatements even when binding or execution throws.
            SQLStatements.releaseStatement (stmt);
        }
    }

    /**
     * Update the Scheduled Archival Service.
     */
    public static boolean update (ScheduledArchivalService archSvc)
        throws SQLException, IOException
    {
        Connection conn = Datastore.getConnection ();
        try {
            return update (conn, archSvc);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }

    /**
     * Binds the same fields as insert but shifted down by one, with the name bound last as
     * parameter 17, so this method cannot rename a service. Like insert, it does not commit and
     * returns true only for an update count of exactly one.
     */
    public static boolean update (Connection conn, ScheduledArchivalService archSvc)
        throws SQLException, IOException
    {
        PreparedStatement stmt = null;
        try {

            // A null archSvc fails here, before the statement is prepared.
            SystemLog2.logInfo (0, 2217, archSvc.getName());
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.update");
            // Clearing stale parameters matters because all 17 positions must be bound afresh.
            stmt.clearParameters ();

            // Description
            SQLWrappers.setChoppedString (stmt, 1, archSvc.getDescription(), "ArchivalService.ServiceDescription");

            // State
            SQLWrappers.setChoppedString (stmt, 2, archSvc.getState(), "ArchivalService.ServiceState");

            // Action
            SQLWrappers.setChoppedString (stmt, 3, archSvc.getActionType(), "ArchivalService.ServiceAction");

            // Sender ID
            SQLWrappers.setString (stmt, 4, archSvc.getSenderID ());

            // Receiver ID
            SQLWrappers.setString (stmt, 5, archSvc.getReceiverID ());

            // Document Type
            SQLWrappers.setString (stmt, 6, archSvc.getDocTypeID ());

            // Processing status
            SQLWrappers.setString (stmt, 7, archSvc.getProcessingStatus ());

            // User status
            SQLWrappers.setString (stmt, 8, archSvc.getUserStatus ());

            // Number of days after which documents should be archived
            stmt.setFloat (9, archSvc.getAfterDays ());

            // Batch size
            stmt.setInt (10, archSvc.getBatchSize ());
            
            // Back off time
            stmt.setInt (11, archSvc.getBackOffTime ());

            // Maximum rows
            stmt.setInt(12, archSvc.getMaxRows ());

            // Custom options
            ScheduledArchivalOptions options = archSvc.getOptions ();
            // A null options object writes null IData into parameter 13.
            IData oData = options == null ? null : options.getIData ();
            SQLWrappers.setBytes (stmt, 13, oData);

            // Schedule
            DeliverySchedule sched = archSvc.getSchedule ();
            // A null schedule writes null IData into parameter 14.
            IData sData = sched == null ? null : sched.getIData ();
            SQLWrappers.setBytes (stmt, 14, sData);

            // Updated Time
            SQLWrappers.setTimestamp (stmt, 15, new Timestamp(new Date (System.currentTimeMillis()).getTime ()));

            // Deletion Type
            SQLWrappers.setString (stmt, 16, archSvc.getDeletionType ());

            // The name is chopped the same way as in insert, so it matches the stored key value.
            SQLWrappers.setChoppedString (stmt, 17, archSvc.getName(), "ArchivalService.ServiceName");

            // With no matching name, the update count is 0 and the method returns false.
            return (stmt.executeUpdate () == 1);
        } finally {
            // The statement is released on every path, including a failed bind.
            SQLStatements.releaseStatement (stmt);
        }
    }

    /**
     * Update the status of a Scheduled Archival Service in the database
     */
    public static void updateStatus (Connection conn, String archSvcName, String state)
        throws SQLException
    {
        // Unlike the paired methods, this one uses only the caller's connection and handles SQL
        // errors itself. The connection returned by handleSQLException is discarded, so the caller
        // keeps the original one.
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.update.status");
            // Here the state is bound first and the name second; the name uses setCharString
            // rather than the setChoppedString used by the other statements.
            SQLWrappers.setString (stmt, 1, state);
            SQLWrappers.setCharString (stmt, 2, archSvcName);
            // The update count is not checked, so an unknown name changes nothing and raises
            // nothing.
            stmt.executeUpdate ();
        } catch (SQLException sqlex) {
            Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            // The statement is released even when the exception is rethrown.
            SQLStatements.releaseStatement (stmt);
        }
    }

    /**
     * Deletes by name using a pooled connection and returns whether exactly one row was removed.
     */
    public static boolean delete (String archSvcName)
        throws SQLException, IOException
    {
        Connection conn = Datastore.getConnection ();
        try {
            return delete (conn, archSvcName);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }

    /**
     * Runs on the caller's connection without committing; a name with no row gives an update count
     * of 0 and therefore false.
     */
    public static boolean delete (Connection conn, String archSvcName)
        throws SQLException, IOException
    {
        PreparedStatement stmt = null;
        try {

            SystemLog2.logInfo (0, 2218, archSvcName);
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.delete");
            stmt.clearParameters ();
            // The name is chopped like the stored key so the match agrees with how the service was
            // inserted.
            SQLWrappers.setChoppedString (stmt, 1, archSvcName, "ArchivalService.ServiceName");

            return (stmt.executeUpdate () == 1);
        } finally {
            SQLStatements.releaseStatement (stmt);
        }
    }

    /**
     * Pooled-connection form of the name search; it shares the same error handling and release
     * pattern.
     */
    public static ScheduledArchivalService[] queryByName (String name)
        throws SQLException, IOException
    {
        Connection conn = Datastore.getConnection ();
        try {
            return queryByName (conn, name);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }
    /**
     * Query Scheduled Archival Service Names
     */
    public static ScheduledArchivalService[] queryByName (
        Connection conn, String name)
        throws SQLException, IOException
    {
        // The name is treated as a search expression over ServiceName, not as an exact key, so it
        // can match several services.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ScheduledArchivalService[] archSvcs = null;
        try {
            if (name == null)
                throw new IllegalArgumentException ("null");

            Vector<ScheduledArchivalService> archSvcList = new Vector<ScheduledArchivalService> ();

            // A null name has already been rejected above, so the search parser never receives
            // null.
            SystemLog2.log (8, 0, 2219);

            //searching all NAMES
            StringBuffer sql = new StringBuffer (SQLStatements.getSql("archivalsvc.query.name"));
            // Only the ServiceName column is searched; adding entries would widen the generated
            // WHERE clause.
            String[] searchFields = new String[1];
            searchFields[0] = "ServiceName";

            // The generated clause is appended to the catalog text for archivalsvc.query.name,
            // which must end where a WHERE fragment can follow.
            String whereClause = GenericSearchParser.getGenericSearchSQL (name, searchFields);
            sql.append (whereClause);
            // The statement is prepared directly on the connection because its text varies, so it
            // is closed with SQLWrappers.close rather than returned through releaseStatement.
            stmt = conn.prepareStatement (sql.toString());
            rs = stmt.executeQuery ();

            // Each row is mapped exactly as in selectByName, with the same column positions,
            // trimming and decoding.
            while (rs.next ()) {

                ScheduledArchivalService archSvc = new ScheduledArchivalService();

                // Name
                archSvc.setName (rs.getString (1));

                // Description
                archSvc.setDescription (rs.getString (2));

                // State
                String state = rs.getString (3);
                if (state != null)
                    archSvc.setState (state.trim ());

                // Action type
                String actionType = rs.getString (4);
                if (actionType != null)
                    archSvc.setActionType (actionType.trim ());

                // Sender DID
                archSvc.setSenderID (rs.getString (5));

                // Receiver DID
                archSvc.setReceiverID (rs.getString (6));

                // Document Type DID
                archSvc.setDocTypeID (rs.getString (7));

                // Processing status
                String processingStatus = rs.getString (8);
                if (processingStatus != null)
                    archSvc.setProcessingStatus (processingStatus.trim ());

                // user status
                String userStatus = rs.getString (9);
                if (userStatus != null)
                    archSvc.setUserStatus (userStatus.trim ());

                // Number of days after which documents should be archived
                archSvc.setAfterDays (rs.getFloat (10));

                // Batch size
                archSvc.setBatchSize (rs.getInt (11));

                // Back off time
                archSvc.setBackOffTime (rs.getInt (12));

                // Maximum rows
                archSvc.setMaxRows (rs.getInt(13));

                // Custom options
                IData options = IDataCodingUtil.binDecode (rs.getBytes (14));
                if (options != null) {
                    ScheduledArchivalOptions ops = new ScheduledArchivalOptions ();
                    ops.setIData (options);
                    archSvc.setOptions (ops);
                }

                // Schedule
                IData schedData = IDataCodingUtil.binDecode (rs.getBytes (15));
                if (schedData != null) {
                    DeliverySchedule ds = new DeliverySchedule ();
                    ds.setIData (schedData);
                    archSvc.setSchedule (ds);
                }

                // Deletion Type
                String deletionType = rs.getString (16);
                if (deletionType != null)
                    archSvc.setDeletionType (deletionType.trim ());

                archSvcList.add (archSvc);
            }

            // No match returns null rather than an empty array, so callers must check for null;
            // select differs by returning an empty array.
            if (archSvcList != null && archSvcList.size () > 0) {
                archSvcs = new ScheduledArchivalService [archSvcList.size ()];
                // copyInto keeps the result set's row order.
                archSvcList.copyInto (archSvcs);
                return archSvcs;
            }

            return null;

        } finally {
            if (rs != null)
                rs.close ();
            // The directly prepared statement is closed here; a failure before it was prepared
            // leaves stmt null and skips the close.
            if (stmt != null)
                SQLWrappers.close (stmt);
        }
    }

    /**
     * Retrieves all Scheduled Archival Services
     */
    public static ScheduledArchivalService[] select ()
        throws SQLException, IOException
    {
        // Pooled-connection form of the full listing.
        Connection conn = Datastore.getConnection ();
        try {
            return select (conn);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException (conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection (conn);
        }
    }

    /**
     * Reads every row with the same column order as selectByName. With no rows, it returns an
     * empty array, never null.
     */
    public static ScheduledArchivalService[] select (Connection conn)
        throws SQLException, IOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            SystemLog2.log (8, "Selecting all Scheduled Archival Services");
            stmt = SQLStatements.prepareStatement (conn, "archivalsvc.select.all");
            rs = stmt.executeQuery ();

            Vector<ScheduledArchivalService> archSvcList = new Vector<ScheduledArchivalService> ();

            while (rs.next ()) {

                ScheduledArchivalService archSvc = new ScheduledArchivalService();

                // Name
                archSvc.setName (rs.getString (1));

                // Description
                archSvc.setDescription (rs.getString (2));

                // State
                String state = rs.getString (3);
                if (state != null)
                    archSvc.setState (state.trim ());

                // Action type
                String actionType = rs.getString (4);
                if (actionType != null)
                    archSvc.setActionType (actionType.trim ());

                // Sender DID
                String senderID = rs.getString (5);
                // Only this read seeds the sender, receiver and document type display names with
                // the raw IDs; selectByName and queryByName leave them unset.
                archSvc.setSenderID (senderID);
                archSvc.setSenderDisplayName (senderID);

                // Receiver DID
                String receiverID = rs.getString (6);
                archSvc.setReceiverID (receiverID);
                archSvc.setReceiverDisplayName (receiverID);

                // Document Type DID
                String docTypeID =  rs.getString (7);
                archSvc.setDocTypeID (docTypeID);
                archSvc.setDocTypeDisplayName (docTypeID);

                // Processing status
                String processingStatus = rs.getString (8);
                if (processingStatus != null)
                    archSvc.setProcessingStatus (processingStatus.trim ());

                // user status
                String userStatus = rs.getString (9);
                if (userStatus != null)
                    archSvc.setUserStatus (userStatus.trim ());

                // Number of days after which documents should be archived
                archSvc.setAfterDays (rs.getFloat (10));

                // Batch size
                archSvc.setBatchSize (rs.getInt (11));

                // Back off time
                archSvc.setBackOffTime (rs.getInt (12));

                // Maximum rows
                archSvc.setMaxRows (rs.getInt (13));

                // Custom options
                IData options = IDataCodingUtil.binDecode (rs.getBytes (14));
                if (options != null) {
                    ScheduledArchivalOptions ops = new ScheduledArchivalOptions ();
                    ops.setIData (options);
                    archSvc.setOptions (ops);
                }

                // Schedule
                IData schedData = IDataCodingUtil.binDecode (rs.getBytes (15));
                if (schedData != null) {
                    DeliverySchedule ds = new DeliverySchedule ();
                    ds.setIData (schedData);
                    archSvc.setSchedule (ds);
                }

                // Deletion Type
                String deletionType = rs.getString (16);
                if (deletionType != null)
                    archSvc.setDeletionType (deletionType.trim ());

                archSvcList.add (archSvc);
            }

            // An empty list yields a zero-length array.
            ScheduledArchivalService[] out = new ScheduledArchivalService [archSvcList.size ()];
            archSvcList.copyInto (out);
            return out;
        } finally {
            if (rs != null)
                rs.close ();
            SQLStatements.releaseStatement (stmt);
        }
    }

    /**
    * Validate the ScheduledArchivalService. Updates the status to the database.
    * Schedules the Archival Service in the Job Store.
    * Rolls back in case of any exceptions.
    *
    */
    public static String validateandUpdateArchService (ScheduledArchivalService archSvc, String newStatus) throws Exception {
        // Returns null on success and a formatted error message otherwise. The status write goes
        // through conn with auto-commit off, and the scheduling calls do not receive conn, so the
        // rollback covers what was written through conn.
        String error = null;
        Connection conn = null;
        String archSvcName = null;
        try {

            archSvcName = archSvc.getName();
            conn = Datastore.getConnection ();
            // Turning auto-commit off keeps the status update uncommitted until every scheduling
            // step has succeeded.
            conn.setAutoCommit (false);

            // Set the current state based on the new status
            String priorState = archSvc.getState();
            String newState  = newStatus;
            archSvc.setState (newStatus);

            // Validate the Scheduled Archival Service only for suspended -> enable, inactive -> enable or enable -> enable states.
            if ((("suspended".equals(priorState) || "inactive".equals(priorState)) && "enabled".equals(newState)) || ("enabled".equals(priorState) && "enabled".equals(newState)))
                ScheduledArchivingUtils.validateSchedule (archSvc);

            //UPDATE the STATUS
            updateStatus (conn, archSvcName, newState);

            // enabled -> suspended/inactive
            if ("enabled".equals(priorState) && ("suspended".equals(newState) || "inactive".equals(newState))) {
                // Handles enabled to suspended or inactive with action code 3. Transitions matched
                // by no branch, such as inactive to suspended, only update the status.
                ScheduledArchivingUtils.scheduleArchivalSvc (archSvc, 3);
            }

            // suspended -> enabled or inactive -> enabled
            else if ( ( ("suspended".equals(priorState) || "inactive".equals(priorState)) && "enabled".equals(newState)) ) {

                //check if archival service exist in JOBSTORE
                if (ScheduledArchivingUtils.scheduled (archSvcName) ) {
                    // When the job store already has the service, action 1 and then action 4 are
                    // applied in that order; otherwise action 0 is used. An enabled to enabled
                    // change applies action 1 alone.
                    ScheduledArchivingUtils.scheduleArchivalSvc (archSvc, 1);
                    ScheduledArchivingUtils.scheduleArchivalSvc (archSvc, 4);
                }
                else
                    ScheduledArchivingUtils.scheduleArchivalSvc (archSvc, 0);
            }

            // enabled -> enabled
            else if ("enabled".equals(priorState) && "enabled".equals(newState))
                ScheduledArchivingUtils.scheduleArchivalSvc (archSvc, 1);

            //COMMIT
            conn.commit ();

        } catch (Exception e) {
            //ROLLBACK
            if (conn != null) {
                // The rollback runs before handleSQLException. If the rollback itself throws, that
                // exception leaves the method unformatted, though the finally block still runs.
                conn.rollback ();
                conn = Datastore.handleSQLException (conn, e);
            }

            // A null archSvc throws at getName above while conn is still null, so no rollback
            // happens and message 2268 is produced; otherwise 2267 names the service.
            if ( archSvc != null ) {
                error = PortalUtils.formatErrorMessage2 ("0", "2267", SystemLog2.clientFormat (0, 2267, archSvc.getName()), null, e);
            } else {
                error = PortalUtils.formatErrorMessage2 ("0", "2268", SystemLog2.clientFormat (0, 2268), null, e);
            }
        } finally {
            // Releases the connection on every path, after a commit or a rollback.
            Datastore.releaseConnection (conn);
        }
        // Null means the transition completed and was committed.
        return error;
    }
}
