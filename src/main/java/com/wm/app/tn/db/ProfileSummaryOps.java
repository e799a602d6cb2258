package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Constants;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the profile summaries (Partner and Remote rows with the partner's
 * profile groups) that the profile store caches.
 */
public class ProfileSummaryOps {

	/**
	 * The summaries of all partners, deleted ones included.
	 */
	public static Vector getAllProfileSummaries() throws SQLException, ProfileStoreException {
		return select(null, null);
	}

	/**
	 * The summaries of the deleted (or of the undeleted) partners, ordered by
	 * the external ID of the sorting ID type when sort is true, else by name.
	 */
	public static Vector getProfileSummaries(boolean deleted, boolean sort) throws SQLException, ProfileStoreException {
		Vector all = select(null, Boolean.valueOf(deleted));
		if (!sort || getSortingIDType() <= 0)
			return all;

		Hashtable byId = new Hashtable();
		for (int i = 0; i < all.size(); i++) {
			ProfileSummary ps = (ProfileSummary) all.elementAt(i);
			byId.put(ps.getProfileID(), ps);
		}
		Vector sorted = new Vector();
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.select.sorted.ids");
			stmt.setInt(1, getSortingIDType());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Object ps = byId.remove(rs.getString(1));
				if (ps != null)
					sorted.addElement(ps);
			}
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		// partners without an ID of that type follow in name order
		for (int i = 0; i < all.size(); i++) {
			if (byId.containsKey(((ProfileSummary) all.elementAt(i)).getProfileID()))
				sorted.addElement(all.elementAt(i));
		}
		return sorted;
	}

	/**
	 * The summary of a partner, or null when there is no such partner.
	 */
	public static ProfileSummary getProfileSummary(String partnerID) throws SQLException, ProfileStoreException {
		if (partnerID == null)
			return null;
		Vector v = select(partnerID, null);
		return v.isEmpty() ? null : (ProfileSummary) v.elementAt(0);
	}

	/**
	 * The ID type (named by the tn.sort.idType property) whose external IDs
	 * order the summary lists, or -1 when none is set.
	 */
	public static int getSortingIDType() throws ProfileStoreException {
		String desc = System.getProperty("tn.sort.idType");
		if (desc == null || desc.trim().length() == 0)
			return -1;
		Integer type = LookupStore.getExternalIDType(desc.trim());
		return type == null ? -1 : type.intValue();
	}

	/**
	 * The number of partner profiles besides the enterprise's own that are not deleted.
	 */
	public static int getProfileCount() throws ProfileStoreException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "pro.count.partners");
			SQLWrappers.setBoolean(stmt, 1, false);
			SQLWrappers.setBoolean(stmt, 2, false);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4091), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * The company logos of the partners: partner ID to logo bytes.
	 */
	public static Hashtable getLogos() throws ProfileStoreException, SQLException {
		Integer logoType = LookupStore.getBinaryType(Constants.BINTYPE_LOGO);
		if (logoType == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4074));

		Hashtable logos = new Hashtable();
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.select.logos");
			stmt.setString(1, logoType.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				byte[] b = rs.getBytes(2);
				if (b != null)
					logos.put(rs.getString(1), b);
			}
			return logos;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** Summaries of one partner (partnerID), of the (un)deleted ones, or of all. */
	private static Vector select(String partnerID, Boolean deleted) throws SQLException, ProfileStoreException {
		Vector v = new Vector();
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (partnerID != null) {
				stmt = SQLStatements.prepareStatement(conn, "pro.select.summary");
				SQLWrappers.setString(stmt, 1, partnerID);
			} else if (deleted != null) {
				stmt = SQLStatements.prepareStatement(conn, "pro.select.summaries.deleted");
				SQLWrappers.setBoolean(stmt, 1, deleted.booleanValue());
			} else {
				stmt = SQLStatements.prepareStatement(conn, "pro.select.summaries");
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Corporation corp = new Corporation();
				corp.setPartnerID(rs.getString(1));
				corp.setCorporationName(rs.getString(2));
				corp.setOrgUnitName(rs.getString(3));
				corp.setDeleted(SQLWrappers.getBoolean(rs, 4));
				corp.setPartnerType(rs.getString(5));
				String status = rs.getString(6);
				corp.setStatus(status == null ? null : status.trim());
				corp.setSelf(SQLWrappers.getBoolean(rs, 7));
				corp.setRoutingOff(SQLWrappers.getBoolean(rs, 8));
				corp.setSubstatus(rs.getString(9));
				corp.setRemoteStatus(rs.getString(10));
				corp.setPreferredProtocol(ProfileOps.dbProtocolToUserProtocol(rs.getString(11)));
				corp.setDeliveryRetries(rs.getShort(12));
				corp.setDeliveryWait(rs.getInt(13));
				int factor = rs.getInt(14);
				corp.setRetryFactor(rs.wasNull() ? 1 : factor);
				v.addElement(new ProfileSummary(corp));
			}
			rs.close();
			rs = null;
			for (int i = 0; i < v.size(); i++) {
				ProfileSummary ps = (ProfileSummary) v.elementAt(i);
				ps.setProfileGroups(ProfileGroupOps.getProfileGroups(conn, ps.getProfileID()));
			}
			return v;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
