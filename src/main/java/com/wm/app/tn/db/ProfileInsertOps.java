package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Address;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.passman.PasswordManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manipulate profiles in the Profile Store. The contract of ProfileInsertOps is:
 *   <ul>
 *   <li>Caller safety: Caller passes valid data to the classes methods. Valid data is defined as
 *       part of each method individually.</li>
 *   <li>Class responsibility: properly drive the Datastore and allocate/release database 
 *       Connections.</li>
 *   </ul>
 */
public class ProfileInsertOps extends ProfileCacheOps {
   
    /**
    * Store a complete profile in the database. This method is the primary method of adding
    * profile information to the database.
    * @param profile contains all of the information for the profile
    * @return the partnerID for the add (null if failed)
    * @exception SQLException an error occurred
    * @exception ProfileStoreException an error occurred
    */
    public static String insertProfile(Profile profile) throws SQLException, ProfileStoreException {
        Connection conn = Datastore.getConnection();
        String id = null;

        try {
            id = ProfileInsertOps.insertProfile(conn, profile);
        } catch (SQLException sqlex) {
            // handleSQLException returns a connection that replaces conn, so the finally block
            // releases whichever connection it hands back rather than the one that failed.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            Datastore.releaseConnection(conn);
        }

        return id;
    }

    /**
    * Store a complete profile in the database. This method is the primary method of adding
    * profile information to the database.
    * @param myConn existing db connection to use
    * @param profile contains all of the information for the profile
    * @return the partnerID for the add (null if failed)
    * @exception SQLException an error occurred
    * @exception ProfileStoreException an error occurred
    */
    public static String insertProfile(Connection myConn, Profile profile) throws SQLException, ProfileStoreException {
        if (profile == null) {
            throw new ProfileStoreException(SystemLog2.clientFormat(2, 1012, "Profile"));
        }
        
        // initialize local variables
        Connection conn = null;
        
        // if no connection passed in,get one
        if (myConn == null){
            conn = Datastore.getConnection();
        } else {
            conn = myConn;
        }

        // The caller's autocommit mode is captured here so the finally block can put a passed-in
        // connection back exactly as it arrived.
        boolean priorAC = conn.getAutoCommit();
        // Autocommit is turned off so the corporation, contacts, destinations and external IDs
        // commit or roll back as one unit; the nested insert helpers rely on this and never commit
        // themselves, except insertIDs when it finds autocommit on.
        conn.setAutoCommit(false);
        String partnerID = null;
        String suppliedPID = null;

        try {
            // add the corporation entry
            Corporation corp = profile.getCorporation();
            if (corp == null) {
                throw new ProfileStoreException(SystemLog2.clientFormat(0, 2004, "Profile", "Corporation"));
            }
            suppliedPID = corp.getPartnerID();
            try {
                partnerID = ProfileInsertOps.insertCorporation(conn, corp);
            } catch (SQLException e) {
                // A failed corporation insert with a supplied partner ID is retried as an update
                // when that partner is in the rejected state, keeping the supplied ID; an existing
                // partner becomes ProfileStoreException 4046; anything else rethrows the original
                // SQLException.
                if (suppliedPID != null && ProfileOps.isRejected(conn, suppliedPID)) {
                    // rejected partners need to be updated
                    ProfileUpdateOps.updateCorporation(conn, corp);
                    partnerID = suppliedPID;
                } else if (suppliedPID != null && ProfileChecker.corpExists(conn, suppliedPID, true)) {
                    throw new ProfileStoreException(SystemLog2.clientFormat(
                                                    3, 4046, suppliedPID));   
                } else {
                    throw e;
                }
            }
            
            if (partnerID == null) {
                conn.rollback();
                return null;
            }

            // add the contact entries
            if (ProfileInsertOps.insertContacts(conn, profile.getContacts(),partnerID) == null){
                // insertContacts returns null both when a contact fails and when the contacts
                // enumeration itself is null, so either case rolls back the whole profile and
                // returns null.
                conn.rollback();
                return null;
            }

            // add the destination entries
            if (ProfileInsertOps.insertDestinations(conn, profile.getDestinations(),partnerID) == null){
                conn.rollback();
                return null;
            }

            // add the ExternalID entries
            if (ProfileInsertOps.insertIDs(conn, profile.getExternalIDs(), partnerID) == null) {
                conn.rollback();
                return null;
            }

            // insert was successful!
            conn.commit();
        } catch (ProfileStoreException e) {
            // Rollback the entire insert if any of the above fail
            conn.rollback();
            throw e;
        } catch (SQLException e) {
            // Rollback the entire insert if any of the above fail
            conn.rollback();
            // The SQLException path logs and passes the error to handleSQLException after rolling
            // back, then rethrows the original exception; ProfileStoreException above is only
            // rolled back and rethrown.
            SystemLog2.logWarning(e);
            Datastore.handleSQLException(conn, e);
            throw e;
        } finally {
            // Restore to priorAutoCommit value
            conn.setAutoCommit(priorAC);
            
            // Only a connection this method obtained is released; a caller-supplied connection
            // stays open and is the caller's to close.
            if (myConn == null){
                // finally free the connection resource
                Datastore.releaseConnection(conn);
            }
        }

        // always make sure we remove this profile from the cache
        removeFromProfiles(partnerID);
        // put the new ProfileSummary into the ProfileSummary cache
        putOnSummaries(partnerID, ProfileSummaryOps.getProfileSummary(partnerID));
        // and update cached ID map
        updateIDMap(profile.getExternalIDVector(), false);

        // notify the cluster
        ProfileStore.notifyProfileChange(partnerID);
        
        // return the pid we used
        return partnerID;
    }
    
    /**
    * Insert a Corporation entry into the database.<p>Exceptions
    * like "Unknown Partner Type" and "Unknown Partner Status" may be thrown.
    * @param conn The existing database connection to use.
    * @param corp The Corporation object to insert.
    * @return The PartnerID of the inserted Corporation or null if the op failed.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertCorporation(Connection conn, 
                                           Corporation corp) throws SQLException{
        int i;
        String partnerID = null;

        if (corp == null) {
            return null;
        }

        partnerID = corp.getPartnerID();
        if (partnerID == null) {
            // A generated partner ID is written back into corp so the address, contact,
            // destination and ID inserts that follow bind to the same partner.
            partnerID = Counter.next();
            corp.setPartnerID(partnerID);
        }
        String version = corp.getTNVersion();
        if (version == null) {
            // A corporation without a TNVersion is stamped with the running build's version.
            version = TNBuild.getVersion();
        }
        Timestamp time = new Timestamp(System.currentTimeMillis());
                                 
        // Parameters are bound by position, so the thirteen values below must stay in the column
        // order of the "pro.insert.corp" statement.
        PreparedStatement stmt = SQLStatements.prepareStatement(conn, "pro.insert.corp");
        // insert the Partner entry first
        SQLWrappers.setChoppedString(stmt, 1, partnerID, "Partner.PartnerID");
        SQLWrappers.setChoppedString(stmt, 2, corp.getCorporationName(), "Partner.CorporationName", (short) 1);
        SQLWrappers.setChoppedString(stmt, 3, corp.getOrgUnitName(), "Partner.OrgUnitName", (short) 1);
        SQLWrappers.setBoolean(stmt, 4,    corp.isDeleted());
        SQLWrappers.setChoppedString(stmt, 5, corp.getPartnerType(), "Partner.Type");
        SQLWrappers.setChoppedString(stmt, 6, corp.getStatus(), "Partner.Status");
        SQLWrappers.setChoppedString(stmt, 7, corp.getSubstatus(), "Partner.Substatus");
        SQLWrappers.setBoolean(stmt, 8,    corp.isSelf());
        SQLWrappers.setChoppedString(stmt, 9, version, "Partner.TNVersion");
        SQLWrappers.setBoolean(stmt, 10,   corp.isB2BcomMember());
        SQLWrappers.setChoppedString(stmt, 11, corp.getPreferredLocaleString(),"Partner.PreferredLocale");
        SQLWrappers.setBoolean(stmt, 12, corp.isRoutingOff());
        SQLWrappers.setTimestamp(stmt, 13, time);
        // A row count other than one returns null without inserting addresses or the remote entry;
        // insertProfile treats null as failure and rolls back.
        if (stmt.executeUpdate() != 1) {
            SQLStatements.releaseStatement(stmt);
            return null;            // DB signaled error
        }
        SQLStatements.releaseStatement(stmt);
        
        // next the Address entries
        Address addrs[] = corp.getAddresses();
        if (addrs != null) {
            for (i = 0; i < addrs.length; i++) {
                // for the Corporation addresses,need to specify the PartnerID
                addrs[i].setPartnerID(partnerID);
                ProfileInsertOps.insertAnAddress(conn, addrs[i]);
            }
        }

        // finally,the Remote entry if given
        insertRemote(conn, corp, partnerID);

        // remove the entry from the cache (if it is there)
        removeFromProfiles(partnerID);

        // notify the cluster
        ProfileStore.notifyProfileChange(partnerID);
        
        // return the pid we used
        return partnerID;
    }

    /**
    * Insert a Remote entry into the database.
    * @param conn The existing database connection to use.
    * @param corp The Corporation object supplying the Remote.
    * @param partnerID The partner ID of the Remote.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static void insertRemote(Connection conn, Corporation corp, String partnerID) throws SQLException {
        if (corp == null) {
            return;
        }
        PreparedStatement stmt = SQLStatements.prepareStatement(conn, "pro.insert.remote");
        SQLWrappers.setCharString(stmt, 1, partnerID);
        
        SQLWrappers.setChoppedString(stmt, 2, corp.getCertificate(), "Remote.Certificate");
        SQLWrappers.setChoppedString(stmt, 3, corp.getCACertificate(), "Remote.CACertificate");
        SQLWrappers.setChoppedString(stmt, 4, corp.getRemoteStatus(), "Remote.RemoteStatus");
        // User-facing protocol names are mapped to their stored form, for example "Primary HTTPS"
        // becomes "https1".
        SQLWrappers.setChoppedString(stmt, 5, ProfileInsertOps.userProtocolToDBProtocol(corp.getPreferredProtocol()), "Remote.PreferredProtocol");
        stmt.setFloat(6, corp.getPollingFrequency());
        stmt.setShort(7, corp.getDeliveryRetries());
        stmt.setInt(8, corp.getDeliveryWait());
        SQLWrappers.setChoppedString(stmt, 9, ProfileInsertOps.userProtocolToDBProtocol(corp.getPollingProtocol()), "Remote.PollingProtocol");
        SQLWrappers.setChoppedString(stmt, 10,corp.getPrivateKey(), "Remote.PrivateKey");
        stmt.setInt(11, corp.getRetryFactor());
        SQLWrappers.setChoppedString(stmt, 12,corp.getDeliveryQueue(), "Remote.DeliveryQueue");
        // The row count of this insert is not checked.
        stmt.executeUpdate();
        SQLStatements.releaseStatement(stmt);
    }

    /**
    * Insert an enumeration of (@link com.wm.app.tn.profile.Address) objects.
    * @param conn The existing database connection to use.
    * @param addresses An enumeration of Address objects to insert.
    * @return A vector containing the AddresssID of each Address inserted.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static Vector insertAddresses(Connection conn,
                                         Enumeration addresses) throws SQLException {
        Vector ids;
        String id;

        if (addresses == null) {
            return null;
        }

        ids = new Vector();
        id = null;
        
        while (addresses.hasMoreElements()) {
            id = ProfileInsertOps.insertAnAddress(conn, (Address)addresses.nextElement());
            // The loop stops at the first failed address and returns null; addresses already
            // inserted stay in the caller's transaction until it commits or rolls back.
            if (id == null) {
                ids = null;
                // What about the entries added to ids thus far. They will need to be rolled back at some point
                break;
            }
            ids.addElement(id);
        }
        return ids;
    }

    /**
    * Store an Address without synchronizing the updates to the profilestore caches.
    * This code was separated from insertAnAddress so that batch updates of addresses
    * would not synchronize on each address entry.
    * @param conn The existing database connection to use.
    * @param addr The Address to insert
    * @return The AddressID of the inserted address on success, or null on failure
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */    
    public static String insertAnAddressWOSync(Connection conn, Address addr) throws SQLException {
        PreparedStatement stmt = null;
        if (addr == null) {
            return null;
        }

        String addrID = addr.getAddressID();
        if (addrID == null) {
            addrID = Counter.next();
        }

        String partnerId = addr.getPartnerID();
        String contactId = addr.getContactID();
        
        // When an address row with this ID already exists, no new row is written and the method
        // goes straight to the partner binding, so an existing address can be bound again.
        if (!ProfileChecker.addrExists(conn, addrID)) {
            stmt = SQLStatements.prepareStatement(conn, "pro.insert.addr");
            SQLWrappers.setCharString(stmt, 1, addrID);
            SQLWrappers.setCharString(stmt, 2, contactId);
            SQLWrappers.setChoppedString(stmt, 3, addr.getLine1(),"Address.AddressLine1", (short) 1);
            SQLWrappers.setChoppedString(stmt, 4, addr.getLine2(), "Address.AddressLine2", (short) 1);
            SQLWrappers.setChoppedString(stmt, 5, addr.getLine3(), "Address.AddressLine3", (short) 1);
            SQLWrappers.setChoppedString(stmt, 6, addr.getCity(), "Address.City", (short) 1);
            SQLWrappers.setChoppedString(stmt, 7, addr.getStateProvince(), "Address.State_Province", (short) 1);
            SQLWrappers.setChoppedString(stmt, 8, addr.getZipPostalCode(), "Address.Zip_PostalCode", (short) 1);
            SQLWrappers.setChoppedString(stmt, 9, addr.getCountry(), "Address.Country", (short) 2);
            stmt.setShort(10, addr.getSeqNo());
            if (stmt.executeUpdate() != 1) {
                SQLStatements.releaseStatement(stmt);
                return null;
            }
            SQLStatements.releaseStatement(stmt);
        }

        // The ID, generated or supplied, is written back into addr even when the row already
        // existed, so callers can read it afterwards.
        addr.setAddressID(addrID);

        // Only bind the address to the partner if no ContactID was given with this entry;
        // contact addresses are bound through their ContactID.
        if (contactId == null) {
            stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnraddr");
            SQLWrappers.setCharString(stmt, 1, partnerId);
            SQLWrappers.setCharString(stmt, 2, addrID);
            if (stmt.executeUpdate() != 1) {
                SQLStatements.releaseStatement(stmt);
                return null;
            }
            SQLStatements.releaseStatement(stmt);
        }

        // return the address id we generated or used
        return addrID;
    }
    
    /**
    * Insert a (@link com.wm.app.tn.profile.Address) object and bind it to either the Contact/Partner
    * specified by the Contact/PartnerID in the Address entry.  This method should
    * be the *only* method for inserting address data.  When adding Addresses, the
    * insertAnAddress() methods must always be used.  Here's why: Each Address must be
    * bound to its Contact or Partner.  By always setting the Contact/PartnerID 
    * properly on an address add via this method,management of the cache is simplified.
    * @param conn The existing database connection to use.
    * @param addr The Address to insert
    * @return The AddressID of the inserted address on success, or null on failure
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertAnAddress(Connection conn,
                                         Address addr) throws SQLException {
        String addrID = null;
        addrID = ProfileInsertOps.insertAnAddressWOSync(conn,addr);
		
		       
        // notify the cluster
        if (addr!=null){
	    // remove the entry from the cache (if it is there)
            removeFromProfiles(addr.getPartnerID());
            ProfileStore.notifyProfileChange(addr.getPartnerID());
	}
    
        return addrID;
    }

    /**
    * Insert an enumeration of Contact objects into the database.
    * @param conn The existing database connection to use.
    * @param contacts An enumeration of Contact objects to insert.
    * @param partnerID The partner ID of the corporation to bind these contacts to
    * @return A vector containing the ContactID of each Contact inserted.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static Vector insertContacts(Connection conn, 
                                        Enumeration contacts,
                                        String partnerID) throws SQLException {
        Vector ids;
        String id;

        if (contacts == null) {
            return null;
        }

        ids = new Vector();
        id = null;
        
        while (contacts.hasMoreElements()) {
            id = ProfileInsertOps.insertAContact(conn, (Contact)contacts.nextElement(), partnerID);
            if (id == null) {
                ids = null;
                // What about the entries added to ids thus far. They will need to be rolled back at some point
                break;
            }
            ids.addElement(id);
        }
        return ids;
    }

    /**
    * Insert a Contact object (automatically binds to corporation).
    * @param cont The Contact object to insert into the database and cache.
    * @param conn The existing database connection to use.
    * @param partnerID The partner ID of the corporation to bind this contact to
    * @return The ContactID of the inserted Contact on success,or null on failure
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertAContact(Connection conn, Contact cont,  String partnerID) throws SQLException {
        String contactID = ProfileInsertOps.insertAContactWOSync(conn,cont, partnerID);
        // notify the cluster
        if (cont!=null){
	    // remove the entry from the cache (if it is there)
            removeFromProfiles(partnerID);
            ProfileStore.notifyProfileChange(partnerID);
	}
    
        return contactID;
    }

    /**
    * Insert a Contact object without synchronizing the process to the profile caches.
    * This code was separated from insert into a new method, so that batch operations 
    * were easier to write.
    * @param cont The Contact object to insert into the database and cache.
    * @param conn The existing database connection to use.
    * @param partnerID The partner ID of the corporation to bind this contact to
    * @return The ContactID of the inserted Contact on success,or null on failure
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertAContactWOSync(Connection conn, Contact cont,  String partnerID) throws SQLException 
    {
        if (cont == null) {
            return null;
        }
        PreparedStatement stmt = null;
        String contactID = null;

        int contType = cont.getType();
        // the contact type must be a known type
        if (!ProfileChecker.typeExists(conn, 1, contType)) {
            // An unknown contact type is raised as SQLException rather than ProfileStoreException,
            // so insertProfile takes its SQLException rollback path.
            throw new SQLException(SystemLog2.clientFormat(3, 4011, 
                                                                    java.lang.Integer.toString(contType)));
        }        
        
        contactID = cont.getContactID();
        if (contactID == null) {
            contactID = Counter.next();
        }

        // An existing contact row is reused: neither the contact nor its address is inserted
        // again, but the contact is still bound to partnerID below.
        if (!ProfileChecker.contactExists(conn, contactID)) {
            stmt = SQLStatements.prepareStatement(conn, "pro.insert.contact");
            SQLWrappers.setCharString(stmt, 1, contactID);
            SQLWrappers.setChoppedString(stmt, 2, cont.getSurname(), "Contact.Surname", (short) 1);
            SQLWrappers.setChoppedString(stmt, 3, cont.getGivenName(), "Contact.GivenName", (short) 1);
            SQLWrappers.setChoppedString(stmt, 4, cont.getRole(), "Contact.Role", (short) 1);
            stmt.setShort(5, cont.getSeqNo());
            SQLWrappers.setChoppedString(stmt, 6, cont.getEmail(), "Contact.EmailAddress");
            SQLWrappers.setChoppedString(stmt, 7, cont.getTelNo(), "Contact.TelNumber");
            SQLWrappers.setChoppedString(stmt, 8, cont.getTelExt(), "Contact.TelExtension");
            SQLWrappers.setChoppedString(stmt, 9, cont.getFaxNo(), "Contact.FaxNumber");
            SQLWrappers.setChoppedString(stmt, 10, cont.getPagerNo(), "Contact.PagerNumber");
            stmt.setShort(11, (short)contType);
            if (stmt.executeUpdate() != 1) {
                return null;
            }
            SQLStatements.releaseStatement(stmt);
    
            Address addr = cont.getAddress();
            if (addr != null) {
                // for a Contact address,specify the contactID
                addr.setContactID(contactID);
                ProfileInsertOps.insertAnAddress(conn, addr);
            }
        }
    
        cont.setContactID(contactID);
        cont.setPartnerID(partnerID);
    
        // bind the contact to the partner
        stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnrcnt");
        SQLWrappers.setCharString(stmt, 1, partnerID);
        SQLWrappers.setCharString(stmt, 2, contactID);
        if (stmt.executeUpdate() != 1) {
            SQLStatements.releaseStatement(stmt);
            return null;
        }
        SQLStatements.releaseStatement(stmt);
        
        return contactID;
    }
    
    /**
    * Insert an enumeration of Destination objects into the database.
    * @param conn The existing database connection to use.
    * @param destinations An enumeration of Destination objects to insert.
    * @param partnerID The partnerID to bind the destinations to
    * @return A vector containing the DestinationID of each Destination added
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    * @exception ProfileStoreException There appears to be an SQL error. Shouldn't happen.
    */
    public static Vector insertDestinations(Connection conn,
                                            Enumeration destinations,
                                            String partnerID) throws SQLException,
                                                                     ProfileStoreException {
        Vector ids = new Vector();
        String destID;
        
        // A null enumeration yields an empty vector rather than null, so insertProfile treats a
        // profile without destinations as success.
        if (destinations == null) {
            return ids;
        }

        destID = null;
        while (destinations.hasMoreElements()) {
            destID = ProfileInsertOps.insertADestination(conn, (Destination)destinations.nextElement(), partnerID);
            // A destination that comes back with a null ID is left out of the result instead of
            // stopping the loop.
            if (destID != null) {
                ids.addElement(destID);
            } 
        }
        
        return ids;
    }

    /**
    * Insert a Destination object into the database.
    * @param conn The existing database connection to use.
    * @param dest The Destination object to insert.
    * @param partnerID The partnerID to bind the destination to
    * @return The DestinationID of the inserted Destination or null on failure.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    * @exception ProfileStoreException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertADestination(Connection conn,
                                            Destination dest,
                                            String partnerID) 
                                            throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        String pwForNotify = null;
        String destID = null;
        String handle = null;
        
        if (dest == null) {
            return null;
        }

        String protocol = dest.getProtocol();
        // A missing protocol is raised as SQLException so the caller's SQLException rollback path
        // applies.
        if (protocol == null) {
            throw new SQLException(SystemLog2.clientFormat(0, 2004, "Destination", 
                                   "Protocol"));
        }

        boolean primary = dest.isPrimary();
        // At most one primary and one secondary destination per protocol may exist for a partner;
        // a second one is rejected with message 4121, for example "Primary HTTP".
        if (ProfileChecker.destinationExists(conn, partnerID, protocol, primary)) {
            throw new SQLException(SystemLog2.clientFormat(3, 4121, 
                                            primary ? "Primary" : "Secondary", 
                                            protocol.toUpperCase()));
        }

        destID = dest.getDestinationID();
        if (destID == null) {
            destID = Counter.next();
        }

        if (!ProfileChecker.destinationExists(conn, destID)) {
            stmt = SQLStatements.prepareStatement(conn, "pro.insert.destination");
            
            // be tolerant of http,https,ftp,ftps,sftp,and smtp protocols
            // but we don't care too much about the other protocols
            if (protocol.equalsIgnoreCase("http") || 
                  protocol.equalsIgnoreCase("https") || 
                  protocol.equalsIgnoreCase("ftp") || 
                  protocol.equalsIgnoreCase("ftps") || 
                  protocol.equalsIgnoreCase("sftp") || 
                  protocol.equalsIgnoreCase("smtp")) {
                  // The six listed protocols are stored in lower case whatever case they arrive
                  // in, for example "HTTPS" is stored as "https"; any other protocol is stored
                  // exactly as given.
                  SQLWrappers.setCharString(stmt, 1, protocol.toLowerCase());
            } else {
                  SQLWrappers.setCharString(stmt, 1, protocol);
            }
            stmt.setInt(2, (primary ? 1 : 0));
            SQLWrappers.setChoppedString(stmt, 3, dest.getHost(), "Destination.Host");
            SQLWrappers.setChoppedString(stmt, 4, dest.getPort(), "Destination.Port");
            SQLWrappers.setChoppedString(stmt, 5, dest.getLocation(), "Destination.Location");
            
            // must always set the user/password
            if (dest.getUser() == null) {
                // A null user name is replaced with the empty string and written back into dest,
                // so the caller's object is changed too.
                dest.setUser("");
            }
            SQLWrappers.setChoppedString(stmt, 6, dest.getUser(), "Destination.UserName");
            
            // we need to create a handle before writing password
            String pw = dest.getPassword();
            if (pw == null) {
                pw = "";
            }
            // The plain password, after the null-to-empty step, is kept for the cluster
            // notification built after the insert.
            pwForNotify = pw;
            // create a handle and store in password mgr
            handle = null;
            if (pw != null) {
                // The password itself goes to the password manager under a handle built from the
                // destination ID, and the Destination row stores only the literal token "HANDLE"
                // in its password column.
                handle = PasswordHelper.createProfileDestinationHandle(destID);
                
                // try to store the password in the password manager
                savePassword(handle, pw);
                pw = "HANDLE";
            }
            // store PW TOKEN in the Destination table
            SQLWrappers.setChoppedString(stmt, 7, pw, "Destination.Password");
            
            // CustomData
            SQLWrappers.setBinaryStream(stmt, 8, dest.getCustomData());
            
            // The destination ID binds to parameter 9, after the data columns, so the placeholder
            // order in "pro.insert.destination" must keep it last.
            SQLWrappers.setCharString(stmt, 9, destID);
            // The destination and partner IDs are written back into dest only when exactly one row
            // was inserted; otherwise destID becomes null.
            if (stmt.executeUpdate() == 1) {
                dest.setDestinationID(destID);
                dest.setPartnerID(partnerID);
            } else {
                destID = null;
            }
            SQLStatements.releaseStatement(stmt);
        }

        // The partner binding runs whether the destination row was just written or already
        // existed, which lets an existing destination be bound to this partner.
        stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnrdest");
        SQLWrappers.setCharString(stmt, 1, partnerID);
        SQLWrappers.setCharString(stmt, 2, destID);
        stmt.executeUpdate();
        SQLStatements.releaseStatement(stmt);

        // notify the cluster
        IData notifyData = prepareNotifyDataAdd(handle, pwForNotify);
        ClusterSyncUtil.notifyChange(15, notifyData);
        
        // remove the entry from the cache (if it is there)
        removeFromProfiles(partnerID);

        // notify the cluster
        ProfileStore.notifyProfileChange(partnerID);

        return destID;
    }
    
    /**
    * Put password in password manager
    */
    private static boolean savePassword(String inHandle, String inPw) throws ProfileStoreException { 
        boolean returnBool = false;
        try {    
            returnBool = PasswordHelper.storePassword(inHandle, inPw);
        }
        catch (PasswordManagerException pme) {
            // A password manager failure becomes ProfileStoreException 1069 naming the handle; the
            // boolean result is returned but not checked by the caller.
            throw new ProfileStoreException(SystemLog2.clientFormat(2, 
                                                                    1069, "profile destination",
                                                                    inHandle));
        }
        return returnBool;
    }
    
    /**
    * build IData to support cluster sync
    */
    private static IData prepareNotifyDataAdd(String inHandle, String inPw) { 
        // create the IData container for our data
        IData returnData = IDataFactory.create();
        ClusterSyncUtil.addPwHandleData(returnData, inHandle, inPw, 0);
        return returnData;
    }
    
    /**
    * Insert an enumeration of (@link com.wm.app.tn.profile.ID) objects into the database
    * @param conn The existing database connection to use.
    * @param ids An enumeration of (@link com.wm.app.tn.profile.ID)s to insert.
    * @param partnerID The partnerID to bind the id(s) to
    * @return A vector containing the IDKey of each (@link com.wm.app.tn.profile.ID) inserted.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static Vector insertIDs(Connection conn,
                                   Enumeration ids,
                                   String partnerID) throws SQLException {
        Vector idIDs = new Vector();
        String idID;
        boolean localTrans = false;

        if (ids == null) {
            // A null enumeration returns an empty vector before the ExternalID requirement below
            // is checked.
            return idIDs;
        }

        // A transaction is started here only when the connection was in autocommit mode;
        // localTrans records that ownership so commit, rollback and the autocommit reset below
        // happen only for a transaction this method began, and an enclosing transaction such as
        // insertProfile's is left to its owner.
        if (conn.getAutoCommit()) {
            conn.setAutoCommit(false);
            localTrans = true;
        }
        
        try {
            idID = null;
            
            // all partnerIDs except for self have to have an ExternalID entry
            if (!partnerID.equalsIgnoreCase("000000000000000000000000") && !ids.hasMoreElements()) {
                throw new SQLException(SystemLog2.clientFormat(0, 2004, "PartnerID", 
                                       "ExternalID"));
            }
    
            while (ids.hasMoreElements()) {
                idID = ProfileInsertOps.insertAnID(conn, (ID)ids.nextElement(), partnerID);
                // IDs whose insert affected no row are left out of the result; the loop continues
                // with the rest.
                if (idID != null) {
                    idIDs.addElement(idID);
                }
            }
    
            if (localTrans) { 
                conn.commit();
            }
        } catch (SQLException e) {
            if (localTrans) {
                conn.rollback();
            }
            Datastore.handleSQLException(conn, e);
            throw e;
        } finally {
            if (localTrans){
                // Autocommit is set back to true because localTrans is only set when it was true
                // on entry.
                conn.setAutoCommit(true); 
            }
        }
        return idIDs;
    }
    
    /**
    * Insert a (@link com.wm.app.tn.profile.ID) object into the database
    * @param conn The existing database connection to use.
    * @param id The (@link com.wm.app.tn.profile.ID) to insert into the database.
    * @param partnerID The internal partner ID
    * @return The IDKey of the inserted (@link com.wm.app.tn.profile.ID) or null on failure.
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static String insertAnID(Connection conn, ID id, String partnerID) throws SQLException {
        String extID = null;
        if (id == null) {
            return null;
        }
        extID = id.getExternalID();
        // Both null and the empty string are rejected, as the same missing-ExternalID message used
        // by insertIDs.
        if (extID == null || extID.length() == 0) {
            throw new SQLException(SystemLog2.clientFormat(0, 2004, "PartnerID", 
                                   "ExternalID"));
        }
        int idType = id.getIDType();
        // the ID type must be a known type
        if (!ProfileChecker.typeExists(conn, 2, idType)) {
            throw new SQLException(SystemLog2.clientFormat(3, 4009, 
                                   java.lang.Integer.toString(idType)));
        }
        // idExists is given only the external ID and its type, so an external ID of a given type
        // must be unique across all partners, not just this one.
        if (ProfileChecker.idExists(conn, extID, idType)) {
            String idName = Lookup.getIDTypeDescription(idType);
            throw new SQLException(SystemLog2.clientFormat(3, 4088, idName, extID));   
        }

        String idID = id.getIDKey();
        if (idID == null) {
            idID = Counter.next();
        }
        PreparedStatement stmt = SQLStatements.prepareStatement(conn, "pro.insert.id");
        SQLWrappers.setChoppedString(stmt, 1, extID, "PartnerID.ExternalID");
        stmt.setInt(2, idType);
        SQLWrappers.setCharString(stmt, 3, partnerID);
        SQLWrappers.setCharString(stmt, 4, idID);
        stmt.setShort(5, id.getSeqNo());

        // The key and the internal partner ID are written back into id only when exactly one row
        // was inserted.
        if (stmt.executeUpdate() == 1) {
            id.setIDKey(idID);
            id.setInternalID(partnerID);
        } else {
            idID = null;
        }
        SQLStatements.releaseStatement(stmt);
        // remove the entry from the cache (if it is there)
        removeFromProfiles(partnerID);
        // notify the cluster
        ProfileStore.notifyProfileChange(partnerID);
        return idID;
    }
    
    /**
    * Insert a partner binary profile attribute into the profile store
    * @param partnerID The partner ID of the binary attribute
    * @param binaryType The binary type to insert
    * @param bytes The binary file to insert
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static void insertPartnerBinary(String partnerID, int binaryType, byte bytes[]) throws SQLException
    {
        // Null or empty data returns before a connection is taken, so nothing is written or
        // notified.
        if (bytes == null || bytes.length == 0)
            return;

        Connection conn = Datastore.getConnection();
        try {
            ProfileInsertOps.insertPartnerBinary(conn, partnerID, binaryType, bytes);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex); 
            throw sqlex;
        
        } finally {
            // conn is checked because handleSQLException may return null.
            if(conn!=null)
                Datastore.releaseConnection(conn);
        }
    }
    
    /**
    * Insert a partner binary profile attribute into the profile store
    * @param conn The existing database connection to use.
    * @param partnerID The partner ID of the binary attribute
    * @param binaryType The binary type to insert
    * @param bytes The binary file to insert
    * @exception SQLException There appears to be an SQL error. Shouldn't happen.
    */
    public static void insertPartnerBinary(Connection conn, String partnerID, int binaryType, byte bytes[]) throws SQLException{
                                         
        if (bytes == null || bytes.length == 0)
            return;

        PreparedStatement stmt = null;
        try {
            if (!ProfileChecker.typeExists(conn, 3, binaryType))
                throw new SQLException(SystemLog2.clientFormat(3, 4036, java.lang.Integer.toString(binaryType)));
            // to avoid PK and unique key exception, check if the binary with this partnerID and binaryType exists ,
            // if exists, do update, if not exist, do insert
            if(ProfileChecker.binaryExists(conn, partnerID, binaryType)){
               ProfileUpdateOps.updatePartnerBinary( conn, partnerID, binaryType,bytes);
               return;
            }

            stmt = SQLStatements.prepareStatement(conn, "pro.insert.binary");
            SQLWrappers.setCharString(stmt, 1, partnerID);
            // The binary type is bound as its decimal string, for example 5 becomes "5".
            stmt.setString(2, java.lang.Integer.toString(binaryType));
            SQLWrappers.setBinaryStream(stmt, 3, bytes);
            int modCount = stmt.executeUpdate();
            if (modCount != 1) {
                throw new SQLException(SystemLog2.clientFormat(0, 2051, partnerID));
            }
        
        }catch (ProfileStoreException e){
            // ProfileStoreException from the calls above is rethrown as SQLException with the same
            // localized message, so callers handle only SQLException.
            java.sql.SQLException se = new java.sql.SQLException(e.getLocalizedMessage());
            se.fillInStackTrace();
            throw se;
        } finally {
            if (stmt != null)
                SQLStatements.releaseStatement(stmt);
        }
        
        // remove the entry from the cache (if it is there)
        removeFromProfiles(partnerID);

        // notify the cluster
        ProfileStore.notifyProfileChange(partnerID);
    }
    
    /*
    ** map a user-facing protocol name to its database form
    */
    static String userProtocolToDBProtocol(String proto) {
        String protodb = null;
        // Null or empty input maps to null.
        if( proto == null || proto.length()==0 )
            return protodb;
        // Matching is exact and case sensitive; "primary http" falls through to the default
        // branch.
        if(proto.equals("Primary HTTP") )
            protodb = "http1";
        else if( proto.equals("Secondary HTTP") )
            protodb = "http2";
        else if( proto.equals("Primary HTTPS") )
            protodb = "https1";
        else if( proto.equals("Secondary HTTPS") )
            protodb = "https2";
        else if( proto.equals("Primary E-mail") )
            protodb = "smtp1";
        else if( proto.equals("Secondary E-mail") )
            protodb = "smtp2";
        else if( proto.equals("Primary FTP") )
            protodb = "ftp1";
        else if( proto.equals("Secondary FTP") )
            protodb = "ftp2";
        else if( proto.equals("Primary FTPS") )
            protodb = "ftps1";
        else if( proto.equals("Secondary FTPS") )
            protodb = "ftps2";
        else if( proto.equals("Primary SFTP") )
            protodb = "sftp1";
        else if( proto.equals("Secondary SFTP") )
            protodb = "sftp2";
        else if( proto.equals("Queue for polling") )
            protodb = "poll";
        else if( proto.equals("ActiveTransfer") )
            protodb = "activeTransfer";
        else
        {        
            // Names not listed above are stored as given, cut to 128 characters; a 200-character
            // name keeps only its first 128.
            if( proto.length() > 128 )
                protodb = proto.substring( 0, 128 );
            else
                protodb = proto;
        }
        return protodb;
    }
}
