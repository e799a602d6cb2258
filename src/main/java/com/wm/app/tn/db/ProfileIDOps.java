/*
 * Looks up profile identifiers in the database, mapping internal ids to external ids by id type
 * and back, and resolving internal ids from id keys, groups, destinations and delete status. It
 * can also check for and insert one fixed PartnerID row. Most lookups come in pairs. One takes the
 * caller's Connection and only prepares, runs and releases its statement. The other borrows a
 * connection from Datastore, delegates to the first, passes any SQLException to
 * Datastore.handleSQLException before rethrowing, and releases the connection in finally.
 * Statements are fetched by key from SQLStatements, so the SQL itself is not in this file.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so concurrent callers share no state through this class
 * itself.
 */
public class ProfileIDOps {
	
	// Get the unique Profileid for the current host from the dbase.
	public static String getHostID () throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		
		String id = null;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getHostID ( conn );
		}
		catch ( SQLException sqlex ) {
			// The value returned by handleSQLException replaces conn, so the finally block
			// releases whatever that call hands back, and skips the release if it returns null.
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		// Null when the query matched no row.
		return id;
	}
	
	// Same as getHostID ( ), using an existing connection.
	public static String getHostID ( Connection conn ) throws SQLException, ProfileStoreException
	{
		String id = null;
		
        // The single parameter is bound to true, and only the first row's first column is read, so
        // if several rows match, the others are ignored.
        PreparedStatement stmt = SQLStatements.prepareStatement ( conn, "pro.select.hostid" );
        SQLWrappers.setBoolean ( stmt, 1, true );
        
        ResultSet rs = stmt.executeQuery ( );
    
		if ( rs.next ( ) )           	
            id = rs.getString ( 1 );
            
        // The result set is closed before the statement goes back to SQLStatements.
        rs.close ( );
        
		SQLStatements.releaseStatement ( stmt );
		
		return id;	
	}

	
	// Returns the internal id from database for given external id and external id type.
	public static String getInternalID ( String extID, int extIDType ) throws SQLException, ProfileStoreException
	{               
		Connection conn = null;
		
		String id = null;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getInternalID ( conn, extID, extIDType );
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		return id;
	}

	// Same as getInternalID ( String, int ), using an existing connection.
	public static String getInternalID ( Connection conn, String extID, int extIDType ) throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt = null;
        ResultSet rs = null;
		String id = null;
        		
		try 
		{
			// Both the external id and its type must match, and the third parameter is bound to
			// false, the opposite of the flag bound in getHostID.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.intid" );
        	SQLWrappers.setString ( stmt, 1, extID );
        	stmt.setInt ( 2, extIDType );
        	SQLWrappers.setBoolean ( stmt, 3, false );

        	rs = stmt.executeQuery ( );
        
			// Only the first matching row counts; with no match, null is returned.
			if ( rs.next ( ) ) 
				id = rs.getString ( 1 );
		}
		finally 
		{
        	// The result set is closed before the statement is released, and each is skipped if it
        	// was never created because preparing or executing threw.
        	if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
		}
		
		return id;
	}

	// Get the external id for a given internal id and external id type.	
	public static String getExternalID ( String intID, int extIDType ) throws SQLException, ProfileStoreException
	{            		
		Connection conn = null;
		
		String id = null;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getExternalID ( conn, intID, extIDType );
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		return id;
	}		
	
	// Same as getExternalID ( String, int ), using an existing connection.
	public static String getExternalID ( Connection conn, String intID, int extIDType ) throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
		String id = null;
		
		try
		{
			// Uses the same statement key as getExternalIDs, but this method keeps only the first
			// row.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.extid" );
        	SQLWrappers.setString ( stmt, 1, intID );
        	stmt.setInt ( 2, extIDType );
        	
        	rs = stmt.executeQuery ( );
        
			if ( rs.next ( ) )           	
				id = rs.getString ( 1 );
        		
			// Did not find a match. Get default idtype for same partnerid.
			if ( ( id == null ) && ( extIDType == ProfileStore.getDefaultIDType ( ) ) )
			{
				stmt = SQLStatements.prepareStatement ( conn, "pro.select.ids" );
				SQLWrappers.setString ( stmt, 1, intID );
                				
				rs = stmt.executeQuery ( );
        
				if ( rs.next ( ) )
					id = rs.getString ( 1 );
			}
		}
		finally
		{
        	// Only the statement and result set held at this point are closed and released.
        	if ( rs != null )
        		rs.close ( );
		        	
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
		}
		
		// Trailing and leading spaces are trimmed from the result, so "ABC  " comes back as "ABC";
		// the default-type fallback value is trimmed too.
		if ( id != null )
			return id.trim ( );
        
		return null;
	}
	
	// Get all the external ids for a given internal id and external id type.
	// Returns null if none present
	public static String [] getExternalIDs ( String intID, int extIDType ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
		
        String [] ids;
        String id = null;
        
		Vector v_ids;
		
		try
        {
			conn = Datastore.getConnection ( );
			// Same query as getExternalID(Connection, String, int), but every row is collected and
			// there is no default-type fallback.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.extid" );
        	SQLWrappers.setString ( stmt, 1, intID );
        	stmt.setInt ( 2, extIDType );
        	
        	rs = stmt.executeQuery ( );
        
        	v_ids = new Vector ( );
        
        	// Null column values are skipped and each kept value is trimmed. For example, rows "A
        	// ", null and "B" give {"A", "B"}.
        	while ( rs.next ( ) ) 
        	{
        		id = rs.getString ( 1 );
        		if ( id != null )
        			v_ids.addElement ( id.trim ( ) );
        	}
        	// An empty result gives null rather than a zero-length array, so callers must check
        	// for null.
        	if ( v_ids.size ( ) > 0 )
        	{
        		ids = new String [ v_ids.size ( ) ];
        		v_ids.copyInto ( ids ); 
        		return ids;
        	}
        	return null;
		}
		catch ( SQLException sqlex )
		{
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally
		{
			if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
        	if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
	}
	
	// Returns the entire id-map table given an idtype.
	public static Hashtable getIDMap ( int idType ) throws SQLException, ProfileStoreException
	{
		
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
		try
        {
			conn = Datastore.getConnection ( );
			 			
			// Each row supplies a key in column 1 and a value in column 2.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.id.map" );
			stmt.setInt ( 1, idType);
        	
        	rs = stmt.executeQuery ( );
            
        	// No match gives an empty Hashtable, not null.
        	Hashtable map = new Hashtable ( );
        	
			// If the same key comes back twice, the later row replaces the earlier one. Because
			// Hashtable rejects null keys and values, a null in either column throws
			// NullPointerException.
			while ( rs.next ( ) )
				map.put ( rs.getString ( 1 ), rs.getString ( 2 ) );
			
			return map;
		}
		catch ( SQLException sqlex )
		{
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally
		{
			if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
        	if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
	}

	// Get the internal id corresponding to partner id key
	public static String getInternalIDByPartnerIDID ( Connection conn, String idKey ) throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
		String id = null;
		 		
		try
		{
			// Looks up by id key only, and returns the first row's first column, or null.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.intidByIdKey" );
        	SQLWrappers.setString ( stmt, 1, idKey );
        	
        	rs = stmt.executeQuery ( );
        
			if ( rs.next ( ) )
				id = rs.getString ( 1 );
		}
		finally
		{
        	if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
		}
		
		return id;
	}

	// Get the internal id corresponding to partner id key
	public static String getInternalIDByPartnerIDID ( String idKey ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		
		String id = null;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getInternalIDByPartnerIDID ( conn, idKey );
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		return id;	
	}
	
	// Retrieve internal IDs by group ( if present )
	public static String [] getInternalIDsByGroup ( String groupID ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
	
		Vector pIDs = new Vector ( );
		
		try
		{
			conn = Datastore.getConnection ( );
            // Unlike getExternalIDs, values are neither trimmed nor filtered, so a null column
            // value becomes a null array element.
            stmt = SQLStatements.prepareStatement ( conn, "select.pIDs.by.group" );       

            SQLWrappers.setString ( stmt, 1, groupID );
            rs = stmt.executeQuery ( );
   
            while ( rs.next ( ) ) 
            	pIDs.addElement ( rs.getString ( 1 ) );
   		
            // The array is sized exactly to the Vector, so toArray fills it in place instead of
            // allocating a new one.
            if ( pIDs.size ( ) > 0 ) {
            	String [] array = new String [ pIDs.size ( ) ];
            	pIDs.toArray ( array );
            	return array;
            }
            
            // No member rows gives null, not an empty array.
            return null;
		}
		catch ( SQLException sqlex )
		{
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally
		{
			if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
        	if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
	}

	/**
	 * Lists every partner linked to the destination through ProfileOps.getPtnrsOfDest. Unlike the
	 * group and delete-status lookups, a list with no entries gives a zero-length array instead of
	 * null. This version neither releases nor handles failures on the caller's connection.
	 */
	public static String [] getInternalIDByDestinationID ( Connection conn, String destKey ) throws SQLException
	{
	    List<String> partnerIds = ProfileOps.getPtnrsOfDest(conn, destKey);
	    
	    return partnerIds.toArray(new String [partnerIds.size()]);
	}

	// Get the internal id corresponding to the destination
	public static String[] getInternalIDByDestinationID ( String destKey ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
        
		String[] id = null;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getInternalIDByDestinationID ( conn, destKey );
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		return id;	
	}

	// Get the idtype corresponding to the idkey
	public static int getIDTypeByPartnerIDID ( Connection conn, String idKey ) throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
		int id = -1;
		 		
		try
		{
			// Reads an integer type for the id key. By JDBC rules, a SQL NULL in that column reads
			// as 0, which is different from the -1 returned when no row matches.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.idTypeByIdKey" );
        	SQLWrappers.setString ( stmt, 1, idKey );
        	
        	rs = stmt.executeQuery ( );
			if ( rs.next ( ) )
				id = rs.getInt ( 1 );
			
			return id;
		}
		catch ( SQLException sqlex )
		{
			// The connection belongs to the caller, so the return value of handleSQLException is
			// not kept and no connection is released here.
			Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally
		{
        	if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
		}
	}

	// Get the idtype corresponding to the idkey
	public static int getIDTypeByPartnerIDID ( String idKey ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		
		int id = -1;
		
		try {
			conn = Datastore.getConnection ( );
			id = ProfileIDOps.getIDTypeByPartnerIDID ( conn, idKey );
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		return id;	
	}
	
	// Get the ID object corresponding to the intID and IDType
	public static ID getExternalIDObject ( String intID, int extIDType ) throws SQLException, ProfileStoreException 
	{
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
		
		try 
		{
			conn = Datastore.getConnection ( );
			// Both the internal id and the id type must match. Columns 1 to 5 fill the ID fields
			// in a fixed order: external id, id type, internal id, id key, and a sequence number
			// read as a short.
			stmt = SQLStatements.prepareStatement ( conn, "pro.select.id" );
        	SQLWrappers.setString ( stmt, 1, intID );
        	stmt.setInt ( 2, extIDType );
        		        	
        	rs = stmt.executeQuery ( );
        	if ( rs.next ( ) ) 
			{
				ID id = new ID ( );
				
				// Unlike getExternalID, the external id is stored untrimmed.
				id.setExternalID ( rs.getString ( 1 ) );
				id.setIDType ( rs.getInt ( 2 ) );
				id.setInternalID ( rs.getString ( 3 ) );
				id.setIDKey ( rs.getString ( 4 ) );
				id.setSeqNo ( rs.getShort ( 5 ) );
				return id;
			}
			
			// Same default-type fallback as getExternalID: a lookup by internal id alone, with
			// only the first row used.
			if ( extIDType == ProfileStore.getDefaultIDType ( ) ) 
			{					
				stmt = SQLStatements.prepareStatement ( conn, "pro.select.ids" );
				SQLWrappers.setString ( stmt, 1, intID );
        		
        		rs = stmt.executeQuery ( );
        		if ( rs.next ( ) )
				{
					ID id = new ID ( );
					
					id.setExternalID ( rs.getString ( 1 ) );
					id.setIDType ( rs.getInt ( 2 ) );
					id.setInternalID ( rs.getString ( 3 ) );
					id.setIDKey ( rs.getString ( 4 ) );
					id.setSeqNo ( rs.getShort ( 5 ) );
					return id;
				}
			}
		}
		catch ( SQLException sqlex ) {
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally {
			if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );		
			if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
		
		// Reached when neither query returned a row, or when the type was not the default and the
		// first query missed.
		return null;
	}
	
	// Retrieve internal IDs by delete status ( if present )
	public static String [] getInternalIDsByDeleteStatus ( int delStatus ) throws SQLException, ProfileStoreException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
	
		Vector pIDs = new Vector ( );
		
		try
		{
			conn = Datastore.getConnection ( );
            // Same shape as getInternalIDsByGroup, filtered by an integer delete status instead of
            // a group id.
            stmt = SQLStatements.prepareStatement ( conn, "pro.select.pIds.by.delstatus" );            
            stmt.setInt ( 1, delStatus );
            rs = stmt.executeQuery ( );
   
            while ( rs.next ( ) ) 
            	pIDs.addElement ( rs.getString ( 1 ) );
   		
            if ( pIDs.size ( ) > 0 ) {
            	String [] array = new String [ pIDs.size ( ) ];
            	pIDs.toArray ( array );
            	return array;
            }
            
            // No matching profiles gives null.
            return null;
		}
		catch ( SQLException sqlex )
		{
			conn = Datastore.handleSQLException ( conn, sqlex );
			throw sqlex;
		}
		finally
		{
			if ( rs != null )
        		rs.close ( );
        	if ( stmt != null )
        		SQLStatements.releaseStatement ( stmt );
        	if ( conn != null )
				Datastore.releaseConnection ( conn );
		}
	}
    
    //check for Unknown Partner
    public static boolean isUnknownPartnerPresent() throws SQLException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
       
        int count = 0;
        
        try
        {
            conn = Datastore.getConnection();
            // Runs literal SQL on a plain Statement instead of a keyed statement from
            // SQLStatements, so it is closed directly rather than released.
            stmt = conn.createStatement();
            String sql = "SELECT COUNT(*) FROM PartnerID "
                         +"WHERE PartnerIDID = '000000000000000000000000'";
            
            rs =  stmt.executeQuery( sql );
            
            if( rs.next() )
                {
                    count = rs.getInt(1);
                }
            
            // True only when exactly one row has that PartnerIDID. Both zero rows and duplicate
            // rows give false.
            if(count != 1)
                return false;
            else
                return true;
        }
        
        finally
        {
            if( rs != null )
                rs.close();
            
            if( stmt != null)
                stmt.close();
            
            // There is no catch block here, so a failure is rethrown without passing through
            // handleSQLException, and the connection is still released.
            Datastore.releaseConnection( conn );
       }
    }
    
    //insert the PartnerID row for the Unknown Partner
    public static void insertPartnerIDForUnKnownPartner() throws SQLException
    {
        Connection conn = null;
        Statement stmt = null;
                  
        try
        {
            conn = Datastore.getConnection();
            stmt = conn.createStatement();
            // The positional VALUES list depends on PartnerID's column order: three string columns
            // followed by the integers 1 and 0.
            String sql = "INSERT INTO PartnerID VALUES "+
                "('000000000000000000000000', "+
                "'000000000000000000000000', "+
                "'000000000000000000000000', "+                
                "1, 0)";            
            // Nothing in this method checks whether the row already exists, so calling it when
            // isUnknownPartnerPresent returns true tries to add a second copy.
            stmt.executeUpdate( sql );            
        }
        
        finally
        {
            if( stmt != null)
                stmt.close();
            
            // As in isUnknownPartnerPresent, the connection is released with no call to
            // handleSQLException.
            Datastore.releaseConnection( conn );
        }
    }
}
