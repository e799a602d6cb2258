/*
 * Answers existence and count questions about partner profile data by running named count queries
 * against the TN datastore. Each method that takes a Connection prepares its statement by key
 * through SQLStatements, binds parameters through SQLWrappers or plain JDBC setters, and reads the
 * integer in the first column of the first row. It then closes the result set and releases the
 * statement before returning. The boolean checks report whether that count is above zero, except
 * isLastIdForIdType, which tests for exactly one. Overloads without a Connection borrow one from
 * Datastore, delegate to the matching overload, pass any SQLException through
 * Datastore.handleSQLException before rethrowing it, and release the connection in finally.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used for checking data in the TN database.
 */
public class ProfileChecker {

    /**
     * Selector values used only by typeExists; each picks a different count query, and any other
     * value makes typeExists throw IllegalArgumentException.
     */
    public static final int CONTACT_TYPE = 1;
    public static final int ID_TYPE = 2;
    public static final int BINARY_TYPE = 3;

    /**
     * Borrows a connection from Datastore and delegates with includeDeleted set to true, so it
     * returns the same answer as corpExists(partnerID, true).
     */
    public static boolean corpExists(String partnerID) throws SQLException {
	Connection conn = null;
	boolean exists = false;
	try {
	    conn = Datastore.getConnection();
	    exists = corpExists(conn, partnerID, true);
	} catch (SQLException sqlex) {
	    // The handler's return value replaces conn, so the finally block releases whatever
	    // connection it hands back and skips the release when it returns null; the original
	    // exception still reaches the caller.
	    conn = Datastore.handleSQLException(conn, sqlex);
	    throw sqlex;
	} finally {
	    if (conn != null) {
		Datastore.releaseConnection(conn);
	    }
	}
	return exists;
    }

    /**
     * Same borrow, delegate and release sequence as the one-argument overload, but the caller
     * chooses the query variant through includeDeleted.
     */
    public static boolean corpExists(String partnerID, boolean includeDeleted) throws SQLException {
	Connection conn = null;
	boolean exists = false;
	try {
	    conn = Datastore.getConnection();
	    exists = corpExists(conn, partnerID, includeDeleted);
	} catch (SQLException sqlex) {
	    conn = Datastore.handleSQLException(conn, sqlex);
	    throw sqlex;
	} finally {
	    if (conn != null) {
		Datastore.releaseConnection(conn);
	    }
	}
	return exists;
    }

    /**
     * The connection belongs to the caller and is neither committed nor released here, so several
     * checks can share one connection inside a larger unit of work.
     */
    public static boolean corpExists(Connection conn, String partnerID, boolean includeDeleted)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    // True binds only the partner ID to the plain corp count query; false switches to the
	    // delete variant, which takes a second parameter.
	    if (includeDeleted) {
		stmt = SQLStatements.prepareStatement(conn, "pro.count.corp");
		SQLWrappers.setString(stmt, 1, partnerID);
	    }
	    else {
		stmt = SQLStatements.prepareStatement(conn, "pro.count.corp.delete");
		SQLWrappers.setString(stmt, 1, partnerID);
		// The delete variant's second placeholder is always bound to 0, after the partner ID in
		// placeholder 1.
		SQLWrappers.setInteger(stmt, 2, 0);
	    }
	    rs = stmt.executeQuery();
	    // No row leaves exists false; a count of 0 gives false and any count of 1 or more gives
	    // true.
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
	} finally {
	    // The result set is closed before its statement goes back to SQLStatements, and both steps
	    // run even when the query throws; if prepareStatement itself fails, both are still null
	    // and nothing is released.
	    if (rs != null) {
		rs.close();
	    }
	    if (stmt != null) {
		SQLStatements.releaseStatement(stmt);
	    }
	}
    }

    /**
     * Same count-above-zero pattern as corpExists, using the remote query key and binding only the
     * partner ID.
     */
    public static boolean remoteExists(Connection conn, String partnerID)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.remote");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Counts rows under the corp address key for one partner ID; an empty result and a zero count
     * both give false.
     */
    public static boolean corpAddrExists(Connection conn, String partnerID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.corpaddr");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Returns true if the specified contact exists for the specified partner.
     */
    public static boolean contactExists(Connection conn, String partnerID, String contactID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    // Partner ID goes to placeholder 1 and contact ID to placeholder 2; this order must match
	    // the query registered under this key.
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.contact");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    SQLWrappers.setString(stmt, 2, contactID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Return the number of partner records that reference the specified contact.
     */
    public static int getPtnrContactCount(Connection conn, String contactID) throws SQLException {
	// Returns the raw count instead of a boolean, so callers can tell one reference from several;
	// no row yields 0.
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    int cnt = 0;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.ptnrContact");
	    SQLWrappers.setString(stmt, 1, contactID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		cnt = rs.getInt(1);
	    }
	    return cnt;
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
     * Same pattern as getPtnrContactCount, binding the address ID to the partner address count
     * query and returning 0 when no row comes back.
     */
    public static int getPtnrAddrCount(Connection conn, String addressID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    int cnt = 0;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.ptnrAddress");
	    SQLWrappers.setString(stmt, 1, addressID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		cnt = rs.getInt(1);
	    }
	    return cnt;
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
     * Same pattern for destinations: the destination ID is the only parameter, and the count is
     * returned unchanged.
     */
    public static int getPtnrDestCount(Connection conn, String destinationID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    int cnt = 0;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.ptnrDestination");
	    SQLWrappers.setString(stmt, 1, destinationID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		cnt = rs.getInt(1);
	    }
	    return cnt;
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
     * True when the contact address count for the contact ID is above zero.
     */
    public static boolean contactAddrExists(Connection conn, String contactID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.contaddr");
	    SQLWrappers.setString(stmt, 1, contactID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * True when the address count for the given address ID is above zero.
     */
    public static boolean addrExists(Connection conn, String addrID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.addr");
	    SQLWrappers.setString(stmt, 1, addrID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Unlike the three-argument overload, this one binds no partner ID and uses a different query
     * key, so its only input is the contact ID.
     */
    public static boolean contactExists(Connection conn, String contactID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.from.Contact");
	    SQLWrappers.setString(stmt, 1, contactID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Returns whether a destination exists for the specified partner ID
     * that is primary (or secondary if primary is false) and uses the
     * specified protocol.
     */
    public static boolean destinationExists(Connection conn,
	    String partnerID,
	    String protocol,
	    boolean primary) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.destination");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    SQLWrappers.setString(stmt, 2, protocol);
	    // The primary flag is bound as an integer, 1 for true and 0 for false, after the partner
	    // ID and protocol.
	    stmt.setInt(3, primary ? 1 : 0);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Looks a destination up by its own ID alone, using a separate query key from the partner,
     * protocol and primary overload.
     */
    public static boolean destinationExists(Connection conn, String destinationID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.destination.id");
	    SQLWrappers.setString(stmt, 1, destinationID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Returns true if a destination exists within the system for the
     * specified protocol.
     */
    public static boolean destExistsForProtocol(String protocol) throws SQLException {
	// Borrows a connection, delegates to the Connection overload, and sends any SQLException
	// through the Datastore handler before rethrowing it.
	Connection conn = null;
	boolean exists = false;
	try {
	    conn = Datastore.getConnection();
	    exists = destExistsForProtocol(conn, protocol);
	} catch (SQLException sqlex) {
	    conn = Datastore.handleSQLException(conn, sqlex);
	    throw sqlex;
	} finally {
	    if (conn != null) {
		Datastore.releaseConnection(conn);
	    }
	}
	return exists;
    }

    /**
     * Binds only the protocol, so the count covers destinations of every partner that use it.
     */
    public static boolean destExistsForProtocol(Connection conn, String protocol) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.destination.protocol");
	    SQLWrappers.setString(stmt, 1, protocol);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Returns true if the internal ID is an existing internal ID.
     */
    public static boolean anyIdExists(String internalID) throws SQLException {
	// The connection is borrowed before the try, and the result is returned from inside it; the
	// finally block still releases the connection after that value is computed.
	Connection conn = Datastore.getConnection();
	try {
	    return anyIdExists(conn, internalID);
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
     * Runs the same query key and binding as countExistingIDs, so its result equals
     * countExistingIDs(conn, internalID) > 0.
     */
    public static boolean anyIdExists(Connection conn, String internalID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.any.id");
	    SQLWrappers.setString(stmt, 1, internalID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Returns true if the external ID exists for the specified ID type.
     */
    public static boolean idExists(Connection conn, String externalID, int idType) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.id");
	    SQLWrappers.setString(stmt, 1, externalID);
	    // The ID type is bound as a JDBC int in placeholder 2, after the external ID.
	    stmt.setInt(2, idType);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Use to determine whether the external ID for the specified ID type
     * matches another internal ID for a different partner ID.
     *
     * @param conn         the connection to the tn database
     * @param partnerID    the partner ID - the user's internal ID
     * @param externalID   the external ID to test
     * @param idType       the type of ID
     */
    public static boolean idExistsOtherPartners(Connection conn,
	    String partnerID,
	    String externalID, 
	    int idType)
	throws SQLException 
    {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.id.partners");
	    // The placeholder order is external ID, ID type, then partner ID, which differs from this
	    // method's parameter order; rearranging the binds would mismatch the registered query.
	    SQLWrappers.setString(stmt, 1, externalID);
	    stmt.setInt(2, idType);
	    SQLWrappers.setString(stmt, 3, partnerID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Same as {@link #idExistsOtherPartners(Connection,String,String,int) idExistsOtherPartners} except
     * we also check for matches in the same partner.
     */
    public static boolean idExistsAllPartnersInclSelf(Connection conn,
	    String partnerIDID,
	    String externalID, 
	    int idType)
	throws SQLException 
    {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    // Binds the same three values in the same order as idExistsOtherPartners; only the query
	    // key differs.
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.id.allPartnersInclSelf");
	    SQLWrappers.setString(stmt, 1, externalID);
	    stmt.setInt(2, idType);
	    SQLWrappers.setString(stmt, 3, partnerIDID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Borrows a connection, delegates, and releases it in finally, with the same error handling as
     * the other connection-less overloads.
     */
    public static boolean isLastIdForIdType(String partnerID, int idType) throws SQLException {
	Connection conn = Datastore.getConnection();
	try {
	    return isLastIdForIdType(conn, partnerID, idType);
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
     * Returns true if the specified partner has exactly one external ID
     * of the specified type.
     */
    public static boolean isLastIdForIdType(Connection conn, String partnerID, int idType)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean isLastId = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.id.type.partner");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    stmt.setInt(2, idType);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		// Only a count of exactly one gives true: counts of 0 and 2 both give false, and so does
		// an empty result.
		isLastId = rs.getInt(1) == 1;
	    }
	    return isLastId;
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	    if (stmt != null) {
		SQLStatements.releaseStatement(stmt);
	    }
	}
    }

    public static boolean binaryExists(Connection conn, String partnerID, int binType)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.binary");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    // The bin type is bound as its decimal text through the plain JDBC setter, so 3 becomes
	    // the string "3", while the partner ID goes through SQLWrappers.
	    stmt.setString(2, "" + binType);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Checks to see whether a type exists in this database.
     * 
     * @param lookupType Lookup type. MUST be ID_TYPE, CONTACT_TYPE or BINARY_TYPE
     *
     */
    public static boolean typeExists(Connection conn, int lookupType, int id)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    // The lookup type picks the query key; an unrecognised value throws before any statement
	    // is prepared, so the finally block finds stmt null and releases nothing.
	    if (lookupType == CONTACT_TYPE) {
		stmt = SQLStatements.prepareStatement(conn, "pro.count.contact.type");
	    }
	    else if (lookupType == ID_TYPE) {
		stmt = SQLStatements.prepareStatement(conn, "pro.count.id.type");
	    }
	    else if (lookupType == BINARY_TYPE) {
		stmt = SQLStatements.prepareStatement(conn, "pro.count.binary.type");
	    }
	    else {
		throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1007));
	    }

	    // Each of the three queries takes the numeric type id as its single parameter, so one bind
	    // serves every branch.
	    stmt.setInt(1, id);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Checks to see whether a field group exists in this database.
     */
    public static boolean groupExists(Connection conn, int type)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    // The group type is bound as an int and is the only parameter of the group count query.
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.group");
	    stmt.setInt(1, type);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Checks to see whether a field with the specified id exists in this database.
     */
    public static boolean fieldExists(Connection conn, String fldID)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.field");
	    // The field ID is bound as a string through SQLWrappers; the result is true only when the
	    // count is above zero.
	    SQLWrappers.setString(stmt, 1, fldID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Check whether there are any fields in the specified group type.
     */
    public static boolean fieldsExist(Connection conn, short groupID)
	    throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    boolean exists = false;
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.fields");
	    // The group ID is bound with setShort to match the short parameter; the result is true if
	    // the group holds one or more fields.
	    stmt.setShort(1, groupID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		exists = rs.getInt(1) > 0;
	    }
	    return exists;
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
     * Borrows a connection, returns the count from the Connection overload, and releases the
     * connection in finally even when an exception is rethrown.
     */
    public static int countExistingIDs(String partnerID) throws SQLException {
	Connection conn = Datastore.getConnection();
	try {
	    return countExistingIDs(conn, partnerID);
	} catch (SQLException sqlex) {
	    conn = Datastore.handleSQLException(conn, sqlex);
	    throw sqlex;
	} finally {
	    if (conn != null) {
		Datastore.releaseConnection(conn);
	    }
	}
    }

    public static int countExistingIDs(Connection conn, String partnerID) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	int count = 0;
	try {
	    // Uses the same query key as anyIdExists, but returns the count itself; for example, a
	    // count of 2 returns 2 here and true there, and no row returns 0 here and false there.
	    stmt = SQLStatements.prepareStatement(conn, "pro.count.any.id");
	    SQLWrappers.setString(stmt, 1, partnerID);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
		count = rs.getInt(1);
	    }
	    return count;
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	    if (stmt != null) {
		SQLStatements.releaseStatement(stmt);
	    }
	}
    }


}
