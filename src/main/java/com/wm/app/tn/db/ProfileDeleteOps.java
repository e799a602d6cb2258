/*
 * Deletes trading-partner profile data (contacts, addresses, destinations, external IDs, binaries
 * and whole profiles) through named SQL statements fetched from SQLStatements, then keeps caches
 * consistent. Most public operations come as a pair: a wrapper that borrows a Connection from
 * Datastore, delegates, and releases it, and a Connection overload that runs the SQL so larger
 * operations can chain several deletes on one connection. After database changes the affected
 * partners are dropped from the Profiles cache inherited from ProfileCacheOps and announced to
 * other cluster nodes through ProfileStore or ClusterSyncUtil. Destination deletes also remove the
 * stored destination password.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.passman.PasswordManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileDeleteOps extends ProfileCacheOps
{
    /**
     * Wrapper that owns the connection: gets it from Datastore, runs the Connection overload, and
     * always releases it in finally; SQLExceptions are passed to Datastore before being rethrown
     * unchanged.
     */
    public static void deleteContact (String contactId, String partnerId)
            throws SQLException, ProfileStoreException
    {
        Connection conn = null;
        
        try
        {
            // Get the Connection
            conn = Datastore.getConnection();
            deleteContact (conn, contactId, partnerId);
        }
        catch(SQLException sqlex)
        {
            // The connection returned by handleSQLException replaces conn, so the finally block
            // releases whatever Datastore hands back rather than the original reference.
            conn = Datastore.handleSQLException(conn,sqlex);
            throw sqlex;
        }
        finally
        {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Removes the contact's link to partnerId, and removes the contact row and its addresses only
     * when no other partner still uses it or when partnerId is null. Example: a contact shared by
     * P1 and P2 deleted for P1 gives a count of 2, so only P1's mapping goes and the contact
     * survives; deleted with partnerId null, every mapping and the contact itself are removed.
     */
    public static void deleteContact(Connection conn, String contactId, String partnerId)
    	throws SQLException, ProfileStoreException
    {
        
        PreparedStatement stmt		= null;
        int			  	  numRows	= 0;

        // The partner count is read before deleteCntMapping runs, so it still includes the
        // caller's own link; that is why the test below keeps the contact row when the count is
        // above one.
        int ptnrContactCnt = ProfileChecker.getPtnrContactCount (
                conn, contactId);
        
        // The partners are listed before their mappings are deleted; in the null-partner case this
        // list is the only record of which cached partners must be invalidated afterwards.
        List partnerIds = ProfileOps.
        			getPtnrsOfContact(conn, contactId);
        
        // With a partnerId only that one link is removed; with null every link of the contact is
        // removed, which must happen before the contact row itself is deleted below.
        deleteCntMapping(conn, contactId, partnerId);
        
    	/*only if no other partner uses the contact or partnerId is null*/
        if(ptnrContactCnt <= 1 || partnerId == null)
        {
        	// The contact's addresses are removed first, each with a null partner so all their
        	// mappings and rows go before the contact row is deleted.
        	deleteAddresses(conn,contactId);
            stmt = SQLStatements.prepareStatement(conn,"pro.del.contact");
            SQLWrappers.setString(stmt,1,contactId);
            numRows = stmt.executeUpdate();
            SQLStatements.releaseStatement(stmt);
            // Exactly one contact row must be deleted; zero or several rows raise a
            // ProfileStoreException carrying the row count and contact ID, after the mapping and
            // addresses are already gone on this connection.
            if (numRows != 1)
            {
                throw new ProfileStoreException (SystemLog2.clientFormat (3,
                		4177, numRows, contactId) );
            }
        }
        // Cache invalidation runs whether or not the contact row itself was deleted, since the
        // partner's contact list changed in either case.
        if (partnerId != null)
        {
            // Invalidate the partner in the Profiles cache.
            removeFromProfiles(partnerId);

            // Send the cluster invalidation notification.
            ProfileStore.notifyProfileChange (partnerId);
        }
        else
        {
            // Loop through each partner tied to the contact and invalidate the
            // partner from the cache and notify the other cluster nodes.
            Iterator iter = partnerIds.iterator();
            // Reached only when partnerId is null; an empty partner list means no cache entry or
            // notification is touched.
            String currPartner = null;
            while (iter.hasNext())
            {
                currPartner = (String) iter.next();
                
                // Invalidate the partner in the Profiles cache.
                removeFromProfiles(currPartner);
     
                // Send the cluster invalidation notification.
                ProfileStore.notifyProfileChange (currPartner);
            }
        }
    }
    
    /**
     * Deletes the contact-partner mapping; all mappings of the contact
     * if no partner is given.
     * 
     * @param conn
     * @param cntID
     * @param ptnrID
     * @throws SQLException
     */
    private static void deleteCntMapping (Connection conn, String cntID,
            String ptnrID)
            throws SQLException
    {
        PreparedStatement stmt = null;
        
        try 
        {
            // The two statements differ in scope: with a partner, both partner and contact IDs are
            // bound; without one, only the contact ID, so every mapping of the contact matches.
            if (ptnrID!=null)
            {
                stmt = SQLStatements.prepareStatement(conn,"pro.del.cntMapping");
                SQLWrappers.setString(stmt,1,ptnrID);
                SQLWrappers.setString(stmt,2,cntID);
            }
            else
            {
                stmt = SQLStatements.prepareStatement(conn,"pro.del.all.cntMapping");
                SQLWrappers.setString(stmt,1,cntID);
                
            }
            stmt.executeUpdate();
        } 
        finally 
        {
            
            SQLStatements.releaseStatement(stmt);            
        }
     
    }
    
    /**
     * Deletes every address of the contact by calling deleteAddress with a null partner, so each
     * address loses all its mappings and its row, and each partner linked to it is invalidated.
     */
    private static void deleteAddresses(Connection conn, String contactId)
    	throws SQLException, ProfileStoreException
    {
    	
    	PreparedStatement	stmt = null;
    	ResultSet			rs	 = null;
        ArrayList           addrIDAL = new ArrayList();
    	try
    	{
    		stmt = SQLStatements.prepareStatement(conn,"pro.select.contactaddr");
    		SQLWrappers.setString(stmt, 1, contactId);
			rs   = stmt.executeQuery();

			// IDs are buffered and the result set and statement are released before any delete
			// runs, so deleteAddress's own statements never execute while this cursor is open.
			while (rs.next())
        		addrIDAL.add(rs.getString(1));
    	}
    	finally
    	{
    		SQLWrappers.close(rs);
    		SQLStatements.releaseStatement(stmt);
    	}

        Iterator addrIterator = addrIDAL.iterator();
        
    	// An empty list means the contact had no addresses and nothing is deleted.
    	while (addrIterator.hasNext())
    	{
            deleteAddress(conn, (String) addrIterator.next(), null);
    	}
    }
        
    
    /**
     * Connection-owning wrapper around the Connection overload, with the same acquire, delegate,
     * handle and release pattern as the contact wrapper.
     */
    public static void deleteAddress(String addressId, String partnerId)
		throws SQLException, ProfileStoreException
	{
        Connection conn = null;
	
        try
        {
            // Get the connection
            conn = Datastore.getConnection();
            deleteAddress(conn, addressId, partnerId);
        }
        catch (SQLException sqlex)
        {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally
        {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Same shared-use rule as deleteContact, applied to addresses: the address row is deleted only
     * if at most one partner referenced it before this call, or if partnerId is null, in which
     * case all its mappings go too.
     */
    public static void deleteAddress(Connection conn, String addressId, String partnerId)
		throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt		= null;
		int			  	  numRows	= 0;


        // Count taken before deleteAddrMapping runs, so a count of 1 means the caller was the only
        // user and the address row can be removed.
        int ptnrAddrCnt = ProfileChecker.getPtnrAddrCount (conn, addressId);
        
        List partnerIds = ProfileOps.getPtnrsOfAddress(conn, addressId);
        // Removing the mapping first means the address row is never deleted while a link row still
        // points at it.
        deleteAddrMapping(conn, addressId,partnerId);
        
	    /*only if no other partner uses the address or partnerId is null*/
        if(ptnrAddrCnt <= 1 || partnerId == null)
        {
			// A count other than one raises a ProfileStoreException with the row count and address
			// ID, after the mapping has already been removed.
			stmt = SQLStatements.prepareStatement(conn,"pro.del.address");
			SQLWrappers.setString(stmt,1,addressId);
			numRows = stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);
			if (numRows != 1)
			{
				throw new ProfileStoreException (SystemLog2.clientFormat (3,
					4178, numRows, addressId) );
			}
        }
        
		// With partnerId null every partner captured before the mapping delete is invalidated and
		// announced; otherwise only the given partner.
		if (partnerId != null)
		{
            // Invalidate the partner in the Profiles cache.
            removeFromProfiles(partnerId);
            
            // Send the cluster invalidation notification.
			ProfileStore.notifyProfileChange (partnerId);
		}
		else
		{
            // Loop through each partner tied to the address and invalidate the
            // partner from the cache and notify the other cluster nodes.
            Iterator iter = partnerIds.iterator();
            String currPartner = null;
            while (iter.hasNext())
            {
                currPartner = (String) iter.next();
                
                // Invalidate the partner in the Profiles cache.
                removeFromProfiles(currPartner);
                
                // Send the cluster invalidation notification.
                ProfileStore.notifyProfileChange (currPartner);
            }
		}
	}

    /**
     * Picks one of two statements: with a partner, only the pair (partnerId, addressId) is
     * removed; with null, every mapping of the address.
     */
    private static void deleteAddrMapping(Connection conn, String addressId, String partnerId)
            throws SQLException
            
    {
        PreparedStatement stmt 		= null;
        
        try 
        {
            if(partnerId!=null)
            {    
                stmt = SQLStatements.prepareStatement(conn,"pro.del.addrMapping.partneridNotNull");
    	        SQLWrappers.setString(stmt,1,partnerId);
    	        SQLWrappers.setString(stmt,2,addressId);
            }
            else
            {
                stmt = SQLStatements.prepareStatement(conn,"pro.del.addrMapping.partneridNull");
    	        SQLWrappers.setString(stmt,1,addressId);
            }    
            stmt.executeUpdate();
        } 
        finally 
        {
            
            SQLStatements.releaseStatement(stmt);
        }
    }
    
    /**
     * Equivalent to deleting with a null partner, which removes every mapping of the destination
     * and the destination itself.
     */
    public static void deleteDestination(String destinationId)
        throws SQLException, ProfileStoreException
    {
        deleteDestination(destinationId, null);
    }


    /**
     * Connection-owning wrapper; the Connection overload raises ProfileStoreException if the
     * destination does not exist.
     */
    public static void deleteDestination(String destinationId, 
                                         String partnerId)
        throws SQLException, ProfileStoreException
    {
        Connection conn = null;
        
        try
        {
            // Get the Connection
            conn = Datastore.getConnection();
            deleteDestination(conn, destinationId, partnerId);
        }
        catch(SQLException sqlex)
        {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally
        {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Unconditional delete on a caller's connection: checks existence, removes every partner
     * mapping, deletes the destination row and its password, then notifies the cluster. Unlike the
     * partner-aware overload it does not invalidate any cached partner profile.
     */
    public static void deleteDestination(Connection conn, String destinationId)
		throws SQLException, ProfileStoreException
	{
        // Make sure it exists.
        if (!ProfileChecker.destinationExists (conn, destinationId))
        {
            throw new ProfileStoreException (SystemLog2.clientFormat (3,
            				4085, destinationId));
        }

		PreparedStatement stmt		= null;
		int			  	  numRows	= 0;

        String     handle   = null; 

		try
		{
			// Mappings are removed before the destination row so no mapping is left pointing at a
			// deleted destination.
			stmt = SQLStatements.prepareStatement(conn, "pro.del.ptnrDestMapping");
			SQLWrappers.setString(stmt,1,destinationId);
			stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);

			stmt = SQLStatements.prepareStatement(conn, "pro.del.destination");
			SQLWrappers.setString(stmt,1,destinationId);
			numRows	= stmt.executeUpdate();

            // The destination is no longer available, destroy the associated
            // password.
            handle = PasswordHelper.createProfileDestinationHandle (destinationId);
            // The password handle is removed before the row count is checked, so the password is
            // gone even when the count check below throws.
            deletePassword(handle);
            
			// Any count other than one throws, and in that case the cluster notification below is
			// not sent.
			if (numRows != 1)
			{
				throw new ProfileStoreException (SystemLog2.clientFormat (3,
					4179, numRows, destinationId) );
			}

            // Send the event to notify the other cluster nodes that the 
            // destination has been deleted.
            IData notifyData = prepareNotifyDataDelete(destinationId);
            // Other nodes receive a single-handle notification built by prepareNotifyDataDelete.
            ClusterSyncUtil.notifyChange (15, 
                                          notifyData);
		}
		finally
		{
			SQLStatements.releaseStatement(stmt);
		}
    }
    
    
   /**
    * Partner-aware destination delete: the existence check runs first, then the mapping to
    * partnerId (or all mappings when null) is removed, and the destination row and password are
    * removed only when no other partner still used it. Example: a destination shared by two
    * partners and deleted for one keeps its row and password, but the cluster notification at the
    * end is sent in every case.
    */
   public static void deleteDestination(Connection conn, 
                                        String destinationId, 
                                        String partnerId)
        throws SQLException, ProfileStoreException
    {
        // Make sure it exists.
        if (!ProfileChecker.destinationExists (conn, destinationId))
        {
            throw new ProfileStoreException (SystemLog2.clientFormat (3,
                        4085, destinationId));
        }

        PreparedStatement stmt  = null;
        int               count = 0;

        List              partnerIds = null;
        
        String            handle = null;
        
        try
        {
            // Count and partner list are both read before deleteDestMapping changes the mapping
            // rows.
            count = ProfileChecker.getPtnrDestCount(conn, destinationId);
            partnerIds = ProfileOps.getPtnrsOfDest(destinationId);
            
            // Removes only the caller's link, or all links when partnerId is null.
            deleteDestMapping(conn,destinationId,partnerId);
            
            /*only if no other partner uses the destination or partnerId is null*/
            if(count <= 1 || partnerId == null)
            {
                // Row delete and password removal happen together, so a destination kept for other
                // partners also keeps its password.
                stmt = SQLStatements.prepareStatement(conn, "pro.del.destination");
                SQLWrappers.setString(stmt,1,destinationId);
                int numRows    = stmt.executeUpdate();

            
                // The destination is no longer available, destroy the associated
                // password.
                handle = PasswordHelper.createProfileDestinationHandle (destinationId);
                deletePassword(handle);
                
                // The password is already removed when this count check throws.
                if (numRows != 1)
                {
                    throw new ProfileStoreException (SystemLog2.clientFormat (3,
                        4179, numRows, destinationId) );
                }

            }

            if (partnerId != null)
            {
                // Invalidate the partner in the Profiles cache.
                removeFromProfiles(partnerId);
            
                // Send the cluster invalidation notification.
                ProfileStore.notifyProfileChange (partnerId);
            }
            else
            {
                // Loop through each partner tied to the destination and invalidate the
                // partner from the cache and notify the other cluster nodes.
                Iterator iter = partnerIds.iterator();
                String currPartner = null;
                while (iter.hasNext())
                {
                    currPartner = (String) iter.next();
                
                    // Invalidate the partner in the Profiles cache.
                    removeFromProfiles(currPartner);
                
                    // Send the cluster invalidation notification.
                    ProfileStore.notifyProfileChange (currPartner);
                }
            }

            // Send the event to notify the other cluster nodes that the 
            // destination has been deleted.
            IData notifyData = prepareNotifyDataDelete(destinationId);
            // Sent whether or not the destination row was deleted, with the destination's password
            // handle in the payload.
            ClusterSyncUtil.notifyChange (15, 
                                          notifyData);
        }
        finally
        {
            SQLStatements.releaseStatement(stmt);
            stmt = null;
        }
    }
    
   
   /**
    * Deletes the entry from the partner-destination mapping table; all
    * mappings of the destination if no partner is given.
    * 
    * @param conn
    * @param destinationId
    * @param partnerId
    * @throws SQLException
    */
   
   private static void deleteDestMapping (Connection conn,
            String destinationId, String partnerId)
           throws SQLException {
       
       PreparedStatement stmt = null;
       
       try 
       {
           if (partnerId!=null)
           {
               stmt=SQLStatements.prepareStatement(conn,"pro.del.DestMapping");
               SQLWrappers.setString(stmt,1,partnerId);
               SQLWrappers.setString(stmt,2,destinationId);
           }
           else{
               // Reuses the statement that the two-argument deleteDestination uses to remove every
               // mapping of a destination.
               stmt = SQLStatements.prepareStatement(conn,"pro.del.ptnrDestMapping");
               SQLWrappers.setString(stmt,1,destinationId);
           }
           stmt.executeUpdate(); 
           
       } 
       finally 
       {
           SQLStatements.releaseStatement(stmt);
       }
       
   }

  /**
   * Will remove the identified password handle and will throw an exception if
   * the delete fails.
   * 
   * @param  inHandle
   *            Password handle to be deleted.
   * @return Status of the delete action.
   * @throws ProfileStoreException
   *            An error was returned by the password manager.
   */
  private static boolean deletePassword(String inHandle)
      throws ProfileStoreException
  {
    // Stays false only if the password manager reports it; the failure path throws instead of
    // returning.
    boolean returnBool = false;
    
    try
    {
      // A PasswordManagerException is converted into a ProfileStoreException carrying the handle,
      // so callers handle only store and SQL exceptions.
      returnBool = PasswordHelper.removePassword(inHandle);
     
    }
    catch(PasswordManagerException pme)
    {
        throw new ProfileStoreException(
            SystemLog2.clientFormat(2, 1071, "profile destination", inHandle));
    }
    return returnBool;
  }
  
  /**
   * Builds the data for the clustering call to ClusterSyncUtil.notifyChange()
   * announcing the delete of a single destination password handle.
   * 
   * @param  inDestId
   *            Id of the deleted destination.
   * @return IData data for notification 
   */
  private static IData prepareNotifyDataDelete(String inDestId)
  {
    // The handle is derived from the destination ID the same way as when the password is deleted,
    // so the handle announced to the cluster matches the one removed here.
    IData returnData = IDataFactory.create();
    String handle = PasswordHelper.createProfileDestinationHandle (inDestId);
    ClusterSyncUtil.addPwHandleData(returnData, handle, 1);
    
    return returnData;
  }

    /**
     * Deletes one external ID of a partner and then invalidates the owning partner. The owner is
     * resolved before the ID row is deleted, and invalidation plus the cluster notice run only
     * after the connection is released and only if no exception was thrown.
     */
    public static void deleteID (String partnerIDID)
            throws SQLException, ProfileStoreException
    {
        Connection	conn		= null;
        String      profileId   = null;
        
        try
        {
            // Get the Connection
            conn = Datastore.getConnection();

            // Retrieve the ID's actual partnerID.
            profileId = ProfileIDOps.getInternalIDByPartnerIDID (partnerIDID);
            
            // profileId was captured above, while the ID row still existed, because the cache
            // invalidation after the finally block needs the owning partner.
            deleteID (conn, partnerIDID);
        }
        catch(SQLException sqlex)
        {
            conn = Datastore.handleSQLException(conn,sqlex);
            throw sqlex;
        }
        finally
        {
            Datastore.releaseConnection(conn);
        }
        
        // Invalidate the partner from the cache.
        removeFromProfiles (profileId);

        // Trigger the invalidation action on the rest of the cluster.
        ProfileStore.notifyProfileChange (profileId);
    }

    /**
     * Deletes the ID row on the caller's connection; cache handling is left to the caller.
     */
    public static void deleteID (Connection conn, String partnerIDID)
            throws SQLException, ProfileStoreException
    {
        PreparedStatement stmt = null;
        
        try
        {
            stmt = SQLStatements.prepareStatement(conn,"pro.del.id");
            SQLWrappers.setString(stmt,1,partnerIDID);
            int rows = stmt.executeUpdate();

            // Only zero rows counts as failure; any positive count, including more than one, is
            // accepted.
            if (rows == 0)
            {
                // We wanted to delete something, but nothing existed.
                // Thus, there is a problem.
                throw new ProfileStoreException (SystemLog2.clientFormat (3,
                		4108, partnerIDID));
            }
        }
        finally
        {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Deletes one binary of a partner, then invalidates the partner in the Profiles cache and
     * notifies the cluster; both steps are skipped if the delete throws.
     */
    public static void deletePartnerBinary (String partnerId,
    										int binaryType)
    		throws SQLException, ProfileStoreException
	{
		Connection	conn		= null;
        
        try
        {
            // Get the Connection
            conn = Datastore.getConnection();
            deletePartnerBinary (conn, partnerId, binaryType);
        }
        catch(SQLException sqlex)
        {
            conn = Datastore.handleSQLException(conn,sqlex);
            throw sqlex;
        }
        finally
        {
        	// conn stays null if getConnection itself threw, and then nothing is released.
        	if (conn != null)
				Datastore.releaseConnection(conn);
        }

        // Invalidate the partner in the Profiles cache.
        removeFromProfiles(partnerId);
        
        // Send the cluster invalidation notification.
        ProfileStore.notifyProfileChange(partnerId);
    }

    public static void deletePartnerBinary (Connection conn,
    										String partnerId,
    										int binaryType)
    		throws SQLException, ProfileStoreException
	{
		PreparedStatement stmt		= null;
		
		try
        {
            stmt = SQLStatements.prepareStatement(conn,"pro.del.binary");
            SQLWrappers.setString(stmt,1,partnerId);
            // The binary type is bound as text, so type 3 is passed as the string "3".
            stmt.setString(2, Integer.toString(binaryType));
            stmt.executeUpdate();
        }
        finally
        {
        	SQLStatements.releaseStatement(stmt);
        }
	}

    /**
     * Sets the partner's deleted flag, then drops the partner from the Profiles cache, marks its
     * cached summary Inactive and deleted, and notifies the cluster. Returns the updated row
     * count, 0 when no partner matched.
     */
    public static int safeDeleteProfile (String partnerId, boolean deleted)
    		throws SQLException
    {
    	Connection	conn	= null;
    	Integer status = null;

    	try
		{
			conn	= Datastore.getConnection();
	    	status = safeDeleteProfile(conn, partnerId, deleted);
		}
		catch (SQLException sqlex)
		{
			conn = Datastore.handleSQLException (conn, sqlex);
			throw sqlex;
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	    // Invalidate the partner from the Profiles cache.
	    removeFromProfiles(partnerId);

	    // The summary is changed while holding the write lock on its key, so readers never see a
	    // half-updated status and deleted pair.
	    try
        {
	    	// Mark the cached summary as deleted.
	    	acquireWriteLockOnSummariesKey(partnerId);
	    	ProfileSummary summary = getFromSummaries(partnerId);
	    	if (summary != null)
	    	{
	    		// Make the state 'Inactive'.
	    		summary.setStatus("Inactive");
	    		summary.setDeleted(true);
	    	}
        }
        finally
        {
	    	// Released in finally so an exception while reading or updating the summary does not
	    	// leave the key locked.
	    	releaseWriteLockOnSummariesKey(partnerId);
        }

	    ProfileStore.notifyProfileChange(partnerId);
	    
	    return status;
    }

    
    /**
     * Soft delete on the caller's connection: only the partner's deleted flag is updated, no rows
     * are removed, and the updated row count is returned.
     */
    public static int safeDeleteProfile (Connection conn,
    									 String partnerId,
    									 boolean deleted)
    		throws SQLException
    {
    	PreparedStatement stmt = null;
    	try
    	{
	    	stmt = SQLStatements.prepareStatement(conn, "pro.updt.deleted");
	    	SQLWrappers.setBoolean(stmt, 1, deleted);
	    	SQLWrappers.setString(stmt, 2, partnerId);
	    	return stmt.executeUpdate();
    	}
    	finally
    	{
    		SQLStatements.releaseStatement(stmt);
    	}
    }

    /**
     * Full profile delete with its own connection. The database work runs first, and the cache and
     * cluster steps after it run only when it succeeded.
     */
    public static void deleteProfile(String partnerId)
            throws SQLException, ProfileStoreException
    {
        Connection conn = null;

        try
        {
            // Get Connection
            conn = Datastore.getConnection();
            deleteProfile (conn, partnerId);
        }
        catch(SQLException sqlex)
        {
            throw sqlex;
        }
        finally
        {
        	if (conn != null)
				Datastore.releaseConnection(conn);
        }

        // Invalidate the partner from the Profiles cache.
        removeFromProfiles(partnerId);

        // Refresh the profile's entry in the summaries cache.
        ProfileSummary summary = ProfileSummaryOps.getProfileSummary(partnerId);
        // The summary is reloaded and stored rather than removed, so the summaries cache reflects
        // the profile as it now stands in the store.
        putOnSummaries(partnerId, summary);

        // Send the cluster invalidation notification.
        ProfileStore.notifyProfileChange(partnerId);
    }
    
    /**
     * Removes everything that hangs off a partner, in a fixed order, then soft-deletes the partner
     * row itself through safeDeleteProfile, so the partner record stays with its deleted flag set
     * to true.
     */
    public static void deleteProfile(Connection conn,
                                     String partnerId)
      throws SQLException, ProfileStoreException
  {
    PreparedStatement stmt 		= null;


    try
    {
      // Addresses and contacts are deleted for this partner only, so shared ones survive for other
      // partners. Destination passwords are cleared and announced in one batch before
      // deleteDestinations removes the destinations themselves.
      deletePartnerAddresses(conn,partnerId);
      deleteContacts(conn,partnerId);
      cleanUpPartnerDestinations(conn,partnerId);
      deleteDestinations(conn,partnerId);
      deletePartnerIds(conn,partnerId);
      deletePartnerBinaries(conn,partnerId);
      deletePartnerFields(conn,partnerId);
      deletePartnerRemote(conn, partnerId);
      deletePartnerProfileGroups(conn, partnerId);
      
      // Delete this partner's association with any Document Local Storages.
      DLSOperations.deletePartnerAssociationWithDLS(partnerId);
    }
    catch(SQLException sqlex)
    {
      Datastore.handleSQLException(conn,sqlex);
      throw sqlex;
    }
    finally
    {
      SQLStatements.releaseStatement(stmt);
    }

    // Runs only if every step above succeeded, because an SQLException is rethrown before reaching
    // this line.
    safeDeleteProfile(conn, partnerId, true);
  }

  /**
   * Calls deleteAddress with partnerId for each linked address, so an address shared with another
   * partner keeps its row and loses only this partner's mapping.
   */
  private static void deletePartnerAddresses(Connection conn, String partnerId)
      throws SQLException, ProfileStoreException
  {
    List <String> addresses = getAddressIDs(conn, partnerId);

    for(int cnt = 0; cnt < addresses.size(); cnt++)
    {
        deleteAddress(conn, addresses.get(cnt), partnerId);
    }
  }

  private static void deletePartnerProfileGroups(Connection conn,
                                                 String partnerId)
    		throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = SQLStatements.prepareStatement(conn, "delete.ptnrprofgrp.pid");
            // The partner ID is bound with setCharString here, unlike the setString used by the
            // other statements in this class.
            SQLWrappers.setCharString(stmt, 1, partnerId);
            stmt.executeUpdate();
        }
        finally
        {
            SQLStatements.releaseStatement(stmt);
        }
    }

  private static void deletePartnerRemote(Connection conn, String partnerId)
    		throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = SQLStatements.prepareStatement(conn, "pro.del.remote");
            SQLWrappers.setString(stmt, 1, partnerId);
            stmt.executeUpdate();
        }
        finally
        {
            SQLStatements.releaseStatement(stmt);
        }
    }

  private static void deletePartnerFields(Connection conn, String partnerId)
      throws SQLException
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = SQLStatements.prepareStatement(conn,"pro.del.partner.extflds");
      SQLWrappers.setString(stmt,1,partnerId);
      stmt.executeUpdate();
    }
    finally
    {
      SQLStatements.releaseStatement(stmt);
    }

  }

  private static void deletePartnerBinaries(Connection conn, String partnerId)
      throws SQLException
  {
    PreparedStatement stmt = null;

    try
    {
      stmt = SQLStatements.prepareStatement(conn,"pro.del.partner.binaries");
      SQLWrappers.setString(stmt,1,partnerId);
      stmt.executeUpdate();
    }
    finally
    {
      SQLStatements.releaseStatement(stmt);
    }

  }


  /**
   * Returns every address ID linked to the partner, or an empty list if there are none; the result
   * set and statement are closed before returning.
   */
  private static List <String> getAddressIDs(Connection conn, String partnerId)
      throws SQLException
  {
    PreparedStatement pstmt 			= null;
    ResultSet rs  		    			= null;
    List <String> addressIds  			= new ArrayList();

    try
    {
      pstmt = SQLStatements.prepareStatement(conn, "pro.select.addressIDs");
      SQLWrappers.setString(pstmt, 1, partnerId);
      rs = pstmt.executeQuery();

      while(rs.next())
      {
        addressIds.add(rs.getString(1));
      }
    }
    finally
    {
      if(rs != null)
      {
        rs.close();
      }
      SQLStatements.releaseStatement(pstmt);
    }

    return addressIds;
  }
  
  /**
   * Same query pattern as getAddressIDs, for the partner's contact IDs.
   */
  private static List <String> getContactIDs(Connection conn, String partnerId)
    throws SQLException
{
  PreparedStatement pstmt 			= null;
  ResultSet rs  		    			= null;
  List <String> contactIds  			= new ArrayList();

  try
  {
    pstmt = SQLStatements.prepareStatement(conn, "pro.select.contactIDs");
    SQLWrappers.setString(pstmt, 1, partnerId);
    rs = pstmt.executeQuery();

    while(rs.next())
    {
      contactIds.add(rs.getString(1));
    }
  }
  finally
  {
    if(rs != null)
    {
      rs.close();
    }
    SQLStatements.releaseStatement(pstmt);
  }

  return contactIds;
}

/**
 * Same query pattern, for the IDs of the partner's destinations.
 */
private static List <String> getDestIDs(Connection conn, String partnerId)
    throws SQLException
  {
    PreparedStatement pstmt             = null;
    ResultSet rs                        = null;
    List <String> destIds               = new ArrayList();

    try
    {
      pstmt = SQLStatements.prepareStatement(conn, "pro.select.destIDs");
      SQLWrappers.setString(pstmt, 1, partnerId);
      rs = pstmt.executeQuery();

      while(rs.next())
      {
        destIds.add(rs.getString(1));
      }
    }
    finally
    {
      if(rs != null)
      {
        rs.close();
      }
      SQLStatements.releaseStatement(pstmt);
    }
    
    return destIds;
  }

/**
 * Removes the stored password of each destination the statement returns for this partner, then
 * sends one cluster notification listing every removed handle. A failing password removal throws,
 * and then no notification is sent.
 */
private static void cleanUpPartnerDestinations(Connection conn, String partnerId)
     throws SQLException, ProfileStoreException
  {
    PreparedStatement pstmt = null;
    ResultSet rs            = null;
    
    String    nextDestId       = null;
    String    nextHandle       = null;
    ArrayList handles          = null;
    
    try
    {
        pstmt = SQLStatements.prepareStatement(conn, "pro.select.pwhandle.destinations");
        pstmt.setString(1, partnerId);
        rs = pstmt.executeQuery();
        handles = new ArrayList();
        
        // Each handle is deleted before it is recorded, so the list holds only handles whose
        // removal did not throw.
        while(rs.next())
        {
            nextDestId = rs.getString(1);
            
            nextHandle = PasswordHelper.createProfileDestinationHandle (nextDestId);
            deletePassword(nextHandle);
            handles.add(nextHandle);
        }
        // handles is never null here, so a partner with no destinations still produces a
        // notification with an empty handle array.
        IData notifyData =  prepareNotifyDataDeleteAll(handles);
        ClusterSyncUtil.notifyChange (15,
                                      notifyData);
    }
    finally
    {
        SQLWrappers.close (rs);
        SQLStatements.releaseStatement (pstmt);
    }
}
    
/**
 * Builds the batch notification payload; a null list yields an empty IData with no handle entries.
 */
private static IData prepareNotifyDataDeleteAll(List inHandleList)
{
    IData returnData = IDataFactory.create();
    if(inHandleList != null)
    {
        // Process these entries.
        int     handleCount = inHandleList.size();
        // Converts the list to a String array sized to the list, so two handles become a
        // two-element array passed with mode 2.
        String[] handles    = (String[]) inHandleList.toArray(new String[handleCount]);
        ClusterSyncUtil.addPwHandleData(returnData, handles, 2);
    }
    
    return returnData;
}

   
/**
 * Deletes each of the partner's contacts for this partner only; contacts still used by other
 * partners are kept, with just this partner's link removed.
 */
public static void deleteContacts(Connection conn, String partnerId)
  throws ProfileStoreException, SQLException
{
    List <String> contacts = getContactIDs(conn, partnerId);
    
    for(int cnt = 0; cnt < contacts.size(); cnt++)
    {
      deleteContact(conn, contacts.get(cnt), partnerId);
    }
}

/**
 * Deletes each of the partner's destinations for this partner only; shared destinations keep their
 * row and password, though each call still sends a cluster notification.
 */
public static void deleteDestinations(Connection conn, String partnerId)
  throws ProfileStoreException, SQLException
{
  List <String> destinations = getDestIDs(conn, partnerId);
  
  for(int cnt = 0; cnt < destinations.size(); cnt++)
  {
    deleteDestination(conn, destinations.get(cnt), partnerId);
  }
  
}

/**
 * Removes every external ID row of the partner with one statement; unlike deleteID, no row count
 * is checked, so a partner with no IDs is not an error.
 */
public static void deletePartnerIds(Connection conn, String partnerId)
  throws SQLException
{

  PreparedStatement stmt = null;
  try
  {
    stmt = SQLStatements.prepareStatement(conn, "pro.del.partner.ids");
    SQLWrappers.setString(stmt,1,partnerId);
    stmt.executeUpdate();
      
  }
  finally
  {  
      SQLStatements.releaseStatement(stmt);
  }
  
}


}
