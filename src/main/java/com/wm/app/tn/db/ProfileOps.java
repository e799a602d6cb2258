/*
 * Reads trading-partner profile data from the database through named SQL statements and builds
 * Profile, Corporation, Contact, Address, Destination and ID objects from the rows. getProfile
 * checks the inherited profile cache first. On a miss it runs the corporation, contact,
 * destination, ID, group and user queries on one connection, then caches the result. Methods that
 * take a Connection leave it open for the caller, while the overloads without one borrow a
 * connection from Datastore and release it in finally. Destination reads resolve passwords through
 * the password manager and attach the matching registered delivery service. The three keyword
 * searches return an empty vector when their query raises a SQLException.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryService;
import com.wm.app.tn.delivery.ServiceMgr;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Address;
import com.wm.app.tn.profile.Constants;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.passman.PasswordManagerException;
import com.wm.util.Base64;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * All members are static. The cache reached through getFromProfiles and putOnProfiles comes from
 * ProfileCacheOps, so every cached read here shares that one store keyed by partner ID.
 */
public class ProfileOps extends ProfileCacheOps {
    /**
     * Used only by partnerCountForEntity, which cuts an entity ID to this many characters when the
     * database type is DB2.
     */
    private static final int MAX_ID_LENGTH = 24;

    /**
     * Borrows a connection, builds a fresh profile and releases the connection. Unlike getProfile,
     * it neither reads nor fills the cache, so every call runs all six queries.
     */
    static Profile createProfileObject(String partnerID) throws SQLException, ProfileStoreException {
        Connection conn = null;
        Profile profile = null;
        try {
            conn = Datastore.getConnection();

            profile = createProfileObject(conn, partnerID);

        } finally {
            Datastore.releaseConnection(conn);
        }

        return profile;
    }

    /**
     * Runs the six reads in sequence on the caller's connection and never closes it. A Profile
     * object is returned even when no corporation row exists; its corporation is then null.
     * getProfile therefore caches such profiles as well.
     */
    static Profile createProfileObject(Connection conn, String partnerID) throws SQLException, ProfileStoreException {
        Profile profile = new Profile();

        profile.setCorporation(getCorporate(conn, partnerID));
        profile.setContacts(getContacts(conn, partnerID));
        profile.setDestinations(getDestinations(conn, partnerID));
        profile.setExternalIDs(getIDs(conn, partnerID));
        profile.setProfileGroups(ProfileGroupOps.getProfileGroups(conn, partnerID));
        profile.setUsers(ProfileUserOps.getUsersForPartner(conn, partnerID));

        return profile;
    }

    /**
     * handleSQLException's return value replaces conn, so the finally block releases whatever
     * connection that call hands back. The null check skips the release when it hands back null.
     */
    public static Profile getProfile(String partnerID) throws ProfileStoreException, SQLException {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            return getProfile(conn, partnerID);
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
     * Looks a partner ID up by corporation name, optionally narrowed by org unit name. Only the
     * first result row is used, and null is returned when nothing matches.
     */
    public static String getProfileIdFromName(String partnerName, String orgUnitName) throws SQLException, ProfileStoreException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String partnerId = null;
        try {
            conn = Datastore.getConnection();
            // Null, the literal text "null", an empty string and a single space all count as no
            // org unit. For example, ("P1", " ") binds only the corporation name, while ("P1",
            // "U1") binds both. Two spaces does not match any of these tests, so it is bound as an
            // org unit name.
            if (orgUnitName == null || orgUnitName.equals("null") || orgUnitName.isEmpty() || orgUnitName.equals(" ")) {
                pstmt = SQLStatements.prepareStatement(conn, "pro.id.select.corpname");
                SQLWrappers.setString(pstmt, 1, partnerName);
            } else {
                pstmt = SQLStatements.prepareStatement(conn, "pro.id.select.corpname.orgunitname");
                SQLWrappers.setString(pstmt, 1, partnerName);
                SQLWrappers.setString(pstmt, 2, orgUnitName);
            }
            rs = pstmt.executeQuery();
            // If several partners share the name, the ID returned is whichever row the query
            // yields first.
            if (rs.next()) {
            	partnerId = rs.getString(1);
            }
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
        	if (rs != null)
        		rs.close();
        	
            if (pstmt != null) {
                SQLStatements.releaseStatement(pstmt);
            }
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
        return partnerId;
    }

    /**
     * Cache-first lookup: a cache hit returns without touching the database. A miss builds the
     * profile on the caller's connection and stores it under partnerID, so later calls get the
     * same object until the cache drops it.
     */
    public static Profile getProfile(Connection conn, String partnerID) throws ProfileStoreException, SQLException {
        Profile profile = getFromProfiles(partnerID);
        if (profile == null) {
            profile = createProfileObject(conn, partnerID);
            if (profile != null) {
                putOnProfiles(partnerID, profile);
            }
        }
        return profile;
    }

    /**
     * Runs up to three queries in order: the corporation row, then optional remote delivery
     * settings, then the corporate addresses. When no corporation row exists it returns null at
     * once and skips the other two. Each statement is released before the next is prepared on the
     * same connection.
     */
    private static Corporation getCorporate(Connection conn, String partnerID) throws SQLException {
        Corporation corp = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.corp");
            SQLWrappers.setString(stmt, 1, partnerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                corp = new Corporation();

                corp.setPartnerID(rs.getString(1));
                corp.setCorporationName(rs.getString(2));
                corp.setOrgUnitName(rs.getString(3));
                corp.setDeleted(SQLWrappers.getBoolean(rs, 4));
                corp.setPartnerType(rs.getString(5));
                // The trim keeps padding out of the status. isRejected later compares it with
                // "Rejected" exactly.
                corp.setStatus(rs.getString(6).trim());
                corp.setSelf(SQLWrappers.getBoolean(rs, 7));
                corp.setTNVersion(rs.getString(8));
                corp.setB2BcomMember(SQLWrappers.getBoolean(rs, 9));
                corp.setPreferredLocaleString(rs.getString(10));
                corp.setRoutingOff(rs.getBoolean(11));
                corp.setSubstatus(rs.getString(12));
                rs.close();
                SQLStatements.releaseStatement(stmt);
                // The remote-settings row is optional. Without it, the delivery, polling and
                // certificate fields keep whatever Corporation sets by default.
                stmt = SQLStatements.prepareStatement(conn, "pro.select.remote");
                SQLWrappers.setString(stmt, 1, partnerID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    corp.setRemoteStatus(rs.getString(1));
                    // Stored protocol codes become display names here, for example "https2"
                    // becomes "Secondary HTTPS". polling protocol at column 9 goes through the
                    // same mapping.
                    corp.setPreferredProtocol(dbProtocolToUserProtocol(rs.getString(2)));
                    corp.setPollingFrequency(rs.getFloat(3));
                    corp.setCertificate(rs.getString(4));
                    corp.setCACertificate(rs.getString(5));
                    corp.setPrivateKey(rs.getString(6));
                    corp.setDeliveryRetries(rs.getShort(7));
                    corp.setDeliveryWait(rs.getInt(8));
                    corp.setPollingProtocol(dbProtocolToUserProtocol(rs.getString(9)));
                    corp.setRetryFactor(rs.getInt(10));
                    corp.setDeliveryQueue(rs.getString(11));
                }
                rs.close();
                SQLStatements.releaseStatement(stmt);
            }
            // With no corporation row, the method exits before the address query runs. The finally
            // block still runs.
            if (corp == null) {
                return null;
            }
            Vector addrs = new Vector();
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            // Address rows carry no partner column in this read, so each Address gets partnerID
            // from the argument instead.
            stmt = SQLStatements.prepareStatement(conn, "pro.select.corpaddr");
            SQLWrappers.setString(stmt, 1, partnerID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Address addr = new Address();
                addr.setAddressID(rs.getString(1));
                addr.setLine1(rs.getString(2));
                addr.setLine2(rs.getString(3));
                addr.setLine3(rs.getString(4));
                addr.setCity(rs.getString(5));
                addr.setStateProvince(rs.getString(6));
                addr.setZipPostalCode(rs.getString(7));
                addr.setCountry(rs.getString(8));
                addr.setPartnerID(partnerID);
                addr.setSeqNo(rs.getShort(9));
                addrs.addElement(addr);
            }
            // The array is set only when at least one address row exists. With none, the
            // corporation's addresses stay as Corporation initialises them.
            if (addrs.size() > 0) {
                Address[] arr = new Address[addrs.size()];
                addrs.copyInto(arr);
                corp.setAddresses(arr);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return corp;
    }

    /**
     * Works in two phases. First it reads every contact of the partner. Then it fetches each
     * contact's address with one prepared statement that is reused. Only the first address row per
     * contact is kept. The result is an empty vector when the partner has no contacts.
     */
    public static Vector getContacts(Connection conn, String partnerID) throws SQLException, ProfileStoreException {
        Vector contacts = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Contact c;
            stmt = SQLStatements.prepareStatement(conn, "pro.select.contacts");
            SQLWrappers.setString(stmt, 1, partnerID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                c = new Contact();
                c.setContactID(rs.getString(1));
                c.setPartnerID(partnerID);
                c.setSurname(rs.getString(2));
                c.setGivenName(rs.getString(3));
                c.setRole(rs.getString(4));
                c.setSeqNo(rs.getShort(5));
                c.setEmail(rs.getString(6));
                c.setTelNo(rs.getString(7));
                c.setTelExt(rs.getString(8));
                c.setFaxNo(rs.getString(9));
                c.setPagerNo(rs.getString(10));
                c.setType(rs.getShort(11));
                contacts.addElement(c);
            }
            // The first result set and statement are finished here so stmt can be reused. The
            // finally block then releases only the address statement.
            rs.close();
            SQLStatements.releaseStatement(stmt);
            Enumeration en = contacts.elements();
            stmt = SQLStatements.prepareStatement(conn, "pro.select.contactaddr");

            while (en.hasMoreElements()) {
                Contact cont = (Contact) en.nextElement();
                // Clearing the parameters before rebinding stops one contact's ID from being left
                // on the statement for the next execution.
                stmt.clearParameters();
                SQLWrappers.setString(stmt, 1, cont.getContactID());
                rs = stmt.executeQuery();
                if (rs.next()) {
                    Address a = new Address();
                    a.setAddressID(rs.getString(1));
                    a.setContactID(rs.getString(2));
                    a.setLine1(rs.getString(3));
                    a.setLine2(rs.getString(4));
                    a.setLine3(rs.getString(5));
                    a.setCity(rs.getString(6));
                    a.setStateProvince(rs.getString(7));
                    a.setZipPostalCode(rs.getString(8));
                    a.setCountry(rs.getString(9));
                    a.setSeqNo(rs.getShort(10));
                    cont.setAddress(a);
                }
                // Each per-contact result set is closed before the next executeQuery. Otherwise
                // open cursors would pile up across the loop.
                rs.close();
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return contacts;
    }

    /**
     * Borrows its own connection and returns destinations for all protocols, because a null
     * protocol means no filter.
     */
    public static Vector getDestinations(String partnerID) throws SQLException, ProfileStoreException {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            return ProfileOps.getDestinations(conn, partnerID, null);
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
     * Lets createProfileObject read every destination on the connection it already holds.
     */
    private static Vector getDestinations(Connection conn, String partnerID) throws SQLException, ProfileStoreException {
        return ProfileOps.getDestinations(conn, partnerID, null);
    }

    /**
     * A null protocol selects all of the partner's destinations. Any other value binds it as a
     * second parameter to the protocol-filtered query. For each row, the password is resolved, the
     * registered delivery service's interface and service names are attached, and the destination
     * is added in query order. The result is an empty vector when no row matches.
     */
    public static Vector getDestinations(Connection conn, String partnerID, String protocol) throws SQLException, ProfileStoreException {
        Vector dests = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Destination d;
            if (protocol == null) {
                stmt = SQLStatements.prepareStatement(conn, "pro.select.destinations");
                SQLWrappers.setString(stmt, 1, partnerID);
            } else {
                stmt = SQLStatements.prepareStatement(conn, "pro.select.protocol.destinations");
                SQLWrappers.setString(stmt, 1, partnerID);
                SQLWrappers.setString(stmt, 2, protocol);
            }

            rs = stmt.executeQuery();
            String pass;
            String handle;
            while (rs.next()) {
                d = new Destination();
                d.setPartnerID(partnerID);
                // The protocol is trimmed because it later serves as the lookup key for
                // getRegisteredService.
                d.setProtocol(rs.getString(1).trim());
                // Only a stored 1 marks the primary destination. 0, 2 and SQL NULL, which JDBC
                // getInt reads as 0, all give false.
                d.setPrimary(rs.getInt(2) == 1 ? true : false);
                d.setHost(rs.getString(3));
                d.setPort(rs.getString(4));
                d.setLocation(rs.getString(5));
                d.setUser(rs.getString(6));
                pass = rs.getString(7);
                d.setCustomData(rs.getBytes(8));
                String destID = rs.getString(9);
                d.setDestinationID(destID);
                // A stored "HANDLE" means the real password lives in the password manager
                if ("HANDLE".equals(pass)) {
                    handle = PasswordHelper.createProfileDestinationHandle(destID);
                    pass = lookupPassword(handle);
                } else if (pass != null) {
                    handle = PasswordHelper.createProfileDestinationHandle(destID);
                    savePassword(handle, pass);
                }

                d.setPassword(pass);
                // If the service lookup fails, the error is logged at info level and the
                // destination is still added, just without interface and service names. A protocol
                // with no registered service also leaves them unset.
                try {
                    ServiceMgr serviceMgr = ServiceMgr.create();
                    DeliveryService ds = serviceMgr.getRegisteredService(d.getProtocol());
                    if (ds != null) {
                        d.setB2BIfc(ds.getIfc());
                        d.setB2BSvc(ds.getSvc());
                    }
                } catch (DeliveryException e) {
                    SystemLog2.logInfo(5, 1090, e.getLocalizedMessage());
                }
                dests.addElement(d);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return dests;
    }

    /**
     * Turns a password-manager failure into a ProfileStoreException with message 1068, which names
     * the handle. That exception propagates out of getDestinations and the destination search and
     * aborts the whole read.
     */
    private static String lookupPassword(String inHandle) throws ProfileStoreException {
        String returnPw = null;
        try {
            returnPw = PasswordHelper.retrievePassword(inHandle);
        } catch (PasswordManagerException pme) {
            throw new ProfileStoreException(SystemLog2.clientFormat(2, 1068, "profile destination", inHandle));
        }

        return returnPw;
    }

    /**
     * Returns the password helper's result. A password-manager failure becomes a
     * ProfileStoreException with message 1069. getDestinations and the destination search both
     * ignore the boolean it returns.
     */
    private static boolean savePassword(String inHandle, String inPw) throws ProfileStoreException {
        boolean returnBool = false;
        try {
            returnBool = PasswordHelper.storePassword(inHandle, inPw);
        } catch (PasswordManagerException pme) {
            throw new ProfileStoreException(SystemLog2.clientFormat(2, 1069, "profile destination", inHandle));
        }
        return returnBool;
    }

    /**
     * Reads the partner's external IDs, one ID object per row in query order. The result is an
     * empty vector when there are none.
     */
    private static Vector getIDs(Connection conn, String partnerID) throws SQLException, ProfileStoreException {
        Vector IDs = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.ids");
            SQLWrappers.setString(stmt, 1, partnerID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ID id = new ID();
                id.setExternalID(rs.getString(1));
                id.setIDType(rs.getInt(2));
                id.setInternalID(rs.getString(3));
                id.setIDKey(rs.getString(4));
                id.setSeqNo(rs.getShort(5));
                IDs.addElement(id);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return IDs;
    }

    /**
     * Returns only the first contact of the requested type, with at most its first address, or
     * null when the partner has none of that type.
     */
    public static Contact getPartnerContact(Connection conn, String partnerID, String contactType) throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Contact c = null;
        try {
            // Get the first contact of the given type for this partner
            stmt = SQLStatements.prepareStatement(conn, "pro.select.typeofcontact");
            SQLWrappers.setString(stmt, 1, partnerID);
            SQLWrappers.setString(stmt, 2, contactType, (short) 1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                c = new Contact();
                c.setContactID(rs.getString(1));
                c.setPartnerID(partnerID);
                c.setSurname(rs.getString(2));
                c.setGivenName(rs.getString(3));
                c.setRole(rs.getString(4));
                c.setSeqNo(rs.getShort(5));
                c.setEmail(rs.getString(6));
                c.setTelNo(rs.getString(7));
                c.setTelExt(rs.getString(8));
                c.setFaxNo(rs.getString(9));
                c.setPagerNo(rs.getString(10));
                c.setType(rs.getShort(11));

                // The contact query's resources are freed before the same variables are reused for
                // the address query. The finally block then releases only the second statement.
                rs.close();
                SQLStatements.releaseStatement(stmt);
                stmt = SQLStatements.prepareStatement(conn, "pro.select.contactaddr");
                SQLWrappers.setString(stmt, 1, c.getContactID());
                rs = stmt.executeQuery();
                if (rs.next()) {
                    Address addr = new Address();
                    addr.setAddressID(rs.getString(1));
                    addr.setContactID(rs.getString(2));
                    addr.setLine1(rs.getString(3));
                    addr.setLine2(rs.getString(4));
                    addr.setLine3(rs.getString(5));
                    addr.setCity(rs.getString(6));
                    addr.setStateProvince(rs.getString(7));
                    addr.setZipPostalCode(rs.getString(8));
                    addr.setCountry(rs.getString(9));
                    addr.setSeqNo(rs.getShort(10));
                    if (addr != null) {
                        c.setAddress(addr);
                    }
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return c;

    }

    /**
     * Same two-phase pattern as getContacts, filtered by contact type. All matching contacts come
     * first, then one address lookup per contact on a single reused statement. The result is empty
     * when none match.
     */
    public static Vector getPartnerContacts(Connection conn, String partnerID, String contactType) throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector contacts = new Vector();
        Contact c = null;
        try {
            // Get all contacts of the given type for this partner
            stmt = SQLStatements.prepareStatement(conn, "pro.select.typeofcontact");
            SQLWrappers.setString(stmt, 1, partnerID);
            SQLWrappers.setString(stmt, 2, contactType, (short) 1);
            rs = stmt.executeQuery();
            while (rs.next()) {
                c = new Contact();
                c.setContactID(rs.getString(1));
                c.setPartnerID(partnerID);
                c.setSurname(rs.getString(2));
                c.setGivenName(rs.getString(3));
                c.setRole(rs.getString(4));
                c.setSeqNo(rs.getShort(5));
                c.setEmail(rs.getString(6));
                c.setTelNo(rs.getString(7));
                c.setTelExt(rs.getString(8));
                c.setFaxNo(rs.getString(9));
                c.setPagerNo(rs.getString(10));
                c.setType(rs.getShort(11));
                contacts.addElement(c);
            }
            rs.close();
            SQLStatements.releaseStatement(stmt);
            // Get the address of each contact
            stmt = SQLStatements.prepareStatement(conn, "pro.select.contactaddr");

            Enumeration elems = contacts.elements();
            c = null;
            while (elems.hasMoreElements()) {
                c = (Contact) elems.nextElement();
                stmt.clearParameters();
                SQLWrappers.setString(stmt, 1, c.getContactID());
                rs = stmt.executeQuery();
                if (rs.next()) {
                    Address addr = new Address();
                    addr.setAddressID(rs.getString(1));
                    addr.setContactID(rs.getString(2));
                    addr.setLine1(rs.getString(3));
                    addr.setLine2(rs.getString(4));
                    addr.setLine3(rs.getString(5));
                    addr.setCity(rs.getString(6));
                    addr.setStateProvince(rs.getString(7));
                    addr.setZipPostalCode(rs.getString(8));
                    addr.setCountry(rs.getString(9));
                    addr.setSeqNo(rs.getShort(10));
                    if (addr != null) {
                        c.setAddress(addr);
                    }
                }
                rs.close();
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return contacts;

    }

    /**
     * The int type is bound as its decimal string, so type 3 is sent as "3". Only the first
     * matching row's bytes are returned, or null when there is none.
     */
    public static byte[] getPartnerBinary(Connection conn, String partnerID, int binaryType) throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.binary");
            SQLWrappers.setString(stmt, 1, partnerID);
            stmt.setString(2, Integer.toString(binaryType));
            rs = stmt.executeQuery();
            return rs.next() ? rs.getBytes(1) : null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
    }

    /**
     * Looks up the numeric code for a binary type name. It returns -1 when no row matches, so
     * callers must check for -1 before using the value as a code.
     */
    public static int getBinaryTypeCode(Connection conn, String binaryType) throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.bintype");
            SQLWrappers.setString(stmt, 1, binaryType, (short) 1);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
    }

    /**
     * Builds a map from the first column's string to its polling frequency, reading all rows on a
     * borrowed connection. If a key repeats, the later row overwrites the earlier one.
     */
    public static Hashtable getPollingFrequencies() throws SQLException, ProfileStoreException {
        Hashtable freqs = new Hashtable();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "pro.select.pollfreqs");
            rs = stmt.executeQuery();
            while (rs.next()) {
                float f = rs.getFloat(2);
                // wasNull reports on the last column read, so it has to come straight after
                // getFloat(2). A NULL frequency reads as 0.0, and without this check it would be
                // stored as 0.0 instead of being skipped.
                if (!rs.wasNull()) {
                    freqs.put(rs.getString(1), new Float(f));
                }
            }
            return freqs;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * The profile comes through getProfile(String), which uses the cache or its own connection
     * rather than conn. The method answers true only for a status exactly equal to "Rejected",
     * case-sensitive. A missing profile, corporation or status gives false. A cached profile
     * reflects the status at the time it was cached.
     */
    static boolean isRejected(Connection conn, String partnerID) throws ProfileStoreException, SQLException {
        Corporation corp = null;
        Profile profile = getProfile(partnerID);
        if (profile != null) {
            corp = profile.getCorporation();
        }
        if (corp != null) {
            String stat = corp.getStatus();
            if (stat != null) {
                if (stat.equals("Rejected")) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Changes the DB name of a preferred protocol into the user friendly name.
     */
    static String dbProtocolToUserProtocol(String protodb) {
        // Matching is exact and case-sensitive. "http1" becomes "Primary HTTP", but "HTTP1" and
        // any unlisted code such as "as2" come back unchanged. Null or empty input gives null.
        String proto = null;

        if ((protodb == null) || (protodb.length() == 0)) {
            return null;
        }

        if (protodb.equals("http1")) {
            proto = "Primary HTTP";
        } else if (protodb.equals("http2")) {
            proto = "Secondary HTTP";
        } else if (protodb.equals("https1")) {
            proto = "Primary HTTPS";
        } else if (protodb.equals("https2")) {
            proto = "Secondary HTTPS";
        } else if (protodb.equals("sftp1")) {
            proto = "Primary SFTP";
        } else if (protodb.equals("sftp2")) {
            proto = "Secondary SFTP";
        } else if (protodb.equals("smtp1")) {
            proto = "Primary E-mail";
        } else if (protodb.equals("smtp2")) {
            proto = "Secondary E-mail";
        } else if (protodb.equals("ftp1")) {
            proto = "Primary FTP";
        } else if (protodb.equals("ftp2")) {
            proto = "Secondary FTP";
        } else if (protodb.equals("ftps1")) {
            proto = "Primary FTPS";
        } else if (protodb.equals("ftps2")) {
            proto = "Secondary FTPS";
        } else if (protodb.equals("poll")) {
            proto = "Queue for polling";
        } else if (protodb.equals("activeTransfer")) {
            proto = "ActiveTransfer";
        } else {
            proto = protodb;
        }

        return proto;
    }

    /**
     * Served from the cached profile through getProfile(String), so conn takes no part in the
     * read. The result is null only when getProfile returns no profile.
     */
    public static Vector getPartnerAllContacts(Connection conn, String partnerID) throws ProfileStoreException, SQLException {
        Vector contacts = null;

        Profile profile = getProfile(partnerID);
        if (profile != null) {
            contacts = profile.getContactVector();
        }

        return contacts;
    }

    /**
     * Like getPartnerAllContacts, this reads the external IDs from the cached profile, so recent
     * database changes appear only once the cache entry is rebuilt.
     */
    public static Vector getIDs(String partnerID) throws ProfileStoreException, SQLException {
        Vector vector = null;

        Profile profile = getProfile(partnerID);
        if (profile != null) {
            vector = profile.getExternalIDVector();
        }

        return vector;
    }

    /**
     * Runs the same address query as getCorporate but returns the rows as a vector, empty when
     * there are none. It bypasses the cache, so it reflects current rows.
     */
    public static Vector getCorporateAddresses(String partnerID) throws SQLException, ProfileStoreException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Datastore.getConnection();
            Vector addrs = new Vector();
            stmt = SQLStatements.prepareStatement(conn, "pro.select.corpaddr");
            SQLWrappers.setString(stmt, 1, partnerID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Address addr = new Address();
                addr.setAddressID(rs.getString(1));
                addr.setLine1(rs.getString(2));
                addr.setLine2(rs.getString(3));
                addr.setLine3(rs.getString(4));
                addr.setCity(rs.getString(5));
                addr.setStateProvince(rs.getString(6));
                addr.setZipPostalCode(rs.getString(7));
                addr.setCountry(rs.getString(8));
                addr.setPartnerID(partnerID);
                addr.setSeqNo(rs.getShort(9));
                addrs.addElement(addr);
            }
            return addrs;
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
    }

    /**
     * The connection is taken before the try block, so a getConnection failure throws before the
     * finally block could release anything. partnerID only labels the result and is not part of
     * the query. When several rows match, the loop keeps the last one. With no match, c stays
     * null.
     */
    public static Contact getContact(String contactID, String partnerID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Contact c = null;
        Connection conn = Datastore.getConnection();
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.contact");
            SQLWrappers.setString(stmt, 1, contactID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                c = new Contact();
                c.setContactID(rs.getString(1));
                c.setPartnerID(partnerID);
                c.setSurname(rs.getString(2));
                c.setGivenName(rs.getString(3));
                c.setRole(rs.getString(4));
                c.setSeqNo(rs.getShort(5));
                c.setEmail(rs.getString(6));
                c.setTelNo(rs.getString(7));
                c.setTelExt(rs.getString(8));
                c.setFaxNo(rs.getString(9));
                c.setPagerNo(rs.getString(10));
                c.setType(rs.getShort(11));
            }
            rs.close();
            SQLStatements.releaseStatement(stmt);

            // The address lookup reuses the contactaddr statement and keeps only its first row, as
            // getContacts does.
            stmt = SQLStatements.prepareStatement(conn, "pro.select.contactaddr");
            stmt.clearParameters();
            SQLWrappers.setString(stmt, 1, contactID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                Address a = new Address();
                a.setAddressID(rs.getString(1));
                a.setContactID(rs.getString(2));
                a.setLine1(rs.getString(3));
                a.setLine2(rs.getString(4));
                a.setLine3(rs.getString(5));
                a.setCity(rs.getString(6));
                a.setStateProvince(rs.getString(7));
                a.setZipPostalCode(rs.getString(8));
                a.setCountry(rs.getString(9));
                a.setSeqNo(rs.getShort(10));
                c.setAddress(a);
            }
            rs.close();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }
        return c;

    }

    /**
     * Looks up one corporate address by ID and keeps the last row if several match. The result is
     * null when none matches. Unlike getCorporate, this path sets no partner ID on the Address.
     */
    public static Address getCorpAddress(String addressID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Address a = null;
        Connection conn = Datastore.getConnection();
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.select.corpaddr.byID");
            SQLWrappers.setString(stmt, 1, addressID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                a = new Address();
                a.setAddressID(rs.getString(1));
                a.setLine1(rs.getString(2));
                a.setLine2(rs.getString(3));
                a.setLine3(rs.getString(4));
                a.setCity(rs.getString(5));
                a.setStateProvince(rs.getString(6));
                a.setZipPostalCode(rs.getString(7));
                a.setCountry(rs.getString(8));
                a.setSeqNo(rs.getShort(9));
            }

            rs.close();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }

        return a;
    }

    /**
     * Get all the partners using the said Contact
     */
    public static List<String> getPtnrsOfContact(Connection conn, String contactID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The partner IDs keep the query's row order, duplicates included, and the list is empty
        // when no partner uses the contact. The caller still owns conn.
        List<String> partnerIds = new ArrayList<String>();
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.all.ptnrId.Contact");
            SQLWrappers.setString(stmt, 1, contactID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                partnerIds.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return partnerIds;
    }

    /**
     * Get all the partners using the said Address
     */
    public static List<String> getPtnrsOfAddress(Connection conn, String addressID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Same shape as the contact variant: one ID per row, an empty list when the address is
        // unused, and the connection left to the caller.
        List<String> partnerIds = new ArrayList<String>();
        try {
            stmt = SQLStatements.prepareStatement(conn, "pro.all.ptnrId.Address");
            SQLWrappers.setString(stmt, 1, addressID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                partnerIds.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return partnerIds;
    }

    /**
     * Borrows a connection only for the duration of the connection-taking overload and releases it
     * in finally.
     */
    public static List<String> getPtnrsOfDest(String destinationID) throws SQLException {
        Connection conn = null;
        List<String> partnerIds = null;
        try {
            conn = Datastore.getConnection();
            partnerIds = ProfileOps.getPtnrsOfDest(conn, destinationID);
        } finally {
            Datastore.releaseConnection(conn);
        }
        return partnerIds;
    }

    /**
     * Get all the partners using the said destination
     */
    public static List<String> getPtnrsOfDest(Connection conn, String destinationID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // One entry per row in query order, and an empty list when no partner references the
        // destination.
        List<String> partnerIds = new ArrayList<String>();
        try {
            int cnt = 0;
            stmt = SQLStatements.prepareStatement(conn, "pro.all.ptnrId.Destination");
            SQLWrappers.setString(stmt, 1, destinationID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                partnerIds.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
        }
        return partnerIds;
    }

    /**
     * The keyword is wrapped as "%keyword%" for all eight parameters, so "ohn" is bound as
     * "%ohn%". A null keyword becomes "%null%". Each row yields a contact together with an address
     * built from the same row. The SequenceNumber column feeds both seqNo values, and no partner
     * ID is set. An empty vector results both when nothing matches and when the query throws.
     */
    public static Vector<Contact> searchContactsByKeyword(String keyword) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            Vector<Contact> v = new Vector<Contact>();

            stmt = SQLStatements.prepareStatement(conn, "search.contacts.keyword");
            SQLWrappers.setString(stmt, 1, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 2, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 3, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 4, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 5, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 6, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 7, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 8, "%" + keyword + "%");
            rs = stmt.executeQuery();

            while (rs.next()) {
                Contact c = new Contact();
                c.setContactID(rs.getString("ContactID"));
                c.setSurname(rs.getString("Surname"));
                c.setGivenName(rs.getString("GivenName"));
                c.setRole(rs.getString("RoleDescription"));
                c.setSeqNo(rs.getShort("SequenceNumber"));
                c.setEmail(rs.getString("EmailAddress"));
                c.setTelNo(rs.getString("TelNumber"));
                c.setTelExt(rs.getString("TelExtension"));
                c.setFaxNo(rs.getString("FaxNumber"));
                c.setPagerNo(rs.getString("PagerNumber"));
                c.setType(rs.getShort("Type"));
                c.setTypeName(rs.getString("Description"));

                Address a = new Address();
                a.setAddressID(rs.getString("AddressID"));
                a.setLine1(rs.getString("AddressLine1"));
                a.setLine2(rs.getString("AddressLine2"));
                a.setLine3(rs.getString("AddressLine3"));
                a.setCity(rs.getString("City"));
                a.setStateProvince(rs.getString("State_Province"));
                a.setZipPostalCode(rs.getString("Zip_PostalCode"));
                a.setCountry(rs.getString("Country"));
                a.setSeqNo(rs.getShort("SequenceNumber"));
                a.setContactID(rs.getString("ContactID"));
                c.setAddress(a);
                v.addElement(c);
            }
            return v;

        } catch (SQLException e) {
            e.printStackTrace();
            return new Vector<Contact>();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Same pattern as the contact search, with the wrapped keyword bound to four parameters. Each
     * row becomes one Address carrying the contact ID from the row.
     */
    public static Vector<Address> searchAddressesByKeyword(String keyword) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            Vector<Address> v = new Vector<Address>();

            stmt = SQLStatements.prepareStatement(conn, "search.addresses.keyword");
            SQLWrappers.setString(stmt, 1, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 2, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 3, "%" + keyword + "%");
            SQLWrappers.setString(stmt, 4, "%" + keyword + "%");
            rs = stmt.executeQuery();

            while (rs.next()) {
                Address a = new Address();
                a.setAddressID(rs.getString("AddressID"));
                a.setLine1(rs.getString("AddressLine1"));
                a.setLine2(rs.getString("AddressLine2"));
                a.setLine3(rs.getString("AddressLine3"));
                a.setCity(rs.getString("City"));
                a.setStateProvince(rs.getString("State_Province"));
                a.setZipPostalCode(rs.getString("Zip_PostalCode"));
                a.setCountry(rs.getString("Country"));
                a.setSeqNo(rs.getShort("SequenceNumber"));
                a.setContactID(rs.getString("ContactID"));
                v.add(a);
            }
            return v;

        } catch (SQLException e) {
            e.printStackTrace();
            return new Vector<Address>();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Picks one of four queries from deliveryMethod, reads the destinations, and then makes a
     * second pass that fills in the native protocol and replaces the custom bytes with Base64
     * text. Passwords and delivery services are handled exactly as in getDestinations. No partner
     * ID is set on these destinations.
     */
    public static Vector<Destination> searchDeliveryMethodsByKeyword(String deliveryMethod, String keyword) throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            Vector<Destination> v = new Vector<Destination>();

            // A null or blank method, including one made only of spaces, takes the
            // "search.destinations.all" branch. That branch binds nothing, so the keyword is
            // ignored.
            if (deliveryMethod != null && !"".equals(deliveryMethod.trim())) {
                // The pair is looked up before branching and is null for names absent from
                // Constants.deliveryMethodNames. Only the final branch checks it for null.
                TuplePair<Integer, String> ps_protcol = Constants.deliveryMethodNames.get(deliveryMethod);
                if ("EDIINT SimpleDelivery".equals(deliveryMethod)) {
                    stmt = SQLStatements.prepareStatement(conn, "search.destinations.ediintsimpledelivery");
                    SQLWrappers.setInteger(stmt, 1, 1);
                    SQLWrappers.setString(stmt, 2, deliveryMethod);
                    SQLWrappers.setString(stmt, 3, "%" + keyword + "%");
                } else if (deliveryMethod.contains("WebService")) {
                    stmt = SQLStatements.prepareStatement(conn, "search.destinations.webservice");
                    SQLWrappers.setInteger(stmt, 1, 1);
                    // The bare "WebService" name binds the pair's second value followed by " - %"
                    // as a prefix pattern. A longer name containing "WebService" is bound exactly
                    // as given.
                    if ("WebService".equals(deliveryMethod)) {
                        SQLWrappers.setString(stmt, 2, ps_protcol.getSecond() + " - %");
                    } else {
                        SQLWrappers.setString(stmt, 2, deliveryMethod);
                    }
                    SQLWrappers.setString(stmt, 3, "%" + keyword + "%");
                } else {
                    stmt = SQLStatements.prepareStatement(conn, "search.destinations.keyword");
                    // Three cases for the generic query. An unknown name binds (1, name). A pair
                    // whose first value is 2 binds (1, second + " - %"). Any other pair binds
                    // (first, second). For example, a pair (2, "X") binds 1 and "X - %".
                    if (ps_protcol == null) {
                        SQLWrappers.setInteger(stmt, 1, 1);
                        SQLWrappers.setString(stmt, 2, deliveryMethod);
                    } else if (ps_protcol.getFirst() == 2) {
                        SQLWrappers.setInteger(stmt, 1, 1);
                        SQLWrappers.setString(stmt, 2, ps_protcol.getSecond() + " - %");
                    } else {
                        SQLWrappers.setInteger(stmt, 1, ps_protcol.getFirst());
                        SQLWrappers.setString(stmt, 2, ps_protcol.getSecond());
                    }
                    SQLWrappers.setString(stmt, 3, "%" + keyword + "%");
                    SQLWrappers.setString(stmt, 4, "%" + keyword + "%");
                    SQLWrappers.setString(stmt, 5, "%" + keyword + "%");
                }
            } else {
                stmt = SQLStatements.prepareStatement(conn, "search.destinations.all");
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                Destination d = new Destination();
                d.setProtocol(rs.getString("Protocol").trim());
                d.setPrimary(rs.getInt("PrimaryAddr") == 1 ? true : false);
                d.setHost(rs.getString("Host"));
                d.setPort(rs.getString("Port"));
                d.setLocation(rs.getString("Location"));
                d.setUser(rs.getString("UserName"));
                String pass = rs.getString("Password");
                d.setCustomData(rs.getBytes("CustomData"));
                String destID = rs.getString("DestinationID");
                d.setDestinationID(destID);
                if ("HANDLE".equals(pass)) {
                    String handle = PasswordHelper.createProfileDestinationHandle(destID);
                    pass = lookupPassword(handle);
                } else if (pass != null) {
                    String handle = PasswordHelper.createProfileDestinationHandle(destID);
                    savePassword(handle, pass);
                }
                d.setPassword(pass);
                try {
                    ServiceMgr serviceMgr = ServiceMgr.create();
                    DeliveryService ds = serviceMgr.getRegisteredService(d.getProtocol());
                    if (ds != null) {
                        d.setB2BIfc(ds.getIfc());
                        d.setB2BSvc(ds.getSvc());
                    }
                } catch (DeliveryException e) {
                    SystemLog2.logInfo(5, 1090, e.getLocalizedMessage());
                }
                v.addElement(d);

            }

            // This runs only after every row has been read, so getNativeProtocol's service lookups
            // never interleave with the open result set.
            for (Destination d : v) {
                d.setNativeProtocol(getNativeProtocol(d));
                byte[] customData = d.getCustomData();
                if (customData != null) {
                    byte[] base64EncBytes = Base64.encode(customData);
                    try {
                        // The Base64 output is ASCII, so decoding it as ASCII gives the same text.
                        // The fallback uses the platform default charset.
                        d.setCustomDataString(new String(base64EncBytes, "ASCII"));
                    } catch (UnsupportedEncodingException e) {
                        d.setCustomDataString(new String(base64EncBytes));
                    }
                    // Clearing the bytes leaves the Base64 string as the only copy of the custom
                    // data on returned destinations.
                    d.setCustomData(null);
                }
            }
            return v;

        } catch (SQLException e) {
            e.printStackTrace();
            return new Vector<Destination>();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Resolves a protocol name in order of precedence. A value already set wins. The built-in
     * HTTP, HTTPS, FTP, SFTP, FTPS and e-mail kinds return their own protocol. Otherwise a
     * registered service whose interface is "wm.tn.transport" has its service name mapped by
     * getProtocol. Every other case, including any exception from the lookup, gives null.
     */
    private static String getNativeProtocol(Destination dest) {
        if (dest.getNativeProtocol() != null) {
            return dest.getNativeProtocol();
        }

        if (dest.isHTTP() || dest.isHTTPS() || dest.isFTP() || dest.isSFTP() || dest.isFTPS() || dest.isEmail()) {
            return dest.getProtocol();
        }

        String nativeProtocol = null;
        try {
            ServiceMgr serviceMgr = ServiceMgr.create();
            DeliveryService ds = serviceMgr.getRegisteredService(dest.getProtocol());
            if (ds != null) {
                String b2binterface = ds.getIfc();
                if (b2binterface != null && b2binterface.equals("wm.tn.transport")) {
                    nativeProtocol = getProtocol(ds.getSvc());
                }
            }
        } catch (Exception e) {

        }
        return nativeProtocol;

    }

    /**
     * Service names that isSupportedProtocol accepts come back unchanged, so "ftps" gives "ftps".
     * "webService" becomes "webservice", and anything else, such as "as2", gives null.
     */
    private static String getProtocol(String service) {
        if (service == null) {
            return null;
        }

        if (isSupportedProtocol(service))
            return service;

        if (service.equals("webService"))
            return "webservice";

        return null;
    }

    /**
     * The comparison is exact and case-sensitive, so "HTTP" fails where "http" passes. Callers
     * must not pass null, which getProtocol ensures.
     */
    private static boolean isSupportedProtocol(String protocol) {
        return protocol.equals("http") || protocol.equals("https") || protocol.equals("ftp") || protocol.equals("ftps") || protocol.equals("sftp")
                || protocol.equals("smtp");

    }

    /**
     * Despite the method's name, the return value is a list of display names of the partners using
     * the entity, not a number. The statement key is built by appending entity, so "contact"
     * selects "partner.count.contact", and that key must exist in SQLStatements.
     */
    public static List<String> partnerCountForEntity(String entity, String entityId) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            List<String> list = new ArrayList<String>();
            conn = Datastore.getConnection();

            stmt = SQLStatements.prepareStatement(conn, "partner.count." + entity);
            // Only on DB2 are IDs longer than MAX_ID_LENGTH cut down. A 30-character ID is bound
            // as its first 24 characters, while other databases receive the full ID.
            if (Datastore.DBTYPE == Datastore.DBTYPE_DB2 && entityId.length() > MAX_ID_LENGTH) {
                SQLWrappers.setString(stmt, 1, entityId.substring(0, MAX_ID_LENGTH));
            } else {
                SQLWrappers.setString(stmt, 1, entityId);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                String c = rs.getString("CorporationName");
                String o = rs.getString("OrgUnitName");
                // A null or empty org unit gives just the corporation name. Otherwise the name
                // becomes "Corp (Unit)" through I18NUtil.concat.
                if (o == null || o.length() == 0) {
                    list.add(c);
                } else {
                    list.add(I18NUtil.concat(c, " (", o, ")"));
                }
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the same exception is rethrown. The try body throws
            // only SQLException as a checked exception, so the declared throws clause still covers
            // this rethrow.
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            Datastore.releaseConnection(conn);
        }

    }
}
