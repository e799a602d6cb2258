/*
 * Archives or deletes BizDoc documents and their related rows in batches, plus a separate batched
 * purge for two single tables. process drives each batch in the same order: build the static
 * where_clause from the filters, let populateWorkTable copy up to one batch of DocIDs from BizDoc
 * or ARCHIVE_BizDoc into a shared work table tagged with the run's service name, then run
 * archiveDocuments or deleteDocuments, which execute named statements with no parameters against
 * that batch, commit, and clear the work table. Operation type, table flags, where_clause, the
 * time-based flag and the last-delete timestamps live in static fields that each call overwrites,
 * so the two process overloads are synchronized on the class. Runs on several nodes coordinate
 * through the service name stored in the work table: each run waits while a different name is
 * present before filling it.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.jdbc.JDBCConnection;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDMaker;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All state is static and shared by every caller in the JVM; only executeArchStoredProc and the
 * process overloads are synchronized, while purgeData, populateWorkTableForPurge and
 * cleanWorkTable can run alongside them and use the same work table.
 */
public class ArchiveOperations {
    /**
     * Compared with equals (case-sensitive) in most branches of process and with equalsIgnoreCase
     * in a few, so callers should pass these constants exactly.
     */
    public static final String OP_ARCHIVE = "ARCHIVE";
    public static final String OP_DELETE = "DELETE";
    /**
     * With this operation the production loop in process fills the work table once and leaves
     * without acting on it; only the archive-table loop deletes anything.
     */
    public static final String OP_ARCH_DELETE = "ARCHIVE_DELETE";

    // Archive/delete defaults
    static int batchSize;
    /**
     * Seconds to sleep between batches; process multiplies it by 1000 for Thread.sleep.
     */
    static int backoffTime;
    /**
     * A value of zero or less means no row cap, because every use checks maxRows > 0; the
     * configured default is -1.
     */
    static int maxRows;

    // Running counter -- total number of rows archived/deleted in an operation
    static int totalRows;

    // Used to perform the delete only before this time stamp.
    static Timestamp mints;

    // SQL where statement used
    static String where_clause = null;

    // Indicates a time-based archive/delete
    static boolean timebased = false;

    // the tables included in the archive/delete
    static boolean bizdoc = true;
    /**
     * These flags are set by setOptions on each process call. On delete, each related-table step
     * runs when bizdoc or its own flag is true, so a true bizdoc removes every related table
     * whatever the other flags say.
     */
    static boolean bizdoccontent = true;
    static boolean bizdocattribute = true;
    static boolean bizdocarrayattribute = true;
    static boolean bizdocrelationship = true;
    static boolean deliveryjob = true;
    static boolean activitylog = true;
    static boolean bizdocuniquekeys = true;
    /**
     * False by default, so a run with null options does not copy EDI tracking rows on archive,
     * though with bizdoc true the delete step for them still runs.
     */
    static boolean editracking = false;
    static boolean alltables = true;
    static boolean deletebizdoc = true;

    // Max time stamp for delete from Production and Archival table respectively.
    static Timestamp deletemaxtsPro;
    /**
     * Along with deletemaxtsPro, holds the newest DocTimestamp deleted so far; buildWhereClause
     * uses it as an exclusive lower bound when BizDoc rows are kept, and process clears both to
     * null before returning.
     */
    static Timestamp deletemaxtsAch;

    // type of operation either ARCHIVE, DELETE etc
    static String operation = null;

    // execute a stored procedure with params and return its result value
    public static synchronized long executeArchStoredProc(String sql, int afterdays, int batch) throws SQLException {
        Connection conn = null;
        // The prior auto-commit value is saved so the finally block can put the pooled connection
        // back as it was found.
        boolean priorAC = true;
        CallableStatement stmt = null;
        long numberOfRowsImpacted = 0;

        try {
            conn = Datastore.getConnection();
            priorAC = conn.getAutoCommit();
            conn.setAutoCommit(false);
            stmt = conn.prepareCall(sql);
            // The statement text must have three placeholders in this order: days, batch size, and
            // a NUMERIC OUT parameter that receives the row count.
            SQLWrappers.setInteger(stmt, 1, afterdays);
            SQLWrappers.setInteger(stmt, 2, batch);
            stmt.registerOutParameter(3, java.sql.Types.NUMERIC);
            stmt.executeUpdate();
            // The OUT value is read only after executeUpdate and before commit, on the same
            // statement.
            numberOfRowsImpacted = stmt.getLong(3);

            conn.commit();
        } catch (SQLException sqle) {
            Datastore.handleSQLException(conn, sqle);
            SQLWrappers.rollback(conn);
            SystemLog2.logError(sqle);
            throw sqle;
        } finally {
            if (stmt != null)
                SQLStatements.releaseStatement(stmt);
            if (conn != null) {
                // Restoring auto-commit happens before release, whether the call succeeded or
                // threw.
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
        return numberOfRowsImpacted;
    }

    /**
     * Shorthand with no filters; a delete is widened to both production and archive tables by
     * passing deletionType "Both", while any other op passes a null deletionType. op must not be
     * null.
     */
    public static synchronized int process(String op, Timestamp thresh) throws SQLException {
        String operationType = null;
        if (op.equalsIgnoreCase(OP_DELETE)) {
            operationType = "Both";
        }
        // With every filter null, the only row condition is DocTimestamp <= thresh, and only when
        // thresh itself is non-null.
        return process(op, thresh, null, null, null, null, null, null, null, null, null, null, operationType, null, null);
    }

    /**
     * Returns the number of production rows placed in the work table across all batches; rows
     * deleted from the archive tables are only logged. The run goes: log start, load settings,
     * wait for the work table, resolve limits, estimate batches, process production rows, log,
     * delete archive rows, then save delete bounds for partial deletes.
     */
    public static synchronized int process(String op, Timestamp thresh, String typeId, String senderId, String receiverId,
                                           String sysStatus, String userStatus, IData options,
                                           String archiveName, Integer archiveBackOffTime, Integer archiveMaxRows,
                                           Integer archiveBatchSize, String deletionType, Timestamp deletemaxtsProduction,
                                           Timestamp deletemaxtsArchival) throws SQLException {

        // Let the operation know what its type is
        operation = op;


        // Upper time bound of the operation
        mints = thresh;
        // A local copy so a generated name can replace a null or blank one without changing the
        // argument.
        String archiveName_Local = archiveName;

        // Log the start of the operation; scheduled services are logged with their archive name
        if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
            SystemLog2.logWarning(0, 1016, op.toLowerCase(), archiveName_Local);
            logActivity(SystemLog2.clientFormat(0, 1016, op.toLowerCase(), archiveName_Local));
        } else {
            SystemLog2.logWarning(0, 1011, op.toLowerCase());
            logActivity(SystemLog2.clientFormat(0, 1011, op.toLowerCase()));
        }

        // Internal variables
        int backOffTimeUsed = 0;
        int maxRowsUsed = 0;
        int batchSizeUsed = 0;

        // Use config settings to initialize archive schedule settings
        refreshArchiveSettings();

        // A non-scheduled run gets a generated archive name
        if (archiveName_Local == null || archiveName_Local.trim().equalsIgnoreCase("")) {
            // IDMaker.get() makes the name unique per run, so the wait loops here and in
            // populateWorkTable can tell this run's work-table rows from rows owned by another
            // run.
            archiveName_Local = "Non Scheduled Archive Service" + IDMaker.get();
        }

        // Wait while another archive is in progress; give up with a warning after 10 tries
        int i = 0;
        String archSvcName = null;
        // selectServiceName returns null when the work table is empty; the loop continues only
        // while it holds a different service's name, so rows left by this same name never block.
        while ((archSvcName = selectServiceName()) != null && !(archSvcName.equalsIgnoreCase(archiveName_Local))) {
            try {
                // Checked before sleeping and i grows after each sleep, so the loop sleeps at most
                // ten times of 5000 ms (about 50 seconds) before logging 1013 and returning 0. An
                // interrupted sleep is swallowed and still counts as a try.
                if (i == 10) {
                    SystemLog2.logWarning(0, 1013, new String[]{op, op});
                    return 0;
                }
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }

            i++;
        }
        // Cleanup the work table
        cleanWorkTable();


        // Set the last delete time stamps for Production and Archival respectively.
        if (deletemaxtsProduction != null) {
            // Non-null arguments seed the lower bounds used by buildWhereClause; a null argument
            // leaves the field as it is.
            deletemaxtsPro = deletemaxtsProduction;
        }

        if (deletemaxtsArchival != null) {
            deletemaxtsAch = deletemaxtsArchival;
        }


        // Determine which tables were requested
        setOptions(op, options);

        // Initial row counter
        totalRows = 0;
        int count = 0;
        // One batch counter serves both loops, so archive-table batches continue the numbering
        // begun by the production batches. It is also passed as batchCount, where zero triggers
        // the one-time event statements.
        int batch = 0;


        // Use the user specified batch size and back off or set them to the defaults
        if (archiveBackOffTime != null && archiveBackOffTime.intValue() > 0) {
            // A caller value wins only when non-null and positive; otherwise the value loaded by
            // refreshArchiveSettings is used, for example a batch size of 100 when the property is
            // unset.
            backOffTimeUsed = archiveBackOffTime.intValue();
        } else {
            backOffTimeUsed = backoffTime;
        }
        if (archiveBatchSize != null && archiveBatchSize.intValue() > 0) {
            batchSizeUsed = archiveBatchSize.intValue();
        } else {
            batchSizeUsed = batchSize;
        }
        if (archiveMaxRows != null && archiveMaxRows.intValue() > 0) {
            maxRowsUsed = archiveMaxRows.intValue();
        } else {
            maxRowsUsed = maxRows;
        }


        // Count the production and archived documents to estimate the number of batches

        long bizDocCount = getBizdocCount(op, deletionType, maxRowsUsed, batchSizeUsed, thresh, typeId, senderId,
                receiverId, sysStatus, userStatus);
        // Non-zero only for DELETE with deletionType "Archival" or "Both"; ARCHIVE and
        // ARCHIVE_DELETE contribute nothing to the estimate.
        long archiveBizDocCount = getArchiveBizdocCount(op, deletionType, maxRowsUsed, batchSizeUsed, thresh, typeId,
                senderId, receiverId, sysStatus, userStatus);
        long totalDocCount;

        // Used only for the start message: with a max of 500 and counts of 400 and 300, it logs
        // 500 instead of 700.
        if (maxRowsUsed > 0 && maxRowsUsed < (bizDocCount + archiveBizDocCount)) {
            totalDocCount = maxRowsUsed;
        } else {
            totalDocCount = bizDocCount + archiveBizDocCount;
        }
        // The batch estimate caps each table separately: max 500, counts 400 and 300, batch 100
        // gives 4 + 3 = 7.
        long totalBatchCount = getBatchCount(maxRowsUsed, bizDocCount, archiveBizDocCount, batchSizeUsed);


        // The first argument joins op and the document count with a space, for example "DELETE
        // 700".
        SystemLog2.logInfo(0, 1025, op.concat(" ").concat(String.valueOf(totalDocCount)),
                String.valueOf(batchSizeUsed).toString(), String.valueOf(totalBatchCount));


        // Archive/delete from the production tables in batches
        while (true) {

            // Shrinks the last batch so the total stays within the max: max 250, batch 100, and
            // 200 rows done gives 200 + 100 > 250, so the batch becomes 50. The smaller size stays
            // in effect for the break test below.
            if (maxRowsUsed > 0 && (totalRows + batchSizeUsed) > maxRowsUsed)
                batchSizeUsed = maxRowsUsed - totalRows;

            // When BizDoc rows are kept (bizdoc false), the same oldest DocIDs would match again
            // every batch. The "production" mode adds DocTimestamp > deletemaxtsPro, and
            // deleteDocuments moves that bound forward after each batch, which is also why the
            // clause is rebuilt on every pass.
            if (OP_DELETE.equals(op) && deletionType != null && (deletionType.trim().equalsIgnoreCase("Production") ||
                    deletionType.trim().equalsIgnoreCase("Both")) && !bizdoc) {
                // only rows newer than the last delete from production
                where_clause = buildWhereClause(thresh, typeId, senderId, receiverId, sysStatus, userStatus, "production",
                        false);
            } else
                where_clause = buildWhereClause(thresh, typeId, senderId, receiverId, sysStatus, userStatus, null,
                        false);

            // populateWorkTable reads the static where_clause set just above, so that assignment
            // must come first; it returns how many IDs it inserted, never more than batchSizeUsed.
            count = populateWorkTable(false, batchSizeUsed, maxRowsUsed, archiveName_Local);

            // Zero rows means nothing is left to process in production.
            if (count <= 0)
                break;

            // Archive copies and deletes in one transaction inside archiveDocuments, so its batch
            // count selects the one-time null-related-document event copy.
            if (OP_ARCHIVE.equals(op)) {
                archiveDocuments(thresh, batch);
            } else if (OP_DELETE.equals(op) && (deletionType == null || (deletionType != null && (deletionType.trim()
                    .equalsIgnoreCase("Production") || deletionType.trim().equalsIgnoreCase("Both"))))) {
                // Removes runtime-table rows only; for other op and deletionType combinations the
                // else below exits the loop, leaving the filled work table for the archive phase
                // to clear.
                deleteDocuments(true, false, batch);
            } else
                break;


            // Counts the IDs put in the work table, not rows reported by the statements; the
            // return value of archiveDocuments is not used.
            totalRows += count;
            batch++;

            // batch has already been incremented, so the first message reads "1" of the estimated
            // total.
            SystemLog2.logInfo(0, 1026, String.valueOf(batch), String.valueOf(totalBatchCount));

            // we may have completed rows < batch size OR have processed max # of rows specified for archive operation
            if (count < batchSizeUsed || (maxRowsUsed > 0 && totalRows >= maxRowsUsed))
                break;

            // sleep for backoff (seconds) before continuing
            if (backOffTimeUsed > 0) {
                try {
                    // Seconds to milliseconds; the break above comes first, so there is no sleep
                    // after the final batch.
                    Thread.sleep(backOffTimeUsed * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

        // Summary logging: 1014 and 1018 report a delete that removed BizDoc rows themselves,
        // while 1023 and 1021 report one that removed only related tables; names carrying the
        // generated prefix use the variants without an archive name.
        if (op.equalsIgnoreCase(OP_DELETE)) {
            if (deletionType != null && (deletionType.trim().equalsIgnoreCase("Production") ||
                    deletionType.trim().equalsIgnoreCase("Both"))) {

                if (bizdoc) {
                    // status msg
                    SystemLog2.logWarning(0, 1014, new String[]{op.toLowerCase(),
                            Integer.toString(totalRows)});

                    if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                        logActivity(
                                SystemLog2.clientFormat(0, 1018, new String[]{op.toLowerCase(), op.toLowerCase(),
                                        Integer.toString(totalRows), archiveName_Local}));
                    } else {
                        logActivity(
                                SystemLog2.clientFormat(0, 1014, new String[]{op.toLowerCase(), Integer.toString(totalRows)}));
                    }
                } else {
                    SystemLog2.logWarning(0, 1023, new String[]{op.toLowerCase(), Integer.toString(totalRows)});

                    if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                        logActivity(
                                SystemLog2.clientFormat(0, 1021, new String[]{op.toLowerCase(), op.toLowerCase(),
                                        Integer.toString(totalRows), archiveName_Local}));
                    } else {
                        logActivity(
                                SystemLog2.clientFormat(0, 1023, new String[]{op.toLowerCase(), Integer.toString(totalRows)}));
                    }
                }
            } else
            {
                // When deletionType is neither Production nor Both, only a scheduled service
                // writes a summary here, and no system-log warning is written.
                if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                    logActivity(
                            SystemLog2.clientFormat(0, 1018, new String[]{op.toLowerCase(), op.toLowerCase(),
                                    Integer.toString(totalRows), archiveName_Local}));
                }
            }
        } else // archive
        {
            // status msg
            SystemLog2.logWarning(0, 1012, new String[]{op.toLowerCase(), op.toLowerCase(), Integer.toString(
                    totalRows)});
            if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                // activity log msg
                logActivity(SystemLog2.clientFormat(0, 1017,
                        new String[]{op.toLowerCase(), op.toLowerCase(), Integer.toString(totalRows), archiveName_Local}));
            } else {
                logActivity(
                        SystemLog2.clientFormat(0, 1012, new String[]{op.toLowerCase(), op.toLowerCase(), Integer.toString(totalRows)}));
            }
        }


        // Delete from the archive tables
        // Use the user specified batch size or set it to the default
        if (archiveBatchSize != null && archiveBatchSize.intValue() > 0)
            batchSizeUsed = archiveBatchSize.intValue();
        else
            batchSizeUsed = batchSize;

        // The archive operation does not delete from the archive tables.
        if (OP_DELETE.equals(op) || OP_ARCH_DELETE.equals(op)) {
            // The archive-table phase runs for DELETE or ARCHIVE_DELETE when deletionType is null,
            // "Archival" or "Both". The batch size is reloaded first because the production loop
            // may have shrunk it.
            if (deletionType == null || (deletionType != null && (deletionType.trim().equalsIgnoreCase("Archival") || deletionType
                    .trim().equalsIgnoreCase("Both")))) {
                // A separate counter, so the max-row cap applies to each phase on its own: with a
                // max of 500 and deletionType "Both", up to 500 production rows and up to 500
                // archive rows can go.
                int totalArchiveRows = 0;

                while (true) {
                    // Unlike the production loop, deletionType is not checked here; any DELETE
                    // that keeps BizDoc rows bounds the selection by deletemaxtsAch.
                    if (OP_DELETE.equals(op) && !bizdoc) {
                        // only rows newer than the last delete from the archive
                        where_clause = buildWhereClause(thresh, typeId, senderId, receiverId, sysStatus, userStatus, "archive",
                                false);
                    } else
                        where_clause = buildWhereClause(thresh, typeId, senderId, receiverId, sysStatus, userStatus, null,
                                false);


                    // Same shrinking of the last batch as the production loop, measured against
                    // archive rows only.
                    if (maxRowsUsed > 0 && (totalArchiveRows + batchSizeUsed) > maxRowsUsed)
                        batchSizeUsed = maxRowsUsed - totalArchiveRows;

                    // arch true selects from ARCHIVE_BizDoc instead of BizDoc.
                    count = populateWorkTable(true, batchSizeUsed, maxRowsUsed, archiveName_Local);


                    if (count <= 0)
                        break;

                    // totalArchiveRows is zero only on the first archive batch, so the one-time
                    // time-based event delete for archive tables runs once per call.
                    deleteDocuments(false, true, totalArchiveRows);

                    totalArchiveRows += count;
                    // Continues the shared numbering: after 4 production batches the first archive
                    // batch is logged as 5.
                    batch++;

                    SystemLog2.logInfo(0, 1026, String.valueOf(batch), String.valueOf(totalBatchCount));


                    // we may have completed rows < batch size OR have processed max # of rows specified for archive operation
                    // all batches are processed; break
                    if (count < batchSizeUsed || (maxRowsUsed > 0 && totalArchiveRows >= maxRowsUsed))
                        break;

                    // sleep for backoff (seconds)
                    if (backOffTimeUsed > 0) {
                        try {
                            Thread.sleep(backOffTimeUsed * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Same split as the production summary: 1020 and 1019 when BizDoc rows were
                // deleted, 1022 and 1024 when only related tables were.
                if (bizdoc) {
                    SystemLog2.logWarning(0, 1020, new String[]{Integer.toString(totalArchiveRows)});
                    if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                        logActivity(SystemLog2.clientFormat(0, 1019,
                                new String[]{Integer.toString(totalArchiveRows), archiveName_Local}));
                    } else {
                        logActivity(
                                SystemLog2.clientFormat(0, 1020, new String[]{Integer.toString(totalArchiveRows)}));
                    }
                } else {
                    SystemLog2.logWarning(0, 1022, new String[]{Integer.toString(totalArchiveRows)});
                    if (archiveName_Local != null && !(archiveName_Local.startsWith("Non Scheduled Archive Service"))) {
                        logActivity(SystemLog2.clientFormat(0, 1024,
                                new String[]{Integer.toString(totalArchiveRows), archiveName_Local}));
                    } else {
                        logActivity(
                                SystemLog2.clientFormat(0, 1022, new String[]{Integer.toString(totalArchiveRows)}));

                    }
                }
            }
        }
        // Store the last delete time stamps on the scheduled service and reschedule it.

        if (OP_DELETE.equals(op) && !bizdoc) {
            // After a partial delete, the advanced bounds are stored on the scheduled service
            // found by this run's name, which is then validated and rescheduled. Any exception
            // here is swallowed, so it never changes the returned count.
            try {
                ScheduledArchivalService archSvc = ScheduledArchivalOperations.selectByName(archiveName_Local);
                archSvc.setDeletemaxtsPro(deletemaxtsPro);
                archSvc.setDeletemaxtsArchival(deletemaxtsAch);
                ScheduledArchivingUtils.validateSchedule(archSvc);
                ScheduledArchivingUtils.scheduleArchivalSvc(archSvc, 1);
            } catch (Exception e) {
            }
        }

        // reset timestamp's static var to null
        deletemaxtsPro = null;
        deletemaxtsAch = null;

        // Production-side total only; archive-table deletes appear in the logs but not in this
        // value.
        return totalRows;
    }


    /**
     * Purge rows of the given table in batches.
     *
     * @param tableName
     * @param batchsize
     * @param maxrows
     * @return number of purged rows
     * @throws SQLException
     */
    public static int purgeData(String tableName, int batchsize, int maxrows) throws SQLException {
        int totalCount = 0;
        int batchCnt = 0;
        int pendingRows = 0;
        // When maxrows is zero or less, batchCnt stays 0 and pendingRows 0, so nothing is purged.
        // batchsize must be positive, or the float quotient is not finite and BigDecimal rejects
        // it.
        if (maxrows > 0) {
            // Whole batches are rounded down: maxrows 250 with batchsize 100 gives 2 full batches
            // and 250 % 100 = 50 pending rows.
            BigDecimal totalBatchCnt = new BigDecimal((float) maxrows / batchsize);
            totalBatchCnt = totalBatchCnt.setScale(0, RoundingMode.DOWN);
            batchCnt = totalBatchCnt.intValue();
            pendingRows = maxrows % batchsize;
        }

        while (true && batchCnt > 0) {
            // The select in populateWorkTableForPurge is limited to batchsize rows, and maxrows
            // only caps how many of those are kept.
            populateWorkTableForPurge(tableName, batchsize, maxrows);
            int count = 0;
            count = purgeData(tableName);
            totalCount += count;
            batchCnt--;
            // The work table is cleared after each batch; populateWorkTableForPurge also clears it
            // before filling.
            cleanWorkTable();
            // A batch that removes nothing stops the loop early, but the pending remainder below
            // still runs.
            if (count == 0)
                break;
        }
        // Fetches a full batch but keeps only the first pendingRows IDs, for example 50 of 100.
        if (pendingRows > 0) {
            populateWorkTableForPurge(tableName, batchsize, pendingRows);
            totalCount += purgeData(tableName);
            cleanWorkTable();
        }
        return totalCount;
    }

    /**
     * Only "editracking" and "bizdocuniquekeys" choose a statement key; any other table name
     * passes a null key.
     */
    public static int purgeData(String tableName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int count = 0;
        String key = null;

        try {
            conn = Datastore.getConnection();
            // Runs in a single transaction; the finally block sets auto-commit back to true rather
            // than to a saved value.
            conn.setAutoCommit(false);

            if (tableName.equals("editracking")) {
                key = "archive.del.editrack";
            } else if (tableName.equals("bizdocuniquekeys")) {
                key = "archive.del.bdunique";
            }

            stmt = SQLStatements.prepareStatement(conn, key);
            count = stmt.executeUpdate();
            conn.commit();

        } catch (SQLException sqlex) {
            SQLWrappers.rollback(conn);
            // The handler may return a different connection, and that result is what the finally
            // block releases.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            // Auto-commit is restored only on a JDBCConnection that is not marked dirty.
            if (conn instanceof JDBCConnection) {
                // Restore autocommit unless the connection is dirty.
                if (!((JDBCConnection) conn).isDirty())
                    SQLWrappers.setAutoCommit(conn, true);
            }
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);


        }
        return count;

    }

    /**
     * Fills the work table with DocIDs from any table that has a DocID column, leaving the
     * service-name column null. It returns the number of IDs inserted.
     */
    public static int populateWorkTableForPurge(String tablename, int batchsize, int maxrows) throws SQLException {
        cleanWorkTable();

        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet set = null;
        Vector<String> v = null;
        int count = 0;
        String sql = null;

        // Row-limit syntax per database type: ROWNUM for oracle, TOP for mssql, FETCH FIRST for
        // db2. Any other type leaves sql null. tablename is placed into the statement text as is.
        if (Datastore.getDBType().equals("oracle")) {
            sql = "SELECT DocID FROM " + tablename + " WHERE ROWNUM <= " + batchsize + "";
        } else if (Datastore.getDBType().equals("mssql")) {
            sql = "SELECT TOP " + batchsize + " DocID FROM " + tablename;

        } else if (Datastore.getDBType().equals("db2")) {
            sql = "SELECT DocID FROM " + tablename + " FETCH FIRST " + batchsize + " ROWS ONLY";
        }

        try {
            v = new Vector<String>();
            conn = Datastore.getConnection();
            stmt = conn.createStatement();
            set = stmt.executeQuery(sql);
            Timestamp ts = null;
            while (set.next()) {
                count++;
                v.addElement(set.getString(1));
                // Stops reading at maxrows IDs; with maxrows zero or less, one ID is still taken,
                // because the check follows the first increment.
                if (count >= maxrows) {
                    break;
                }
            }
            SQLWrappers.close(set);
            SQLWrappers.close(stmt);
            stmt = null;
            set = null;

            // Purge rows carry a null service name, unlike rows added by populateWorkTable.
            pstmt = SQLStatements.prepareStatement(conn, "archive.ins.worktable");
            for (int i = 0; i < v.size(); i++) {

                pstmt.clearParameters();
                pstmt.setString(1, v.elementAt(i));
                pstmt.setString(2, null);

                pstmt.addBatch();
            }
            // All IDs go to the database in one JDBC batch.
            pstmt.executeBatch();

            return count;
        } finally {
            SQLWrappers.close(set);
            SQLWrappers.close(stmt);
            SQLStatements.releaseStatement(pstmt);
            Datastore.releaseConnection(conn);
        }

    }

    /**
     * Copies the work-table batch into the archive tables for each selected table, then deletes
     * those rows from the runtime tables on the same connection with a single commit, so the copy
     * and the delete succeed or fail together. Returns the row count of the BizDoc copy, or 0 when
     * bizdoc is false.
     */
    private static int archiveDocuments(Timestamp thresh, int batchCount) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int count = 0;

        try {
            conn = Datastore.getConnection();
            // Run all statements of the batch in one transaction
            conn.setAutoCommit(false);

            // Only the BizDoc copy sets the returned count; the other statements' counts are not
            // used.
            if (bizdoc) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bd");
                count = stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (bizdoccontent) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bdcontent");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (bizdocattribute) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bdattr");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (bizdocarrayattribute) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bdaryattr");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (bizdocrelationship) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bdrel");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (bizdocuniquekeys) {
                stmt = SQLStatements.prepareStatement(conn, "archive.bdunique");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }
            if (activitylog) {
                stmt = SQLStatements.prepareStatement(conn, "archive.events");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);

                // Events with a null related doc ID are archived with the first batch.
                if (batchCount == 0) {
                    // Only on the first batch, events with no related document at or before thresh
                    // are copied once rather than once per batch.
                    stmt = SQLStatements.prepareStatement(conn, "archive.events.relateddocid.is.null");
                    SQLWrappers.setTimestamp(stmt, 1, thresh);
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
            }
            if (deliveryjob) {
                stmt = SQLStatements.prepareStatement(conn, "archive.dj");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }

            if (editracking) {
                stmt = SQLStatements.prepareStatement(conn, "archive.editrack");
                stmt.executeUpdate();
                SQLStatements.releaseStatement(stmt);
            }

            // Once the archive is complete, delete the records from the production tables
            deleteDocuments(conn, true, false, batchCount);
            conn.commit();

            // Runs on its own connection after the commit, so a failure before the commit leaves
            // the batch's IDs in the work table.
            cleanWorkTable();
        } catch (SQLException sqlex) {
            // Rollback the changes on the error
            SQLWrappers.rollback(conn);
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {

            SQLStatements.releaseStatement(stmt);
            // Auto-commit is restored only on a JDBCConnection that is not marked dirty.
            if (conn instanceof JDBCConnection) {
                // Restore autocommit unless the connection is dirty.
                if (!((JDBCConnection) conn).isDirty())
                    SQLWrappers.setAutoCommit(conn, true);
            }

            Datastore.releaseConnection(conn);
        }

        return count;
    }

    /**
     * Delete the work table documents from the production and/or archive tables.
     *
     * @param conn
     * @param delRuntime
     * @param delArch
     * @return number of deleted BizDoc rows
     */
    private static int deleteDocuments(Connection conn, boolean delRuntime, boolean delArch, int batchCount) throws SQLException {
        PreparedStatement stmt = null;
        int count = 0;
        // The caller owns conn and the transaction. In both branches the BizDoc row is deleted
        // last, after every related table, and each related step runs when bizdoc or its own flag
        // is set.
        try {
            // Remove from runtime tables
            if (delRuntime) {
                if (bizdoc || activitylog) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.event");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);

                    // timebased is set by buildWhereClause whenever it adds a time bound; on the
                    // first batch, this also deletes every event older than mints, the threshold
                    // of the current process call.
                    if (timebased && batchCount == 0) {
                        stmt = SQLStatements.prepareStatement(conn, "archive.del.allevents.before.this.time");
                        SQLWrappers.setTimestamp(stmt, 1, mints);
                        stmt.executeUpdate();
                        SQLStatements.releaseStatement(stmt);
                    }
                }
                if (bizdoc || deliveryjob) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.deliv");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocrelationship) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.rel1");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdoccontent) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.content");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocattribute) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.attribs");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocarrayattribute) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.aryattribs");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocuniquekeys) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.bdunique");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || editracking) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.editrack");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.bd");
                    // When bizdoc is true, the result is the number of runtime BizDoc rows
                    // deleted.
                    count = stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
            }
            // Remove from archive tables
            if (delArch) {
                if (bizdoc || bizdoccontent) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.contentarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || deliveryjob) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.djarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || activitylog) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.eventarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);

                    // The archive-table version of the one-time event delete, also bounded by
                    // mints.
                    if (timebased && batchCount == 0) {
                        stmt = SQLStatements.prepareStatement(conn, "archive.del.alleventsarch");
                        SQLWrappers.setTimestamp(stmt, 1, mints);
                        stmt.executeUpdate();
                        SQLStatements.releaseStatement(stmt);
                    }
                }
                if (bizdoc || bizdocrelationship) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.docid.relarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocattribute) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.attribarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocarrayattribute) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.aryattribarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || bizdocuniquekeys) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.uniquearch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
                if (bizdoc || editracking) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.editrackarch");
                    stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }

                if (bizdoc) {
                    stmt = SQLStatements.prepareStatement(conn, "archive.del.bdarch");
                    // Added to any runtime count, so a call with both flags returns the sum of the
                    // two deletes.
                    count = count + stmt.executeUpdate();
                    SQLStatements.releaseStatement(stmt);
                }
            }
        } finally {
            // Releases the statement that was being used if an exception interrupted the sequence;
            // conn is left open for the caller.
            SQLStatements.releaseStatement(stmt);

        }
        return count;
    }

    /**
     * Wraps the connection-level delete in its own connection and transaction, then moves the
     * last-delete bound forward for partial deletes.
     */
    private static int deleteDocuments(boolean deleteRuntime, boolean deleteArch, int batchCount) throws SQLException {
        Connection conn = null;

        int count = 0;
        try {
            conn = Datastore.getConnection();
            conn.setAutoCommit(false);

            // The return value is the BizDoc row count from the inner delete.
            count = deleteDocuments(conn, deleteRuntime, deleteArch, batchCount);
            // Once the delete is complete, commit the changes

            conn.commit();

            // if operation is delete and not all bizdocs are deleted, update the max timestamp
            // of the last delete by calling getDeleteMaxTime(conn, deleteArch). Update the live
            // or archive delete timestamp depending upon the table from which
            // they are deleted
            if ((OP_DELETE.equals(operation)) && !bizdoc) {
                // Runs after the commit on the same connection; process calls this with exactly
                // one of the two flags, so deleteArch alone chooses the production or archive
                // bound.
                if (!deleteArch) {
                    deletemaxtsPro = getDeleteMaxTime(conn, deleteArch);
                } else {
                    deletemaxtsAch = getDeleteMaxTime(conn, deleteArch);
                }
            }

            // Clears the batch only after a successful commit.
            cleanWorkTable();
        } catch (SQLException sqlex) {
            // Rollback the changes on the error
            SQLWrappers.rollback(conn);
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            // Auto-commit is set back to true unconditionally here, with no dirty check.
            SQLWrappers.setAutoCommit(conn, true);
            Datastore.releaseConnection(conn);
        }

        return count;
    }

    /**
     * Waits with no retry limit while another service owns the work table, clears it, then inserts
     * up to archiveBatchSize DocIDs matching where_clause, oldest first, tagged with archSvcName.
     * Returns the number of IDs inserted.
     */
    private static int populateWorkTable(boolean arch, int archiveBatchSize, int archiveMaxRows,
                                         String archSvcName) throws SQLException {
        // Wait while another archive is in progress
        String archiveSvcName = null;
        // Unlike the wait in process, this loop has no limit and keeps polling every 5000 ms until
        // the table is empty or holds this run's own name.
        while ((archiveSvcName = selectServiceName()) != null && !(archiveSvcName.equalsIgnoreCase(archSvcName))) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }

        // Clear the work table before filling it
        cleanWorkTable();

        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet set = null;
        Vector<String> v = null;
        int count = 0;
        int max = archiveBatchSize;
        int archiveMaxRows_Local = archiveMaxRows;

        if (!arch) {
            if ((archiveMaxRows_Local > 0) && ((totalRows + batchSize) >= archiveMaxRows_Local)) {
                archiveMaxRows_Local = archiveMaxRows_Local - totalRows;
            }
        }

        // The query uses whatever where_clause process last stored.
        String sql = getSelectSQL(arch);

        try {
            v = new Vector<String>();
            conn = Datastore.getConnection();
            stmt = conn.createStatement();
            set = stmt.executeQuery(sql);
            Timestamp ts = null;

            while (set.next()) {
                count++;
                v.addElement(set.getString(1));
                ts = SQLWrappers.getTimestamp(set, 2);
                ts = convertToGMT(ts);
                // Reading stops once max IDs are collected, so a query matching thousands of rows
                // still yields one batch of, for example, 100.
                if (count >= max) {
                    break;
                }
            }

            SQLWrappers.close(set);
            SQLWrappers.close(stmt);
            stmt = null;
            set = null;

            pstmt = SQLStatements.prepareStatement(conn, "archive.ins.worktable");

            // Insert in JDBC batches of 50 rows
            int batchCount = 0;
            // This local batchSize hides the static field of the same name and only sets the JDBC
            // batch size.
            int batchSize = 50;

            for (int i = 0; i < v.size(); i++) {

                pstmt.clearParameters();
                pstmt.setString(1, v.elementAt(i));
                pstmt.setString(2, archSvcName);
                pstmt.addBatch();

                // Flushes every 50 rows: 120 IDs run batches at 50 and 100, and the remaining 20
                // run after the loop.
                if (++batchCount >= batchSize) {
                    pstmt.executeBatch();
                    batchCount = 0;
                }
            }

            if (batchCount > 0) {
                pstmt.executeBatch();
            }

            return count;
        } finally {
            SQLWrappers.close(set);
            SQLWrappers.close(stmt);
            SQLStatements.releaseStatement(pstmt);
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Formats the timestamp's wall-clock fields in the default zone, then parses that text as GMT,
     * shifting the instant by the local offset. At UTC+2, for example, the result is two hours
     * later. Precision below milliseconds is lost through ".SSS", and on a parse failure the input
     * is returned unchanged.
     */
    private static Timestamp convertToGMT(Timestamp ts) {
        // Read the time stamp in the local time zone and reinterpret it as GMT.
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" + ".SSS");
        readFormat.setTimeZone(TimeZone.getDefault());
        readFormat.setLenient(false);

        SimpleDateFormat write_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" + ".SSS");
        write_Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        write_Format.setLenient(false);
        try {
            Date d = write_Format.parse(readFormat.format(ts));
            Timestamp t = new Timestamp(d.getTime());
            ts = t;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * Runs the work-table delete statement with no parameters on its own connection; process calls
     * it before the first batch and the batch methods call it after each commit.
     */
    public static void cleanWorkTable() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "archive.del.worktable");
            stmt.executeUpdate();
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        }
    }

    // **** UTILITIES ****

    /**
     * Reloads the archive settings on every operation, so that new values
     * apply without a restart.
     */
    private static void refreshArchiveSettings() {
        // Integer.getInteger reads JVM system properties and falls back to the default when a
        // property is missing or not a valid integer.
        batchSize = Integer.getInteger("tn.archive.batchSize", 100).intValue();
        backoffTime = Integer.getInteger("tn.archive.batchBackoffTime", 15).intValue();
        maxRows = Integer.getInteger("tn.archive.maxRows", -1).intValue();
    }

    // 'delete' selects the lower time bound: "production" or "archive" use the last delete time stamp
    private static String buildWhereClause(Timestamp thresh, String typeId, String senderId, String receiverId, String sysStatus, String userStatus, String delete, boolean getRowCount) {
        // count tracks how many conditions are already present, so " AND " is written only between
        // them.
        StringBuffer where = new StringBuffer();
        int count = 0;


        where.append(" WHERE ");
        if (thresh != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            where.append("DocTimestamp <= {ts '");

            where.append(thresh);
            where.append("'}");
            // Any time bound marks the run as time-based, which enables the first-batch event
            // deletes in deleteDocuments.
            timebased = true;
            count++;
        }
        // append the last delete max date as lower bound
        if (delete != null && delete.equalsIgnoreCase("production")) {
            // The strict > lower bound leaves out the row carrying the last deleted timestamp;
            // "production" reads deletemaxtsPro and "archive" reads deletemaxtsAch.
            if (deletemaxtsPro != null) {
                if (count > 0) {
                    where.append(" AND ");
                }
                where.append("DocTimestamp > {ts '");
                where.append(deletemaxtsPro);
                where.append("'}");
                timebased = true;
                count++;
            }
        }

        if (delete != null && delete.equalsIgnoreCase("archive")) {
            if (deletemaxtsAch != null) {
                if (count > 0) {
                    where.append(" AND ");
                }

                where.append("DocTimestamp > {ts '");
                where.append(deletemaxtsAch);
                where.append("'}");
                timebased = true;
                count++;
            }
        }
        if (typeId != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            where.append("DocTypeID='");
            where.append(typeId.replace("'", "''"));
            where.append("'");
            count++;

        }
        if (senderId != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            where.append("SenderID='");
            where.append(senderId.replace("'", "''"));
            where.append("'");
            count++;
        }
        if (receiverId != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            where.append("ReceiverID='");
            where.append(receiverId.replace("'", "''"));
            where.append("'");
            count++;
        }
        if (sysStatus != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            where.append("RoutingStatus='");
            where.append(sysStatus.replace("'", "''"));
            where.append("'");
            count++;
        }
        if (userStatus != null) {
            if (count > 0) {
                where.append(" AND ");
            }
            // See if the user requested "NOT NULL" or "NULL"
            if (userStatus.endsWith("NOT NULL")) {
                where.append("UserStatus IS NOT NULL");
            } else if (userStatus.endsWith("NULL")) {
                where.append("UserStatus IS NULL");
            } else {
                where.append("UserStatus='");
                where.append(userStatus.replace("'", "''"));
                where.append("'");
            }
            count++;
        }

        // Row count queries are not ordered
        if (getRowCount != true) {
            where.append(" ORDER BY DocTimestamp ASC");
        }

        // The clause starts with " WHERE " so callers can append it directly after a table name.
        return where.toString();
    }

    /**
     * Column order matters: populateWorkTable reads DocID as column 1 and DocTimestamp as column
     * 2.
     */
    private static String getSelectSQL(boolean arch) {
        String table = null;
        String sql = null;

        if (arch) {
            table = "ARCHIVE_BizDoc";
        } else {
            table = "BizDoc";
        }
        sql = "SELECT DocID, DocTimestamp FROM " + table + where_clause;

        return sql;
    }

    private static String getCountSQL(boolean arch, Timestamp thresh, String typeId, String senderId, String receiverId, String sysStatus, String userStatus) {
        String table = null;
        String sql = null;
        String type = null;
        if (arch) {
            table = "ARCHIVE_BizDoc";
            type = "archive";
        } else {
            table = "BizDoc";
            type = "production";
        }
        // Passes "production" or "archive" so the count includes the last-delete lower bound when
        // one is set, and passes true to leave out ORDER BY.
        sql = "SELECT count(*) FROM " + table + buildWhereClause(thresh, typeId, senderId, receiverId, sysStatus, userStatus, type, true);

        return sql;
    }

    // In a distributed environment (multi node), find the service
    // currently using the work table.
    private static String selectServiceName() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String archSvcName = null;

        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "archive.select.svcName");
            rs = stmt.executeQuery();

            // Keeps the name from the last row returned, and null when the work table is empty.
            while (rs.next()) {
                archSvcName = rs.getString(1);
            }

            return archSvcName;

        } finally {
            SQLWrappers.close(rs);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        }

    }


    // Reads the max time stamp of the last delete from the live or archive tables.

    private static Timestamp getDeleteMaxTime(Connection conn, boolean deleteArch) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Timestamp maxTimestamp = null;

        try {
            if (!deleteArch) {
                // Runs on the caller's connection, which it does not close; returns the value from
                // the last row, or null when there are no rows.
                stmt = SQLStatements.prepareStatement(conn, "archive.delete.livemaxtimestamp");
            } else {
                stmt = SQLStatements.prepareStatement(conn, "archive.delete.archivemaxtimestamp");
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                maxTimestamp = rs.getTimestamp(1);
            }


            return maxTimestamp;
        } finally {
            SQLWrappers.close(rs);
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * A null options map selects every table except EDI tracking; otherwise each flag is read from
     * its key in options. op is not used.
     */
    private static void setOptions(String op, IData options) {
        if (options == null) {
            bizdoc = true;
            bizdoccontent = true;
            bizdocattribute = true;
            bizdocarrayattribute = true;
            bizdocrelationship = true;
            deliveryjob = true;
            activitylog = true;
            bizdocuniquekeys = true;
            editracking = false;
            alltables = true;
            return;
        }

        bizdoccontent = ValuesEmulator.getBoolean(options, "BizDocContent");
        bizdocattribute = ValuesEmulator.getBoolean(options, "BizDocAttribute");
        bizdocarrayattribute = ValuesEmulator.getBoolean(options, "BizDocArrayAttribute");
        bizdocrelationship = ValuesEmulator.getBoolean(options, "BizDocRelationship");
        deliveryjob = ValuesEmulator.getBoolean(options, "DeliveryJob");
        activitylog = ValuesEmulator.getBoolean(options, "ActivityLog");
        bizdocuniquekeys = ValuesEmulator.getBoolean(options, "BizDocUniqueKeys");
        editracking = ValuesEmulator.getBoolean(options, "EDITracking");
        // BizDoc is read last, and its value controls whether delete removes BizDoc rows
        // themselves or only the related tables.
        bizdoc = ValuesEmulator.getBoolean(options, "BizDoc");

        // Determine if all the tables were requested
        if (bizdoc && bizdoccontent && bizdocattribute &&
                bizdocrelationship && deliveryjob && activitylog && bizdocuniquekeys && editracking)
            alltables = true;
        else
            alltables = false;

    }

    /**
     * Writes an activity log entry carrying the current invoking user's name, with msg passed as
     * both text arguments.
     */
    public static void logActivity(String msg) {
        // B2BUser should be sent as a field in activity log
        String user = InvokeState.getCurrentUser().getName();
        ActivityLogEntry e = new ActivityLogEntry(2, "General", msg, msg);
        e.setB2BUser(user);
        EventOperations.log(e);
    }

    private static long getBizdocCount(String op, String type, int maximumRows, int batchCnt, Timestamp thresh, String typeId, String senderId, String receiverId, String sysStatus, String userStatus) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long totalCnt = 0;

        try {
            conn = Datastore.getConnection();
            stmt = conn.createStatement();

            // Counts production rows for ARCHIVE, or for DELETE when type is exactly "Production"
            // or "Both"; here the match is case-sensitive with no trim. Otherwise it returns 0
            // without querying.
            if (OP_ARCHIVE.equals(op) ||
                    (OP_DELETE.equals(op) && ((type != null && "Production".equals(type)) || ("Both".equals(type))))) {
                String sql = getCountSQL(false, thresh, typeId, senderId, receiverId, sysStatus, userStatus);

                rs = stmt.executeQuery(sql);

                if (rs.next()) {
                    totalCnt = rs.getLong(1);
                }

            }

        } catch (SQLException sqlex) {
            // Rollback the changes on the error
            SQLWrappers.rollback(conn);
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(rs);
            SQLWrappers.close(stmt);
            // The connection is released only when one was obtained.
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return totalCnt;

    }

    private static long getArchiveBizdocCount(String op, String type, int maximumRows, int batchCnt, Timestamp thresh, String typeId, String senderId, String receiverId, String sysStatus, String userStatus) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long totalCnt = 0;

        try {
            conn = Datastore.getConnection();
            stmt = conn.createStatement();

            // Only DELETE with "Archival" or "Both" is counted; other operations return 0 without
            // querying.
            if (OP_DELETE.equals(op) &&
                    (type != null && ("Archival".equals(type) || ("Both".equals(type))))) {
                String sql = getCountSQL(true, thresh, typeId, senderId, receiverId, sysStatus, userStatus);

                rs = stmt.executeQuery(sql);


                if (rs.next()) {
                    totalCnt = rs.getLong(1);
                }
            }


        } catch (SQLException sqlex) {
            // Rollback the changes on the error
            SQLWrappers.rollback(conn);
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(rs);
            SQLWrappers.close(stmt);
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return totalCnt;
    }

    private static long getBatchCount(int maxRows, long bizdocCount, long archiveBizdocCount, int batchSize) {
        // cap each count at max rows
        if (maxRows > 0) {
            // Each count is capped at maxRows separately before the batch counts are worked out.
            if (bizdocCount > maxRows)
                bizdocCount = maxRows;
            if (archiveBizdocCount > maxRows)
                archiveBizdocCount = maxRows;
        }

        // a partial batch counts as a whole batch
        BigDecimal bizDocBatchCnt = new BigDecimal((float) bizdocCount / batchSize);
        // Rounds up so a partial batch counts as a whole one: 250 rows at 100 per batch gives 3,
        // and 0 rows gives 0. batchSize must be positive, or the float quotient is not finite and
        // BigDecimal rejects it.
        bizDocBatchCnt = bizDocBatchCnt.setScale(0, RoundingMode.UP);

        BigDecimal archiveBizDocBatchCnt = new BigDecimal((float) archiveBizdocCount / batchSize);
        archiveBizDocBatchCnt = archiveBizDocBatchCnt.setScale(0, RoundingMode.UP);

        // The estimate is the sum of production and archive batches, used only in progress
        // messages.
        return bizDocBatchCnt.longValue() + archiveBizDocBatchCnt.longValue();
    }
}
