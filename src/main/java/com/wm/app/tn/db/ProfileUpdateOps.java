package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Address;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.passman.PasswordManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/** Database operations related to modifications of the various
 * partner profile tables.
 */
public class ProfileUpdateOps extends ProfileCacheOps {
	/** Update the given <b>Corporation</b> in the partner profile
	 * table in the database. Its remote data will be updated if it
	 * already exists; otherwise it will be added.<br>
	 * <br>
	 * This method will obtain a connection, refresh the cached
	 * profile summary and notify of the profile change.
	 *
	 * @param corp	the given corporation
	 * @throws SQLException   as it says
	 * @throws ProfileStoreException   for problems updating the corporation
	 */
	public static void updateCorporation(Corporation corp)
		throws SQLException, ProfileStoreException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			updateCorporation(conn, corp);
		} catch (SQLException sqlex) {
			// Datastore decides which connection, if any, is left to release. The original
			// exception is rethrown, so the cache steps below are skipped.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}

		// Remove what's in the cache.
		removeFromProfiles(corp.getPartnerID());

		// Reached only after the database update succeeded. The summary is re-read through
		// ProfileSummaryOps rather than built from the in-memory Corporation.
		ProfileSummary updatedSummary = ProfileSummaryOps.getProfileSummary(corp.getPartnerID());
		putOnSummaries(corp.getPartnerID(), updatedSummary);

		ProfileStore.notifyProfileChange(corp.getPartnerID());
	}

	/** Update the given <b>Corporation</b> in the partner profile
	 * table in the database. Its remote data will be updated if it
	 * already exists; otherwise it will be added.
	 *
	 * @param corp	the given corporation
	 * @param conn     The JDBC connection to use
	 * @throws SQLException   If an SQL error occurred
	 * @throws ProfileStoreException   If a business rule error occurred
	 */
	public static void updateCorporation(Connection conn, Corporation corp)
		throws SQLException, ProfileStoreException {
		// A null corporation is ignored without error.
		if (corp == null) return;
		PreparedStatement stmt = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.corp");
			// A corporation with no recorded TN version is stamped with the running build's
			// version.
			String version = corp.getTNVersion();
			if (version == null) {
				version = TNBuild.getVersion();
			}

			SQLWrappers.setChoppedString(stmt, 1, corp.getCorporationName(),
			  "Partner.CorporationName", (short) 1);
			SQLWrappers.setChoppedString(stmt, 2, corp.getOrgUnitName(), 
			  "Partner.OrgUnitName", (short) 1);
			SQLWrappers.setBoolean(stmt, 3, corp.isDeleted());
			SQLWrappers.setCharString(stmt, 4, corp.getPartnerType());
			SQLWrappers.setChoppedString(stmt, 5, corp.getStatus(), "Partner.Status");

			SQLWrappers.setChoppedString(stmt, 6, corp.getSubstatus(), "Partner.Substatus");
			
			
			// On Sybase, boolean columns are bound as the integers 1 and 0. Every other database
			// goes through SQLWrappers.setBoolean. Parameters 9 and 11 follow the same split.
			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE) {
				stmt.setInt(7, corp.isSelf() ? 1 : 0);
			} else {
				SQLWrappers.setBoolean(stmt, 7, corp.isSelf());
			}
			SQLWrappers.setChoppedString(stmt, 8, version, "Partner.TNVersion");

			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE) {
				stmt.setInt(9, corp.isB2BcomMember() ? 1 : 0);
			} else {
				SQLWrappers.setBoolean(stmt, 9, corp.isB2BcomMember());
			}
			SQLWrappers.setChoppedString(stmt, 10, corp.getPreferredLocaleString(), "Partner.PreferredLocale");
			
			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE) {
				stmt.setInt(11, corp.isRoutingOff() ? 1 : 0);
			} else {
				SQLWrappers.setBoolean(stmt, 11, corp.isRoutingOff());
			}
			SQLWrappers.setCharString(stmt, 12, corp.getPartnerID());
			
			int rows = stmt.executeUpdate();
			SQLStatements.releaseStatement(stmt);
			// The partner ID must match exactly one Partner row. Zero or several rows abort before
			// the remote data is touched.
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2042,
						"Corporation", // NON-NLS-1
						I18NUtil.formatNumber(rows),
						corp.getDisplayName()));
			}
			// Remote data is updated in place when its row exists and inserted otherwise.
			if (ProfileChecker.remoteExists(conn, corp.getPartnerID())) {
				stmt = SQLStatements.prepareStatement(conn, "pro.updt.remote");
				SQLWrappers.setChoppedString(stmt, 1, corp.getCertificate(), "Remote.Certificate");
				SQLWrappers.setChoppedString(stmt, 2, corp.getCACertificate(), "Remote.CACertificate"); 
				SQLWrappers.setChoppedString(stmt, 3, corp.getRemoteStatus(), "Remote.RemoteStatus");
				// Both the preferred and the polling protocol pass through
				// ProfileInsertOps.userProtocolToDBProtocol before they are stored.
				SQLWrappers.setChoppedString(stmt, 4, 
				  ProfileInsertOps.userProtocolToDBProtocol(corp.getPreferredProtocol()), "Remote.PreferredProtocol");
				stmt.setFloat(5, corp.getPollingFrequency());
				stmt.setShort(6, corp.getDeliveryRetries());
				stmt.setInt(7, corp.getDeliveryWait());
				SQLWrappers.setChoppedString(stmt, 8, ProfileInsertOps.userProtocolToDBProtocol(corp.getPollingProtocol()),
				  "Remote.PollingProtocol");
				SQLWrappers.setChoppedString(stmt, 9, corp.getPrivateKey(), "Remote.PrivateKey");

				stmt.setInt(10, corp.getRetryFactor());
				
				SQLWrappers.setChoppedString(stmt, 11, corp.getDeliveryQueue(), "Remote.DeliveryQueue");

				SQLWrappers.setCharString(stmt, 12, corp.getPartnerID());
				rows = stmt.executeUpdate();
				SQLStatements.releaseStatement(stmt);
				if (rows != 1) {
					throw new ProfileStoreException(
						SystemLog2.clientFormat(
							0,
							2042,
							"Corporation (Remote data)", // NON-NLS-1
							I18NUtil.formatNumber(rows),
							corp.getDisplayName()));
				}
			} else {
				ProfileInsertOps.insertRemote(conn, corp, corp.getPartnerID());
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/** Update the given <b>Contacts</b> in the partner profile
	 * table in the database. A contact's address will be updated if it
	 * already exists; otherwise it will be added.<br>
	 * <br>
	 * This method will obtain a connection and notify of the
	 * profile changes.
	 *
	 * @param contacts	the given contacts
	 * @throws SQLException   as it says
	 * @throws ProfileStoreException   for problems updating the contacts
	 */
	public static void updateContacts(Vector contacts)
		throws SQLException, ProfileStoreException {
		
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			updateContacts(conn, contacts);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
	}

	/** Update the given <b>Contacts</b> in the partner profile
	 * table in the database. A contact's address will be updated if it
	 * already exists; otherwise it will be added.
	 *
	 * @param conn     The JDBC connection to use
	 * @param contacts	the given contacts
	 * @throws SQLException   as it says
	 * @throws ProfileStoreException   for problems updating the contacts
	 */
	public static void updateContacts(Connection conn, Vector contacts)
		throws SQLException, ProfileStoreException {
		Contact cont = null;
		// Contacts are processed in order. An error stops the loop, but with local transactions
		// the contacts already processed stay committed. An empty Vector does nothing.
		Enumeration en = contacts.elements();
		while (en.hasMoreElements()) {
			cont = (Contact) en.nextElement();
			updateAContact(conn, cont);			
		}
	}
	
	/**
	 * Updates contact information
	 *
	 * @param  conn database connection
	 * @param  cont contact information
	 * @exception  SQLException Database error
	 */
	public static void updateAContact(Connection conn, Contact cont)
		throws SQLException, ProfileStoreException {
		boolean localXctn = false;
		// A transaction is opened here only when the caller left auto-commit on. Inside a caller's
		// transaction nothing is committed or rolled back here.
		if (conn.getAutoCommit() == true) {
			localXctn = true;
			conn.setAutoCommit(false);
		}
		PreparedStatement stmt = null;

		try {
			// Returning here still runs the finally block, which restores auto-commit if it was
			// switched off above.
			if (cont == null) return;
			
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.contact");

			SQLWrappers.setChoppedString(stmt, 1, cont.getSurname(), "Contact.Surname", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 2, cont.getGivenName(), "Contact.GivenName", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 3, cont.getRole(), "Contact.Role", 
			  (short) 1);
			stmt.setShort(4, cont.getSeqNo());

			SQLWrappers.setChoppedString(stmt, 5, cont.getEmail(), "Contact.EmailAddress");
			SQLWrappers.setChoppedString(stmt, 6, cont.getTelNo(), "Contact.TelNumber");
			SQLWrappers.setChoppedString(stmt, 7, cont.getTelExt(), "Contact.TelExtension");
			SQLWrappers.setChoppedString(stmt, 8, cont.getFaxNo(), "Contact.FaxNumber");
			SQLWrappers.setChoppedString(stmt, 9, cont.getPagerNo(), "Contact.PagerNumber");
			stmt.setShort(10, cont.getType());
			SQLWrappers.setCharString(stmt, 11, cont.getContactID());
			
			int rows = stmt.executeUpdate();
			if (rows != 1) {
				// Warnings are read before throwing so the driver's diagnostics for the unexpected
				// row count reach the log at level 6.
				SQLWarning w = stmt.getWarnings();
				logWarnings(6, w);
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2127,
						I18NUtil.formatNumber(rows),
						cont.getGivenName(),
						cont.getSurname()));
			}
			
			Address addr = cont.getAddress();
			if (addr != null) {
				String addrID = addr.getAddressID();

				// An address with no ID, or whose ID has no row, is inserted instead. The
				// generated ID is then written back onto the Address.
				if ((addrID != null) &&
					ProfileChecker.addrExists(conn, addrID)) {
					updateAnAddress(conn, addr);
				} else {
					addrID = ProfileInsertOps.insertAnAddress(conn, addr);
					addr.setAddressID(addrID);
				}
			}
			if (localXctn) conn.commit();
		} catch (SQLException e) {
			if (localXctn) conn.rollback();
			Datastore.handleSQLException(conn, e);
			throw e;
		} catch (Exception e) {
			if (localXctn) conn.rollback();
			throw new ProfileStoreException(e.getLocalizedMessage(), e);
		} finally {
			SQLStatements.releaseStatement(stmt);
			if (localXctn) conn.setAutoCommit(true);
		}

		// Remove what's in the cache for corresponding Corporation.
		// Note that there may be more than one corresponding partner.
		List<String> partnerIds =
		  ProfileOps.getPtnrsOfContact(conn, cont.getContactID());
		// Eviction runs only after the transaction step succeeded. A contact may belong to several
		// partners, and each of them is evicted and announced.
		for (String partnerID : partnerIds) {
			removeFromProfiles(partnerID);
			ProfileStore.notifyProfileChange(partnerID);
		}
	}

	/**
	 * With no warnings attached, one generic message is logged. Otherwise every warning in the
	 * chain is logged with its SQL state, error code and message.
	 */
	private static void logWarnings(int logLevel, SQLWarning w) {
		if (w == null) {
			SystemLog2.log(logLevel, 0,
			  2045);
		} else {
			SQLWarning next = w;
			while (next != null) {
				SystemLog2.log(logLevel, 0,
				  2124,
				  new String[] {next.getSQLState(),
				  I18NUtil.formatNumber(next.getErrorCode()),
				  next.getLocalizedMessage() });
				next = next.getNextWarning();
			}
		}
	}
	
	/**
	 * Updates contact's addresses
	 *
	 * @param  addresses	list of addresses
	 * @exception  SQLException database error
	 */
	public static void updateAddresses(Vector addresses)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateAddresses(conn, addresses);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Updates contact's addresses
	 *
	 * @param  conn	JDBC connection to use
	 * @param  addresses	list of addresses
	 * @exception  SQLException database error
	 */
	public static void updateAddresses(Connection conn, Vector addresses)
		throws SQLException, ProfileStoreException {
		Address addr = null;
		// No transaction is handled here. With auto-commit on, each address is committed as it
		// runs, and a failure leaves the earlier ones in place.
		Enumeration en = addresses.elements();
		while (en.hasMoreElements()) {
			addr = (Address) en.nextElement();
			updateAnAddress(conn, addr);
		}
	}
	
	/**
	 * Updates a contact's address
	 *
	 * @param  conn	JDBC database to use
	 * @param  addr	an address to update
	 * @exception  SQLException		database error
	 * @exception  ProfileStoreException	other profile store error
	 */
	public static void updateAnAddress(Connection conn, Address addr)
			throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {

			String contactId = addr.getContactID();
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.address");
						
			SQLWrappers.setCharString(stmt, 1, contactId);
			SQLWrappers.setChoppedString(stmt, 2, addr.getLine1(), "Address.AddressLine1", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 3, addr.getLine2(), "Address.AddressLine2", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 4, addr.getLine3(), "Address.AddressLine3", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 5, addr.getCity(), "Address.City", 
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 6, addr.getStateProvince(), "Address.State_Province",
			  (short) 1);
			SQLWrappers.setChoppedString(stmt, 7, addr.getZipPostalCode(),
			  "Address.Zip_PostalCode", (short) 1);
			SQLWrappers.setChoppedString(stmt, 8, addr.getCountry(), "Address.Country", (short) 2);
			stmt.setShort(9, addr.getSeqNo());
			SQLWrappers.setCharString(stmt, 10, addr.getAddressID());

			int rows = stmt.executeUpdate();
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2040,
						"Address", // NON-NLS-1
						I18NUtil.formatNumber(rows)));
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}

		// Runs after the statement is released. Every partner that references this address is
		// evicted and notified.
		List<String> partnerIds =
		  ProfileOps.getPtnrsOfAddress(conn, addr.getAddressID());
		for (String partnerID : partnerIds) {
			removeFromProfiles(partnerID);
			ProfileStore.notifyProfileChange(partnerID);
		}
	}

	/**
	 * Updates corporation's destinations
	 *
	 * @param  destinations	a list of destinations of a corporation
	 * @exception  SQLException database error occurred
	 * @exception  ProfileStoreException other profile error
	 */
	public static void updateDestinations(Vector destinations)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateDestinations(conn, destinations);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Updates corporation's destinations
	 *
	 * @param  conn	Connection to use
	 * @param  destinations  a list of destinations of a corporation
	 * @exception  SQLException database error occurred
	 * @exception  ProfileStoreException other profile related errors
	 */
	public static void updateDestinations(Connection conn, Vector destinations)
		throws SQLException, ProfileStoreException {
		// Each destination is updated on its own. A failure stops the loop without undoing earlier
		// destinations unless the caller's transaction is rolled back.
		Enumeration en = destinations.elements();
		while (en.hasMoreElements()) {
			updateADestination(conn, (Destination) en.nextElement());
		}
	}

	/**
	 * Updates corporation's destination
	 *
	 * @param  conn	Connection to use
	 * @param  dest	a destination to be updated
	 * @exception  SQLException database error occurred
	 * @exception  ProfileStoreException other profile error
	 */
	public static void updateADestination(Connection conn, Destination dest)
			throws SQLException, ProfileStoreException {
		// Check parameters and note whether correct
		String destID = dest.getDestinationID();
		// DestinationID, PartnerID and Protocol are mandatory. Each missing one raises the same
		// message, naming the field.
		if (destID == null) {
			throw new ProfileStoreException(
				SystemLog2.clientFormat(
					0,
					2085,
					"Destination",
					"DestinationID"));
		}
		String partnerID = dest.getPartnerID();
		if (partnerID == null) {
			throw new ProfileStoreException(
				SystemLog2.clientFormat(
					0,
					2085,
					"Destination",
					"PartnerID"));
		}
		String protocol = dest.getProtocol();
		if (protocol == null) {
			throw new ProfileStoreException(
				SystemLog2.clientFormat(
					0,
					2085,
					"Destination",
					"Protocol"));
		}
		boolean primary = dest.isPrimary();

		// Only existing destinations can be updated. A missing row is reported with its primary or
		// secondary role and upper-cased protocol, and nothing is inserted.
		if (!ProfileChecker.destinationExists(conn, destID)) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(
						3,
						4282,
						primary ? "Primary" : "Secondary", // NON-NLS-1
						protocol.toUpperCase()));
		}

		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.destination");
			SQLWrappers.setChoppedString(stmt, 1, dest.getHost(), "Destination.Host");
			SQLWrappers.setChoppedString(stmt, 2, dest.getPort(), "Destination.Port");
			SQLWrappers.setChoppedString(stmt, 3, dest.getLocation(), "Destination.Location");
			SQLWrappers.setChoppedString(stmt, 4, dest.getUser(), "Destination.UserName");
			// A missing password becomes an empty string, so pw is never null below and every
			// update stores the password through the password manager.
			String pw = dest.getPassword();
			if (pw == null) {
				pw = "";
			}

			String pwForNotify = pw;
			String handle = null;

			// save the password
			if (pw != null) {
				// The real password is kept under a handle derived from the destination ID. The
				// table column only receives the placeholder "HANDLE".
				handle = PasswordHelper.createProfileDestinationHandle(destID);
				savePassword(handle, pw);
				pw = "HANDLE";
			}

			SQLWrappers.setChoppedString(stmt, 5, pw, "Destination.Password");

			// The well-known protocols are stored in lower case
			if (   (   protocol.equalsIgnoreCase("http")
					|| protocol.equalsIgnoreCase("https")
					|| protocol.equalsIgnoreCase("ftp")
					|| protocol.equalsIgnoreCase("ftps")
					|| protocol.equalsIgnoreCase("sftp")
					|| protocol.equalsIgnoreCase("smtp"))) {
			SQLWrappers.setCharString(stmt, 6, protocol.toLowerCase());
			} else {
			SQLWrappers.setCharString(stmt, 6, protocol);
			}
			// Primary is stored as 1 or 0 on every database type, not only on Sybase.
			stmt.setInt(7, primary ? 1 : 0);
			SQLWrappers.setBinaryStream(stmt, 8, dest.getCustomData());
			SQLWrappers.setCharString(stmt, 9, destID);

			int rows = stmt.executeUpdate();
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2040,
						"Destinaton", // NON-NLS-1
						I18NUtil.formatNumber(rows)));
			}
			
			// Other cluster nodes receive the handle together with the password as given, captured
			// before it was replaced by the placeholder.
			IData notifyData = prepareNotifyDataAdd(handle, pwForNotify);
			ClusterSyncUtil.notifyChange(15, notifyData);
		} finally {
			SQLStatements.releaseStatement(stmt);
		}

		// Remove what's in the cache for corresponding Corporation.
		// Note that there may be more than one corresponding partner.
		List<String> partnerIds = ProfileOps.getPtnrsOfDest (conn,
		  dest.getDestinationID()); 
		// Every partner that references this destination is evicted and notified after the update.
		for (String partnerId : partnerIds) {
			removeFromProfiles(partnerId);
			ProfileStore.notifyProfileChange(partnerId);
		}
	}
	
	/**
	 * Save a password, using a passman handle.
	 * @param inHandle    String pwd handle
	 * @param inPw        String password
	 * @return boolean
	 * @exception ProfileStoreException
	 */
	private static boolean savePassword(String inHandle, String inPw)
	throws ProfileStoreException {
		boolean returnBool = false;

		try {
			returnBool = PasswordHelper.storePassword(inHandle, inPw);
		} catch (PasswordManagerException pme) {
			// The failure message names only the handle, never the password.
			throw new ProfileStoreException( 
				SystemLog2.clientFormat(2,
				  1067, "profile destination", // NON-NLS-1
				  inHandle));
		}

		return returnBool;
	}

	/**
	 * Prepare the data to be sent in a notification message for an Add
	 * @param  inHandle - String pwd handle
	 * @param  inPw     - String password
	 * @return IData pipeline data for a notification message
	 */
	private static IData prepareNotifyDataAdd(String inHandle, String inPw) {
		IData returnData = IDataFactory.create();
		ClusterSyncUtil.addPwHandleData(returnData, inHandle, inPw, 0);
		return returnData;
	}
	
	/**
	 * Updates corporation's IDs
	 *
	 * @param  ids	a list of IDs
	 * @exception  SQLException  database error occurred
	 * @exception  ProfileStoreException other profile errors
	 */
	public static void updateIDs(Vector ids)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateIDs(conn, ids);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
	}
	
	/**
	 * Updates corporation's IDs
	 *
	 * @param  conn	Connection to use
	 * @param  ids	a list of IDs
	 * @exception  SQLException  database error occurred
	 * @exception  ProfileStoreException other profile errors
	 */
	public static void updateIDs(Connection conn, Vector ids)
			throws SQLException, ProfileStoreException {
		boolean localTrans = false;
		// Same local-transaction rule as updateAContact: commit and rollback happen here only if
		// auto-commit was on at entry.
		if (conn.getAutoCommit()== true) {
			conn.setAutoCommit(false);
			localTrans = true;
		}
		try {
			ID id = null;
			Enumeration en = ids.elements();
			while (en.hasMoreElements()) {
				id = (ID) en.nextElement();
				updateAnID(conn, id);
			}
			// The ID maps for the whole list are refreshed only after every ID succeeded. With a
			// local transaction, one failure rolls back all IDs in the list.
			if (localTrans) conn.commit();
		} catch (ProfileStoreException e) {
			if (localTrans) conn.rollback();
			throw e;
		} catch (SQLException e) {
			if (localTrans) conn.rollback();
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (localTrans) conn.setAutoCommit(true);
		}
		
		// Need to update the ID maps for all the ID
		updateIDMap(ids, true);
	}
	
	/**
	 * Updates an ID
	 *
	 * @param  conn	Connection to use
	 * @param  id	ID to be updated
	 * @exception  SQLException database error occurred
	 * @exception  ProfileStoreException other profile errors
	 */
	public static void updateAnID(Connection conn, ID id)
			throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.id");
			String extID = id.getExternalID();
			String intID = id.getInternalID();
			String idID = id.getIDKey();
			int idType = id.getIDType();
			
			// Reject the external ID if other partners already use it
			if (ProfileChecker.idExistsOtherPartners(conn, intID, extID, idType)) {
				String idName = Lookup.getIDTypeDescription(idType);
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						3,
						4088,
						idName,
						extID));
			}
			
			// Also reject it if any partner, including self, already uses it
			if (ProfileChecker.idExistsAllPartnersInclSelf(conn, idID, extID, idType)) {
				String idName = Lookup.getIDTypeDescription(idType);
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						3,
						4088,
						idName,
						extID));
			}
			
			SQLWrappers.setChoppedString(stmt, 1, extID, "PartnerID.ExternalID");
			stmt.setInt(2, idType);
			SQLWrappers.setCharString(stmt, 3, intID);
			stmt.setShort(4,id.getSeqNo());
			SQLWrappers.setCharString(stmt, 5, idID);

			int rows = stmt.executeUpdate();
			
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2040,
						"PartnerID", // NON-NLS-1
						I18NUtil.formatNumber(rows)));
				}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
		// Remove what's in the cache for corresponding Corporation.
		removeFromProfiles(id.getInternalID());
		// Eviction happens per ID as soon as its row is written. Under updateIDs this is before
		// the surrounding transaction commits.
		ProfileStore.notifyProfileChange(id.getInternalID());
	}
	
	/**
	 * Updates corporation's status
	 *
	 * @param  partnerID	internal ID of corporation
	 * @param  status	new status for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateStatus(String partnerID, String status)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateStatus(conn, partnerID, status);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
		// Remove what's in the cache.
		removeFromProfiles(partnerID);
		
		try {
			// The full profile is evicted, but the cached summary is patched in place under a
			// per-partner write lock rather than reloaded. If no summary is cached, none is
			// created.
			acquireWriteLockOnSummariesKey(partnerID);
			
			ProfileSummary summary = getFromSummaries(partnerID);
			if (summary != null) {
				summary.setStatus(status);
			}
		} finally {
			// Released in finally, so the key lock is not left held when the summary update
			// throws.
			releaseWriteLockOnSummariesKey(partnerID);
		}
		
		ProfileStore.notifyProfileChange(partnerID);
	}
	
	/**
	 * Updates corporation's status
	 *
	 * @param  conn Connection to use
	 * @param  partnerID	internal ID of corporation
	 * @param  status	new status for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateStatus(Connection conn, String partnerID,
			String status) throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.status");
			SQLWrappers.setChoppedString(stmt, 1, status, "Partner.Status");
			SQLWrappers.setCharString(stmt, 2, partnerID);
			int rows = stmt.executeUpdate();
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2040,
						"status", // NON-NLS-1
						I18NUtil.formatNumber(rows)));
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	
	/**
	 * Updates corporation's substatus
	 *
	 * @param  partnerID	internal ID of corporation
	 * @param  substatus	new Substatus for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateSubstatus(String partnerID, String substatus)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateSubstatus(conn, partnerID, substatus);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
		// Remove what's in the cache.
		removeFromProfiles(partnerID);
		
		try {
			// Same eviction and in-place summary patch as updateStatus, applied to the substatus.
			acquireWriteLockOnSummariesKey(partnerID);
			
			ProfileSummary summary = getFromSummaries(partnerID);
			if (summary != null) {
				summary.setSubstatus(substatus);
			}
		} finally {
			releaseWriteLockOnSummariesKey(partnerID);
		}
		
		ProfileStore.notifyProfileChange(partnerID);
	}
	
	/**
	 * Updates corporation's substatus
	 *
	 * @param  conn Connection to use
	 * @param  partnerID	internal ID of corporation
	 * @param  substatus	new substatus for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateSubstatus(Connection conn, String partnerID,
									   String substatus) throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.substatus");
			SQLWrappers.setChoppedString(stmt, 1, substatus, "Partner.Substatus");
			SQLWrappers.setCharString(stmt, 2, partnerID);
			int rows = stmt.executeUpdate();
			if (rows != 1) {
				throw new ProfileStoreException(
												SystemLog2.clientFormat(
																		0,
																		2040,
																		"status", // NON-NLS-1
																		I18NUtil.formatNumber(rows)));
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	
	/**
	 * Updates corporation's remote status
	 *
	 * @param  partnerID	internal ID of corporation
	 * @param  status	new remote status for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateRemoteStatus(String partnerID, String status)
			throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateRemoteStatus(conn, partnerID, status);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
		// Remove what's in the cache.
		removeFromProfiles(partnerID);
		
		try {
			// Same eviction and in-place summary patch as updateStatus, applied to the remote
			// status.
			acquireWriteLockOnSummariesKey(partnerID);
			
			ProfileSummary summary = getFromSummaries(partnerID);
			if (summary != null) {
				summary.setRemoteStatus(status);
			}
		} finally {
			releaseWriteLockOnSummariesKey(partnerID);
		}
		
		ProfileStore.notifyProfileChange(partnerID);
	}
	
	/**
	 * Updates corporation's remote status
	 *
	 * @param  conn Connection to use
	 * @param  partnerID	internal ID of corporation
	 * @param  status	new remote status for the corporation
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updateRemoteStatus(Connection conn, String partnerID,
			String status) throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.remotestatus");
			SQLWrappers.setChoppedString(stmt, 1, status, "Remote.RemoteStatus");
			SQLWrappers.setCharString(stmt, 2, partnerID);

			// Logged before execution, so the entry appears even when the update then fails.
			SystemLog2.log(9, "updating remote status: status=" +
			  status + ",  partnerID=" + partnerID);

			int rows = stmt.executeUpdate();
			if (rows != 1) {
				throw new ProfileStoreException(
					SystemLog2.clientFormat(
						0,
						2042,
						"Remote Status", // NON-NLS-1
						I18NUtil.formatNumber(rows),
						I18NUtil.concat("PartnerID", " ", partnerID)));
			}
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * Update a PartnerBinary data item.
	 * If the byte array is null or empty, the row will be deleted.<br>
	 * <br>
	 * This method will obtain a connection and will notify of the
	 * profile change.
	 *
	 * @param  partnerID	TN's partner ID
	 * @param  binaryType	bytedata type
	 * @param  bytes	byte data in an array
	 * @exception  SQLException	database access related error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updatePartnerBinary(String partnerID, int binaryType,
										   byte bytes[]) throws SQLException, ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updatePartnerBinary(conn, partnerID, binaryType, bytes);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			if (conn != null) Datastore.releaseConnection(conn);
		}
		
		// Remove what's in the cache.
		removeFromProfiles(partnerID);
		
		ProfileStore.notifyProfileChange(partnerID);
	}
	
	/**
	 * Update a PartnerBinary data item.
	 * If the byte array is null or empty, the row will be deleted.
	 *
	 * @param  conn	database connection
	 * @param  partnerID	Trading Networks partner id
	 * @param  binaryType	binary data type
	 * @param  bytes	data in an array of bytes
	 * @exception  SQLException	database error
	 * @exception  ProfileStoreException other profile store related errors
	 */
	public static void updatePartnerBinary(Connection conn, String partnerID,
										   int binaryType,
										   byte bytes[]) throws SQLException, ProfileStoreException {
		// Null or zero-length data deletes the row instead of storing an empty value.
		if ((bytes == null) || (bytes.length == 0)) {
			ProfileDeleteOps.deletePartnerBinary(conn, partnerID, binaryType);
		} else {
			// Do an update
			PreparedStatement stmt = null;
			try {
				stmt = SQLStatements.prepareStatement(conn, "pro.updt.binary");
				SQLWrappers.setBinaryStream(stmt, 1, bytes);
				SQLWrappers.setCharString(stmt, 2, partnerID);
				// The type is bound as its decimal string, e.g. 3 is sent as "3".
				stmt.setString(3, Integer.toString(binaryType));
				int rows = stmt.executeUpdate();
				// The row must already exist. This path never inserts.
				if (rows != 1) {
					throw new ProfileStoreException(
						SystemLog2.clientFormat(
							0,
							2042,
							"PartnerBinary", // NON-NLS-1
							I18NUtil.formatNumber(rows),
							I18NUtil.concat("PartnerID", " ", partnerID)));
				}
			} finally {
				SQLStatements.releaseStatement(stmt);
			}
		}
	}
	
	/**
	 * Update a PartnerRouting status.
	 *
	 * @param  partnerID	TN's partner ID
	 * @param  routingOff	String value, if true, then prevent partner from
     * routing non-connection profiles, if false, then allow.
	 * @throws SQLException
	 * @throws ProfileStoreException
	 * @throws DatastoreException 
	 */
	public static void updatePartnerRouting(String partnerID, String routingOff) 
    throws SQLException, ProfileStoreException, DatastoreException {
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        Connection conn = null;

        // Prepare
        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "pro.routing.update");
            
            // Set values
            if (routingOff.trim().equalsIgnoreCase("true")) {  //$NON-NLS-1$
                SQLWrappers.setBoolean(stmt, 1, true);
            } else {
                SQLWrappers.setBoolean(stmt, 1, false);
            }

            SQLWrappers.setString(stmt, 2, partnerID);
            
            // Execute
            int rows = stmt.executeUpdate();
            // The routing flag must change exactly one partner row before any delivery job is
            // touched.
            if (rows != 1) {
                throw new ProfileStoreException(SystemLog2.clientFormat(
                  0, 2042,
                  "Routing Status",
                  I18NUtil.formatNumber(rows), I18NUtil.concat("PartnerID", " ", 
                  partnerID)));
            }
            if (routingOff.trim().equalsIgnoreCase("true")){  //$NON-NLS-1$
                // Put the partner's delivery jobs on hold
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
                    stmt1 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.held.mysql");
                } else {
                    stmt1 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.held");
                }
                // Turning routing off puts this partner's delivery jobs on hold. The number of
                // affected jobs is not checked.
                stmt1.setString(1, partnerID);
                stmt1.executeUpdate();
            } else {
                // Release the partner's delivery jobs from hold
                if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
                    stmt1 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.pending.mysql");
                    stmt2 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.queuing.mysql");
                } else {
                    stmt1 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.pending");
                    stmt2 = SQLStatements.prepareStatement(conn, 
                      "deliver.job.update.queuing");
                }
                // Turning routing on resets jobs through two statements, pending first and then
                // queuing. Neither row count is checked.
                stmt1.setString(1, partnerID);
                stmt1.executeUpdate();
                stmt2.setString(1, partnerID);
                stmt2.executeUpdate();
                // Whenever we reset pending records, refresh the job cache.
                DeliveryStore.refreshJobCache();
                
                // Notify the servers with pending jobs to kick delivery
                List allPendingServerIds = 
                  DeliveryStore.getAllPendingServerIds(partnerID);
                // After the job cache refresh, each server with pending jobs for this partner
                // receives one notification carrying its ID under "toServer".
                for (int i = 0; i < allPendingServerIds.size(); i++) {
                    IData idata = IDataFactory.create(new String[][] { 
                      {
                        "toServer", (String) allPendingServerIds.get(i)
                      }
                    });
                    ClusterSyncUtil.notifyChange(9, idata);
                }
            }
        } finally {
            SQLStatements.releaseStatement(stmt);
            SQLStatements.releaseStatement(stmt1);
            SQLStatements.releaseStatement(stmt2);
            // No explicit transaction is opened, so the partner and job updates follow the
            // connection's own commit mode.
            Datastore.releaseConnection(conn);
        }
        
        // Remove what's in the cache.
        removeFromProfiles(partnerID);
        
        try {
            acquireWriteLockOnSummariesKey(partnerID);
            
            ProfileSummary summary = getFromSummaries(partnerID);
            if (summary != null) {
                summary.setRoutingOffStatus(Boolean.valueOf(routingOff));
            }
        } finally {
            releaseWriteLockOnSummariesKey(partnerID);
        }
        
        ProfileStore.notifyProfileChange(partnerID);
    }

	/**
	 * Updates profile's modification timestamp
	 *
	 * @param  partnerId	ID of the profile to be updated
	 * @exception  SQLException	database error
	 */
	public static void updateLastModifiedTime(String partnerId)
			throws SQLException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			updateLastModifiedTime(conn, partnerId);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}
	
	/**
	 * Updates profile's modification timestamp
	 *
	 * @param  conn	Connection to use
	 * @param  partnerId	ID of the profile to be updated
	 * @exception  SQLException	database error
	 */
	public static void updateLastModifiedTime(Connection conn,
			String partnerId) throws SQLException {
		PreparedStatement stmt = null;
		
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.updt.lastmodified");
			
			// The time comes from this server's clock, not the database's.
			Timestamp time = new Timestamp(System.currentTimeMillis());
			
			SQLWrappers.setTimestamp(stmt, 1, time);
			SQLWrappers.setCharString(stmt, 2, partnerId);
			
			// The row count is not checked, so a partner ID that matches no row raises no error.
			stmt.executeUpdate();
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}
	
}
