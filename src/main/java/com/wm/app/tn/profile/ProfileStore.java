package com.wm.app.tn.profile;

import com.zallador.net.IPAddressUtil;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.ProfileCacheOps;
import com.wm.app.tn.db.ProfileChecker;
import com.wm.app.tn.db.ProfileDeleteOps;
import com.wm.app.tn.db.ProfileFldDefOps;
import com.wm.app.tn.db.ProfileFldOps;
import com.wm.app.tn.db.ProfileGroupOps;
import com.wm.app.tn.db.ProfileIDOps;
import com.wm.app.tn.db.ProfileInsertOps;
import com.wm.app.tn.db.ProfileOps;
import com.wm.app.tn.db.ProfileQuery;
import com.wm.app.tn.db.ProfileSummaryOps;
import com.wm.app.tn.db.ProfileUpdateOps;
import com.wm.app.tn.db.ProfileUserOps;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.impl.EnterpriseHolder;
import com.wm.app.tn.profile.impl.EnterpriseHolderFactory;
import com.wm.app.tn.security.CertData;
import com.wm.app.tn.util.B2BCloud;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.TNSecurity;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Static facade over the profile datastore operations and the summary, idMap and profile caches
 * inherited from ProfileCacheOps. enterpriseHolder keeps the id of the self profile.
 */
public class ProfileStore extends ProfileCacheOps {
	private static EnterpriseHolder enterpriseHolder = EnterpriseHolderFactory.getEnterpriseHolder(ServerManager.getInstallMode());

	private ProfileStore() {
	}

	/**
	 * The JVM creates INSTANCE once, on first access to this holder class.
	 */
	private static class ProfileStoreSingletonHolder {
		private static ProfileStore INSTANCE = new ProfileStore();
	}

	/**
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static ProfileStore quietGetProfileStore() {
		// Any exception becomes a null result.
		try {
			return getProfileStore();
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static ProfileStore getProfileStore() throws ProfileStoreException {
		return getProfileStore(false);
	}

	/**
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static ProfileStore getProfileStore(boolean refresh) throws ProfileStoreException {
		// Refresh order: the host ID from the datastore is set first. refreshSummaries then
		// overwrites it with the summary marked as self, which is null if there is none. The idMap
		// is rebuilt next, and cached full profiles are cleared last. An SQLException can leave
		// the earlier caches refreshed and the later ones not.
		if (refresh) {
			try {
				enterpriseHolder.setEnterpriseId(ProfileIDOps.getHostID());
				refreshSummaries();
				refreshIDMap();
				clearProfiles();
			} catch (SQLException e) {
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4072), e);
			}
		}

		return ProfileStoreSingletonHolder.INSTANCE;
	}

	//#region Refresh methods

	/**
	 * Repopulate the profile summaries.
	 * 
	 * @exception ProfileStoreException
	 *                                  if we cannot read profile summary
	 * @exception SQLException
	 *                                  if we cannot read profile summary
	 */
	public static final void refreshSummaries() throws SQLException, ProfileStoreException {
		// The summaries are read outside the lock, so the class lock covers only the
		// clear-and-refill of the cache.
		Vector v = ProfileSummaryOps.getAllProfileSummaries();

		ProfileSummary ps = null;
		Enumeration en = null;
		String hostID = null;

		// When the read yields null, the cached summaries are kept, but the enterprise id below is
		// still set to null.
		if (v != null) {
			synchronized (ProfileStore.class) {
				clearSummaries();

				for (en = v.elements(); en.hasMoreElements();) {
					ps = (ProfileSummary) en.nextElement();

					putOnSummaries(ps.getProfileID(), ps);

					// If more than one summary is marked as self, the last one enumerated becomes
					// the enterprise id.
					if (ps.isSelf())
						hostID = ps.getProfileID();
				}
			}
		}

		enterpriseHolder.setEnterpriseId(hostID);
	}

	/**
	 * Repopulate the idMap.
	 * 
	 * @exception ProfileStoreException
	 *                                  if we cannot read profile ids
	 * @exception SQLException
	 *                                  if we cannot read profile ids
	 */
	public static final void refreshIDMap() throws SQLException, ProfileStoreException {
		String profileId;
		String externalId;

		// Only external IDs of the default ID type go into the idMap. The table is read before the
		// lock is taken.
		java.util.Hashtable tempIdMap = ProfileIDOps.getIDMap(ProfileStore.getDefaultIDType());

		synchronized (ProfileStore.class) {
			clearidMap();

			for (Enumeration en = tempIdMap.keys(); en.hasMoreElements();) {
				externalId = (String) en.nextElement();
				profileId = (String) tempIdMap.get(externalId);
				putOnidMap(externalId, profileId);
			}
		}
	}

	//#endregion Refresh methods

	/**
	 * Returns the Profile for the specified partnerID.
	 * 
	 * @param partnerID The partnerID for the profile.
	 * @return a profile
	 * @exception ProfileStoreException if the partnerID is null or the profile cannot be read from the datastore
	 */
	public static final Profile getProfile(String partnerID) throws ProfileStoreException {
		if (partnerID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4047));

		try {
			return ProfileOps.getProfile(partnerID);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4211), e);
		}
	}

	/**
	 * Returns a Profile based on the external ID passed in.
	 * 
	 * @param extID     external ID
	 * @param extIDType external ID type
	 * @exception ProfileStoreException if reading a profile from the datastore fails
	 */
	public static final Profile getProfile(String extID, int extIDType) throws ProfileStoreException {
		try {
			String partnerID = getInternalID(extID, extIDType);

			return ProfileOps.getProfile(partnerID);

		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4212), e);
		}
	}

	/**
	 * Reads all the profile summaries and returns the list. The list of profiles
	 * matching the <code>deleted</code> request is returned.
	 * 
	 * @param deleted
	 *                true -- return only deleted summaries
	 *                false -- return all summaries minus deleted
	 * @param refresh
	 *                true -- return the summary list read directly from the
	 *                datastore
	 *                false - return a profile summary list cached by ProfileStore
	 * @exception ProfileStoreException
	 *                                  if we cannot read profile summaries
	 */
	public static final Vector getProfileSummaryList(boolean deleted, boolean refresh) throws ProfileStoreException {
		// $JL-MTHD$ linked list is not feasible

		boolean sort = ProfileSummaryOps.getSortingIDType() > 0;

		// A positive sorting ID type reads sorted summaries straight from the datastore. That path
		// bypasses the cache and ignores refresh. Otherwise the cache, optionally refreshed first,
		// is filtered by the deleted flag.
		try {
			if (sort)
				return ProfileSummaryOps.getProfileSummaries(deleted, true);
			else if (refresh)
				refreshSummaries();
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4213), e);
		}

		Vector v = new Vector();

		ProfileSummary ps = null;
		List<String> profileIds = getSummariesKeys();
		for (int len = 0; len < profileIds.size(); len++) {
			String profileId = profileIds.get(len);
			ps = getFromSummaries(profileId);

			// An entry can be removed between listing the keys and reading it, so null entries are
			// skipped.
			if (ps != null) {
				if (ps.isDeleted() == deleted)
					v.addElement(ps);
			}
		}

		return v;
	}

	/**
	 * Retrieve the ProfileSummary for a display name
	 * 
	 * @param displayName
	 *                  display name of the partner
	 */
	public static final ProfileSummary getProfileSummaryByName(String displayName) {

		ProfileSummary psum = null;
		if (displayName == null) {
			return null;
		}
		// A miss reloads all summaries under the class lock. Refresh errors are printed and
		// swallowed, so null means either not found or not readable.
		psum = querySummariesOnDisplayName(displayName);
		// double-checked: refresh the summaries only if the name is still missing
		if (psum == null) {
			synchronized (ProfileStore.class) {
				psum = querySummariesOnDisplayName(displayName);
				if (psum == null) {
					try {
						refreshSummaries();
					} catch (ProfileStoreException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					psum = querySummariesOnDisplayName(displayName);
				}
			}
		}

		return psum;
	}
	/**
	 * Retrieve the ProfileSummary for a partner ID
	 * 
	 * @param partnerID
	 *                  partner ID
	 */
	public static final ProfileSummary getProfileSummary(String partnerID) throws ProfileStoreException {
		return getProfileSummary(partnerID, false);
	}

	/**
	 * Retrieve the ProfileSummary for a partner ID
	 * 
	 * @param partnerID
	 *                  partner ID
	 * @param refresh
	 *                  true -- read the summary from the datastore
	 */
	public static final ProfileSummary getProfileSummary(String partnerID, boolean refresh) throws ProfileStoreException {
		// refresh=true discards the cached summary and forces a datastore read. A null partnerID
		// returns null.
		if (partnerID == null)
			return null;

		ProfileSummary summ = null;

		summ = getFromSummaries(partnerID);
		if (refresh)
			summ = null;

		if (summ == null) {
			try {

// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				acquireWriteLockOnSummariesKey(partnerID);

				// The read runs under the per-key write lock. The value returned is read back from
				// the cache, so a summary stored concurrently by another writer is what the caller
				// sees. An SQL error is only logged, and the method then returns whatever is
				// cached, possibly null.
				summ = ProfileSummaryOps.getProfileSummary(partnerID);
				if (summ != null)
					putOnSummaries(summ.getProfileID(), summ);

				//do get again because another resource might have changed before we locked it
				summ = getFromSummaries(partnerID);
			} catch (SQLException e) {
				SystemLog2.logError(e);
			}
			finally
			{ 
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				releaseWriteLockOnSummariesKey(partnerID);
			}
		}

		return summ;
	}

	/**
	 * This method returns the ExtendedProfileField templates for the
	 * specified Profile Group ID.
	 * 
	 * @param group the Profile Group ID
	 * @return ExtendedProfileField[] the fields associated with the specified group
	 */
	public static final ExtendedProfileField[] getExtendedFieldTemplate(int group) throws ProfileStoreException {
		Vector flds = new Vector();
		Enumeration en;
		ProfileFieldMetaData md;
		ExtendedProfileField fld;
		Connection conn = null;

		try {
			conn = Datastore.getConnection();

			// Each field template starts with its metadata's default value.
			for (en = ProfileFldDefOps.getGroupFieldDefs(conn, group, true, false); en.hasMoreElements();) {
				md = (ProfileFieldMetaData) en.nextElement();

				fld = new ExtendedProfileField();
				fld.setMetaData(md);
				fld.setValue(md.getDefaultValue());

				flds.addElement(fld);
			}

			return ArrayVector.extendedToArray(flds);
		} catch (SQLException e) {
			// $JL-EXC$
			e.printStackTrace();
			// handleSQLException may hand back a different connection, so the result is kept for
			// the finally block to release.
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4216), e);
		} finally {
			Datastore.releaseConnection(conn);

		}
	}

	/**
	 * An unknown enterprise id triggers a full cache refresh through getProfileStore(true). This
	 * repeats on every call while no self profile exists, and a failure yields null.
	 */
	public static final String getMyID() {
		if (enterpriseHolder.getEnterpriseId() == null) {
			try {
				getProfileStore(true);
			} catch (ProfileStoreException e) {
				// Any exception, when we cannot find enterprise
				// profile must be left unhandled to return null
			}
		}

		return enterpriseHolder.getEnterpriseId();
	}

	/**
	 * Get the partnerID associated with this invoking thread.
	 */
	public static final String getCurrentID() throws ProfileStoreException {
		// Returns the first of possibly several partner IDs. Returns null when there is no current
		// user or no mapping.
		String[] partners = getCurrentIDs();
		if (partners != null) {
			return partners[0];
		}
		return null;
	}

	/**
	 * Get the partnerID associated with this invoking thread.
	 */
	public static final String getCurrentID(Connection conn) throws ProfileStoreException {
		User user = InvokeState.getCurrentUser();

		if (user == null)
			return null;
		String[] partners = null;
		// With tn.checkUser.ignoreCase left unset or false, usernames match exactly. When it is
		// true, Sybase and DB2 still use the exact-match lookup, and the other databases match
		// ignoring case.
		if (System.getProperty("tn.checkUser.ignoreCase", "false").equalsIgnoreCase("false")) {
			partners = getIDsForUsername(user.getName());
		} else {
			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE || Datastore.DBTYPE == Datastore.DBTYPE_DB2) {
			partners = getIDsForUsername(user.getName());
			} else {
				partners = getIDsForUsernameIgnoreCase(user.getName());
			}
		}
		if (partners != null) {
			return partners[0];
		}
		return null;
	}

	/**
	 * Get the partnerIDs associated with the invoking thread.
	 */
	public static final String[] getCurrentIDs() throws ProfileStoreException {
		User user = InvokeState.getCurrentUser();
		String[] partners = null;
		if (user == null)
			return null;

		if (System.getProperty("tn.checkUser.ignoreCase", "false").equalsIgnoreCase("false")) {
			partners = getIDsForUsername(user.getName());
		} else {
			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE || Datastore.DBTYPE == Datastore.DBTYPE_DB2) {
				partners = getIDsForUsername(user.getName());
			} else {
				partners = getIDsForUsernameIgnoreCase(user.getName());
			}
		}
		return partners;
	}

	/**
	 * Similar to getCurrentID(). This method takes an Integration Server username
	 * as parameter and returns the corresponding internal ID.
	 */
	public static final String getIDForUsername(String username) throws ProfileStoreException {
		String[] partners = null;
		if (System.getProperty("tn.checkUser.ignoreCase", "false").equalsIgnoreCase("false")) {
			partners = getIDsForUsername(username);
		} else {
			if (Datastore.DBTYPE == Datastore.DBTYPE_SYBASE || Datastore.DBTYPE == Datastore.DBTYPE_DB2) {
				partners = getIDsForUsername(username);
			} else {
				partners = getIDsForUsernameIgnoreCase(username);
			}
		}

		if (partners != null) {
			return partners[0];
		}
		return null;
	}

	/**
	 * Similar to getCurrentIDs(). This method takes a Integration Server username
	 * as parameter and returns the corresponding list of internal IDs.
	 */
	public static final String[] getIDsForUsername(String username) throws ProfileStoreException {

		return getIDsForUsername(username, null);
	}

	public static String[] getIDsForUsername(String username, String senderID) throws ProfileStoreException {

		try {
			String[] partners = null;

			// A non-null senderID narrows the lookup to that sender.
			if (senderID != null)
				partners = ProfileUserOps.getPartnersForUser(username, senderID);
			else
				partners = ProfileUserOps.getPartnersForUser(username);

			return partners;
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4300, username), e);
		}
	}
	/**
	 * Similar to getIDsForUsername(String), but matches the Integration Server
	 * username case-insensitively and returns the corresponding list of internal IDs.
	 */
	public static final String[] getIDsForUsernameIgnoreCase(String username) throws ProfileStoreException {

		return getIDsForUsernameIgnoreCase(username, null);
	}

	public static String[] getIDsForUsernameIgnoreCase(String username, String senderID) throws ProfileStoreException {

		try {
			String[] partners = null;

			if (senderID != null)
				partners = ProfileUserOps.getPartnersForUserIgnoreCase(username, senderID);
			else
				partners = ProfileUserOps.getPartnersForUserIgnoreCase(username);

			return partners;
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4300, username), e);
		}
	}
	/**
	 * Get the internal ID that's associated with this external ID.
	 */
	public static final String getInternalID(String extID, int extIDType) throws ProfileStoreException {
		return getInternalID(extID, extIDType, null);
	}
	public static final String getInternalID(String extID, int extIDType, Connection conn)
			throws ProfileStoreException {
		// short circuit -- many operations
		if (extIDType == getDefaultIDType()) {
			String id = getFromidMap(extID);
			if ((id != null) && (id.length() > 0))
				return id;
		}

		try {
			if (conn == null)
				return ProfileIDOps.getInternalID(extID, extIDType);
			return ProfileIDOps.getInternalID(conn, extID, extIDType);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4216, Integer.toString(extIDType), extID), e);

		}
	}
	public static final String getInternalIDByPartnerIDID(String partneridid) throws ProfileStoreException {

		return getInternalIDByPartnerIDID(partneridid, null);
	}
	public static final String getInternalIDByPartnerIDID(String partneridid, Connection conn)
			throws ProfileStoreException {
		try {
			if (conn == null)
				return ProfileIDOps.getInternalIDByPartnerIDID(partneridid);
			return ProfileIDOps.getInternalIDByPartnerIDID(conn, partneridid);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4218, partneridid), e);

		}
	}

	public static final String[] getInternalIDByDestinationID(String destid) throws ProfileStoreException {

		return getInternalIDByDestinationID(destid, null);
	}

	public static final String[] getInternalIDByDestinationID(String destid, Connection conn)
			throws ProfileStoreException {
		try {
			if (conn == null)
				return ProfileIDOps.getInternalIDByDestinationID(destid);
			return ProfileIDOps.getInternalIDByDestinationID(conn, destid);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4219, destid), e);

		}
	}

	/**
	 * Get the external ID (of the default type) that's associated with this partner
	 * Id.
	 */
	public static final String getRequiredExternalID(String partnerID) throws ProfileStoreException {
		return getExternalID(partnerID, getDefaultIDType());
	}

	/**
	 * Get the external ID by supplying the external ID type string
	 * 
	 * @see #getExternalID(String, int)
	 */
	public static final String getExternalID(String partnerID, String extIDType) throws ProfileStoreException {
		// extIDType must be a registered type name. An unknown name gives a null lookup, and
		// unboxing it throws NullPointerException.
		Integer idType = (Integer) (LookupStore.getExternalIDTypes().get(extIDType));

		return getExternalID(partnerID, idType.intValue());
	}

	/**
	 * Get the external ID that's associated with this internal ID.
	 */
	public static final String getExternalID(String partnerID, int extIDType) throws ProfileStoreException {
		try {
			return ProfileIDOps.getExternalID(partnerID, extIDType);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4220, Integer.valueOf(extIDType), partnerID),
					e);

		}
	}

	/**
	 * Get the external IDs that's associated with this internal ID.
	 */
	public static final String[] getExternalIDs(String partnerID, int extIDType) throws ProfileStoreException {
		try {
			return ProfileIDOps.getExternalIDs(partnerID, extIDType);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4220, Integer.valueOf(extIDType), partnerID),
					e);

		}
	}

	/**
	 * Get the external ID type of the partner ID record with the given id.
	 * 
	 * @param partneridid
	 * @return the external ID type
	 * @throws ProfileStoreException
	 */
	public static final int getIDTypeByPartnerIDID(String partneridid) throws ProfileStoreException {
		return getIDTypeByPartnerIDID(partneridid, null);
	}

	public static final int getIDTypeByPartnerIDID(String partneridid, Connection conn)
			throws ProfileStoreException {
		try {
			if (conn == null)
				return ProfileIDOps.getIDTypeByPartnerIDID(partneridid);
			return ProfileIDOps.getIDTypeByPartnerIDID(conn, partneridid);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4221, partneridid), e);

		}
	}

	/**
	 * Get all Destination nodes by the delivery method (HTTP, HTTPS, etc.)
	 */
	public static final Enumeration getDestinations(String partnerID, String protocol) throws ProfileStoreException {

		Vector v;
		Connection conn = null;

		try {
			// Returns null when the partner has no destinations for the protocol.
			conn = Datastore.getConnection();
			v = ProfileOps.getDestinations(conn, partnerID, protocol);

			if (v == null)
				return null;

			return v.elements();
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4039, protocol, partnerID), e);
		}

		finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Update a previously deleted Profile.
	 */
	public static final String updateDeletedProfile(Profile p, Connection conn) throws ProfileStoreException {
		Corporation corp;
		Address[] addrs;
		Enumeration en;
		String id;
		String contactID;
		String destID;
		String addrId;
		// Connection ownership: with no connection passed in, this method opens one, turns off
		// autocommit, commits or rolls back, restores autocommit and releases it. With a caller's
		// connection, the caller owns the transaction and none of those steps run here.
		boolean localConn = conn == null;

		try {
			if (localConn) {
				conn = Datastore.getConnection();
				conn.setAutoCommit(false);
			}

			corp = p.getCorporation();
			id = corp.getPartnerID();

			// if set externally it SHOULD be in the idMap
			// at this point BUT it won't be.
			if (id == null) {
				ProfileSummary p_summ = querySummariesOnDisplayName(corp.getDisplayName());
				if (p_summ == null)
					throw new ProfileStoreException(SystemLog2.clientFormat(3, 4298, corp.getDisplayName()));

				id = p_summ.getProfileID();
				corp.setPartnerID(id);
			}

			// The per-partner summary write lock is held from the corporation update until the new
			// summary is cached. The finally block releases it even when a step throws.
			try {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				acquireWriteLockOnSummariesKey(id);

				ProfileUpdateOps.updateCorporation(conn, corp);

				addrs = corp.getAddresses();

				if (addrs != null && addrs.length > 0) {
					for (int i = 0; i < addrs.length; i++) {
						addrs[i].setPartnerID(id);
					}

					PreparedStatement stmt;
					for (int i = 0; i < addrs.length; i++) {
						if (!ProfileChecker.addrExists(conn, addrs[i].getAddressID())) {
							addrId = ProfileInsertOps.insertAnAddress(conn, addrs[i]);

							// A null id from the insert ends the address loop. Later addresses are
							// skipped, but contacts, destinations and IDs are still processed and
							// committed.
							if (addrId == null)
								break;
						} else {
							// An address that already exists is updated, and its partner link row
							// is inserted again through pro.insert.ptnraddr. Contacts and
							// destinations below follow the same pattern.
							ProfileUpdateOps.updateAnAddress(conn, addrs[i]);

							stmt = null;
							try {
								stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnraddr");
								SQLWrappers.setCharString(stmt, 1, id);
								SQLWrappers.setCharString(stmt, 2, addrs[i].getAddressID());

								stmt.executeUpdate();
							} finally {
								SQLStatements.releaseStatement(stmt);
							}
						}
					}
				}

				PreparedStatement stmt;
				for (en = p.getContacts(); en.hasMoreElements();) {
					Contact contact = (Contact) en.nextElement();
					contactID = contact.getContactID();

					if (ProfileChecker.contactExists(conn, contactID)) {
						ProfileUpdateOps.updateAContact(conn, contact);

						stmt = null;
						try {
							stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnrcnt");
							SQLWrappers.setCharString(stmt, 1, id);
							SQLWrappers.setCharString(stmt, 2, contactID);

							stmt.executeUpdate();
						} finally {
							SQLStatements.releaseStatement(stmt);
						}
					}

					else {
						// must be a 'new' contact
						contactID = ProfileInsertOps.insertAContact(conn, contact, id);

						// A null contact id ends the contact loop only. Destinations and IDs are
						// still processed.
						if (contactID == null)
							break;
					}
				}

				for (en = p.getDestinations(); en.hasMoreElements();) {
					Destination dest = (Destination) en.nextElement();
					destID = dest.getDestinationID();

					if (ProfileChecker.destinationExists(conn, destID)) {
						ProfileUpdateOps.updateADestination(conn, dest);

						stmt = null;
						try {
							stmt = SQLStatements.prepareStatement(conn, "pro.insert.ptnrdest");
							SQLWrappers.setCharString(stmt, 1, id);
							SQLWrappers.setCharString(stmt, 2, destID);

							stmt.executeUpdate();
						} finally {
							SQLStatements.releaseStatement(stmt);
						}
					} else {
						// must be a 'new' destination
						destID = ProfileInsertOps.insertADestination(conn, dest, id);

						if (destID == null)
							break;
					}
				}

				ProfileInsertOps.insertIDs(conn, p.getExternalIDs(), id);

				// Only a connection this method opened is committed here. With a caller's
				// connection, the summary cache update and the change notifications below run
				// before the caller commits.
				if (localConn) {
					conn.commit();
				}

				// When the connection is local, the groups are added after the commit by
				// addProfileGroups(String, String[]), which opens a new connection per group
				// outside this transaction. With a caller's connection, they join the caller's
				// transaction.
				ProfileSummary p_summ = new ProfileSummary(p.getCorporation());

				String[] pg = null;
				Vector pgv = p.getProfileGroupVector();
				if (pgv != null) {
					pg = new String[pgv.size()];
					pgv.toArray(pg);
					if (localConn)
						ProfileStore.addProfileGroups(id, pg);
					else
						ProfileStore.addProfileGroups(conn, id, pg);

				}
				// The new summary carries the group list. Caching it at the next step replaces the
				// entry that addProfileGroup just extended, so both end up with the same groups.
				if (pg != null)
					p_summ.setProfileGroups(pg);

				putOnSummaries(id, p_summ);

			} finally {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				releaseWriteLockOnSummariesKey(id);
			}

			// The full cached profile is evicted after the lock is released, so the next read
			// reloads it from the datastore.
			removeFromProfiles(id);

			ClusterSyncUtil.notifyChange(5, null);
			notifyProfileChange(id);

			return id;
		} catch (ProfileStoreException e) {
			if (localConn)
				SQLWrappers.rollback(conn);
			throw e;
		} catch (SQLException e) {
			// handleSQLException may return a different connection or null, so the rollback uses
			// its result.
			conn = Datastore.handleSQLException(conn, e);

			if (localConn) {
				try {
					if (conn != null)
						conn.rollback();
				} catch (SQLException se) {
					conn = Datastore.handleSQLException(conn, se);
				}
			}

			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4222), e);
		} finally {
			// Autocommit is restored before the local connection goes back to the pool, on success
			// and on failure alike.
			if (localConn && conn != null) {
				SQLWrappers.setAutoCommit(conn, true);
				Datastore.releaseConnection(conn);
			}
		}
	}

	/**
	 * Update a Corporation.
	 */
	public static final void updateCorporation(Corporation corp) throws ProfileStoreException {
		// A null corporation is an argument error. A missing partner ID is reported as a
		// ProfileStoreException.
		if (corp == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4223));

		String id = corp.getPartnerID();
		if (id == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4035));

		try {
			ProfileUpdateOps.updateCorporation(corp);

			ClusterSyncUtil.notifyChange(5, null);
			notifyProfileChange(id);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4224), e);
		}
	}

	/**
	 * Update a vector of Contacts. This method just calls
	 * ProfileUpdateOps.updateContacts(Vector).
	 */
	public static final void updateContacts(Vector contacts) throws ProfileStoreException {
		// Empty vectors are rejected as well as null ones, both with IllegalArgumentException.
		if (contacts == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4225));
		if (contacts.size() == 0)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4226));

		try {
			ProfileUpdateOps.updateContacts(contacts);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4227), e);
		}
	}

	/**
	 * Update a vector of addresses. This method just calls
	 * ProfileUpdateOps.updateAddresses(Vector).
	 */
	public static final void updateAddresses(Vector addrs) throws ProfileStoreException {
		if (addrs == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4228));
		if (addrs.size() == 0)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4229));

		try {
			ProfileUpdateOps.updateAddresses(addrs);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4230), e);
		}
	}

	/**
	 * Update a vector of destinations. This method just calls
	 * ProfileUpdateOps.updateDestinations(Vector).
	 */
	public static final void updateDestinations(Vector dests) throws ProfileStoreException {
		if (dests == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4231));
		if (dests.size() == 0)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4232));

		try {
			ProfileUpdateOps.updateDestinations(dests);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4233), e);
		}
	}

	/**
	 * Update a vector of external IDs. This method just calls
	 * ProfileUpdateOps.updateIDs(Vector).
	 */
	public static final void updateIDs(Vector ids) throws ProfileStoreException {
		if (ids == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4234));
		if (ids.size() == 0)
			throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4235));

		try {
			ProfileUpdateOps.updateIDs(ids);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4236), e);
		}
	}

	/**
	 * update binary data including its certificate for a profile. if the byte[]
	 * passed in is null or empty, it will delete the binary instead
	 */
	public static final void updatePartnerBinary(String partnerID, int binaryType, byte[] bytes)
			throws ProfileStoreException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			// Null or empty bytes delete the stored binary instead of storing an empty value.
			if (bytes == null || bytes.length == 0)
				ProfileDeleteOps.deletePartnerBinary(conn, partnerID, binaryType);
			else
				ProfileUpdateOps.updatePartnerBinary(conn, partnerID, binaryType, bytes);
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4146, partnerID), e);
		} finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * update the status of a partner record
	 */
	public static final void updateStatus(String partnerID, String status) throws ProfileStoreException {

		if (partnerID == null || partnerID.length() == 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4147, "partnerID"));

		if (status == null || status.length() == 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4147, "status"));

		boolean valid = false;
		// The status must match one of the PARTNER_STATUS constants under I18NUtil.isEqual. The
		// caller's string is what gets stored.
		for (Enumeration en = Constants.getConstantValues("PARTNER_STATUS").elements(); en.hasMoreElements();) {
			if (I18NUtil.isEqual(status, (String) en.nextElement())) {
				valid = true;
				break;
			}
		}

		if (!valid)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4148, status));

		try {
			ProfileUpdateOps.updateStatus(partnerID, status);
			ClusterSyncUtil.notifyChange(5, null);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4149), e);
		}
	}

	/**
	 * update the sub-status of a partner record
	 */
	public static final void updateSubstatus(String partnerID, String substatus) throws ProfileStoreException {
		if (partnerID == null || partnerID.length() == 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4147, "partnerID"));

		if (substatus == null || substatus.length() == 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4147, "substatus"));

		boolean valid = false;
		for (Enumeration en = Constants.getConstantValues("PARTNER_SUBSTATUS").elements(); en.hasMoreElements();) {
			if (I18NUtil.isEqual(substatus, (String) en.nextElement())) {
				valid = true;
				break;
			}
		}

		if (!valid)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4148, substatus));

		try {
	// when the substatus passed to this API is already "Approved", then the main
	// status is updated to "Approved"
	ProfileUpdateOps.updateSubstatus(partnerID, substatus);
			// Only the exact string "Approved" also sets the main status. The validation above
			// uses I18NUtil.isEqual instead.
			if (substatus.equals("Approved"))
				ProfileUpdateOps.updateStatus(partnerID, "Approved");
			ClusterSyncUtil.notifyChange(5, null);
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4149), e);
		}
	}

	/**
	 * This method does nothing.
	 */
	public static final void updateRemoteStatus(String partnerID, String status) throws ProfileStoreException {

	}

	/**
	 * Add the specified profile.
	 */
	public static final String addProfile(Profile profile) throws ProfileStoreException {
		return addProfile(profile, false);
	}

	/**
	 * Add the specified profile.
	 */
	public static final String addProfile(Profile profile, boolean validated) throws ProfileStoreException {
		String pid = null;

		if (profile == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4151));

		// check the number of active profiles. If the runtime version only allows one
		// profile,
		// check if it exists before adding another.
	    ProfileStore.validateDuplicateEnterprise(profile);
		// Both checks run before any insert, and both may trigger a full cache refresh through
		// getMyID.
		ProfileStore.validateMaxAllowedPartners(profile);
		

		try {
			pid = ProfileInsertOps.insertProfile(profile);
			String[] pg = null;
			Vector pgv = profile.getProfileGroupVector();
			if (pgv != null) {
				pg = new String[pgv.size()];
				pgv.toArray(pg);
				// Groups are keyed by the corporation's partner id, not by the returned pid.
				ProfileStore.addProfileGroups(profile.getCorporation().getPartnerID(), pg);
			}
			// A self profile becomes the enterprise id as soon as it is inserted.
			if (profile.getCorporation().isSelf())
				enterpriseHolder.setEnterpriseId(pid);

			ClusterSyncUtil.notifyChange(5, null);
			return pid;
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4152), e);
		}
	}

	public static void validateDuplicateEnterprise(Profile profile) throws ProfileStoreException {
		if (profile == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4151));
		// Only one self profile may exist. The check applies only after getMyID finds one, and
		// getMyID may itself refresh the caches.
		if (getMyID() != null) {
			if (profile.getCorporation().isSelf())
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4018));
		}
	}

	public static void validateMaxAllowedPartners(Profile profile) throws ProfileStoreException {
		int max;

		if (profile == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4151));

		// Partner limits apply only once an enterprise profile exists, and only to non-self
		// profiles. A TN server takes its limit from TNSecurity, where -1 means no limit; any
		// other server allows 1. For example, with max 3 and a profile count of 3, the add is
		// rejected. The message depends on the server kind.
		if (getMyID() != null) {
			if (!profile.getCorporation().isSelf()) {
				boolean tnserver = TNSecurity.isTNServer();
				boolean b2bserver = TNSecurity.isServer();

				if (tnserver)
					max = TNSecurity.getMaxPartners();
				else
					max = 1;

				if (max != -1) {
					if (ProfileSummaryOps.getProfileCount() >= max) {
						if (tnserver)
							throw new ProfileStoreException(
									SystemLog2.clientFormat(3, 4079, Integer.toString(max)));
						else if (b2bserver)
							throw new ProfileStoreException(SystemLog2.clientFormat(3, 4117));
						else
							throw new ProfileStoreException(SystemLog2.clientFormat(3, 4049));
					}
				}
			}
		}
	}

	/**
	 * Add a vector of Contacts to the partner with the passed-in id.
	 */
	public static final Vector addContacts(Vector contacts, String partnerID) throws ProfileStoreException {
		Vector v;

		if (contacts == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4237));

		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			v = ProfileInsertOps.insertContacts(conn, contacts.elements(), partnerID);
			return v;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);

			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4153), e);

		} finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add a vector of Destinations to the partner with the passed-in id.
	 */
	public static final Vector addDestinations(Vector dests, String partnerID) throws ProfileStoreException {
		Vector v;

		if (dests == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4238));

		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			v = ProfileInsertOps.insertDestinations(conn, dests.elements(), partnerID);

			return v;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4155), e);

		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add a vector of external IDs to the partner with the passed-in id.
	 */
	public static final Vector addIDs(Vector ids, String partnerID) throws ProfileStoreException {
		Vector v;

		if (ids == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4239));

		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			// The idMap is updated right after the insert so that lookups by the default ID type
			// find the new IDs.
			v = ProfileInsertOps.insertIDs(conn, ids.elements(), partnerID);
			// important, update the IDMap to keep it in sync
			updateIDMap(ids, false);

			return v;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4156), e);

		} finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add a vector of addresses to the partner with the passed-in id.
	 */
	public static final Vector addAddressess(Vector addrs, String partnerID) throws ProfileStoreException {
		Vector v;

		if (addrs == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4240));

		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			v = ProfileInsertOps.insertAddresses(conn, addrs.elements());
			return v;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);

			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4157), e);

		} finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add binary data of the given type to the specified partner.
	 */
	public static final void addPartnerBinary(String partnerID, int binaryType, byte[] bytes)
			throws ProfileStoreException {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			ProfileInsertOps.insertPartnerBinary(conn, partnerID, binaryType, bytes);
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4158), e);
		} finally {
			if(conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Check whether the given certificate matches the signing certificate stored
	 * for the specified partner.
	 */
	public static final boolean addPartnerCertificate(String partnerID, X509Certificate cert) throws ProfileStoreException {
		// Only compares; nothing is stored. Returns true when no signing certificate is stored for
		// the partner and cert is null, when both certificates are absent, or when they are equal.
		// X509Certificate.equals compares the encoded forms.
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			String hostId = ProfileStore.getMyID();

			CertData cd = SecurityOps.getCertificateData(conn, partnerID, hostId, "sign");
			if (cd == null) {
				if (cert == null) {
					return true;
				} else {
					return false;
				}
			}

			X509Certificate cdCert = cd.getNodeCert();

			if (cdCert == null && cert == null) {
				return true;
			}

			if (cdCert == null || cert == null) {
				return false;
			}

			if (!cdCert.equals(cert)) {
				return false;
			}

			return true;

		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4291), sqlex);
		} catch (EXMLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4292), e);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Get the owner partnerID for a given certificate.
	 */
	public static final String getPartnerIDForCertificate(X509Certificate cert) throws ProfileStoreException {

		if (cert == null)
			return null;

		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			String hostId = ProfileStore.getMyID();
			// Scans the signing certificates recorded under the host id. Null entries are skipped,
			// and the first certificate equal to cert gives the owner id.
			Vector v = SecurityOps.getCertificateDataForPartnerAndUsage(conn, hostId, "sign");
			if (v == null)
				return null;

			CertData cd;
			for (Enumeration en = v.elements(); en.hasMoreElements();) {
				cd = (CertData) en.nextElement();

				if (cd == null)
					continue;

				if (cert.equals(cd.getNodeCert()))
					return cd.getOwnerID();
			}

			return null;
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4293), sqlex);
		} catch (EXMLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4294), e);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Get the Integration Server user associated with an internalID
	 */
	public static final User getPartnerUser(String internalID) throws ProfileStoreException {
		try {
			// Only the first user mapped to the partner is returned.
			String[] users = ProfileUserOps.getUsersForPartner(internalID);

			if (users == null)
				return null;

			return UserManager.getUser(users[0]);
		} catch (SQLException e) {
			String msg = SystemLog2.clientFormat(3, 4299, new String[] { internalID });

			throw new ProfileStoreException(msg, e);
		}
	}

	/**
	 * Delete partner record. The <code>remove</code> method argument indicates
	 * whether the record is actually removed, or only safe deleted. For a safe
	 * delete, the <code>delete</code> argument is passed on to the datastore.
	 */
	public static final void deleteProfile(String partnerID, boolean remove) throws ProfileStoreException {
		// The two-argument form always passes delete=true.
		deleteProfile(partnerID, true, remove, null);
	}

	public static final void deleteProfile(String partnerID, boolean delete, boolean remove, Connection conn) throws ProfileStoreException {
		if (partnerID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "partnerID"));

		try {
			// remove=true deletes the rows. The idMap is reloaded only when this call used its own
			// connection, and is left as is with a caller's connection. A safe delete ignores
			// conn, and delete is passed through to the datastore.
			if (remove) {
				if (conn == null) {
					ProfileDeleteOps.deleteProfile(partnerID);
					refreshIDMap();
				} else {
					ProfileDeleteOps.deleteProfile(conn, partnerID);
				}
			}

			else
				ProfileDeleteOps.safeDeleteProfile(partnerID, delete);

			ClusterSyncUtil.notifyChange(5, null);
		} catch (SQLException e) {
			// The message depends on the delete flag, not on remove.
			String msg = delete ? SystemLog2.clientFormat(3, 4161) : SystemLog2.clientFormat(3, 4162);

			throw new ProfileStoreException(msg, e);
		}
	}

	/**
	 * Delete a Contact.
	 */
	public static final void deleteContact(String contactID, String partnerID) throws ProfileStoreException {
		if (contactID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "contactID"));
		if (partnerID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "partnerID"));

		try {
			ProfileDeleteOps.deleteContact(contactID, partnerID);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4163, contactID, partnerID), e);
		}
	}

	public static final void deleteContact(String contactID) throws ProfileStoreException {
		if (contactID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "contactID"));

		try {
			ProfileDeleteOps.deleteContact(contactID, null);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4473, contactID), e);
		}
	}

	/**
	 * Delete an Address.
	 */
	public static final void deleteAddress(String addressID, String partnerID) throws ProfileStoreException {
		if (addressID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "addressID"));
		if (partnerID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "partnerID"));

		try {
			ProfileDeleteOps.deleteAddress(addressID, partnerID);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4164, addressID, partnerID), e);
		}
	}

	public static final void deleteAddress(String addressID) throws ProfileStoreException {
		if (addressID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "addressID"));

		try {
			ProfileDeleteOps.deleteAddress(addressID, null);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4474, addressID), e);
		}
	}

	/**
	 * Delete a Destination.
	 */
	public static final void deleteDestination(String destID) throws ProfileStoreException {
		if (destID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "destID"));

		try {
			ProfileDeleteOps.deleteDestination(destID);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4165, destID), e);
		}
	}

	public static final void deleteDestination(String destID, String partnerID) throws ProfileStoreException {
		if (destID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "destID"));
		if (partnerID == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "partnerID"));

		try {
			ProfileDeleteOps.deleteDestination(destID, partnerID);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4165, destID), e);
		}
	}

	/**
	 * Delete an external id record.
	 */
	public static final void deleteID(String id) throws ProfileStoreException {
		if (id == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4160, "id"));

		try {
			ProfileDeleteOps.deleteID(id);

			// keep the idMap in sync
			refreshIDMap();
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4166, id), e);
		}
	}

	/**
	 * Get extended fields associated with particular profile group
	 * 
	 * @param partnerID the partnerID
	 * @param groupID   the profile group ID
	 * @return a vector of ExtendedProfileField objects
	 */
	public static final Vector getExtendedFields(String partnerID, int groupID) throws ProfileStoreException {
		try {
			Vector<ExtendedProfileField> v = new Vector<>();
			for (Enumeration<ExtendedProfileField> en = ProfileFldOps.getGroupFields(partnerID, groupID, true); en.hasMoreElements();)
				v.addElement(en.nextElement());

			return v;
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4167), e);
		}
	}

	/**
	 * Add an extended field.
	 */
	public static final void addExtendedField(String partnerID, ExtendedProfileField ef) throws ProfileStoreException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			ProfileFldOps.addExtendedField(conn, partnerID, ef);
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4168, ef.getName(), partnerID), e);
		} finally {
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Update the values of extended fields for partner
	 */
	public static final void updateExtendedFields(String partnerID, Vector flds) throws ProfileStoreException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			ProfileFldOps.updateExtendedFields(conn, partnerID, flds);
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4168), e);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Retrieve a Contact based on the contact type.
	 */
	public static final Contact getPartnerContact(String partnerID, String contactType) throws ProfileStoreException {
		Contact cont = null;
		Connection conn = null;

		try {
			conn = Datastore.getConnection();

			cont = ProfileOps.getPartnerContact(conn, partnerID, contactType);

			return cont;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4170, contactType, partnerID), e);
		}

		finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Retrieve Contacts based on the contact type.
	 */
	public static final Vector getPartnerContacts(String partnerID, String contactType) throws ProfileStoreException {
		Vector cont = null;
		Connection conn = null;

		try {
			conn = Datastore.getConnection();

			cont = ProfileOps.getPartnerContacts(conn, partnerID, contactType);

			return cont;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4170, contactType, partnerID), e);

		}

		finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Retrieve binary data associated with a Profile based on a binary type.
	 */
	public static final byte[] getPartnerBinary(String partnerID, int binaryType) throws ProfileStoreException {

		Connection conn = null;
		byte[] bytes = null;

		try {
			conn = Datastore.getConnection();
			bytes = ProfileOps.getPartnerBinary(conn, partnerID, binaryType);
			return bytes;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4171, Integer.toString(binaryType), partnerID), e);
		}

		finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Overloaded to support int binaryType as well as String binaryType.
	 */
	public static final byte[] getPartnerBinary(String partnerID, String binaryType) throws ProfileStoreException {

		Connection conn = null;
		int binaryTypeCode = -1;
		byte[] bytes = null;

		try {
			conn = Datastore.getConnection();
			binaryTypeCode = ProfileOps.getBinaryTypeCode(conn, binaryType);

			// A negative code means the binary type name is unknown. The ProfileStoreException
			// thrown here passes the SQLException handler, and the connection is still released.
			if (binaryTypeCode < 0)
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4172, binaryType));

			bytes = ProfileOps.getPartnerBinary(conn, partnerID, binaryTypeCode);
			return bytes;
		} catch (SQLException e) {
			conn = Datastore.handleSQLException(conn, e);
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4171, binaryType, partnerID), e);
		}

		finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * This method returns connect context based on destination protocol. HTTP or
	 * HTTPS.
	 * 
	 * @param partnerID   partner id
	 * @param destination selected Destination object
	 * @param user       user name
	 * @param password   password
	 * @param xml        indicates whether it is xml operation or IS native call.
	 * @return a connected context
	 */
	public static final Context connectToPartner(String partnerID, String destination, boolean xml)
			throws ProfileStoreException {
		return connectToPartner(partnerID, destination, null, null, xml);
	}

	public static final Context connectToPartner(String partnerID, String destination,
			String user, String password, boolean xml) throws ProfileStoreException {
		Destination dest;
		Enumeration en;
		String proto = null;
		String host = null;
		String port = null;
		boolean primary;
		Context ctx;
		ProfileSummary ps;

		// An empty destination, or "Preferred protocol", is replaced by the preferred protocol
		// from the cached summary. The datastore is not reread here, and a missing summary throws.
		if (destination == null || destination.length() == 0 || I18NUtil.isEqual(destination, "Preferred protocol")) {
			ps = getFromSummaries(partnerID);

			if (ps == null)
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4173, partnerID));

			destination = ps.getPreferredProtocol();
		}

		// The destination string sets both choices. For example, "Primary HTTPS" gives primary
		// true and https, while "Secondary HTTP" gives primary false and http. Matching ignores
		// case, and any string ending in neither http nor https is rejected.
		primary = destination.toLowerCase().startsWith("primary") ? true : false;

		if (destination.toLowerCase().endsWith("http"))
			proto = "http";
		else if (destination.toLowerCase().endsWith("https"))
			proto = "https";
		else
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4174, destination));

		dest = null;
		host = null;
		port = null;
		for (en = getDestinations(partnerID, proto); en.hasMoreElements();) {
			dest = (Destination) en.nextElement();

			// The first destination of the protocol whose primary flag matches is used. Its user
			// and password fill in only the credentials the caller left null or empty.
			if (dest.isPrimary() != primary)
				continue;

			host = dest.getHost();
			port = dest.getPort();

			if (user == null || user.length() == 0)
				user = dest.getUser();

			if (password == null || password.length() == 0)
				password = dest.getPassword();

			break;
		}

		// No matching destination yields a null Context rather than an exception.
		if (host == null)
			return null;

		// A destination without a port gets 443 for https and 80 for http.
		if (port == null) {
			if (I18NUtil.isEqual(proto, "https"))
				port = "443";

			else
				port = "80";
		}
		ctx = null;
		try {
			ctx = new Context(xml ? 2 : 1);

			if (I18NUtil.isEqual(proto, "https"))
				ctx.setSecure(true);

			ctx.connect(IPAddressUtil.concatHostAndPortString(host, port),
					user, password);
			SystemLog2.log(7, 3, 4176, new String[] { proto, host, port, user });

		} catch (Exception e) {

			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4175), e);

		}
		return ctx;
	}

	public static final Hashtable getPollingFrequencies() throws ProfileStoreException {
		try {
			return ProfileOps.getPollingFrequencies();
		} catch (SQLException e) {
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4107), e);
		}
	}

	/**
	 * Retrieve the logos held in the datastore.
	 */
	public static final Hashtable getLogos() throws ProfileStoreException, SQLException {
		return ProfileSummaryOps.getLogos();
	}

	/**
	 * Get the user-specified key fields that determine the uniqueness of a partner.
	 */
	public static int getRequiredIDType() throws ProfileStoreException {
		Integer reqdID = null;
		// Defaults to DUNS. A name missing from the external ID types gives -1, as in
		// getDefaultIDType.
		String idStr = System.getProperty("tn.required.idType", "DUNS");
		reqdID = (Integer) (LookupStore.getExternalIDTypes().get(idStr));

		if (reqdID != null)
			return reqdID.intValue();

		return -1;

	}

	/**
	 * This method returns the default ID type by reading "tn.default.idType" system
	 * property.
	 */
	public static int getDefaultIDType() throws ProfileStoreException {

		Integer defID = null;
		String idStr = System.getProperty("tn.default.idType", "DUNS");
		defID = (Integer) (LookupStore.getExternalIDTypes().get(idStr));

		if (defID != null)
			return defID.intValue();

		return -1;

	}

	//	P O R T A L   P R O F I L E   G R O U P S

	/**
	 * Add a particular profile group for the passed-in profile. This method
	 * opens/closes its own connection to the datastore.
	 */
	public static final void addProfileGroup(String partnerId, String profileGroupId) {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			ProfileStore.addProfileGroup(conn, partnerId, profileGroupId);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			SystemLog2.logInfo(3, 4270, new String[] {partnerId,profileGroupId});
			SystemLog2.log(6, sqlex);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add a particular profile group for the passed-in profile.
	 */
	public static final void addProfileGroup(Connection conn, String partnerId, String profileGroupId) {
		String newGroups[];
		String oldGroups[];
		ProfileSummary ps;
		boolean localConn; 

		// A null connection makes this method open and release its own. SQL errors are logged and
		// not thrown, so callers cannot tell that the add failed.
		localConn = (conn == null);

		try {
			if (localConn)
				conn = Datastore.getConnection();
			try {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				acquireWriteLockOnSummariesKey(partnerId);
				ProfileGroupOps.addProfileGroup(conn, partnerId, profileGroupId);

				ps = getFromSummaries(partnerId);
				oldGroups = null;
				if (ps != null) {
					oldGroups = ps.getProfileGroups();
				}
				newGroups = null;
				// The new group is appended without a duplicate check. For example, ["A","B"] plus
				// "C" gives ["A","B","C"]. Without a cached summary, only the datastore row is
				// written.
				if (oldGroups == null) {
					newGroups = new String[1];
					newGroups[0] = profileGroupId;
				} else {
					newGroups = new String[oldGroups.length + 1];

					System.arraycopy(oldGroups, 0, newGroups, 0, oldGroups.length);
					newGroups[oldGroups.length] = profileGroupId;
				}
				if (ps != null) {
					ps.setProfileGroups(newGroups);
					putOnSummaries(partnerId, ps);
				}
			} finally {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				releaseWriteLockOnSummariesKey(partnerId);
			}
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			SystemLog2.logInfo(3, 4270, new String[] {partnerId,profileGroupId});
			SystemLog2.log(6, sqlex);
		} finally {
			if (localConn)
				Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add profile groups for the passed-in profile. This method opens/closes its
	 * own connection to the datastore.
	 */
	public static final void addProfileGroups(String partnerId, String[] profileGroupIds) {
		// Each group is added with its own connection and lock. A failed group is logged and the
		// loop continues. Notifications are sent once, after all groups.
		if (profileGroupIds == null || profileGroupIds.length == 0)
			return;

		for (int i = 0;i < profileGroupIds.length;i++) {
			addProfileGroup(partnerId, profileGroupIds[i]);
		}

		ClusterSyncUtil.notifyChange(5, null);
		notifyProfileChange(partnerId);
	}

	/**
	 * Add profile groups for the passed-in profile.
	 */
	public static final void addProfileGroups(Connection conn, String partnerId, String[] profileGroupIds) {
		if (profileGroupIds == null || profileGroupIds.length == 0)
			return;

		for (int i = 0;i < profileGroupIds.length;i++) {
			addProfileGroup(conn, partnerId, profileGroupIds[i]);
		}

		ClusterSyncUtil.notifyChange(5, null);
		notifyProfileChange(partnerId);
	}

	/**
	 * Deletes a particular profile group from the set of profile groups for the
	 * passed-in profile.
	 */
	public static final void deleteProfileGroup(String partnerId, String profileGroupId) {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			ProfileGroupOps.deleteProfileGroup(conn, partnerId, profileGroupId);
			ProfileSummary ps;

			try {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				acquireWriteLockOnSummariesKey(partnerId);
				ps = getFromSummaries(partnerId);
				if (ps != null) {
					String oldGroups[] = ps.getProfileGroups();
					// The cached group list is changed to match the delete. If the group is
					// absent, the list stays as it is. With two or more entries, it is copied
					// without the group: ["A","B","C"] minus "B" gives ["A","C"]. A single
					// remaining entry, or a null list, becomes null. The copy is sized for exactly
					// one removed entry, so the group must appear at most once.
					if (oldGroups != null && !Arrays.asList(oldGroups).contains(profileGroupId)) {
						ps.setProfileGroups(oldGroups);
					} else if (oldGroups != null && oldGroups.length >= 2) {
						String newGroups[] = new String[oldGroups.length - 1];
						int j = 0;
						for (int i = 0;i < oldGroups.length;i++) {
							if (!profileGroupId.equals(oldGroups[i])) {
								newGroups[j] = oldGroups[i];
								j++;
							}
						}
						ps.setProfileGroups(newGroups);
					} else {
						ps.setProfileGroups(null);
					}
					putOnSummaries(partnerId, ps);
				}
			}

			finally {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)
				releaseWriteLockOnSummariesKey(partnerId);
			}
			ClusterSyncUtil.notifyChange(5, null);
			notifyProfileChange(partnerId);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			SystemLog2.logInfo(3, 4274);
			SystemLog2.log(6, sqlex);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Return all the profile group ids for the specified profile. This method
	 * opens/closes its own connection to the datastore.
	 */
	public static final String[] getProfileGroups(String partnerId) {
		String groups[] = null;

		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			groups = ProfileGroupOps.getProfileGroups(conn, partnerId);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			SystemLog2.logInfo(3, 4273);
			SystemLog2.log(6, sqlex);
		} finally {
			Datastore.releaseConnection(conn);
		}

		return groups;
	}

	/**
	 * Resets all the profile groups for the specified profile.
	 */
	public static final void updateProfileGroups(String partnerId, String[] profileGroupIds) {
		Connection conn = null;
		ProfileSummary ps;

		try {
			conn = Datastore.getConnection();
			// The stored groups are always deleted first. An empty array is turned into null, so
			// the cached summary shows no groups, the same as a null argument.
			if (profileGroupIds != null && profileGroupIds.length != 0) {
				ProfileGroupOps.deleteProfileGroups(conn, partnerId);
				ProfileGroupOps.addProfileGroups(conn, partnerId, profileGroupIds);
			} else {
				ProfileGroupOps.deleteProfileGroups(conn, partnerId);
				profileGroupIds = null;
			}

			try {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)				
				acquireWriteLockOnSummariesKey(partnerId);
				ps = getFromSummaries(partnerId);
				if (ps != null) {
					ps.setProfileGroups(profileGroupIds);
					putOnSummaries(partnerId, ps);
				}
			}

			finally {
// $JL-LOCK$ don't use string literals (from groovy-protecting-filter-script.groovy)
				releaseWriteLockOnSummariesKey(partnerId);
			}

			ClusterSyncUtil.notifyChange(5, null);
			notifyProfileChange(partnerId);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			SystemLog2.logInfo(3, 4271, partnerId);
			SystemLog2.log(6, sqlex);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Run profileQuery
	 */
	public static IData queryProfiles(ProfileQuery query, int pageSize, int maxRowCount, int queryTimeout,
			int threshold, String queryId)
	throws ProfileStoreException, IOException, RepositoryException, ServiceException {
		IData data;

		try {

			//$JL-I18yN$ this is not UI sql - ignore
			String sql = query.toSql();
			SystemLog2.log(9, 3, 4269, sql);

			// Result columns follow the query's visible columns.
			String[] col_names = new com.wm.util.List(query.getVisibleColumns()).getStrings();

			data = QueryResult.RunQuery(query, col_names, pageSize, maxRowCount, queryTimeout, threshold, queryId);
		} catch (SQLException e) {
			throw new ProfileStoreException(
					SystemLog2.clientFormat(3, 4267), e);
		}

		return data;
	}

	/**
	 * Obtain partner IDs from search (wildcard) string
	 */

	public static String[] getPartnerIDs(String regexForName) {
		// Deleted partners and partners with status 'Pending' are excluded. A null search clause
		// lists all the rest, ordered by corporation and org unit name. Errors are printed and
		// yield null; otherwise the array has resultCount entries.
		StringBuffer query = new StringBuffer();
		query.append("Select PartnerID from Partner ");
		String whereClause = GenericSearchParser.getGenericSearchSQL(regexForName, new String[] { "CorporationName" });
		if (whereClause != null) {
			query.append(" where ");
			query.append(whereClause);
			query.append(" AND deleted = 0 ");
			query.append(" AND status <> 'Pending'");
		} else {
			query.append(" where ");
			query.append("deleted = 0 ");
			query.append(" AND status <> 'Pending'");
		}
		query.append(" ORDER BY CorporationName, OrgUnitName");
		int pageSize = -1;

		IData data = null;

		String str[] = null;
		try {
			data = QueryResult.RunQuery(query.toString(), new String[] { "PartnerID" },
					pageSize);

			Vector<IData> rows = (Vector) ValuesEmulator.get(data, "results");
			int count = ValuesEmulator.getInt(data, "resultCount");
			IData ids[] = new IData[count];
			rows.copyInto(ids);
			str = new String[count];
			for (int i = 0; i < count; i++) {
				str[i] = ValuesEmulator.getString(ids[i],"PartnerID");

			}
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Obtain all the extended profile fields for the passed in partner id
	 * 
	 * @param partnerID -- partner's id
	 */
	public static Vector getExtendedFieldsForPartner(String partnerID) {
		Vector v = null;
		try {
			v = ProfileFldOps.getExtFldsForPartner(partnerID);
		} catch (ProfileStoreException e) {
			// $JL-EXC$
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Obtain all the extended profile fields for the passed in partner's displayname and profileID
	 * 
	 * @param profileID -- passed in profileID
	 * @param displayName -- passed in displayName
	 */
	public static Vector<ExtendedProfileField> getExtendedFields(String profileID, String displayName) {
		return ProfileFldOps.getExtendedFields(profileID, displayName);
		
	}

	/**
	 * send a message to indicate that profile changed
	 */
	public static void notifyProfileChange(String profileId) {
		// Cluster listeners receive the changed id under the key "profileid".
		IData input = IDataFactory.create();
		ValuesEmulator.put(input, "profileid",  profileId);

		ClusterSyncUtil.notifyChange(25, input);
	}

	public static void setEnterpriseId(String internalId) {
		enterpriseHolder.setEnterpriseId(internalId);
	}

	/**
	 * Delete the complete profile
	 * 
	 * @param partnerID
	 * @throws ProfileStoreException
	 */
	@B2BCloud
	public static void deleteCompleteProfile(String partnerID) throws ProfileStoreException {
		// Contacts, IDs and the safe delete run in one transaction. After the commit, the cached
		// profile is evicted and the summary is reread, so the cache reflects the deleted state.
		// The cluster notification runs only when no exception was thrown.
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			conn.setAutoCommit(false);
			deleteCompleteProfile(conn, partnerID);
			conn.commit();

			removeFromProfiles(partnerID);
			putOnSummaries(partnerID, ProfileSummaryOps.getProfileSummary(partnerID));
			notifyProfileChange(partnerID);

		} catch (SQLException e) {
			if (conn != null)
				SQLWrappers.rollback(conn);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4152), e);
		} finally {
			if (conn != null)
				SQLWrappers.setAutoCommit(conn, true);

			Datastore.releaseConnection(conn);
		}

		ClusterSyncUtil.notifyChange(5, null);

	}

	private static void deleteCompleteProfile(Connection conn, String partnerID)
			throws ProfileStoreException, SQLException {
		// Dependent rows are removed before the partner row is safe-deleted.
		ProfileDeleteOps.deleteContacts(conn, partnerID);
		ProfileDeleteOps.deletePartnerIds(conn, partnerID);
		ProfileDeleteOps.safeDeleteProfile(conn, partnerID, true);
	}

	/**	
	 * Get the Corporation section for the specified partnerID 
	**/		
		@B2BCloud
		public static Corporation getCorporation(String partnerID) throws ProfileStoreException {
			Corporation corporate = null;
			try {
				Profile profile = ProfileOps.getProfile(partnerID);
				if (profile != null) { 				
			corporate = profile.getCorporation();
				}
			} catch (SQLException e) {
				throw new ProfileStoreException(
						SystemLog2.clientFormat(3, 4152), e);
			}
			return corporate;
		} 

	/**	
	 * Get a list of all external IDs for the specified partnerID 
	**/		
		@B2BCloud
		public static List<ID> getExternalIDs(String partnerID) throws ProfileStoreException { 
			List<ID> externalIDs = null; 
		try { 
				Profile profile = ProfileOps.getProfile(partnerID);
				if (profile != null)
					externalIDs = Collections.list(profile.getExternalIDs());
		} catch (SQLException e) { 
				throw new ProfileStoreException(
						SystemLog2.clientFormat(3, 4152), e);
		} 
			return externalIDs;
		} 

	/**	
	 * Add a complete profile 
	**/		
		@B2BCloud
		public static String addCompleteProfile(Profile profile) throws ProfileStoreException {
			Connection conn = null;
			String internalId = null;
			List<String> errList = new ArrayList<String>();
			ProfileStoreException profileStoreException = null;
			// All validation errors are gathered and chained onto the first exception, so the
			// caller sees every problem at once.
			if (profile == null || profile.getCorporation() == null || profile.getExternalIDs() == null
					|| profile.getExternalIDVector().isEmpty()) {
				errList.add(SystemLog2.clientFormat(3, 4151));
			}
			String errors[] = Validator.validateStandardProfile(profile);
			if (errors != null && errors.length > 0) {
				errList.addAll(Arrays.asList(errors));
			}
		for (String err : errList) {	
		if (profileStoreException == null) {
					profileStoreException = new ProfileStoreException(err);
				} else {
					profileStoreException
							.addException(new ProfileStoreException(err));
				}
			}
		if (profileStoreException != null) {
				throw profileStoreException;
			}				
			// The duplicate-enterprise and partner-limit checks run only after the field
			// validation passes.
			ProfileStore.validateDuplicateEnterprise(profile);
			ProfileStore.validateMaxAllowedPartners(profile);				
			try {
				conn = Datastore.getConnection();
				conn.setAutoCommit(false);
				internalId = addCompleteProfile(conn,profile);
				conn.commit();
			}catch (SQLException e) {
				if (conn != null) {
					SQLWrappers.rollback(conn);
		 }
				throw new ProfileStoreException(
						SystemLog2.clientFormat(3, 4152), e);
			} finally {
				if (conn != null)
					SQLWrappers.setAutoCommit(conn, true);

				Datastore.releaseConnection(conn);
			}		
			// The enterprise id and the caches are updated only after the commit.
			if (profile.getCorporation().isSelf()) {
				ProfileStore.setEnterpriseId(internalId);
			}
			updateProfileRelatedCache(profile, internalId);	
			return internalId;
		} 
		
		
		/**
		 * Runs after the commit. A failure here still throws, although the profile is already
		 * stored.
		 */
		private static void updateProfileRelatedCache(Profile profile,String internalId) throws ProfileStoreException{
			try {
				ProfileStore.putOnSummaries(internalId, ProfileSummaryOps.getProfileSummary(internalId));
				ProfileStore.updateIDMap(profile.getExternalIDVector(), false);
				ProfileStore.notifyProfileChange(internalId);
				ClusterSyncUtil.notifyChange(5, null);			
			}catch (SQLException e) {
				throw new ProfileStoreException(
						e.getMessage());
			} 
			
		}

		private static String addCompleteProfile(Connection conn, Profile profile) throws SQLException,
				ProfileStoreException {
			String internalId;
			// The corporation is inserted first to obtain the internal ID that all dependent rows
			// are keyed by.
			internalId = ProfileInsertOps.insertCorporation(conn, profile.getCorporation());
			ProfileInsertOps.insertIDs(conn, profile.getExternalIDs(), internalId);
			ProfileInsertOps.insertContacts(conn, profile.getContacts(), internalId);
			ProfileInsertOps.insertDestinations(conn, profile.getDestinations(), internalId);
			return internalId;
		}	

	/**	
	 * This method is for retrieving the contacts for a specific partner 
	**/		
		public static List<Contact> getContacts(String partnerId) throws ProfileStoreException {	
			// No profile gives null here, unlike getAddresses.
			List<Contact> contacts = null;
			try {
				Profile profile = ProfileOps.getProfile(partnerId);
				if (profile != null) { 
					contacts = Collections.list(profile.getContacts());
				}
			} catch (SQLException e) { 
				throw new ProfileStoreException(
						SystemLog2.clientFormat(3, 4152), e);
		} 
			return contacts;
		} 

	/**	
	 * This method is for retrieving the Address for a specific partner 
	**/		
		public static List<Address> getAddresses(String partnerId) throws ProfileStoreException { 
			// No profile, or no addresses, gives an empty list rather than null. Arrays.asList
			// returns a fixed-size list.
			List<Address> addresses = new ArrayList<Address>();
			try {
				Profile profile = ProfileOps.getProfile(partnerId);
				if(profile != null && profile.getCorporation().getAddresses() != null) {
				addresses = Arrays.asList(profile.getCorporation().getAddresses());
				}
			} catch (SQLException e) { 
				throw new ProfileStoreException(
						SystemLog2.clientFormat(3, 4152), e);
		} 
			return addresses;
		} 
	}
