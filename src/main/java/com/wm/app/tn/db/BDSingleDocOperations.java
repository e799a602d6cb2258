/*
 * Reads and writes business documents and their content parts through named SQL statements
 * prepared by SQLStatements and bound through SQLWrappers. Methods that open their own connection
 * take it from Datastore and release it in finally, most of them passing SQLException through
 * Datastore.handleSQLException first; the Connection-taking overloads do the statement work.
 * Content parts either sit in the database row or, for the "tspace" storage type, are streamed
 * into ReservationAgent reservations whose soft references BizDocContentCacheMgr keeps by document
 * id and part name. When Datastore.DBTYPE is DBTYPE_MYSQL and tn.payload.encrypt is true, content
 * statements switch to variants that also bind BizDocContentUtil.hashDocId of the document id.
 */
package com.wm.app.tn.db;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.wm.app.tn.doc.BizDocContentCacheMgr;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocContentUtil;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.route.RoutingConstants;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.Config;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Strings;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

class BDSingleDocOperations {
    /**
     * Property key for the row cap on the user status query; loadUserStatus reads the same key
     * written out as a literal, with 100 as its default.
     */
    static final String MAXROWS = "tn.userList.maxrows";

    /**
     * Marks a polled document for a receiver, using the accerr statement when err is true and the
     * accept statement otherwise. Both statements take rec_id at index 1 and doc_id at index 2.
     * Returns true only when exactly one row changed, so zero or several matching rows give false.
     */
    public static boolean accept(String rec_id, String doc_id, boolean err) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            // The log arguments are ordered doc_id, rec_id, then err as the text "true" or
            // "false".
            String[] args = { doc_id, rec_id, Boolean.toString(err) };
            SystemLog2.log(8, 0, 2177, args);
            conn = Datastore.getConnection();
            stmt = err ? SQLStatements.prepareStatement(conn, "bd.poll.accerr") : 
              SQLStatements.prepareStatement(conn, "bd.poll.accept");
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, rec_id);
            SQLWrappers.setCharString(stmt, 2, doc_id);
            return (stmt.executeUpdate() == 1);
        } catch (SQLException sqlex) {
            // handleSQLException returns the connection that finally then releases, so its result
            // replaces conn; the original exception is still rethrown to the caller.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Runs the bd.poll.queue update for one document on its own connection; true only when exactly
     * one row was updated, and any SQLException is handled and rethrown.
     */
    public static boolean queue(String doc_id) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "bd.poll.queue");
            SQLWrappers.setCharString(stmt, 1, doc_id);
            return (stmt.executeUpdate() == 1);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Property key for payload encryption; every check reads "tn.payload.encrypt" as a literal
     * with default "false", and Boolean.valueOf treats only a case-insensitive "true" as on.
     * Combined with Datastore.DBTYPE == DBTYPE_MYSQL it selects the statement variants that bind a
     * hashed document key.
     */
    static final String PROP_PAYLOADENCRYPT = "tn.payload.encrypt";

    /**
     * Loads one live document by passing a null archive to the Connection overload, which decides
     * how content, part filters and large-document status are resolved.
     */
    public static BizDocEnvelope get(String doc_id, boolean content, String[] includeParts, String[] excludeParts) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return get(conn, doc_id, content, includeParts, excludeParts, null);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Loads several live documents in one pass; the flags choose whether content parts, attribute
     * values and error entries are filled in. The result order follows the internal map, not the
     * order of doc_ids.
     */
    public static BizDocEnvelope[] get(String[] doc_ids, boolean contents, boolean attribs, boolean errors) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return get(conn, doc_ids, contents, attribs, errors, null);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Same as the single-document loader, except that a non-null archive switches the header,
     * attribute, error and content statements to their archive variants.
     */
    public static BizDocEnvelope get(String doc_id, boolean content, String[] includeParts, String[] excludeParts, String archive) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return get(conn, doc_id, content, includeParts, excludeParts, archive);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Persists a document only when its internal persist option allows it; otherwise the persist
     * option is set to "persist none" and false is returned without taking a connection.
     */
    public static boolean insert(BizDocEnvelope doc, boolean content) throws Exception {
        if (!doc.getInternalPersistOption()) {
            doc.setPersistOption("persist none");
            return false;
        } 
        Connection conn = Datastore.getConnection();
        try {
            return insert(conn, doc, content);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Updates the routing status sys and/or the user status usr, then registers any value not yet
     * cached. The status bookkeeping below runs whether or not a row was updated, and its
     * exceptions are swallowed, so it never changes the returned result.
     */
    public static boolean changeStatus(String doc_id, String sys, String usr, String dbSource) throws SQLException {
        Connection conn = Datastore.getConnection();
        try {
            boolean changeStatus = changeStatus(conn, doc_id, sys, usr, dbSource);
            // A null, blank or already known routing status skips this block. A new one makes
            // BizDocStore reload the routing statuses on this connection and tells the other
            // cluster nodes about the value.
            if (sys != null && !sys.trim().equals("") && !BizDocStore.getRoutingStatusList().contains(sys))
                try {
                    BizDocStore.loadRoutingStatus(conn, sys);
                    IData input = IDataFactory.create();
                    ValuesEmulator.put(input, "status", sys);
                    ClusterSyncUtil.notifyChange(17, input);
                } catch (Exception exception) {} 
            // getUserStatusList(conn) fills the user status cache on first use. A new, non-blank
            // user status is inserted into the unique-status table, added to the shared set and
            // announced to the cluster.
            if (usr != null && !usr.trim().equals("") && 
              getUserStatusList(conn) != null && 
              !getUserStatusList(conn).contains(usr))
                try {
                    insertUniqueUserStatus(conn, usr);
                    // The shared set is changed only while holding its own lock, the same lock
                    // loadUserStatus takes before swapping in a fresh set.
                    synchronized (BizDocStore.getUserStatusList()) {
                        BizDocStore.getUserStatusList().add(usr);
                    } 
                    IData input = IDataFactory.create();
                    ValuesEmulator.put(input, "status", usr);
                    ClusterSyncUtil.notifyChange(22, input);
                } catch (Exception exception) {} 
            return changeStatus;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Increments the repeat count from the caller's value; see the Connection overload for the
     * arithmetic.
     */
    public static boolean changeRepeatByOne(String doc_id, int repeatNum) throws SQLException {
        Connection conn = Datastore.getConnection();
        try {
            return changeRepeatByOne(conn, doc_id, repeatNum);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Resubmission form of the repeat count update, run on its own connection.
     */
    public static boolean changeRepeatByOneForResubmission(String doc_id, int repeatNum) throws SQLException {
        Connection conn = Datastore.getConnection();
        try {
            return changeRepeatByOneForResubmission(conn, doc_id, repeatNum);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Finds documents by native id, sender and receiver. Unlike the other wrappers an SQLException
     * is not rethrown: after handleSQLException the caller gets an empty Vector, the same result
     * as no match.
     */
    public static Vector getDocInfo(String documentId, String senderId, String receiverId) throws SQLException {
        Connection conn = Datastore.getConnection();
        try {
            return getDocInfo(conn, documentId, senderId, receiverId);
        } catch (SQLException sqlex) {
            Datastore.handleSQLException(conn, sqlex);
            return new Vector();
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Fetches one part by name; the Connection overload is called with index -1, so its index
     * branch never applies.
     */
    public static BizDocContentPart retrievePart(String docId, String partName) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return retrievePart(conn, docId, partName);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Fetches one part by name or, when the name is null or empty, by a non-negative index.
     */
    public static BizDocContentPart retrievePart(String docId, String partName, int partIndex) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return retrievePart(conn, docId, partName, partIndex);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Opens its own connection but, unlike most wrappers here, lets SQLException propagate without
     * calling handleSQLException.
     */
    public static boolean exists(String doc_id, boolean isArchive) throws SQLException {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            return exists(conn, doc_id, isArchive);
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Reports whether a row for doc_id exists in the live or the archive table; a null connection
     * fails at once with a RuntimeException before any statement is prepared.
     */
    public static boolean exists(Connection conn, String doc_id, boolean isArchive) throws SQLException {
        if (conn == null)
            throw new RuntimeException("Connection is null"); 
        PreparedStatement stmt = null;
        ResultSet set = null;
        String dbKey = null;
        try {
            if (!isArchive) {
                dbKey = "bd.exists";
            } else {
                dbKey = "archive.bd.exists";
            } 
            stmt = SQLStatements.prepareStatement(conn, dbKey);
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, doc_id);
            set = stmt.executeQuery();
            // Existence means the query returned at least one row; no column of that row is read.
            return set.next();
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Builds one query for all ids, unpickles each row into an envelope keyed by internal id, then
     * optionally adds attributes, errors and content, or flags large documents when content is
     * skipped. Because the map is keyed by id, duplicate entries in doc_ids collapse to one
     * envelope. A null doc_ids is treated as an empty array.
     */
    public static BizDocEnvelope[] get(Connection conn, String[] doc_ids, boolean contents, boolean attribs, boolean errors, String archive) throws Exception {
        HashMap<String, BizDocEnvelope> bizdocsMap = new HashMap<>();
        PreparedStatement dynStmt1 = null;
        PreparedStatement dynStmt2 = null;
        PreparedStatement pstmt = null;
        Statement createTableStmt = null;
        Statement dropTempTableStmt = null;
        ResultSet set = null;
        String prepSql = null;
        Collection<BizDocEnvelope> bizdocs = null;
        PreparedStatement insertStmt = null;
        try {
            if (doc_ids == null)
                doc_ids = new String[0]; 
            if (archive == null) {
                prepSql = SQLStatements.getSql("bd.select.list");
            } else {
                prepSql = SQLStatements.getSql("bd.archive.select.list");
            } 
            // "?<#name#>" markers name the binding for each placeholder
            StringBuffer sql = new StringBuffer();
            sql.append(prepSql);
            sql.append(" ( ");
            // For three ids the list reads ( ?<#DocIds[0]#> , ?<#DocIds[1]#> , ?<#DocIds[2]#> );
            // with no ids it is empty parentheses and no DocIds entry is put in the binding map.
            int i = 0, last = doc_ids.length;
            for (int iterator = 0; iterator < last; iterator++) {
                sql.append("?<#DocIds[" + iterator + "]#>");
                if (iterator + 1 != last)
                    sql.append(" , "); 
            } 
            sql.append(" ) ");
            Map<String, Object> map = new HashMap<>();
            if (doc_ids.length > 0)
                map.put("DocIds", Arrays.asList(doc_ids)); 
            // getPureSQLString gives the SQL that is actually prepared, and
            // getPreparedStatementBindings maps each parameter position to its value taken from
            // map; every value is cast to String before binding.
            pstmt = conn.prepareStatement(SQLStatements.getPureSQLString(sql.toString()));
            Map<Integer, Object> preparedStatementBindings = SQLStatements.getPreparedStatementBindings(sql.toString(), map);
            for (Integer key : preparedStatementBindings.keySet()) {
                String v = (String) preparedStatementBindings.get(key);
                SQLWrappers.setString(pstmt, key.intValue(), v);
            } 
            set = pstmt.executeQuery();
            while (set.next()) {
                BizDocEnvelope doc = unpickleDocument(set);
                bizdocsMap.put(doc.getInternalId(), doc);
            } 
            // set is reused by the content and large-part queries, so the list result set is
            // closed here before being reassigned; finally closes every statement again.
            SQLWrappers.close(set);
            SQLWrappers.close(pstmt);
            if (attribs)
                BDDocAttributeOperations.getAttributeValues(conn, doc_ids, bizdocsMap); 
            if (errors)
                BDErrorOperations.selectErrors(conn, doc_ids, bizdocsMap); 
            // Large-document status is computed only when contents are not loaded, because a
            // content load already holds every part.
            boolean determineLargeDocStatus = false;
            if (!contents)
                determineLargeDocStatus = true; 
            if (contents) {
                prepSql = null;
                // In the encrypted mode each document's id and hashed key are batch-inserted into
                // a temporary table before the mysql content-list statement runs; the table is
                // dropped once all parts have been read.
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                    String createSQL = SQLStatements.getSql("bd.create.temptable.mysql");
                    createTableStmt = conn.createStatement();
                    createTableStmt.executeUpdate(createSQL);
                    SQLWrappers.close(createTableStmt);
                    String insertSQL = SQLStatements.getSql("bd.insert.temptable.mysql");
                    insertStmt = conn.prepareStatement(insertSQL);
                    for (String doc_id : doc_ids) {
                        insertStmt.setString(1, doc_id);
                        insertStmt.setString(2, BizDocContentUtil.hashDocId(doc_id));
                        insertStmt.addBatch();
                    } 
                    insertStmt.executeBatch();
                    SQLWrappers.close(insertStmt);
                    // Config.isMWSArchiveQuery, not the archive argument, chooses between the live
                    // and archive content statements in this method.
                    if (!Config.isMWSArchiveQuery()) {
                        prepSql = SQLStatements.getSql("bd.select.content.list.mysql");
                    } else {
                        prepSql = SQLStatements.getSql("bd.select.archivecontent.list.mysql");
                    } 
                } else if (!Config.isMWSArchiveQuery()) {
                    prepSql = SQLStatements.getSql("bd.select.content.list");
                } else {
                    prepSql = SQLStatements.getSql("bd.select.archivecontent.list");
                } 
                StringBuffer sql1 = new StringBuffer();
                sql1.append(prepSql);
                sql1.append(" ( ");
                // Plain ? placeholders here: id i is bound at index i + 1. For doc_ids {"A","B"}
                // the list is ( ? , ? ) with "A" at 1 and "B" at 2.
                for (i = 0; i < last; i++) {
                    sql1.append("?");
                    if (i + 1 != last)
                        sql1.append(" , "); 
                } 
                sql1.append(" ) ");
                // Ordering by DocID then PartIndex makes each document's parts arrive, and get
                // added to its envelope, in part index order.
                sql1.append("  ORDER BY bdc.DocID, bdc.PartIndex ");
                dynStmt1 = conn.prepareStatement(sql1.toString());
                for (i = 0; i < last; i++)
                    SQLWrappers.setString(dynStmt1, i + 1, doc_ids[i]); 
                set = dynStmt1.executeQuery();
                BizDocEnvelope doc = null;
                // Columns: 1 doc id, 2 part name, 3 mime type, 4 storage type, 5 length, 6 content
                // stream, 7 part index. The doc id selects the envelope built by the first query.
                while (set.next()) {
                    doc = bizdocsMap.get(set.getString(1));
                    String partName = set.getString(2);
                    String mimeType = set.getString(3);
                    String storageType = set.getString(4);
                    int length = set.getInt(5);
                    // An empty or "database" storage type means the bytes are in the row and are
                    // read into memory; any other storage type is handled as tspace content held
                    // in a reservation.
                    if (Strings.isEmpty(storageType) || storageType.equalsIgnoreCase("database")) {
                        doc.addContentPart(partName, mimeType, 
                                getBytesFromStream(set.getBinaryStream(6), length), 
                                set.getInt(7));
                        doc.getContentBytes();
                        continue;
                    } 
                    // The cache maps document id and part name to a reservation id; a cached id is
                    // reused only if the reservation agent still returns a reservation for it.
                    String reservId = null;
                    reservId = BizDocContentCacheMgr.getFromCache(doc.getInternalId(), partName);
                    Reservation r = null;
                    // Any lookup error, including one for a null id, leaves r null so the part is
                    // reloaded from the row below.
                    try {
                        r = ReservationAgent.current().getReservation(reservId);
                    } catch (Exception e) {
                        r = null;
                    } 
                    if (reservId != null && r != null) {
                        doc.addContentPart(partName, mimeType, set.getInt(7), length, "tspace", r);
                        continue;
                    } 
                    // Copies the row's stream into a new reservation sized to the stored length,
                    // 40000 bytes at a time; both streams are closed once read returns -1.
                    BufferedInputStream bis = new BufferedInputStream(set.getBinaryStream(6), 40000);
                    ReservationAgent ra = ReservationAgent.current();
                    r = ra.createReservation(length);
                    BufferedOutputStream bos = new BufferedOutputStream(r.getOutputStream(), 40000);
                    byte[] data = new byte[40000];
                    while (true) {
                        int bytesRead = bis.read(data, 0, 40000);
                        if (bytesRead < 0) {
                            bos.close();
                            bis.close();
                            // The soft reference is cached only after the copy has finished, so a
                            // cached entry always points at a complete reservation.
                            BizDocContentCacheMgr.addToCache(doc.getInternalId(), partName, r
                                    .getSoftReference());
                            break;
                        } 
                        bos.write(data, 0, bytesRead);
                    } 
                    doc.addContentPart(partName, mimeType, set.getInt(7), length, "tspace", r);
                } 
                SQLWrappers.close(set);
                SQLWrappers.close(dynStmt1);
                // The drop runs only in the same encrypted mode that created the temporary table.
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue())
                    try {
                        String dropTempTableSQL = SQLStatements.getSql("bd.drop.temptable.mysql");
                        dropTempTableStmt = conn.createStatement();
                        dropTempTableStmt.executeUpdate(dropTempTableSQL);
                    } catch (SQLException sqlExc) {
                        // An SQLException with error code 1051 is ignored here; any other code is
                        // rethrown.
                        if (sqlExc.getErrorCode() != 1051)
                            throw sqlExc; 
                    } finally {
                        SQLWrappers.close(dropTempTableStmt);
                    }  
            } 
            // Each doc id returned by the large-parts query marks its loaded envelope as a large
            // document; ids without a loaded envelope are skipped.
            if (determineLargeDocStatus) {
                prepSql = null;
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
                    if (!Config.isMWSArchiveQuery()) {
                        prepSql = SQLStatements.getSql("bd.count.largeparts.list.mysql");
                    } else {
                        prepSql = SQLStatements.getSql("bd.count.archivelargeparts.list.mysql");
                    } 
                } else if (!Config.isMWSArchiveQuery()) {
                    prepSql = SQLStatements.getSql("bd.count.largeparts.list");
                } else {
                    prepSql = SQLStatements.getSql("bd.count.archivelargeparts.list");
                } 
                StringBuffer sql2 = new StringBuffer();
                sql2.append(prepSql);
                sql2.append(" ( ");
                for (i = 0; i < last; i++) {
                    sql2.append("?");
                    if (i + 1 != last)
                        sql2.append(" , "); 
                } 
                sql2.append(" ) ");
                dynStmt2 = conn.prepareStatement(sql2.toString());
                for (i = 0; i < last; i++)
                    SQLWrappers.setString(dynStmt2, i + 1, doc_ids[i]); 
                set = dynStmt2.executeQuery();
                BizDocEnvelope doc = null;
                while (set.next()) {
                    doc = bizdocsMap.get(set.getString(1));
                    if (doc != null)
                        doc.setLargeDocument(true); 
                } 
                SQLWrappers.close(set);
                SQLWrappers.close(dynStmt2);
            } 
            // Monitored attribute mapping runs on every loaded envelope, and any exception from it
            // is discarded so it cannot fail the load.
            try {
                bizdocs = bizdocsMap.values();
                for (BizDocEnvelope bizD : bizdocs)
                    BizDocTypeReg.mapMonitoredAttributes(null, bizD); 
            } catch (Exception exception) {}
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(pstmt);
            SQLWrappers.close(dynStmt1);
            SQLWrappers.close(dynStmt2);
            SQLWrappers.close(createTableStmt);
            SQLWrappers.close(insertStmt);
            SQLWrappers.close(dropTempTableStmt);
        } 
        // The array follows HashMap iteration order, which need not match the order of doc_ids.
        if (bizdocs != null)
            return bizdocs.<BizDocEnvelope>toArray(new BizDocEnvelope[0]); 
        return null;
    }

    /**
     * Reads the BizDoc row, attributes and errors, then all content parts, a filtered subset, or
     * none. Returns null when no row exists. Large-document status is computed when content is
     * skipped or filtered, since tspace parts may then be missing from the envelope.
     */
    public static BizDocEnvelope get(Connection conn, String doc_id, boolean content, String[] includeParts, String[] excludeParts, String archive) throws Exception {
        BizDocEnvelope doc = null;
        PreparedStatement stmt = null;
        PreparedStatement dynStmt = null;
        ResultSet set = null;
        try {
            SystemLog2.log(6, 0, 2072, doc_id);
            if (archive == null) {
                stmt = SQLStatements.prepareStatement(conn, "bd.select");
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.archive.select");
            } 
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, doc_id);
            set = stmt.executeQuery();
            // No row means no document: null is returned before attributes or errors are queried,
            // and finally releases the statement.
            if (!set.next())
                return null; 
            doc = unpickleDocument(doc_id, set);
            BDDocAttributeOperations.getAttributeValues(conn, doc, archive);
            BDErrorOperations.selectErrors(conn, doc, archive);
            boolean determineLargeDocStatus = false;
            if (!content)
                determineLargeDocStatus = true; 
            if (content) {
                // With neither an include nor an exclude list, every part is read through the
                // stored content statement. The header result set and statement are released first
                // because set and stmt are reused.
                if ((includeParts == null || includeParts.length == 0) && (excludeParts == null || excludeParts.length == 0)) {
                    SQLWrappers.close(set);
                    SQLStatements.releaseStatement(stmt);
                    // The encrypted mysql variant binds the hashed document key at index 1 and the
                    // document id at index 2; the default variant binds only the id.
                    if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                        if (archive == null) {
                            stmt = SQLStatements.prepareStatement(conn, "bd.select.content.mysql");
                        } else {
                            stmt = SQLStatements.prepareStatement(conn, "bd.select.archivecontent.mysql");
                        } 
                        stmt.clearParameters();
                        SQLWrappers.setCharString(stmt, 1, BizDocContentUtil.hashDocId(doc_id));
                        SQLWrappers.setCharString(stmt, 2, doc_id);
                    } else {
                        if (archive == null) {
                            stmt = SQLStatements.prepareStatement(conn, "bd.select.content");
                        } else {
                            stmt = SQLStatements.prepareStatement(conn, "bd.select.archivecontent");
                        } 
                        stmt.clearParameters();
                        SQLWrappers.setCharString(stmt, 1, doc_id);
                    } 
                    set = stmt.executeQuery();
                } else {
                    // Filtered load: the stored content SQL is cut at its first WHERE, a new WHERE
                    // on DocID plus IN or NOT IN part name lists is added, and the stored ORDER BY
                    // tail is appended. The stored SQL must contain both WHERE and ORDER BY, or
                    // substring throws StringIndexOutOfBoundsException.
                    determineLargeDocStatus = true;
                    SQLWrappers.close(set);
                    SQLStatements.releaseStatement(stmt);
                    String prepSql = null;
                    if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                        if (archive == null) {
                            prepSql = SQLStatements.getSql("bd.select.content.mysql");
                        } else {
                            prepSql = SQLStatements.getSql("bd.select.archivecontent.mysql");
                        } 
                    } else if (archive == null) {
                        prepSql = SQLStatements.getSql("bd.select.content");
                    } else {
                        prepSql = SQLStatements.getSql("bd.select.archivecontent");
                    } 
                    // For includeParts {"a","b"} and no excludes the rebuilt SQL is the head, then
                    // WHERE DocID = ?<#DocID#> AND PartName IN
                    // (?<#includeParts[0]#>,?<#includeParts[1]#>), then the ORDER BY tail.
                    String orderby = prepSql.substring(prepSql.indexOf("ORDER BY"));
                    StringBuffer sql = new StringBuffer();
                    sql.append(prepSql.substring(0, prepSql.indexOf("WHERE")));
                    Map<String, Object> map = new HashMap<>();
                    sql.append(" WHERE DocID = ?<#DocID#>");
                    map.put("DocID", doc_id);
                    StringBuffer temp = null;
                    // Include and exclude lists may both be given; the result then holds parts
                    // named in the include list and absent from the exclude list.
                    if (includeParts != null && includeParts.length > 0) {
                        temp = new StringBuffer();
                        temp.append(" AND PartName IN (");
                        int i;
                        for (i = 0; i < includeParts.length; ) {
                            if (i > 0)
                                temp.append(","); 
                            temp.append("?<#includeParts[" + i + "]#>");
                            i++;
                        } 
                        temp.append(") ");
                        sql.append(temp.toString());
                        map.put("includeParts", Arrays.asList(includeParts));
                    } 
                    if (excludeParts != null && excludeParts.length > 0) {
                        temp = new StringBuffer();
                        temp.append(" AND PartName NOT IN (");
                        int i;
                        for (i = 0; i < excludeParts.length; ) {
                            if (i > 0)
                                temp.append(","); 
                            temp.append("?<#excludeParts[" + i + "]#>");
                            i++;
                        } 
                        temp.append(") ");
                        sql.append(temp.toString());
                        map.put("excludeParts", Arrays.asList(excludeParts));
                    } 
                    sql.append(orderby);
                    // In encrypted mysql mode the last aes_decrypt(Content, ?) in the SQL becomes
                    // aes_decrypt(Content, ?<#DocKey#>), so the hashed key is bound by name with
                    // the other markers instead of by position.
                    if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                        String aesDecryptFunction = "aes_decrypt(Content, ?)".replaceAll("\\?", "?<#DocKey#>");
                        map.put("DocKey", BizDocContentUtil.hashDocId(doc_id));
                        int position = sql.lastIndexOf("aes_decrypt(Content, ?)");
                        sql.replace(position, position + "aes_decrypt(Content, ?)"
                                .length(), aesDecryptFunction);
                    } 
                    // Every value in the binding map is a String, so doc id, hashed key and part
                    // names are all bound with setString.
                    dynStmt = conn.prepareStatement(SQLStatements.getPureSQLString(sql.toString()));
                    Map<Integer, Object> preparedStatementBindings = SQLStatements.getPreparedStatementBindings(sql.toString(), map);
                    for (Integer key : preparedStatementBindings.keySet()) {
                        String v = (String) preparedStatementBindings.get(key);
                        SQLWrappers.setString(dynStmt, key.intValue(), v);
                    } 
                    set = dynStmt.executeQuery();
                } 
                // Columns in this loop: 1 part name, 2 mime type, 3 storage type, 4 length, 5
                // content stream, 6 part index, each one position earlier than in the
                // multi-document loader.
                while (set.next()) {
                    String partName = set.getString(1);
                    String mimeType = set.getString(2);
                    String storageType = set.getString(3);
                    int length = set.getInt(4);
                    // Database parts are read fully into memory; tspace parts follow the same
                    // cache-or-copy steps as the multi-document loader, keyed by doc_id.
                    if (Strings.isEmpty(storageType) || storageType.equalsIgnoreCase("database")) {
                        doc.addContentPart(partName, mimeType, 
                                getBytesFromStream(set.getBinaryStream(5), length), set.getInt(6));
                        doc.getContentBytes();
                        continue;
                    } 
                    String reservId = null;
                    reservId = BizDocContentCacheMgr.getFromCache(doc_id, partName);
                    Reservation r = null;
                    try {
                        r = ReservationAgent.current().getReservation(reservId);
                    } catch (Exception e) {
                        r = null;
                    } 
                    if (reservId != null && r != null) {
                        doc.addContentPart(partName, mimeType, set.getInt(6), length, "tspace", r);
                        continue;
                    } 
                    // No usable cached reservation: the stream is copied into a new reservation
                    // sized to the stored length and its soft reference cached after the copy.
                    BufferedInputStream bis = new BufferedInputStream(set.getBinaryStream(5), 40000);
                    ReservationAgent ra = ReservationAgent.current();
                    r = ra.createReservation(length);
                    BufferedOutputStream bos = new BufferedOutputStream(r.getOutputStream(), 40000);
                    byte[] data = new byte[40000];
                    while (true) {
                        int bytesRead = bis.read(data, 0, 40000);
                        if (bytesRead < 0) {
                            bos.close();
                            bis.close();
                            BizDocContentCacheMgr.addToCache(doc_id, partName, r.getSoftReference());
                            break;
                        } 
                        bos.write(data, 0, bytesRead);
                    } 
                    doc.addContentPart(partName, mimeType, set.getInt(6), length, "tspace", r);
                } 
            } 
            SQLWrappers.close(set);
            // The large-parts statement binds doc_id and the literal storage type "tspace"; a
            // count above zero flags the document as large.
            if (determineLargeDocStatus) {
                SQLStatements.releaseStatement(stmt);
                if (archive == null) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.count.largeparts");
                } else {
                    stmt = SQLStatements.prepareStatement(conn, "bd.count.archivelargeparts");
                } 
                stmt.setString(1, doc_id);
                stmt.setString(2, "tspace");
                set = stmt.executeQuery();
                // A missing or empty count result leaves the large-document flag unchanged.
                if (set != null && set
                    .next()) {
                    int largePartsCount = set.getInt(1);
                    if (largePartsCount > 0)
                        doc.setLargeDocument(true); 
                } 
            } 
            // Unlike the multi-document loader, a mapping failure is logged as a warning; it still
            // does not fail the load.
            try {
                BizDocTypeReg.mapMonitoredAttributes(null, doc);
            } catch (Exception e) {
                SystemLog2.log(9, "Optimize monitoring mapping warning with error: " + e.getMessage());
            } 
        } finally {
            SQLWrappers.close(set);
            SQLWrappers.close(dynStmt);
            SQLStatements.releaseStatement(stmt);
        } 
        return doc;
    }

    /**
     * Builds one IData per matching row with keys InternalDocId, SystemStatus and UserStatus; no
     * match gives an empty Vector. This query is inline SQL against BizDoc instead of a named
     * statement.
     */
    private static Vector getDocInfo(Connection conn, String documentId, String senderId, String receiverId) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet set = null;
        Vector<IData> docinfo = new Vector();
        String sql = "SELECT DocID, RoutingStatus, UserStatus FROM BizDoc  WHERE NativeID = ? AND SenderID = ? AND ReceiverID = ? ";
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, documentId);
            pstmt.setString(2, senderId);
            pstmt.setString(3, receiverId);
            set = pstmt.executeQuery();
            IData info = null;
            IDataCursor cursor = null;
            while (set.next()) {
                info = IDataFactory.create(3);
                cursor = info.getCursor();
                cursor.insertAfter("InternalDocId", set.getString(1));
                cursor.insertAfter("SystemStatus", set.getString(2));
                cursor.insertAfter("UserStatus", set.getString(3));
                cursor.destroy();
                docinfo.addElement(info);
            } 
        } finally {
            SQLWrappers.close(set);
            SQLWrappers.close(pstmt);
        } 
        return docinfo;
    }

    /**
     * The part name wins when non-empty; otherwise a non-negative index selects the part. If
     * neither applies no statement is prepared and null is returned, as it is when no row matches.
     */
    private static BizDocContentPart retrievePart(Connection conn, String docId, String partName, int partIndex) throws Exception {
        PreparedStatement stmt = null;
        ResultSet set = null;
        BizDocContentPart part = null;
        try {
            // Both lookups bind the hashed key first and the document id second in encrypted mysql
            // mode, shifting the name or index to position 3.
            if (partName != null && !partName.equals("")) {
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart.mysql");
                    stmt.clearParameters();
                    SQLWrappers.setCharString(stmt, 1, BizDocContentUtil.hashDocId(docId));
                    SQLWrappers.setCharString(stmt, 2, docId);
                    stmt.setString(3, partName);
                } else {
                    stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart");
                    stmt.clearParameters();
                    SQLWrappers.setCharString(stmt, 1, docId);
                    stmt.setString(2, partName);
                } 
            } else if (partIndex >= 0) {
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart.bypartindex.mysql");
                    stmt.clearParameters();
                    SQLWrappers.setCharString(stmt, 1, BizDocContentUtil.hashDocId(docId));
                    SQLWrappers.setCharString(stmt, 2, docId);
                    stmt.setInt(3, partIndex);
                } else {
                    stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart.bypartindex");
                    stmt.clearParameters();
                    SQLWrappers.setCharString(stmt, 1, docId);
                    stmt.setInt(2, partIndex);
                } 
            } 
            // stmt stays null when neither a name nor a usable index was given, so no query runs
            // and set stays null.
            if (stmt != null)
                set = stmt.executeQuery(); 
            if (set != null && set.next()) {
                partName = set.getString(1);
                String mimeType = set.getString(2);
                String storageType = set.getString(3);
                int length = set.getInt(4);
                // partName and partIndex are overwritten from the row, so a lookup by index
                // returns the stored name and a lookup by name the stored index.
                partIndex = set.getInt(6);
                if (Strings.isEmpty(storageType) || storageType.equalsIgnoreCase("database")) {
                    part = new BizDocContentPart(partName, mimeType, 
                            getBytesFromStream(set.getBinaryStream(5), length), partIndex);
                } else {
                    // For tspace parts a cached reservation that the agent still returns is
                    // reused; otherwise the stream is copied into a new reservation and cached, as
                    // in the loaders above.
                    String reservId = null;
                    reservId = BizDocContentCacheMgr.getFromCache(docId, partName);
                    Reservation r = null;
                    try {
                        r = ReservationAgent.current().getReservation(reservId);
                    } catch (Exception e) {
                        r = null;
                    } 
                    if (reservId != null && r != null) {
                        part = new BizDocContentPart(partName, mimeType, partIndex, length, "tspace", r);
                    } else {
                        BufferedInputStream bis = new BufferedInputStream(set.getBinaryStream(5), 40000);
                        ReservationAgent ra = ReservationAgent.current();
                        r = ra.createReservation(length);
                        BufferedOutputStream bos = new BufferedOutputStream(r.getOutputStream(), 40000);
                        byte[] data = new byte[40000];
                        while (true) {
                            int bytesRead = bis.read(data, 0, 40000);
                            if (bytesRead < 0) {
                                bos.close();
                                bis.close();
                                BizDocContentCacheMgr.addToCache(docId, partName, r.getSoftReference());
                                break;
                            } 
                            bos.write(data, 0, bytesRead);
                        } 
                        part = new BizDocContentPart(partName, mimeType, partIndex, length, "tspace", r);
                    } 
                } 
            } 
            return part;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
    }

    private static BizDocContentPart retrievePart(Connection conn, String docId, String partName) throws Exception {
        return retrievePart(conn, docId, partName, -1);
    }

    /**
     * Reads the whole stream into a byte array, 40000 bytes at a time. A zero length or null
     * stream yields null, not an empty array. length only sizes the buffer, so a longer stream is
     * still read in full.
     */
    protected static byte[] getBytesFromStream(InputStream is, int length) throws DatastoreException {
        if (length == 0 || is == null)
            return null; 
        byte[] content = null;
        // A negative length makes the ByteArrayOutputStream constructor throw
        // IllegalArgumentException, outside the try, so it is not wrapped in DatastoreException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
        try {
            BufferedInputStream bis = new BufferedInputStream(is, 40000);
            byte[] data = new byte[40000];
            while (true) {
                int bytesRead = bis.read(data, 0, 40000);
                // read returns -1 only at end of stream; a read of 0 bytes loops again.
                if (bytesRead < 0) {
                    baos.flush();
                    content = baos.toByteArray();
                    return content;
                } 
                baos.write(data, 0, bytesRead);
                baos.flush();
            } 
        } catch (IOException ioe) {
            throw new DatastoreException(ioe);
        } finally {
            try {
                if (baos != null)
                    baos.close(); 
            } catch (Exception exception) {}
        } 
    }

    /**
     * Inserts the BizDoc row and, as the persist option allows, attributes, error entries and
     * content parts, committing them together; then logs an activity entry and relationships, each
     * in its own commit. Returns false without committing when an insert changes a row count other
     * than 1.
     */
    public static boolean insert(Connection conn, BizDocEnvelope doc, boolean content) throws Exception {
        String doc_id = doc.getInternalId();
        // The session's related doc id is reset and then set to this document before any database
        // work.
        Config.reSetRelatedDocIdIntoSession();
        Config.setRelatedDocIdIntoSession(doc_id);
        boolean content_local = content;
        boolean ok = false;
        PreparedStatement stmt = null;
        try {
            // One timestamp is the creation time, the last-modified time and the envelope's own
            // stamps, so all of them match.
            Timestamp time = new Timestamp(System.currentTimeMillis());
            doc.setLastModifiedTime(time);
            doc.setTimestamp(time);
            // Auto-commit is off so the row, attributes, errors and parts commit or roll back as
            // one unit; finally switches it back on whatever happens.
            conn.setAutoCommit(false);
            // With tn.doc.saveAsDone set to true, a document whose system status is NEW is stored
            // as DONE; other statuses are kept.
            if (System.getProperty("tn.doc.saveAsDone", "false").equalsIgnoreCase("true") && "NEW".equals(doc.getSystemStatus()))
                doc.setSystemStatus("DONE"); 
            SystemLog2.logInfo(0, 2073, doc_id);
            stmt = SQLStatements.prepareStatement(conn, "bd.insert");
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, doc_id);
            SQLWrappers.setTimestamp(stmt, 2, time);
            SQLWrappers.setCharString(stmt, 3, doc.getDocType().getId());
            SQLWrappers.setCharString(stmt, 4, doc.getSenderId());
            SQLWrappers.setCharString(stmt, 5, doc.getReceiverId());
            SQLWrappers.setChoppedString(stmt, 6, doc.getDocumentId(), "BizDoc.NativeID");
            SQLWrappers.setChoppedString(stmt, 7, doc.getGroupId(), "BizDoc.GroupID");
            SQLWrappers.setChoppedString(stmt, 8, doc.getConversationId(), "BizDoc.ConversationID");
            SQLWrappers.setChoppedString(stmt, 9, doc.getSystemStatus(), "BizDoc.RoutingStatus");
            SQLWrappers.setChoppedString(stmt, 10, doc.getUserStatus(), "BizDoc.UserStatus");
            SQLWrappers.setTimestamp(stmt, 11, time);
            SQLWrappers.setChoppedString(stmt, 12, doc.getReceiveSvc(), "BizDoc.ReceiveSvc");
            SQLWrappers.setCharString(stmt, 13, doc.getOriginalSenderId());
            SQLWrappers.setCharString(stmt, 14, doc.getOriginalReceiverId());
            SQLWrappers.setChoppedString(stmt, 15, doc.getComments(), "BizDoc.Comments");
            stmt.setInt(16, doc.getRepeatNum());
            stmt.setInt(17, SQLWrappers.getUTCDateAsNumber());
            // Columns 17 and 18 hold the UTC date as a number and the minute-of-day id from
            // getTimeID, e.g. 1 + 14 * 60 + 30 = 871 at 14:30 UTC.
            stmt.setInt(18, getTimeID());
            if (stmt.executeUpdate() != 1)
                return false; 
            if (PreRoutingFlags.isPersistAttrib(doc.getPersistOption()))
                BDDocAttributeOperations.setAttributeValues(conn, doc); 
            if (PreRoutingFlags.isPersistActLog(doc.getPersistOption()))
                BDErrorOperations.insertErrors(conn, doc); 
            // Whether content is written depends on the persist option, and a document with null
            // parts writes no content even when the option asks for it.
            content_local = PreRoutingFlags.isPersistContent(doc.getPersistOption());
            int contentLength = 0;
            BizDocContentPart[] parts = doc.getContentParts();
            // content_local also chooses the activity log message after commit, so it must reflect
            // whether parts were actually written.
            if (parts == null)
                content_local = false; 
            if (content_local) {
                SQLStatements.releaseStatement(stmt);
                SystemLog2.log(6, 0, 2010, doc_id);
                // Encrypted mysql content inserts bind nine parameters: 1 id, 2 part name, 3 mime
                // type, 4 length, 5 content, 6 hashed key, 7 storage type, 8 null, 9 part index.
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.insert.content.mysql");
                    int i;
                    for (i = 0; i < parts.length; i++) {
                        stmt.clearParameters();
                        SQLWrappers.setCharString(stmt, 1, doc_id);
                        SQLWrappers.setCharString(stmt, 6, BizDocContentUtil.hashDocId(doc_id));
                        SQLWrappers.setChoppedString(stmt, 2, parts[i]
                                .getPartName(), "BizDocContent.PartName");
                        SQLWrappers.setChoppedString(stmt, 3, parts[i]
                                .getMimeType(), "BizDocContent.MimeType");
                        String storageType = parts[i].getStorageType();
                        InputStream in = null;
                        // A tspace part streams from its reservation. A length of -1 means unknown
                        // and is replaced by the reservation's used size, narrowed to int, which
                        // is written back to the part.
                        if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                            Reservation r = (Reservation)parts[i].getStorageRef();
                            int length = parts[i].getLength();
                            length = (length == -1) ? Long.valueOf(r.getUsed()).intValue() : 
                                length;
                            stmt.setInt(4, length);
                            parts[i].setLength(length);
                            in = r.getInputStream();
                            // The reservation stream is bound with an explicit SQL type code and
                            // closed after executeUpdate; the reservation's soft reference is
                            // cached so a later read of this part can reuse it.
                            stmt.setObject(5, in, 2004);
                            SQLWrappers.setChoppedString(stmt, 7, storageType, "BizDocContent.StorageType");
                            SQLWrappers.setString(stmt, 8, (String)null);
                            BizDocContentCacheMgr.addToCache(doc_id, parts[i]
                                    .getPartName(), r.getSoftReference());
                        } else {
                            stmt.setInt(4, parts[i].getLength());
                            SQLWrappers.setBinaryStream(stmt, 5, parts[i].getBytes());
                            SQLWrappers.setString(stmt, 7, (String)null);
                            SQLWrappers.setString(stmt, 8, (String)null);
                        } 
                        stmt.setInt(9, parts[i].getPartIndex());
                        String[] args = { doc_id, Integer.toString(parts[i].getLength()) };
                        SystemLog2.log(8, 0, 2030, args);
                        // contentLength sums part lengths for the activity log message written
                        // after commit; e.g. parts of 100 and 250 bytes log 350.
                        contentLength += parts[i].getLength();
                        int updateCnt = stmt.executeUpdate();
                        if (in != null) {
                            in.close();
                            in = null;
                        } 
                        // A part insert that does not change exactly one row returns false;
                        // finally then rolls back the BizDoc row and any parts already written.
                        if (updateCnt != 1)
                            return false; 
                    } 
                } else {
                    // The default content insert has eight parameters: with no hashed key, storage
                    // type, the null column and part index move to 6, 7 and 8.
                    stmt = SQLStatements.prepareStatement(conn, "bd.insert.content");
                    int i;
                    for (i = 0; i < parts.length; i++) {
                        stmt.clearParameters();
                        SQLWrappers.setCharString(stmt, 1, doc_id);
                        SQLWrappers.setChoppedString(stmt, 2, parts[i]
                                .getPartName(), "BizDocContent.PartName");
                        SQLWrappers.setChoppedString(stmt, 3, parts[i]
                                .getMimeType(), "BizDocContent.MimeType");
                        String storageType = parts[i].getStorageType();
                        InputStream in = null;
                        if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                            Reservation r = (Reservation)parts[i].getStorageRef();
                            int length = parts[i].getLength();
                            length = (length == -1) ? Long.valueOf(r.getUsed()).intValue() : 
                                length;
                            stmt.setInt(4, length);
                            parts[i].setLength(length);
                            in = r.getInputStream();
                            stmt.setObject(5, in, 2004);
                            SQLWrappers.setChoppedString(stmt, 6, storageType, "BizDocContent.StorageType");
                            SQLWrappers.setString(stmt, 7, (String)null);
                            BizDocContentCacheMgr.addToCache(doc_id, parts[i]
                                    .getPartName(), r.getSoftReference());
                        } else {
                            stmt.setInt(4, parts[i].getLength());
                            SQLWrappers.setBinaryStream(stmt, 5, parts[i].getBytes());
                            SQLWrappers.setString(stmt, 6, (String)null);
                            SQLWrappers.setString(stmt, 7, (String)null);
                        } 
                        stmt.setInt(8, parts[i].getPartIndex());
                        String[] args = { doc_id, Integer.toString(parts[i].getLength()) };
                        SystemLog2.log(8, 0, 2030, args);
                        contentLength += parts[i].getLength();
                        int updateCnt = stmt.executeUpdate();
                        if (in != null) {
                            in.close();
                            in = null;
                        } 
                        if (updateCnt != 1)
                            return false; 
                    } 
                } 
            } 
            // From here ok is true, so finally no longer rolls back: a failure while logging or
            // inserting relationships leaves the committed document in place and still propagates.
            conn.commit();
            doc.setPersisted(true);
            ok = true;
            // The activity entry reports the total content length when content was written, or a
            // no-content message otherwise.
            if (PreRoutingFlags.isPersistActLog(doc.getPersistOption())) {
                ActivityLogEntry e = new ActivityLogEntry(2, "General", 
                        SystemLog2.serverFormat(0, 2117), 
                        content_local ? SystemLog2.serverFormat(0, 2083, Integer.valueOf(contentLength)) : 
                        SystemLog2.serverFormat(0, 2101));
                e.setRelatedDocId(doc_id);
                e.setRelatedPartnerId(doc.getSenderId());
                EventOperations.log(conn, e);
                conn.commit();
            } 
            BDRelationshipOperations.insert(conn, doc);
            conn.commit();
        } catch (SQLException e) {
            Datastore.handleSQLException(conn, e);
            ActivityLogEntry en = new ActivityLogEntry(0, "Saving", SystemLog2.serverFormat(0, 2009, doc_id), 
                    SystemLog2.serverFormat(0, 2096, doc_id, SystemLog2.getMessage(e)));
            en.setRelatedPartnerId(doc.getSenderId());
            EventOperations.log(conn, en);
            throw e;
        } finally {
            SQLStatements.releaseStatement(stmt);
            // Rollback happens only when ok is still false, which covers both the early false
            // returns and exceptions before the first commit.
            if (!ok)
                SQLWrappers.rollback(conn); 
            conn.setAutoCommit(true);
        } 
        // Publication is reached only after a normal finish; the early false returns and any
        // exception leave the method before it.
        if (EdaUtils.isTransactionEventsPublishable()) {
            AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.DocumentPersistedEventType);
            EDAClientInterface.publish(instance, doc);
        } 
        return ok;
    }

    /**
     * Copies every content row of the document into a fresh reservation and returns the one made
     * for the last row, or null when there are no rows. Storage type is not checked and nothing is
     * added to the content cache.
     */
    public static Reservation getReservationFromDB(Connection conn, String docId) throws Exception {
        Reservation r = null;
        ResultSet set = null;
        PreparedStatement stmt = null;
        try {
            if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.content.mysql");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, BizDocContentUtil.hashDocId(docId));
                SQLWrappers.setCharString(stmt, 2, docId);
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.content");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, docId);
            } 
            set = stmt.executeQuery();
            BufferedInputStream bis = null;
            while (set.next()) {
                // Columns 1 to 3 are read and discarded; column 4 sizes the reservation and column
                // 5 supplies the bytes.
                set.getString(1);
                set.getString(2);
                set.getString(3);
                int length = set.getInt(4);
                bis = new BufferedInputStream(set.getBinaryStream(5), 40000);
                ReservationAgent ra = ReservationAgent.current();
                r = ra.createReservation(length);
                BufferedOutputStream bos = new BufferedOutputStream(r.getOutputStream(), 40000);
                byte[] data = new byte[40000];
                while (true) {
                    int bytesRead = bis.read(data, 0, 40000);
                    if (bytesRead < 0) {
                        bos.close();
                        bis.close();
                        break;
                    } 
                    bos.write(data, 0, bytesRead);
                } 
            } 
        } catch (Exception e) {
            throw e;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
        return r;
    }

    /**
     * Inserts one content part on its own connection with the same parameter layouts as the
     * per-part inserts in insert. Returns true only when exactly one row was inserted.
     */
    public static boolean insertPart(String doc_id, BizDocContentPart part) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Datastore.getConnection();
            if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                stmt = SQLStatements.prepareStatement(conn, "bd.insert.content.mysql");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, doc_id);
                SQLWrappers.setCharString(stmt, 6, BizDocContentUtil.hashDocId(doc_id));
                SQLWrappers.setChoppedString(stmt, 2, part.getPartName(), "BizDocContent.PartName");
                SQLWrappers.setChoppedString(stmt, 3, part.getMimeType(), "BizDocContent.MimeType");
                String storageType = part.getStorageType();
                if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                    Reservation r = (Reservation)part.getStorageRef();
                    // An unknown length -1 is replaced by the reservation's used size; parseInt
                    // throws NumberFormatException if that size exceeds int range. Here the length
                    // is also passed to setBinaryStream.
                    int length = (part.getLength() == -1) ? 
                        Integer.parseInt("" + r.getUsed()) : part.getLength();
                    stmt.setInt(4, length);
                    part.setLength(length);
                    SQLWrappers.setBinaryStream(stmt, 5, r.getInputStream(), length);
                    SQLWrappers.setChoppedString(stmt, 7, storageType, "BizDocContent.StorageType");
                    SQLWrappers.setString(stmt, 8, (String)null);
                    BizDocContentCacheMgr.addToCache(doc_id, part.getPartName(), r.getSoftReference());
                } else {
                    stmt.setInt(4, part.getLength());
                    SQLWrappers.setBinaryStream(stmt, 5, part.getBytes());
                    SQLWrappers.setString(stmt, 7, (String)null);
                    SQLWrappers.setString(stmt, 8, (String)null);
                } 
                stmt.setInt(9, part.getPartIndex());
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.insert.content");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, doc_id);
                SQLWrappers.setChoppedString(stmt, 2, part.getPartName(), "BizDocContent.PartName");
                SQLWrappers.setChoppedString(stmt, 3, part.getMimeType(), "BizDocContent.MimeType");
                String storageType = part.getStorageType();
                if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                    Reservation r = (Reservation)part.getStorageRef();
                    int length = (part.getLength() == -1) ? 
                        Integer.parseInt("" + r.getUsed()) : part.getLength();
                    stmt.setInt(4, length);
                    part.setLength(length);
                    SQLWrappers.setBinaryStream(stmt, 5, r.getInputStream(), length);
                    SQLWrappers.setChoppedString(stmt, 6, storageType, "BizDocContent.StorageType");
                    SQLWrappers.setString(stmt, 7, (String)null);
                    BizDocContentCacheMgr.addToCache(doc_id, part.getPartName(), r.getSoftReference());
                } else {
                    stmt.setInt(4, part.getLength());
                    SQLWrappers.setBinaryStream(stmt, 5, part.getBytes());
                    SQLWrappers.setString(stmt, 6, (String)null);
                    SQLWrappers.setString(stmt, 7, (String)null);
                } 
                stmt.setInt(8, part.getPartIndex());
            } 
            String[] args = { doc_id, Integer.toString(part.getLength()) };
            SystemLog2.log(8, 0, 2030, args);
            return (stmt.executeUpdate() == 1);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Overwrites an existing part's mime type, length, content, storage type and index, matched by
     * document id and part name; true only when exactly one row changed.
     */
    public static boolean replacePart(String doc_id, BizDocContentPart part) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Datastore.getConnection();
            if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                // Encrypted mysql layout: 1 mime type, 2 length, 3 content, 4 hashed key, 5
                // storage type, 6 null, 7 part index, 8 doc id, 9 part name.
                stmt = SQLStatements.prepareStatement(conn, "bd.replace.content.mysql");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, part.getMimeType(), "BizDocContent.MimeType");
                String storageType = part.getStorageType();
                if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                    Reservation r = (Reservation)part.getStorageRef();
                    int length = (part.getLength() == -1) ? 
                        Integer.parseInt("" + r.getUsed()) : part.getLength();
                    stmt.setInt(2, length);
                    part.setLength(length);
                    SQLWrappers.setBinaryStream(stmt, 3, r.getInputStream(), length);
                    SQLWrappers.setCharString(stmt, 4, BizDocContentUtil.hashDocId(doc_id));
                    SQLWrappers.setChoppedString(stmt, 5, storageType, "BizDocContent.StorageType");
                    SQLWrappers.setString(stmt, 6, (String)null);
                    BizDocContentCacheMgr.addToCache(doc_id, part.getPartName(), r.getSoftReference());
                } else {
                    stmt.setInt(2, part.getLength());
                    SQLWrappers.setBinaryStream(stmt, 3, part.getBytes());
                    SQLWrappers.setCharString(stmt, 4, BizDocContentUtil.hashDocId(doc_id));
                    SQLWrappers.setString(stmt, 5, (String)null);
                    SQLWrappers.setString(stmt, 6, (String)null);
                } 
                stmt.setInt(7, part.getPartIndex());
                SQLWrappers.setCharString(stmt, 8, doc_id);
                SQLWrappers.setChoppedString(stmt, 9, part.getPartName(), "BizDocContent.PartName");
            } else {
                // The default layout drops the hashed key, so storage type, the null column, part
                // index, doc id and part name sit at 4 to 8.
                stmt = SQLStatements.prepareStatement(conn, "bd.replace.content");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, part.getMimeType(), "BizDocContent.MimeType");
                String storageType = part.getStorageType();
                if (storageType != null && storageType.equalsIgnoreCase("tspace")) {
                    Reservation r = (Reservation)part.getStorageRef();
                    int length = (part.getLength() == -1) ? 
                        Integer.parseInt("" + r.getUsed()) : part.getLength();
                    stmt.setInt(2, length);
                    part.setLength(length);
                    SQLWrappers.setBinaryStream(stmt, 3, r.getInputStream(), length);
                    SQLWrappers.setChoppedString(stmt, 4, storageType, "BizDocContent.StorageType");
                    SQLWrappers.setString(stmt, 5, (String)null);
                    BizDocContentCacheMgr.addToCache(doc_id, part.getPartName(), r.getSoftReference());
                } else {
                    stmt.setInt(2, part.getLength());
                    SQLWrappers.setBinaryStream(stmt, 3, part.getBytes());
                    SQLWrappers.setString(stmt, 4, (String)null);
                    SQLWrappers.setString(stmt, 5, (String)null);
                } 
                stmt.setInt(6, part.getPartIndex());
                SQLWrappers.setCharString(stmt, 7, doc_id);
                SQLWrappers.setChoppedString(stmt, 8, part.getPartName(), "BizDocContent.PartName");
            } 
            String[] args = { doc_id, Integer.toString(part.getLength()) };
            SystemLog2.log(8, 0, 2030, args);
            return (stmt.executeUpdate() == 1);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Chooses a statement by which statuses are given: both, user only (archive variant when
     * dbSource equals "archive" ignoring case), or routing only. A null usr selects the
     * routing-only statement even when sys is also null.
     */
    protected static boolean changeStatus(Connection conn, String doc_id, String sys, String usr, String dbSource) throws SQLException {
        PreparedStatement stmt = null;
        try {
            SystemLog2.log(6, 0, 2105, doc_id);
            if (sys != null)
                SystemLog2.log(6, 0, 2019, new String[] { doc_id, sys }); 
            if (usr != null)
                SystemLog2.log(6, 0, 2017, new String[] { doc_id, usr }); 
            // idx advances as each value is bound; both statuses give sys, usr, now, doc_id at 1
            // to 4, and a single status gives status, now, doc_id at 1 to 3.
            int idx = 1;
            if (usr != null) {
                if (sys != null) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.status.both");
                    SQLWrappers.setChoppedString(stmt, idx++, sys, "BizDoc.RoutingStatus");
                } else if (dbSource != null && dbSource.equalsIgnoreCase("archive")) {
                    stmt = SQLStatements.prepareStatement(conn, "bd.status.archiveusronly");
                } else {
                    stmt = SQLStatements.prepareStatement(conn, "bd.status.usronly");
                } 
                SQLWrappers.setChoppedString(stmt, idx++, usr, "BizDoc.UserStatus");
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.status.sysonly");
                SQLWrappers.setChoppedString(stmt, idx++, sys, "BizDoc.RoutingStatus");
            } 
            SQLWrappers.setNow(stmt, idx++);
            SQLWrappers.setCharString(stmt, idx++, doc_id);
            // Anything but exactly one updated row returns false and publishes no event.
            if (stmt.executeUpdate() != 1)
                return false; 
            // At most one event is published: a routing status change takes precedence over a user
            // status change when both were given.
            if (EdaUtils.isTransactionEventsPublishable() && null != sys) {
                AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.SystemStatusChangedEventType);
                EDAClientInterface.publish(instance, doc_id, sys);
            } else if (EdaUtils.isTransactionEventsPublishable() && null != usr) {
                AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.UserStatusChangedEventType);
                EDAClientInterface.publish(instance, doc_id, usr);
            } 
            return true;
        } finally {
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * The stored count is the caller's repeatNum plus one, e.g. 0 becomes 1 and 2 becomes 3.
     */
    protected static boolean changeRepeatByOne(Connection conn, String doc_id, int repeatNum) throws SQLException {
        PreparedStatement stmt = null;
        try {
            SystemLog2.log(6, 0, 2196, doc_id);
            int newNumber = repeatNum + 1;
            stmt = SQLStatements.prepareStatement(conn, "bd.update.repeat");
            stmt.clearParameters();
            stmt.setInt(1, newNumber);
            SQLWrappers.setCharString(stmt, 2, doc_id);
            return (stmt.executeUpdate() == 1);
        } finally {
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Only doc_id is bound, so the stored statement alone determines the new repeat count.
     */
    protected static boolean changeRepeatByOneForResubmission(Connection conn, String doc_id, int repeatNum) throws SQLException {
        PreparedStatement stmt = null;
        try {
            SystemLog2.log(6, 0, 2196, doc_id);
            stmt = SQLStatements.prepareStatement(conn, "bd.update.repeat.resubmit");
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, doc_id);
            return (stmt.executeUpdate() == 1);
        } finally {
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Reports whether the bd.unique.webm query returns any row for doc_id; an SQLException goes
     * through handleSQLException and is rethrown.
     */
    public static boolean documentExists(String doc_id) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;
        boolean ex = false;
        try {
            SystemLog2.log(8, 0, 2043, doc_id);
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "bd.unique.webm");
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, doc_id);
            set = stmt.executeQuery();
            ex = set.next();
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
        return ex;
    }

    /**
     * Writes the envelope's conversation id to its row; true when at least one row changed, unlike
     * the exactly-one checks elsewhere.
     */
    public static boolean updateConversationID(BizDocEnvelope bizdoc) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "bd.update.convId");
            stmt.clearParameters();
            SQLWrappers.setChoppedString(stmt, 1, bizdoc.getConversationId(), "BizDoc.ConversationID");
            SQLWrappers.setCharString(stmt, 2, bizdoc.getInternalId());
            return (stmt.executeUpdate() > 0);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Updates comments in the live or archive table as Config.isMWSArchiveQuery decides.
     */
    public static boolean updateComments(String docId, String comments) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Datastore.getConnection();
            if (!Config.isMWSArchiveQuery()) {
                stmt = SQLStatements.prepareStatement(conn, "bd.update.comments");
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.update.archivecomments");
            } 
            stmt.clearParameters();
            SQLWrappers.setChoppedString(stmt, 1, comments, "BizDoc.Comments");
            SQLWrappers.setCharString(stmt, 2, docId);
            // Only when a row changed is a Comments activity entry logged with the new text and
            // true returned; no update returns false without logging.
            int update = stmt.executeUpdate();
            if (update <= 0)
                return false; 
            String msg = SystemLog2.serverFormat(1, 1022);
            ActivityLogEntry e = new ActivityLogEntry(2, "Comments", msg, comments);
            e.setRelatedDocId(docId);
            EventOperations.log(conn, e);
            return true;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Returns comments, timestamp and user for docId, or null when no row matches.
     */
    public static IData getCommentsInfo(String docId) throws SQLException {
        IData commentsData = null;
        IDataCursor cur = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;
        try {
            conn = Datastore.getConnection();
            if (!Config.isMWSArchiveQuery()) {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.comments");
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.comments.archive");
            } 
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, docId);
            // docId is bound at both positions the statement takes.
            SQLWrappers.setCharString(stmt, 2, docId);
            set = stmt.executeQuery();
            if (set.next()) {
                commentsData = IDataFactory.create();
                cur = commentsData.getCursor();
                String comments = set.getString(1);
                Timestamp ts = SQLWrappers.getTimestamp(set, 2);
                String user = set.getString(3);
                cur.insertAfter("comments", comments);
                if (ts != null) {
                    // The timestamp is epoch milliseconds as text when Config.isMWS is true and a
                    // UTC string otherwise; a null timestamp is stored under the key as null.
                    if (Config.isMWS()) {
                        cur.insertAfter("timestamp", Long.toString(ts.getTime()));
                    } else {
                        cur.insertAfter("timestamp", SQLWrappers.getTimestampAsUTCString(ts));
                    } 
                } else {
                    cur.insertAfter("timestamp", null);
                } 
                cur.insertAfter("user", user);
            } 
            return commentsData;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
            if (cur != null)
                cur.destroy(); 
        } 
    }

    /**
     * Builds an envelope from a header row whose column 1 is the timestamp and column 2 the type
     * id, with the id supplied by the caller. The envelope is marked persisted because it was read
     * from the store.
     */
    static BizDocEnvelope unpickleDocument(String doc_id, ResultSet set) throws DatastoreException, SQLException {
        Timestamp t = SQLWrappers.getTimestamp(set, 1);
        String typeId = set.getString(2);
        // An unknown type id is logged and raised as a DatastoreException naming the document and
        // type.
        BizDocType type = BizDocTypeStore.get(typeId, true, true);
        if (type == null) {
            SystemLog2.logInfo(0, 2090, new String[] { doc_id, typeId });
            throw new DatastoreException(SystemLog2.clientFormat(0, 2131, doc_id, typeId));
        } 
        SystemLog2.log(8, 0, 2013, new String[] { doc_id, typeId, type.getName() });
        BizDocEnvelope doc = type.newEnvelope();
        doc.setInternalId(doc_id);
        doc.setTimestamp(t);
        doc.setSenderId(set.getString(3));
        doc.setReceiverId(set.getString(4));
        doc.setDocumentId(set.getString(5));
        doc.setGroupId(set.getString(6));
        doc.setConversationId(set.getString(7));
        doc.setSystemStatus(set.getString(8));
        doc.setUserStatus(set.getString(9));
        doc.setReceiveSvc(set.getString(10));
        doc.setOriginalSenderId(set.getString(11));
        doc.setOriginalReceiverId(set.getString(12));
        doc.setLastModifiedTime(SQLWrappers.getTimestamp(set, 13));
        doc.setComments(set.getString(14));
        doc.setRepeatNum(set.getInt(15));
        doc.setPersisted(true);
        return doc;
    }

    /**
     * Variant for list queries where column 1 holds the doc id, so every other column sits one
     * position later than in the single-row variant; e.g. repeat count is column 16 here and 15
     * there.
     */
    static BizDocEnvelope unpickleDocument(ResultSet set) throws DatastoreException, SQLException {
        String doc_id = set.getString(1);
        Timestamp t = SQLWrappers.getTimestamp(set, 2);
        String typeId = set.getString(3);
        BizDocType type = BizDocTypeStore.get(typeId, true, true);
        if (type == null) {
            SystemLog2.logInfo(0, 2090, new String[] { doc_id, typeId });
            throw new DatastoreException(SystemLog2.clientFormat(0, 2131, doc_id, typeId));
        } 
        SystemLog2.log(8, 0, 2013, new String[] { doc_id, typeId, type.getName() });
        BizDocEnvelope doc = type.newEnvelope();
        doc.setInternalId(doc_id);
        doc.setTimestamp(t);
        doc.setSenderId(set.getString(4));
        doc.setReceiverId(set.getString(5));
        doc.setDocumentId(set.getString(6));
        doc.setGroupId(set.getString(7));
        doc.setConversationId(set.getString(8));
        doc.setSystemStatus(set.getString(9));
        doc.setUserStatus(set.getString(10));
        doc.setReceiveSvc(set.getString(11));
        doc.setOriginalSenderId(set.getString(12));
        doc.setOriginalReceiverId(set.getString(13));
        doc.setLastModifiedTime(SQLWrappers.getTimestamp(set, 14));
        doc.setComments(set.getString(15));
        doc.setRepeatNum(set.getInt(16));
        doc.setPersisted(true);
        return doc;
    }

    /**
     * Loads routing statuses on its own connection; SQLException is handled and rethrown.
     */
    public static void loadRoutingStatus() throws SQLException {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            loadRoutingStatus(conn);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Adds each routing status the database returns to the set
     * RoutingConstants.getRoutingStatusList returns and hands back that same set; existing entries
     * are never removed.
     */
    public static HashSet<String> loadRoutingStatus(Connection conn) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet set = null;
        HashSet<String> routingStatusList = RoutingConstants.getRoutingStatusList();
        try {
            SystemLog2.log(6, 0, 2198);
            stmt = SQLStatements.prepareStatement(conn, "bd.unique.routestatus");
            set = stmt.executeQuery();
            while (set.next()) {
                String status = set.getString(1);
                routingStatusList.add(status);
            } 
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
        return routingStatusList;
    }

    /**
     * Any exception while loading, SQLException included, is swallowed and leaves the cached user
     * status list as it was.
     */
    public static void loadUserStatus() throws SQLException {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            loadUserStatus(conn);
        } catch (Exception e) {
            return;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Builds a fresh set of user statuses and swaps it in through BizDocStore.setUserStatusList
     * while holding the lock of the current list; the new set is complete before it replaces the
     * old one.
     */
    public static void loadUserStatus(Connection conn) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet set = null;
        HashSet<String> tempUserStatusList = new HashSet<>();
        try {
            SystemLog2.log(6, 0, 2198);
            stmt = SQLStatements.prepareStatement(conn, "bd.unique.userstatus");
            // The row cap defaults to "100"; a value of 0, a negative number or unparsable text
            // sets no cap, while "25" limits the list to 25 statuses.
            String s = System.getProperty("tn.userList.maxrows", "100");
            if (s != null)
                try {
                    int maxRows = 0;
                    maxRows = Integer.parseInt(s);
                    if (maxRows > 0)
                        stmt.setMaxRows(maxRows); 
                } catch (Exception exception) {} 
            set = stmt.executeQuery();
            tempUserStatusList = new HashSet<>();
            while (set.next()) {
                String status = set.getString(1);
                tempUserStatusList.add(status);
            } 
            // Locking the current list matches changeStatus, which adds to the list under the same
            // lock.
            synchronized (BizDocStore.getUserStatusList()) {
                BizDocStore.setUserStatusList(tempUserStatusList);
            } 
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Inserts a user status into the unique-status table; an SQLException is handled and turned
     * into false, so callers see the same result as an insert that changed no rows.
     */
    public static boolean insertUniqueUserStatus(Connection conn, String status) throws SQLException {
        PreparedStatement stmt = null;
        try {
            try {
                stmt = SQLStatements.prepareStatement(conn, "bd.insert.unique.userstatus");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, status, "BizDoc.UserStatus");
                int update = stmt.executeUpdate();
                if (update <= 0)
                    return false; 
                return true;
            } catch (SQLException sqlex) {
                Datastore.handleSQLException(conn, sqlex);
                return false;
            } 
        } finally {
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Same insert on its own connection; an SQLException is handled and reported as false.
     */
    public static boolean insertUniqueUserStatus(String status) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            try {
                conn = Datastore.getConnection();
                stmt = SQLStatements.prepareStatement(conn, "bd.insert.unique.userstatus");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, status, "BizDoc.UserStatus");
                int update = stmt.executeUpdate();
                if (update <= 0)
                    return false; 
                return true;
            } catch (SQLException sqlex) {
                conn = Datastore.handleSQLException(conn, sqlex);
                return false;
            } 
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Loads the user status cache on demand when it is null or empty and returns the shared set; a
     * failed load leaves it null or empty.
     */
    public static Set<String> getUserStatusList() {
        if (BizDocStore.getUserStatusList() == null || BizDocStore
            .getUserStatusList().size() == 0)
            try {
                loadUserStatus();
            } catch (SQLException sQLException) {} 
        return BizDocStore.getUserStatusList();
    }

    /**
     * Same lazy load on the caller's connection; an SQLException during the load is ignored.
     */
    protected static Set<String> getUserStatusList(Connection conn) {
        if (BizDocStore.getUserStatusList() == null || BizDocStore
            .getUserStatusList().size() == 0)
            try {
                loadUserStatus(conn);
            } catch (SQLException sQLException) {} 
        return BizDocStore.getUserStatusList();
    }

    /**
     * Unlike the user status variant, an SQLException here is handled and then rethrown.
     */
    public static boolean insertUniqueRoutingStatus(Connection conn, String status) throws SQLException {
        PreparedStatement stmt = null;
        try {
            try {
                stmt = SQLStatements.prepareStatement(conn, "bd.insert.unique.routingstatus");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, status, "BizDoc.RoutingStatus");
                int update = stmt.executeUpdate();
                if (update <= 0)
                    return false; 
                return true;
            } catch (SQLException sqlex) {
                conn = Datastore.handleSQLException(conn, sqlex);
                throw sqlex;
            } 
        } finally {
            SQLStatements.releaseStatement(stmt);
        } 
    }

    // Minutes since midnight UTC, counted from 1.
    private static int getTimeID() {
        // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE, so 00:00 UTC gives 1 and 23:59 gives
        // 1 + 23 * 60 + 59 = 1440.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return 1 + cal.get(11) * 60 + cal.get(12);
    }

    /**
     * Reads one part's reservation on its own connection; SQLException is handled and rethrown.
     */
    public static Reservation retrievePartFromDB(String internalId, String partName) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            return retrievePartFromDB(conn, internalId, partName);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        } 
    }

    /**
     * Reads one part by name and returns its content only as a reservation; a database-stored
     * part, an unknown storage type or no matching row gives null.
     */
    private static Reservation retrievePartFromDB(Connection conn, String internalId, String partName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet set = null;
        BizDocContentPart part = null;
        Reservation r = null;
        try {
            if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL && Boolean.valueOf(System.getProperty("tn.payload.encrypt", "false")).booleanValue()) {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart.mysql");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, BizDocContentUtil.hashDocId(internalId));
                SQLWrappers.setCharString(stmt, 2, internalId);
                stmt.setString(3, partName);
            } else {
                stmt = SQLStatements.prepareStatement(conn, "bd.select.contentpart");
                stmt.clearParameters();
                SQLWrappers.setCharString(stmt, 1, internalId);
                stmt.setString(2, partName);
            } 
            set = stmt.executeQuery();
            if (set.next()) {
                String mimeType = set.getString(2);
                String storageType = set.getString(3);
                int length = set.getInt(4);
                if (Strings.isEmpty(storageType) || storageType.equalsIgnoreCase("database")) {
                    part = new BizDocContentPart(partName, mimeType, 
                            getBytesFromStream(set.getBinaryStream(5), length), 
                            set.getInt(6));
                } else {
                    // The storage type is trimmed before comparing with "tspace"; a match is
                    // always copied into a new reservation, without consulting the cache, and its
                    // soft reference then cached.
                    if ("tspace".equals(storageType.trim())) {
                        BufferedInputStream bis = new BufferedInputStream(set.getBinaryStream(5), 40000);
                        ReservationAgent ra = ReservationAgent.current();
                        r = ra.createReservation(length);
                        BufferedOutputStream bos = new BufferedOutputStream(r.getOutputStream(), 40000);
                        byte[] data = new byte[40000];
                        while (true) {
                            int bytesRead = bis.read(data, 0, 40000);
                            if (bytesRead < 0) {
                                bos.close();
                                bis.close();
                                BizDocContentCacheMgr.addToCache(internalId, partName, r
                                        .getSoftReference());
                                break;
                            } 
                            bos.write(data, 0, bytesRead);
                        } 
                    } 
                    part = new BizDocContentPart(partName, mimeType, set.getInt(6), length, "tspace", r);
                } 
            } 
            return r;
        } finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
        } 
    }

    /**
     * Returns true only when the check query's first row has 1 in its first column; no row or any
     * other value gives false.
     */
    public static boolean isColumnPresent() throws SQLException {
        PreparedStatement stmt = null;
        Connection conn = null;
        try {
            try {
                conn = Datastore.getConnection();
                stmt = SQLStatements.prepareStatement(conn, "bd.edistatus.column.check");
                ResultSet set = stmt.executeQuery();
                if (set.next() && set.getInt(1) == 1)
                    return true; 
                return false;
            } catch (SQLException sqlex) {
                conn = Datastore.handleSQLException(conn, sqlex);
                throw sqlex;
            } 
        } finally {
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        } 
    }
}
