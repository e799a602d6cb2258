/*
 * Stores delivery suspend records in a database table through named SQL statements and the
 * Datastore connection pool. Each row keeps the partner-prefixed name, the status, the suspended
 * flag as 1 or 0, the partner id and the whole DeliverySuspendData binary-encoded. Each public
 * method takes a connection, runs one or more private helpers on it and then releases it. Write
 * methods switch autocommit off, commit or roll back, and restore the prior autocommit value in
 * finally. Names are written as partner id plus name, and reads strip the first SIZE_OF_PARTNERID
 * characters to give back the plain name.
 */
package com.zallador.app.tn.scheduler.persist.deliverysuspend;

import com.zallador.app.tn.scheduler.deliverysuspend.DeliverySuspendData;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDataCodingUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the interface with the database store.
 */
public final class DeliverySuspendDbStore implements DeliverySuspendPersistStore {
    /**
     * Number of leading characters removed from a stored name to recover the plain name: a stored
     * name made of a 24-character partner id followed by "Weekend" comes back from substring(24)
     * as "Weekend".
     */
    private static final int SIZE_OF_PARTNERID = 24;

    /**
     * Save a new delivery suspend information to the persistent store.
     * 
     * @param deliverySuspendData
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be serialized as a byte stream
     */
    @Override
    public void save(DeliverySuspendData deliverySuspendData) throws Exception {
        Connection conn = Datastore.getConnection();
        // The prior autocommit value is kept so that finally can put it back before the pooled
        // connection is released.
        boolean priorAC = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            /*
             * Prepend name internally with partner id
             */
            deliverySuspendData.setName(deliverySuspendData.getPartnerId()
                                        + deliverySuspendData.getName());
            // The check runs on the prefixed name, so the same plain name may be used by different
            // partners. The error text strips the prefix again. The check runs before any insert,
            // so when this exception is thrown there is nothing to roll back. Only finally runs
            // for it, because it is neither an SQLException nor an IOException.
            if (isNameUsed(deliverySuspendData.getName())) {
                throw new DeliverySuspendPersistException(SystemLog2.serverFormat(0, 4007,
                        deliverySuspendData.getName()
                                .substring(SIZE_OF_PARTNERID)));
            }
            // The row key is the id already held by the object, because nothing here generates
            // one. The caller's object keeps the prefixed name after this call, and it keeps it
            // even if the call fails.
            insertSuspendScheduledata(conn, deliverySuspendData);
            conn.commit();
            // The logged name is the prefixed form.
            SystemLog2.logInfo(0, 4000, deliverySuspendData.getId(), deliverySuspendData.getName());
        } catch (SQLException sqlex) {
            conn.rollback();
            // Rollback must come before handleSQLException. finally works on the connection that
            // handleSQLException returns, and if that is null, autocommit is not restored and
            // nothing is released here.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } catch (IOException ioe) {
            // An IOException comes from binary-encoding the object in setBytes, and it is rethrown
            // unchanged after the rollback.
            conn.rollback();
            throw ioe;
        } finally {
            // conn may have been replaced or set to null by handleSQLException in a catch block.
            if (conn != null) {
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Update a delivery suspend information in the persistent store.
     * 
     * @param deliverySuspendData
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be serialized as a byte stream
     */
    @Override
    public void update(DeliverySuspendData deliverySuspendData) throws Exception {
        Connection conn = Datastore.getConnection();
        boolean priorAC = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            /*
             * Do a view by delivery suspend id
             */
            DeliverySuspendData previousData = getSuspendScheduleDataByScheduleId(conn,
                    deliverySuspendData.getId());
            // The uniqueness check is skipped when the name is unchanged apart from letter case,
            // so renaming "Weekend" to "weekend" never fails here. Any other new name is checked
            // in its prefixed form.
            if (!previousData.getName().equalsIgnoreCase(deliverySuspendData.getName())
                    && isNameUsed(
                            deliverySuspendData.getPartnerId() + deliverySuspendData.getName())) {
                // The message uses the plain name, because the prefix has not been added yet at
                // this point.
                throw new DeliverySuspendPersistException(
                        SystemLog2.serverFormat(0, 4007, deliverySuspendData.getName()));
            }

            /*
             * Prepend name internally with partner id
             */
            deliverySuspendData.setName(deliverySuspendData.getPartnerId()
                                        + deliverySuspendData.getName());
            // The helper rewrites every column, the encoded object included, and uses the id as
            // the row key.
            updateSuspendScheduleData(conn, deliverySuspendData);
            conn.commit();
            SystemLog2.logInfo(0, 4001, deliverySuspendData.getId(), deliverySuspendData.getName());
        } catch (SQLException sqlex) {
            conn.rollback();
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } catch (IOException ioe) {
            conn.rollback();
            throw ioe;
        } finally {
            if (conn != null) {
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Get a delivery suspend from the persistent store based on the delivery suspend-id.
     * 
     * @param deliverySuspendId
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be deserialized as a byte stream
     */
    @Override
    public DeliverySuspendData view(String deliverySuspendId) throws Exception {
        // Reading only, so autocommit is left as it is and there is nothing to commit or roll
        // back.
        Connection conn = Datastore.getConnection();
        DeliverySuspendData deliverSuspendData = null;
        try {
            // Returns null when the id is null, when no row matches or when the stored blob is
            // null.
            deliverSuspendData = getSuspendScheduleDataByScheduleId(conn, deliverySuspendId);
            // Logged even when the result is null.
            SystemLog2.logInfo(0, 4002, deliverySuspendId);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } catch (IOException ioe) {
            // An IOException here comes from binDecode in the helper.
            throw ioe;
        } finally {
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
        return deliverSuspendData;
    }

    /**
     * Delete a delivery suspend in the persistent store based on the delivery
     * suspend-id.
     * 
     * @param deliverySuspendId
     * @throws SQLException
     *             if a database error occurs
     */
    @Override
    public void delete(String deliverySuspendId) throws Exception {
        Connection conn = Datastore.getConnection();
        boolean priorAC = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            // The returned row count is ignored, so deleting an id that does not exist still
            // commits and logs.
            deleteSuspendScheduleData(conn, deliverySuspendId);
            conn.commit();
            SystemLog2.logInfo(0, 4003, deliverySuspendId);
        } catch (SQLException sqlex) {
            conn.rollback();
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null) {
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Change status of a delivery suspend to the persistent store based on the delivery suspend-id.
     * 
     * @param deliverySuspendId
     * @throws SQLException
     *             if a database error occurs
     */
    @Override
    public void changeStatus(String deliverySuspendId, int status) throws Exception {
        Connection conn = Datastore.getConnection();
        boolean priorAC = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            // Resolves to the private overload that takes a Connection. Only the status column
            // changes and the encoded object is not rewritten, which is why every read replaces
            // the decoded status with the column value.
            changeStatus(conn, deliverySuspendId, status);
            conn.commit();
            SystemLog2.logInfo(0, 4004, deliverySuspendId, String.valueOf(status));
        } catch (SQLException sqlex) {
            conn.rollback();
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null) {
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Change DeliverySuspended status of a delivery suspend to the persistent store based on the
     * delivery suspend-id.
     * 
     * @param deliverySuspendId
     * @throws SQLException
     *             if a database error occurs
     */
    @Override
    public void changeDeliverySuspended(String deliverySuspendId, boolean status)
            throws Exception {
        Connection conn = Datastore.getConnection();
        boolean priorAC = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            // Only the flag column is updated, as 1 or 0. Reads take the flag from that column,
            // not from the encoded object.
            changeDeliverySuspendStatus(conn, deliverySuspendId, status);
            conn.commit();
            SystemLog2.logInfo(0, 4005, deliverySuspendId, String.valueOf(status));
        } catch (SQLException sqlex) {
            conn.rollback();
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null) {
                conn.setAutoCommit(priorAC);
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Get array of delivery suspend information from the persistent store based on the partner id.
     * 
     * @param partnerId
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be deserialized as a byte stream
     */
    @Override
    public DeliverySuspendData[] getAll(String partnerId) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            // A null partnerId gives an empty array without running a query.
            DeliverySuspendData[] deliverySuspendData = getSuspendScheduleDataByPartnerId(conn,
                    partnerId);
            SystemLog2.log(8, 0, 4006, partnerId);
            return deliverySuspendData;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
    }

    private void insertSuspendScheduledata(Connection conn,
            DeliverySuspendData suspendData) throws SQLException, IOException {
        PreparedStatement stmt = null;
        try {
            String id = suspendData.getId();
            // The parameter positions below must match the placeholders of the
            // "scheduleSuspend.insert" statement: id, name, status, flag, partner id and encoded
            // object.
            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.insert");
            stmt.clearParameters();
            SQLWrappers.setCharString(stmt, 1, id);
            // The prefixed name goes through setChoppedString with the size key shown.
            SQLWrappers.setChoppedString(stmt, 2, suspendData.getName(), "ArchivalService.ServiceName");
            SQLWrappers.setInteger(stmt, 3, suspendData.getStatus());
            // The flag is stored as 1 or 0, and reads treat only 1 as true.
            SQLWrappers.setInteger(stmt, 4, suspendData.getDeliverySuspended() ? 1 : 0);
            SQLWrappers.setCharString(stmt, 5, suspendData.getPartnerId());
            // The whole object is binary-encoded into the row, which is the source of the
            // IOException that save declares.
            SQLWrappers.setBytes(stmt, 6, suspendData);
            stmt.executeUpdate();
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    private void updateSuspendScheduleData(Connection conn,
            DeliverySuspendData suspendData) throws SQLException, IOException {
        PreparedStatement stmt = null;
        try {
            String id = suspendData.getId();
            // Same fields as the insert, shifted down by one, with the id last as the row key at
            // position 6.
            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.update");
            stmt.clearParameters();
            SQLWrappers.setChoppedString(stmt, 1, suspendData.getName(), "ArchivalService.ServiceName");
            SQLWrappers.setInteger(stmt, 2, suspendData.getStatus());
            SQLWrappers.setInteger(stmt, 3, suspendData.getDeliverySuspended() ? 1 : 0);
            SQLWrappers.setCharString(stmt, 4, suspendData.getPartnerId());
            SQLWrappers.setBytes(stmt, 5, suspendData);
            SQLWrappers.setCharString(stmt, 6, id);
            stmt.executeUpdate();
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Reads from the selectById result: column 1 name, column 2 status, column 3 flag and column 4
     * encoded object. Only the first row is used.
     */
    private DeliverySuspendData getSuspendScheduleDataByScheduleId(Connection conn, String deliverySuspendId)
            throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DeliverySuspendData deliverySuspendData = null;
        try {
            if (deliverySuspendId != null) {
                stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.selectById");
                stmt.setString(1, deliverySuspendId);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    byte[] scheduleBytes = rs.getBytes(4);
                    // A row with a null blob yields null, as no row does.
                    if (scheduleBytes != null) {
                        deliverySuspendData = (DeliverySuspendData)IDataCodingUtil.binDecode(scheduleBytes);
                        // The id, plain name, status and flag from the row override the decoded
                        // values, because changeStatus and changeDeliverySuspended update only the
                        // columns.
                        deliverySuspendData.setId(deliverySuspendId);
                        // The stored name must be at least SIZE_OF_PARTNERID characters long, or
                        // substring throws. This holds for names written by save and update.
                        deliverySuspendData.setName(rs.getString(1).substring(SIZE_OF_PARTNERID));
                        deliverySuspendData.setStatus(rs.getInt(2));
                        deliverySuspendData.setDeliverySuspended(rs.getInt(3) == 1);
                    }
                }
            }
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
        return deliverySuspendData;
    }

    /**
     * Column layout here is 1 id, 2 name, 3 status, 4 flag and 5 encoded object. Rows with a null
     * blob are skipped, and each kept row is rebuilt from its columns as in the lookup by id.
     */
    private DeliverySuspendData[] getSuspendScheduleDataByPartnerId(Connection conn, String partnerID)
            throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DeliverySuspendData> list = new ArrayList<>();
        DeliverySuspendData data = null;
        try {
            if (partnerID != null) {
                stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.selectByPartner");
                stmt.setString(1, partnerID);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    byte[] scheduleBytes = rs.getBytes(5);
                    if (scheduleBytes != null) {
                        data = (DeliverySuspendData)IDataCodingUtil.binDecode(scheduleBytes);
                        data.setId(rs.getString(1));
                        data.setName(rs.getString(2).substring(SIZE_OF_PARTNERID));
                        data.setStatus(rs.getInt(3));
                        data.setDeliverySuspended(rs.getInt(4) == 1);
                        list.add(data);
                    }
                }
            }
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
        // An empty list, from a null partner or no rows, gives an empty array, never null.
        return list.toArray(new DeliverySuspendData[0]);
    }

    /**
     * Same row handling as the lookup by partner, with the status bound as the second parameter.
     */
    private DeliverySuspendData[] getSuspendScheduleDataByPartnerIdAndStatus(Connection conn, String partnerID, 
            int status)
            throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DeliverySuspendData> list = new ArrayList<>();
        DeliverySuspendData data = null;
        try {
            if (partnerID != null) {
                stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.selectByPartnerAndStatus");
                stmt.setString(1, partnerID);
                stmt.setInt(2, status);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    byte[] scheduleBytes = rs.getBytes(5);
                    if (scheduleBytes != null) {
                        data = (DeliverySuspendData)IDataCodingUtil.binDecode(scheduleBytes);
                        data.setId(rs.getString(1));
                        data.setName(rs.getString(2).substring(SIZE_OF_PARTNERID));
                        data.setStatus(rs.getInt(3));
                        data.setDeliverySuspended(rs.getInt(4) == 1);
                        list.add(data);
                    }
                }
            }
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
        return list.toArray(new DeliverySuspendData[0]);
    }

    private void changeStatus(Connection conn, String deliverySuspendId, int status) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.updateStatus");
            SQLWrappers.setInteger(stmt, 1, status);
            // Parameter 2 is the row key. Status is bound first to match the statement.
            SQLWrappers.setString(stmt, 2, deliverySuspendId);
            stmt.executeUpdate();
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    private void changeDeliverySuspendStatus(Connection conn, String scheduleID, boolean status)
            throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.updateSuspendStatus");
            // true is written as 1 and false as 0, matching the insert and update helpers.
            SQLWrappers.setInteger(stmt, 1, status ? 1 : 0);
            SQLWrappers.setString(stmt, 2, scheduleID);
            stmt.executeUpdate();
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    private int deleteSuspendScheduleData(Connection conn, String scheduleID) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.delete");
            SQLWrappers.setCharString(stmt, 1, scheduleID);
            // Number of rows removed, 0 when the id is unknown.
            int rowCount = stmt.executeUpdate();
            return rowCount;
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Get array of delivery suspend information from the persistent store based on the partner id
     * and scheduler status
     * 
     * @param partnerId
     * @param status
     * @throws SQLException
     *             if a database error occurs
     * @throws IOException
     *             if a Java Object can not be deserialized as a byte stream
     */
    @Override
    public DeliverySuspendData[] getSchedulesByStatus(String partnerId, int status) throws Exception {
        Connection conn = Datastore.getConnection();
        try {
            DeliverySuspendData[] deliverySuspendData = getSuspendScheduleDataByPartnerIdAndStatus(conn,
                    partnerId, status);
            // Logs the same message id as getAll, with the partner id only and not the status.
            SystemLog2.log(8, 0, 4006, partnerId);
            return deliverySuspendData;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * Takes its own connection instead of the caller's, so it runs outside the caller's
     * transaction and is not part of its commit or rollback.
     */
    private boolean isNameUsed(String name) throws Exception {
        Connection conn = Datastore.getConnection();
        PreparedStatement stmt = null;
        try {
            ResultSet rs = null;

            // A null name counts as unused. The connection taken above is still released in
            // finally.
            if (name == null) { return false; }

            stmt = SQLStatements.prepareStatement(conn, "scheduleSuspend.selectByName");
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            // Any matching row means the name is taken. How names are compared, letter case
            // included, is decided by the statement.
            if (!rs.next()) { return false; }
            return true;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
    }
}
