package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 
 * This class is used to create a dblock object to set different lock in database.
 * To avoid issues like multiple schedule on TN cluster servers running the same schedule
 * It used the database which must be accessible to all TN cluster servers and has to be specified
 * when create the object
 * 
 */
public class DBLock
{
	
    /**
     * lock object reference unique id
     */
    private String lockId;	
    /**
     * indicate for how many milliseconds the lock object exists in database
     */
    private long expired;	
    /**
     * name of the lock
     */
    private String lockName;
    
    
    /**	Constructor method to construct the lock object
     *  @param lockId id used to reference the lock object
     *  @param expired long represents for how many milliseconds the lock object exists in database
     *  @param lockName name of the lock
     */
	public DBLock(String lockId, long expired, String lockName)
	{
		this.lockId = lockId;
		this.expired = expired;
	    this.lockName = lockName;		
	}
	
	
	/**
	 *  Method to acquire lock in database
	 *  If the system property tn.db.readonly is set to "true", acquire lock creation will fail
	 * @throws SQLException
	 */
	public void aquire() throws SQLException
	{
	    // A null lockId and a readonly database both fail before any row is touched.
	    if (lockId == null) 
	    {
	    	throw new SQLException("lockId == null");
	    }
	    String readonly = System.getProperty("tn.db.readonly");
	    if ((readonly != null) && ("true".equalsIgnoreCase(readonly)))
	    {
	    	throw new SQLException("Database is readonly. Cannot acquire lock.");
	    }
		
		// Loops until the insert succeeds. After each failed try it sleeps expired/100 ms and then
		// deletes expired rows, so a lock left by a holder that stopped frees once its time
		// passes. With expired 60000 the wait is 600 ms; below 100 it is 0. An interrupt is
		// ignored and the loop goes on.
		while (!getLock())
		{
		    try
		    {
				Thread.sleep(expired/100);
		    } 
		    catch (InterruptedException ie)
		    {
		    }
		
			releaseExpiredLock();
		}
	}
	
	
	/**
	 *  Method to release the lock in database by deleting the record related to the lock
	 *  If the system property tn.db.readonly is set to "true", release lock will fail
	 * @throws SQLException
	 */
	public void release() throws SQLException
	{
	    String readonly = System.getProperty("tn.db.readonly");
	    if ((readonly != null) && ("true".equalsIgnoreCase(readonly))) 	    		    	
	    {
	    	throw new SQLException("Database is readonly. Cannot acquire lock.");
	    }
		Connection conn = null;
		PreparedStatement stmt = null;
		try	
		{
			conn = Datastore.getConnection();
			// Deletes by lockId alone, so any holder using the same id releases the lock.
			stmt = SQLStatements.prepareStatement(conn,"dblock.delete");		
		    stmt.clearParameters();
		    SQLWrappers.setCharString (stmt, 1, lockId);			
		    stmt.executeUpdate();
		}
		catch (SQLException sqlex)
		{
		    SystemLog2.log(1, sqlex);
		    conn = Datastore.handleSQLException(conn, sqlex);		    
		    throw sqlex;
		}		
		finally
		{
		    if (stmt != null) 
		    {
		    	SQLStatements.releaseStatement(stmt);
		    }
		    if (conn != null) 
		    {
		    	Datastore.releaseConnection(conn);
		    }
		}
		    
	}
	
	
	/**
	 * 
	 * Method to create a record in the database to represent  
	 * the lock object and set the attributes 
	 * @return true when row count which is inserted successfully equals 1
	 *         otherwise false  
	 * @throws SQLException
	 */
	private boolean getLock() throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = Datastore.getConnection();
	        stmt = SQLStatements.prepareStatement(conn,"dblock.insert");		
		
		    stmt.clearParameters();
		    SQLWrappers.setCharString (stmt, 1, lockId);
		    // The row stores its expiry, not its creation time: now plus expired, so 30000 makes
		    // it expire 30 s after the insert.
		    Timestamp time = new Timestamp(System.currentTimeMillis() + expired);
		    stmt.setTimestamp(2, time);		
		    SQLWrappers. setString (stmt, 3, lockName);
		    
			// A failed insert, whatever its cause, is logged and reported as not acquired so
			// aquire retries. Failures to get a connection or prepare the statement are thrown
			// instead.
			try
			{				
				int rowCount = stmt.executeUpdate();
				if(rowCount == 1) 
				{
					return true;
				}
				return false;
			 }
			 catch (SQLException se)
			 {
				 SystemLog2.log(3, 0, 3028, lockId);
				 return false;
			 }
		}
		catch (SQLException sqlex)
		{
		    SystemLog2.log(1, sqlex);
		    conn = Datastore.handleSQLException(conn, sqlex);
		    throw sqlex;
		}		
		finally
		{	
		    if (stmt != null) 
		    {
		    	SQLStatements.releaseStatement(stmt);
		    }
		    if (conn != null) 
		    {
		    	Datastore.releaseConnection(conn);
		    }
		}
	}
	
	/**
	 * Method to release a lock object from database which has expired
	 * @throws SQLException
	 */
	private void releaseExpiredLock() throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
		    conn = Datastore.getConnection();
		    stmt = SQLStatements.prepareStatement(conn,"dblock.deleteExpired");
		
		    stmt.clearParameters();		
		    // Expiry is judged by this node's clock, so nodes whose clocks differ see the same
		    // lock expire at different times.
		    Timestamp time = new Timestamp(System.currentTimeMillis());
		    stmt.setTimestamp(1, time);		
		
			stmt.executeUpdate();
		}
		catch (SQLException sqlex)
		{
		    SystemLog2.log(1, sqlex);
		    conn = Datastore.handleSQLException(conn, sqlex);
		    throw sqlex;
		}		
		finally
		{	
		    if (stmt != null) 
		    {
		    	SQLStatements.releaseStatement(stmt);
		    }
		    if (conn != null) 
		    {
		    	Datastore.releaseConnection(conn);
		    }
		}
	}
	
	
	
}
