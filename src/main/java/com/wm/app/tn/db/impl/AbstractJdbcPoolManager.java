/*
 * Shared base for TN pool managers. It finds the JDBC pool configured under the "TN" function
 * alias and checks whether a connection still works. checkDBConfig fails with DatastoreException
 * when the admin lookup throws (message 2165) or when no pool alias or pool is found (message
 * 2162). isConnectionValid never throws; it reports any failure as false.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCFunctionConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

abstract class AbstractJdbcPoolManager
{
	/**
	 * Function alias under which the pool admin keeps this store's pool configuration.
	 */
	protected static final String TNDB_FN_ALIAS = "TN";

	/**
	 * Set by the subclass's init and passed to SQLStatements.init; it stays false until init runs.
	 */
	protected boolean poolStmt = false;

	protected IJDBCConnPool checkDBConfig() throws DatastoreException
	{
		IJDBCConnPool jdbcPool = null;
		IJDBCConnPoolAdmin admin = null;
		IJDBCFunctionConfig fc = null;

		try
		{
			admin = JDBCConnectionManager.getConnPoolAdmin();
			fc = admin.getFunctionConfig("TN");
		}
		catch (Exception e)
		{
			throw new DatastoreException(
					SystemLog2.clientFormat(0, 2165, e.getLocalizedMessage()), e);
		}
		// A function config with no pool alias means no pool is assigned, which is reported as a
		// configuration error rather than a lookup failure.
		if (fc.getConnPoolAlias() == null)
		{
			throw new DatastoreException(SystemLog2.clientFormat(0, 2162));
		}
		try
		{
			jdbcPool = JDBCConnectionManager.getConnPool("TN");
		}
		catch (Exception e)
		{
			throw new DatastoreException(
					SystemLog2.clientFormat(0, 2165, e.getLocalizedMessage()), e);
		}
		if (jdbcPool == null)
		{
			throw new DatastoreException(SystemLog2.clientFormat(0, 2162));
		}
		return jdbcPool;
	}

	/**
	 * Checks the connection by running a statement against TNModelVersion;
	 * a read-only select when tn.db.readonly is true, otherwise a no-op update.
	 */
	protected boolean isConnectionValid(Connection conn)
	{
		// Starts as true; any exception from creating or running the statement switches it to
		// false.
		boolean valid = true;
		Statement stmt = null;
		ResultSet rs = null;
		// Assigning the column to itself changes no data, but the statement needs write access, so
		// it also proves the connection can write.
		String validationSQL_Update = "UPDATE TNModelVersion SET MajorVersion = MajorVersion";
		String validationSQL_Select = "SELECT MajorVersion FROM TNModelVersion";

		try
		{
			stmt = conn.createStatement();
			String readonly = System.getProperty("tn.db.readonly");
			if (readonly != null) {
				if ("true".equalsIgnoreCase(readonly)) {
					rs = stmt.executeQuery(validationSQL_Select);
				}
				else {
					stmt.executeUpdate(validationSQL_Update);
				}
			}
			else {
				// An absent property is treated like "false", so the write check runs.
				stmt.executeUpdate(validationSQL_Update);
			}
		}
		catch (Exception e)
		{
			if (Datastore.isDebugTrue()) {
				System.err.println("*** Connection " + conn.hashCode() + " is invalid");
			}
			valid = false;
		}
		finally 
		{
			// Only the result set and statement are closed here; the connection stays with the
			// caller.
			if (rs != null) {
				SQLWrappers.close(rs);
			}
			if (stmt != null) {
				SQLWrappers.close(stmt);
			}
		}
		return valid;
	}
}
