package com.wm.app.tn.db;

import com.wm.data.IData;
import com.wm.jdbc.IJDBCConnPool;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Encapsulates the access to a TN-specific JDBC connection pool.
 * <p>
 * <code>TNServer</code> uses <code>JdbcPoolManager</code> in the following
 * manner:
 * 
 * <ol>
 * <li>When the TN Server starts up, it invokes
 * <code>JdbcPoolManager.init(File)</code>.</li>
 * <li>During normal operation, <code>TNServer</code> calls
 * <code>getConnection()</code> to obtain a <code>Connection</code>, then
 * <code>releaseConnection()</code>to return the connection to the pool.</li>
 * <li>If any <code>SQLException</code>s occur, <code>TNServer</code> usually
 * calls <code>handleSQLException()</code> within its catch block. This causes
 * <code>JdbcPoolManager</code> to generate some diagnostic output, and may
 * attempt to re-sync depending upon the particular
 * <code>JdbcPoolManager</code> implementation.</li>
 * <li>When the TN Server is shutting down, <code>TNServer</code> invokes
 * <code>shutdown()</code> to cleanly release all connections in the pool.</li>
 * </ol>
 * 
 * Most implementers of <code>JdbcPoolManager</code> need not implement a
 * constructor, but rather rely on default constructors.
 */
public interface JdbcPoolManager {
	/**
	 * Initializes the pool manager. Normally, a pool manager will read
	 * configuration parameters from a file in order to set itself up.
	 * 
	 * @param configFile
	 *            The file with the configuration parameters for the pool
	 *            manager. If <code>null</code>, the pool manager will use some
	 *            default set of configuration parameters defined by the
	 *            implementing class.
	 * @throws DatastoreException
	 *             <code>init()</code> re-throws any
	 *             <code>SQLException</code>s as DatastoreException.
	 */
	public void init(File configFile) throws DatastoreException;

	/**
	 * Shuts down the connection pool manager. The implementing class should
	 * terminate any background threads and close out its connection pool.
	 */
	public void shutdown();

	/**
	 * Returns a Connection object. This connection object is an actual
	 * connection retrieved from a JDBC connection pool (or a spoofed connection
	 * -- NonConnection -- if no connection is available).
	 * <p>
	 * <i>Note to all JdbcPoolManager implementers</i>: <b>This method should
	 * <u>never</u> return null</b>. If your implementation is unable to return a
	 * Connection, it should return a NonConnection instead. Callers need not
	 * handle null return values.
	 * 
	 * @return A Connection object
	 * @throws SQLException
	 *             Thrown if a SQLException occurs
	 */
	public Connection getConnection() throws SQLException;

	/**
	 * Release a connection that was previously borrowed with
	 * <code>getConnection</code>. This method should return the Connection to
	 * the connection pool.
	 * 
	 * @param conn
	 *            A Connection object that was previously borrowed with
	 *            <code>getConnection</code>.
	 */
	public void releaseConnection(Connection conn);

	/**
	 * Returns the JDBC connection pool object used to get connections. If your
	 * implementation doesn't use a JDBC connection pool for some reason, you
	 * must still return some object that implements <code>IJDBCConnPool</code>.
	 * If your implementer cannot reasonably implement
	 * <code>IJDBCConnPool</code>, you can return null.
	 * <p>
	 * Access to this method is to provide special files with access to the
	 * JDBC pool for special tasks. Under normal circumstances, you should use
	 * getConnection() and releaseConnection() to manage connections.
	 * 
	 * @return A JDBC connection pool object.
	 */
	public IJDBCConnPool getTNPool();

	/**
	 * Returns a IData object representing the pool parameters of the JDBC
	 * connection pool.
	 * 
	 * @return this pool parameters in IData
	 */
	public IData getPoolInfo();

	/**
	 * Attempts to handle a SQLException that was encountered when using a
	 * Connection that this JdbcPoolManager provided. Normally, most
	 * implementations of this method will query the database to see if it is up
	 * or down.
	 * 
	 * If the database is alive, this method should log out all pertinent
	 * information about the SQLException, and then attempt to re-sync the runtime
	 * state of TN with the database.
	 * 
	 * If the database is hosed for some reason, this method should close out
	 * <code>theConn</code> and return a NonConnection object.
	 * <p>
	 * Note: the information described above is the normal course of action taken
	 * by a JdbcPoolManager. <b>The JdbcPoolManager must define what action is
	 * required.</b> Please read any documentation supplied with your JDBC pool
	 * implementation carefully to determine how to implement this method.
	 * <p>
	 * Any SQLException's thrown in this method should be squelched. They can
	 * be logged if you choose to debug, but TN cannot do anything useful with
	 * the information.
	 * 
	 * 
	 * @param theConn
	 *            A Connection that this JdbcPoolManager provided and
	 *            <code>TNServer</code> encountered a SQL exception when using
	 *            theConn during some attempt at accessing the database.
	 * @param t
	 *            The Throwable that occurred.
	 * @return <code>theConn</code> if the database appears to be running OK,
	 *         possibly after an attempt is made to re-sync the runtime state of
	 *         TN data with the DB. A NonConnection object if the database is
	 *         still hosed.
	 */
	public Connection handleSQLException(Connection theConn, Throwable t);
}
