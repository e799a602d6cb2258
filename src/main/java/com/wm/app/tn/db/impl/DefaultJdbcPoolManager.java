/*
 * Manages TN store connections in one of two modes chosen by Datastore.isOffLine. Online, init
 * looks up and validates the pooled IJDBCConnPool through the "TN" function alias and requires at
 * least two connections; offline, it loads the configured driver class and each connection is
 * opened directly through DriverManager with DBConfigUtil settings. init must run before
 * getConnection or releaseConnection in online mode. Every online connection handed out or
 * returned is forced back to auto-commit, with pending work rolled back. handleSQLException
 * validates a failing connection and, if it is dead, reinitializes the whole pool.
 */
package com.wm.app.tn.db.impl;

import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.jdbc.JDBCConnectionPool;
import com.wm.app.tn.db.DBConfigUtil;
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
import com.wm.jdbc.IJDBCFunctionConfig;

import intersolv.jdbc.SlExtensionInterface;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

final class DefaultJdbcPoolManager extends AbstractJdbcPoolManager implements JdbcPoolManager
{
	/**
	 * Null until online init succeeds and again after shutdown; while it is null, online
	 * getConnection and releaseConnection throw IllegalStateException.
	 */
	private IJDBCConnPool jdbcpool = null;
	/**
	 * OEM id given to the driver's extension interfaces on each offline connection.
	 */
	private static final String MERANT_OEM = "webMethods";

	public void init(File srv_dir) throws DatastoreException
	{
		File packages_dir = new File(srv_dir, "packages");
		File wmtn_dir = new File(packages_dir, "WmTN");
		// Resolves to srv_dir/packages/WmTN/config, where dblimits.cnf is read.
		File config_dir = new File(wmtn_dir, "config");

		// Online mode validates and fetches the pool; offline mode only makes sure the driver
		// class can load.
		if (!Datastore.isOffLine())
		{
			jdbcpool = checkDBConfig();		
		}
		else
		{
			doOffLineInit();
		}

		String url = null;
		IJDBCConnPoolAdmin admin = null;
		IJDBCFunctionConfig fc = null;
		IJDBCConnPoolConfig pc = null;

		int maxConns = 0;
		if (!Datastore.isOffLine())
		{
			try
			{
				admin = JDBCConnectionManager.getConnPoolAdmin();
				fc = admin.getFunctionConfig(TNDB_FN_ALIAS);
				fc.getConnPoolAlias();
				pc = admin.getConnPoolConfig(fc.getConnPoolAlias());
			}
			catch (Exception e)
			{
				throw new DatastoreException(
						SystemLog2.clientFormat(0, 2165,
								e.getLocalizedMessage()), e);
			}
			// A pool alias that names no pool config is reported with message 2168.
			if (pc == null)
			{
				throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
			}
			url = pc.getURL();
			maxConns = pc.getMaxConn();
		}
		else
		{
			url=DBConfigUtil.getUrl();
		}
		if (url == null)
		{
			throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
		}
		// Offline maxConns stays 0, so this check applies only online; for example a pool with
		// maxConns 1 fails with message 2175 and the text "1".
		if (!Datastore.isOffLine() && maxConns < 2)
		{
			throw new DatastoreException(SystemLog2.clientFormat(0, 2175, maxConns + ""));
		}
		// Statement pooling defaults to on; Boolean.valueOf gives true only for "true" in any
		// case, so any other property value turns it off.
		this.poolStmt =  Boolean.valueOf( System.getProperty("tn.store.pool.stmt", "true"));		
		if (Datastore.isOffLine())
		{
			this.poolStmt = false;
		}

		// Failures loading SQL limits or statements are logged as critical but not thrown, so init
		// still completes.
		try
		{
			SQLLimits.init(new File(config_dir, "dblimits.cnf"));
			SQLStatements.init(poolStmt);
		}
		catch (Exception e)
		{
			SystemLog2.logCritical(0, 2039, e.toString());
			SystemLog2.log(1, e);
		}
	}

	/**
	 * Online, the "TN" pool is reinitialized and its SQLException ignored; the reference is then
	 * cleared, so later online calls fail until init runs again.
	 */
	public void shutdown()
	{
		if(!Datastore.isOffLine())
		{
			try
			{
				JDBCConnectionManager.reinitPool("TN");
			}
			catch (SQLException e)
			{
			}
		}
		jdbcpool=null;
	}

	public final Connection getConnection() throws SQLException {
		if(Datastore.isOffLine())
		{
			// Each offline call opens a new physical connection, which releaseConnection closes.
			return getOfflineConnection();
		}
		if (jdbcpool == null) {
			throw new IllegalStateException(SystemLog2.clientFormat(0, 2066));
		}
		
		if (Datastore.isDebugTrue()) {
			SystemLog2.log(8, 0, 2058);
		}
		
		/*
		 * Make sure that the connection is in auto-commit mode.
		 */
		Connection conn = jdbcpool.getConnection();
		// A pooled connection left with auto-commit off may hold another user's uncommitted work,
		// so it is rolled back and auto-commit restored. A stack trace is logged under 2171 to
		// show where this happened.
		if (conn.getAutoCommit() == false) {
			if (Datastore.isDebugTrue()) {
				System.out.println("***** Datastore.getConnection: Pool issued a connection w/AutoCommit turned off");
			}
			
			SQLWrappers.rollback(conn);
			conn.setAutoCommit(true);
			
			Exception ex = new Exception(SystemLog2.serverFormat(0, 2171));
			SystemLog2.log(5, 0, 2171, SystemLog2.getStackTrace(ex));
		}
		
		return conn;
	}


	public void releaseConnection(Connection conn) {
		// Null is ignored so callers can release in finally even when getting a connection failed.
		if (conn==null) return;
		if(Datastore.isOffLine())
		{
			releaseOfflineConnection(conn);
			return;
		}
		if (jdbcpool == null) {
			throw new IllegalStateException(SystemLog2.clientFormat(0, 2066));
		}
		
		try {
			// The inner finally returns the connection to the pool even when checking or resetting
			// auto-commit throws; any SQLException is logged, not thrown.
			try {
			if (conn.getAutoCommit() == false) {			
				if (Datastore.isDebugTrue()) {
					System.out.println("***** Datastore.releaseConnection: Connection returned w/AutoCommit turned off");
				}
				
				SQLWrappers.rollback(conn);
				conn.setAutoCommit(true);
				
				Exception ex = new Exception(SystemLog2.serverFormat(0, 2171));
				SystemLog2.log(5, 0, 2171, SystemLog2.getStackTrace(ex));
			}
			
			} finally {
				jdbcpool.releaseConnection(conn);
			}
		} catch (SQLException e) {
			SystemLog2.log(1, e);
		}
	}

    public IJDBCConnPool getTNPool()
    {
        return jdbcpool;
    }

    /**
     * Builds an IData status report: pool sizes when a pool exists, name and idle timeout when its
     * config is found, and always a status. Status is "Active" if a test borrow with a 10000
     * timeout succeeds, "Unknown" if it yields null, and "Inactive" if the borrow throws, there is
     * no pool, or the config lookup throws.
     */
    public IData getPoolInfo()
    {
        IData results = IDataFactory.create();
        IDataCursor cursor = results.getCursor();

        IJDBCConnPool pool = getTNPool();
        String status = "Unknown";

        if ( pool != null )
        {
            Connection conn = null;
            try  {
                conn = pool.getConnection(10000);
                if( conn != null )
                {
                    status = "Active";
                }
                else
                {
                    status = "Unknown";
                }
            }
            catch(Exception e) {
                status = "Inactive";
            }
            finally
            {
                // The test connection goes back through this class's release, so it also gets the
                // auto-commit reset; a null from the borrow is ignored there.
                releaseConnection(conn);
            }
            cursor.insertAfter("maxConns", pool.getMaxConnections());
            cursor.insertAfter("minConns", pool.getMinConnections());
            cursor.insertAfter("availableConns", pool.avail());
            cursor.insertAfter("poolSize", pool.size());
        }
        else
        {
            status = "Inactive";
        }

        IJDBCConnPoolAdmin poolAdmin = null;
        IJDBCConnPoolConfig poolConfig = null;
        String poolAlias = null;
        try
        {
            poolAdmin = JDBCConnectionManager.getConnPoolAdmin();
            IJDBCFunctionConfig fnConfig = poolAdmin.getFunctionConfig("TN");
            poolAlias = fnConfig.getConnPoolAlias();
            poolConfig = poolAdmin.getConnPoolConfig(poolAlias);
        }
        catch(Exception e)
        {
            // A config lookup failure overrides the status, even after a successful probe.
            status = "Inactive";
        }

        if( poolConfig != null )
        {
            cursor.insertAfter("poolName", poolConfig.getName());
            cursor.insertAfter("idleTimeout", poolConfig.getIdleTimeout());
        }
        cursor.insertAfter("status", status);


        cursor.destroy();
        return results;
    }

    // handle exception
    public Connection handleSQLException(Connection conn, Throwable t)
    {
        if(Datastore.isOffLine()) return conn;
        if(conn == null) return conn;

        if(isConnectionValid(conn) )
        {
            return conn;
        }
        else
        {
            removeConnection(conn);
            SystemLog2.log(1, 0, 3026);
            return null;
        }
    }

    /**
     * The connection cannot be dropped alone, so the whole pool is reinitialized, which replaces
     * every connection. Any failure, including a pool that is not a JDBCConnectionPool, is logged
     * as critical under 3025.
     */
    private void removeConnection(Connection conn)
    {
        try
        {
            if(jdbcpool == null ) return;
            int hashCode = conn.hashCode();

            ((JDBCConnectionPool)jdbcpool).reinitPool();

            if(Datastore.isDebugTrue())
            {
                System.err.println(" Reinitialized pool "+jdbcpool.hashCode()+" and thus removed the connection "+ hashCode);
            }
        }
        catch(Exception ex)
        {
            SystemLog2.logCritical(0, 3025, ex.getLocalizedMessage());
        }
    }

	/**
	 * Loading the driver class by name lets DriverManager find it later; if it is missing,
	 * DatastoreException is thrown with message 2114 and the class name.
	 */
	private void doOffLineInit() throws DatastoreException
	{

		try
		{
			Class.forName(DBConfigUtil.getDriverClassName());
		}
		catch (ClassNotFoundException cnf)
		{
			throw new DatastoreException(
					SystemLog2.clientFormat(0, 2114, DBConfigUtil.getDriverClassName()), cnf);
		}
	}

	/**
	 * Opens a direct connection from DBConfigUtil's URL, user and password, then sets the OEM id
	 * through whichever driver extension the connection supports. setOemId is tried first and
	 * unlock only if that did not apply. NoClassDefFoundError is swallowed in both steps, so a
	 * driver without these extension classes still returns its connection.
	 */
	private Connection getOfflineConnection() throws SQLException
	{
		Properties props = new Properties();
		props.put("user", DBConfigUtil.getUser());
		props.put("password", DBConfigUtil.getPassword());
		Connection conn = DriverManager.getConnection(DBConfigUtil.getUrl(), props);
		boolean unlocked = false;		
		try
		{
			if (conn instanceof SlExtensionInterface)
			{
				((SlExtensionInterface)conn).setOemId(MERANT_OEM);
				unlocked = true;
			}
		}
		catch (NoClassDefFoundError e)
		{
		}
		try
		{
			if (!unlocked && conn instanceof ExtEmbeddedConnection)
			{
				((ExtEmbeddedConnection)conn).unlock(MERANT_OEM);
			}
		}
		catch(NoClassDefFoundError e)
		{
		}
		return conn;
	}

	/**
	 * Offline connections are closed outright, and a failure to close is ignored.
	 */
	private void releaseOfflineConnection(Connection conn)
	{
		if(conn == null) return;
		try
		{
			conn.close();
		}
		catch (SQLException sqe)
		{
		}
	}

}
