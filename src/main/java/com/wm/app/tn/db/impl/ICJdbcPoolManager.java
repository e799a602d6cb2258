package com.wm.app.tn.db.impl;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.jdbc.JDBCConnPoolConfig;
import com.wm.app.jdbc.JDBCConnectionPool;
import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.JdbcPoolManager;
import com.wm.app.tn.db.SQLLimits;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * ICJdbcPoolManager manages the Map of tenant/stageId and associated jdbc pool.
 */
final class ICJdbcPoolManager extends AbstractJdbcPoolManager implements JdbcPoolManager {

    /**
     * Keyed by "tenantId_stageId" and holds only pools added through addTenantJdbcPool. Cleared on
     * shutdown.
     */
    private Map<String, IJDBCConnPool> tenantJdbcPoolMap = null;
    // Storing Default Jdbc pool for non-tenant environment, it
    // will not be a part of tenantJdbcPoolMap.
    private IJDBCConnPool defaultPool = null;

    ICJdbcPoolManager() {
        tenantJdbcPoolMap = new ConcurrentHashMap<String, IJDBCConnPool>();
    }

    /**
     * checkDBConfig runs twice. The first call fails early on bad global settings; the last call
     * assigns defaultPool. Until init finishes, a call without tenant and stage ids finds no pool
     * and throws IllegalStateException.
     */
    @Override
    public void init(File srv_dir) throws DatastoreException {
        // Check a few global config settings prior to
        // trying to initialize everything, and throw a
        // DatastoreException if anything fails.
        checkDBConfig();

        String url = null;
        IJDBCConnPoolAdmin admin = null;
        IJDBCFunctionConfig fc = null;
        IJDBCConnPoolConfig pc = null;
        int maxConns = 0;
        try {
            admin = JDBCConnectionManager.getConnPoolAdmin();
            fc = admin.getFunctionConfig("TN");
            fc.getConnPoolAlias();
            pc = admin.getConnPoolConfig(fc.getConnPoolAlias());
        } catch (Exception e) {
            throw new DatastoreException(SystemLog2.clientFormat(
                    0, 2165, e.getLocalizedMessage()), e);
        }
        if (pc == null) {
            // TN connections are not configured!
            throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
        }
        url = pc.getURL();
        maxConns = pc.getMaxConn();
        if (url == null) {
            // TN connections are not configured!
            throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
        }
        // At least two connections are required. For example, a maxConn of 1 fails with message
        // 2175 carrying "1".
        if (maxConns < 2) {
            // DS maxConn is too small
            String ss = "" + Integer.toString(maxConns);
            throw new DatastoreException(SystemLog2.clientFormat(0, 2175, ss));
        }

        // System property tn.store.pool.stmt controls statement pooling, default true
        poolStmt = Boolean.parseBoolean(System.getProperty("tn.store.pool.stmt", "true"));

        // A failure loading dblimits.cnf or preparing statements is logged as critical and does
        // not stop init. poolStmt is assigned above because SQLStatements.init takes it.
        try {
            File config_dir = new File(new File(new File(srv_dir, "packages"), "WmTN"),
                    "config");
            SQLLimits.init(new File(config_dir, "dblimits.cnf"));
            SQLStatements.init(poolStmt);
        } catch (Exception e) {
            SystemLog2.logCritical(0, 2039, e.toString());
            SystemLog2.log(1, e);
        }

        // Verify the db settings
        defaultPool = checkDBConfig();
    }

    @Override
    public void shutdown() {
        try {
            // Attempt to close all the pools.
            JDBCConnectionManager.reinitPool("TN");
        } catch (SQLException e) {
            // Just ignore.
        }
        // Only the map is cleared; defaultPool keeps its reference.
        tenantJdbcPoolMap.clear();
    }

    @Override
    public Connection getConnection() throws SQLException {

        IJDBCConnPool connPool = defaultPool;
        // A tenant pool is used only when both ids are non-empty. A tenant and stage with no
        // registered pool give null and fail below, with no fallback to defaultPool.
        if (StringUtils.isNotEmpty(getTenantIdFromInvokeState())
                && StringUtils.isNotEmpty(getStageIdFromInvokeState())) {
            connPool = tenantJdbcPoolMap.get(getConcatedTenantIdStageId(getTenantIdFromInvokeState(),
                    getStageIdFromInvokeState()));
        }
        if (connPool == null) {
            throw new IllegalStateException(SystemLog2.clientFormat(0, 2066));
        }

        if (Datastore.isLogSqlTrue()) {
            SystemLog2.log(8, 0, 2058);
        }
        Connection conn = connPool.getConnection();
        // A connection handed out with AutoCommit off has its pending work rolled back and
        // AutoCommit restored. The new Exception exists only to log this call site's stack trace.
        if (!conn.getAutoCommit()) {
            if (Datastore.isDebugTrue()) {
                System.out.println("***** Datastore.getConnection: Pool issued "
                        + "a connection w/AutoCommit turned off");
            }
            SQLWrappers.rollback(conn);
            conn.setAutoCommit(true);
            Exception ex = new Exception(SystemLog2.serverFormat(0, 2171));
            SystemLog2.log(5, 0, 2171, SystemLog2.getStackTrace(ex));
        }
        return conn;
    }

    @Override
    public void releaseConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        // The pool is looked up again from the current invoke state. Release must therefore run
        // under the same tenant and stage as getConnection, or the connection goes to another pool
        // or the call throws.
        IJDBCConnPool connPool = defaultPool;
        if (StringUtils.isNotEmpty(getTenantIdFromInvokeState())
                && StringUtils.isNotEmpty(getStageIdFromInvokeState())) {
            connPool = tenantJdbcPoolMap.get(getConcatedTenantIdStageId(getTenantIdFromInvokeState(),
                    getStageIdFromInvokeState()));
        }         
        // When this throws, the connection is not handed back to any pool.
        if (connPool == null) {
            throw new IllegalStateException(SystemLog2.clientFormat(0, 2066));
        }

        // Wrap this in a try-catch block; Just in case the
        // connection close fails, we should never break the application.
        try {
            // The finally block returns the connection even when rollback or setAutoCommit fails.
            // An SQLException from either step or from the release is swallowed.
            try {
            if (!conn.getAutoCommit()) {
                if (Datastore.isDebugTrue()) {
                    System.out.println("***** Datastore.releaseConnection: Connection "
                            + "returned w/AutoCommit turned off");
                }
                SQLWrappers.rollback(conn);
                conn.setAutoCommit(true);
                Exception ex = new Exception(SystemLog2.serverFormat(0, 2171));
                SystemLog2.log(5, 0, 2171, SystemLog2.getStackTrace(ex));
            }

            } finally {
                connPool.releaseConnection(conn);
            }
        } catch (SQLException e) {
            // Ignored.
        }
    }

    /**
     * Get the pool of the current tenant and stage, or the default pool if none is set.
     */
    @Override
    public IJDBCConnPool getTNPool() {
        // Returns null when the ids are set but no pool is registered, and before init.
        // getPoolInfo then reports "Inactive".
        IJDBCConnPool connPool = defaultPool;
        if (StringUtils.isNotEmpty(getTenantIdFromInvokeState())
                && StringUtils.isNotEmpty(getStageIdFromInvokeState())) {
            connPool = tenantJdbcPoolMap.get(getConcatedTenantIdStageId(getTenantIdFromInvokeState(),
                    getStageIdFromInvokeState()));
        }
        return connPool;
    }

    @Override
    public IData getPoolInfo() {
        return getPoolStats(getTNPool());
    }

    /**
     * A null conn is returned as is. removeConnection looks only in tenantJdbcPoolMap, so when no
     * tenant pool matches, nothing is reinitialized, yet null is still returned.
     */
    @Override
    public Connection handleSQLException(Connection conn, Throwable t) {
        // If the connection is no longer valid, the pool of the current
        // tenant and stage is reinitialized and null is returned.
        if (conn == null) {
            return conn;
        }

        // Connection seems to be still valid.
        if (isConnectionValid(conn) == true)
            return conn;

        // Reinit the pool and thus flush all the connections it holds
        removeConnection(conn);

        // Return null - That may encounter the Null Pointer exception later.
        SystemLog2.log(1, 0, 3026);
        return null;
    }

    // [ADD|REMOVE|DEREGISTER]_TENANT_POOL METHODS -----------------------------

    /**
     * Add tenant Jdbc pool in map for provided tenantId and stageId. Always create a
     * new pool and overrides old pool with same name
     * 
     * @param tenantId
     * @param stageId
     * @throws DatastoreException
     */
    boolean addTenantJdbcPool(String tenantId, String stageId) throws DatastoreException {
        // Empty or null ids return false and create nothing. The pool is created before the put,
        // so if creation throws, any earlier entry stays in the map.
        if (StringUtils.isNotEmpty(tenantId) && StringUtils.isNotEmpty(stageId)) {
            tenantJdbcPoolMap.put(getConcatedTenantIdStageId(tenantId, stageId),
                    createJdbcpool(tenantId, stageId));
            return true;
        }
        return false;
    }

    /**
     * Remove tenant Jdbc pool from the map for provided tenantId and stageId.
     * 
     * @param tenantId
     * @param stageId
     */
    boolean removeTenantJdbcPool(String tenantId, String stageId) {
        // True means both ids were non-empty, not that a pool was registered. Only the map entry
        // is removed here.
        if (StringUtils.isNotEmpty(tenantId) && StringUtils.isNotEmpty(stageId)) {
            tenantJdbcPoolMap.remove(getConcatedTenantIdStageId(tenantId, stageId));
            return true;
        }
        return false;
    }

    /**
     * Checks if a SQL connection pool is registered for provided tenantId and stageId.
     * 
     * @param tenantId
     * @param stageId
     */
    boolean isJdbcPoolAdded(String tenantId, String stageId) {
        if (StringUtils.isNotEmpty(tenantId) && StringUtils.isNotEmpty(stageId)) {
            return tenantJdbcPoolMap.containsKey(getConcatedTenantIdStageId(tenantId, stageId));
        }
        return false;
    }

    /**
     * Return statistics for tenant connection pool
     * 
     * @param tenantId
     * @param stageId
     */
    IData getPoolInfo(String tenantId, String stageId) {
        // There is no id check here. An unknown pair gives a null pool, which is reported with
        // status "Inactive".
        return getPoolStats(tenantJdbcPoolMap.get(getConcatedTenantIdStageId(tenantId, stageId)));
    }

    /**
     * Creates SQL connection pool for given tenantId and stageId based on
     * the pool configured for the TN function.
     * 
     * @param tenantId
     * @param stageId
     * @throws DatastoreException
     */
    private IJDBCConnPool createJdbcpool(String tenantId, String stageId)
            throws DatastoreException {
        try {
            IJDBCConnPoolAdmin admin = JDBCConnectionManager.getConnPoolAdmin();
            IJDBCFunctionConfig fc = admin.getFunctionConfig("TN");
            IJDBCConnPoolConfig pc = admin.getConnPoolConfig(fc.getConnPoolAlias());
            IJDBCDriverConfig driverCfg = admin.getDriverConfig(pc.getDriverAlias());

            JDBCConnPoolConfig poolCfg = new JDBCConnPoolConfig();
            // The alias is "TN_" plus the key, e.g. "TN_t1_s1". The function config below and
            // getConnPool use the same alias. Size, idle timeout and credentials come from the TN
            // pool.
            poolCfg.setName(getTenantPoolAlias(getConcatedTenantIdStageId(tenantId, stageId)));
            poolCfg.setDriverAlias(pc.getDriverAlias());
            poolCfg.setMaxConn(pc.getMaxConn());
            poolCfg.setMinConn(pc.getMinConn());
            poolCfg.setIdleTimeout(pc.getIdleTimeout());
            String tenantURL = pc.getURL().substring(0, pc.getURL().lastIndexOf('/')) + "/tndb"
                    + getConcatedTenantIdStageId(tenantId, stageId);
            poolCfg.setURL(tenantURL);
            poolCfg.setUserid(pc.getUserid());
            poolCfg.setPassword(pc.getPassword());

            JDBCFunctionConfig funcCfg = new JDBCFunctionConfig();
            funcCfg.copy(fc);
            funcCfg.setConnPoolAlias(getTenantPoolAlias(getConcatedTenantIdStageId(tenantId, stageId)));
            funcCfg.setName(getTenantPoolAlias(getConcatedTenantIdStageId(tenantId, stageId)));
            JDBCConnectionManager.createConnPool(driverCfg, poolCfg, funcCfg);
            return JDBCConnectionManager
                    .getConnPool(getTenantPoolAlias(getConcatedTenantIdStageId(tenantId, stageId)));

        } catch (Exception e) {
            throw new DatastoreException(SystemLog2.clientFormat(0, 
                    4009, tenantId, stageId, e.getLocalizedMessage()), e);
        }
    }

    private String getTenantPoolAlias(String tenantIdStageId) {
        return "TN" + "_" + tenantIdStageId;
    }

    /**
     * Returns null when no InvokeState is current, so callers use defaultPool.
     */
    private String getTenantIdFromInvokeState() {
        String tenantId = null;
        if (InvokeState.getCurrentState() != null) {
            tenantId = InvokeState.getCurrentState().getTenantID();
        }
        return tenantId;
    }

    private String getStageIdFromInvokeState() {
        String stageId = null;
        if (InvokeState.getCurrentState() != null) {
            stageId = InvokeState.getCurrentState().getStageID();
        }

        return stageId;
    }

    private void removeConnection(Connection conn) {
        // Any error here, including a failed cast to JDBCConnectionPool, is logged as 3025 and
        // never thrown.
        try {
            IJDBCConnPool connPool = tenantJdbcPoolMap.get(getConcatedTenantIdStageId(
                    getTenantIdFromInvokeState(), getStageIdFromInvokeState()));

            if (connPool == null) {
                return;
            }
            int hashCode = conn.hashCode();

            // The whole pool is reinitialized to drop the connection.
            ((JDBCConnectionPool) connPool).reinitPool();
            if (Datastore.isDebugTrue()) {
                System.err.println(" Reinitialized pool " + connPool.hashCode()
                        + " and thus removed the connection " + hashCode);
            }
        } catch (Exception e) {
            // Never break the application.
            SystemLog2.logCritical(0, 3025, e.getLocalizedMessage());
        }
    }

    private IData getPoolStats(IJDBCConnPool pool) {
        IData results = IDataFactory.create();
        IDataCursor cursor = results.getCursor();
        String status = "Unknown";
        // Status is "Active" when a connection is obtained and "Unknown" when getConnection
        // returns null. It is "Inactive" on an exception or a null pool. Counts are added only for
        // a non-null pool.
        if (pool != null) {
            Connection conn = null;
            try {
                // try to grab a connection to verify that the database is still accessible
                conn = pool.getConnection(10000);
                if (conn == null) {
                    status = "Unknown";
                } else {
                    status = "Active";
                }

            } catch (Exception e) {
                // if we failed to acquire a connection for some reason assume the
                // database has gone down
                status = "Inactive";
            } finally {
                // return the connection to the pool it was taken from
                if (conn != null) {
                    try {
                        pool.releaseConnection(conn);
                    } catch (Exception e) {
                        // Ignored.
                    }
                }
            }
            cursor.insertAfter("maxConns", pool.getMaxConnections());
            cursor.insertAfter("minConns", pool.getMinConnections());
            cursor.insertAfter("availableConns", pool.avail());
            cursor.insertAfter("poolSize", pool.size());
        } else {
            status = "Inactive";
        }

        // Retrieve relevant information from the configuration settings
        IJDBCConnPoolAdmin poolAdmin = null;
        IJDBCConnPoolConfig poolConfig = null;
        String poolAlias = null;
        // A failure reading the TN config sets "Inactive" even after a successful check above.
        // poolName and idleTimeout come from the TN function's pool config, not from the pool
        // passed in, so stats for a tenant show the base pool's name.
        try {
            poolAdmin = JDBCConnectionManager.getConnPoolAdmin();
            IJDBCFunctionConfig fnConfig = poolAdmin.getFunctionConfig("TN");
            poolAlias = fnConfig.getConnPoolAlias();
            poolConfig = poolAdmin.getConnPoolConfig(poolAlias);
        } catch (Exception e) {
            status = "Inactive";
        }
        if (poolConfig != null) {
            cursor.insertAfter("poolName", poolConfig.getName());
            cursor.insertAfter("idleTimeout", poolConfig.getIdleTimeout());
        }
        cursor.insertAfter("status", status);
        cursor.destroy();
        return results;
    }

    /**
     * Example: "t1" and "s1" give "t1_s1". Ids containing "_" can map to the same key, e.g. "a_b"
     * with "c" and "a" with "b_c".
     */
    private String getConcatedTenantIdStageId(String tenantId, String stageId) {
        return tenantId + "_" + stageId;
    }

}
