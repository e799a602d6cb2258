package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ExtendedProfileField;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The values of extended profile fields per partner (PartnerProfileField rows).
 * Values are stored as their string form.
 */
public class ProfileFldOps extends ProfileCacheOps {

	/**
	 * The partner's extended fields of the field group; when undeletedOnly is
	 * true, fields whose definition is deleted are left out.
	 */
	public static Enumeration<ExtendedProfileField> getGroupFields(String partnerID, int groupID, boolean undeletedOnly)
			throws SQLException, ProfileStoreException {
		Vector<ExtendedProfileField> v = select("pro.select.partner.extflds.group", partnerID, Integer.valueOf(groupID));
		if (undeletedOnly) {
			for (int i = v.size() - 1; i >= 0; i--) {
				if (v.elementAt(i).getMetaData().isDeleted())
					v.removeElementAt(i);
			}
		}
		return v.elements();
	}

	/** All the extended fields of the partner. */
	public static Vector getExtFldsForPartner(String partnerID) throws SQLException, ProfileStoreException {
		return select("pro.select.partner.extflds", partnerID, null);
	}

	/**
	 * The extended fields of the partner given by its ID or, when the ID is
	 * null, by its display name; empty when they cannot be read.
	 */
	public static Vector<ExtendedProfileField> getExtendedFields(String profileID, String displayName) {
		try {
			if (profileID == null) {
				ProfileSummary ps = ProfileStore.getProfileSummaryByName(displayName);
				if (ps == null)
					return new Vector<ExtendedProfileField>();
				profileID = ps.getProfileID();
			}
			return select("pro.select.partner.extflds", profileID, null);
		} catch (Exception e) {
			SystemLog2.logError(e);
			return new Vector<ExtendedProfileField>();
		}
	}

	public static void addExtendedField(String partnerID, ExtendedProfileField ef) throws SQLException, ProfileStoreException {
		Connection conn = Datastore.getConnection();
		try {
			addExtendedField(conn, partnerID, ef);
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/** Stores the value of an extended field for the partner. */
	public static void addExtendedField(Connection conn, String partnerID, ExtendedProfileField ef)
			throws SQLException, ProfileStoreException {
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "pro.insert.extfld");
			SQLWrappers.setCharString(stmt, 1, partnerID);
			SQLWrappers.setCharString(stmt, 2, fieldID(ef));
			SQLWrappers.setString(stmt, 3, value(ef), (short) 1);
			stmt.executeUpdate();
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
		removeFromProfiles(partnerID);
	}

	/** Updates the values of the partner's extended fields, adding those it does not have yet. */
	public static void updateExtendedFields(Connection conn, String partnerID, Vector flds)
			throws SQLException, ProfileStoreException {
		for (int i = 0; flds != null && i < flds.size(); i++) {
			ExtendedProfileField ef = (ExtendedProfileField) flds.elementAt(i);
			if (ef == null)
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4007, Integer.toString(i)));
			PreparedStatement stmt = null;
			int rows;
			try {
				stmt = SQLStatements.prepareStatement(conn, "pro.updt.extfld");
				SQLWrappers.setString(stmt, 1, value(ef), (short) 1);
				SQLWrappers.setCharString(stmt, 2, partnerID);
				SQLWrappers.setCharString(stmt, 3, fieldID(ef));
				rows = stmt.executeUpdate();
			} finally {
				SQLStatements.releaseStatement(stmt);
			}
			if (rows == 0)
				addExtendedField(conn, partnerID, ef);
		}
		removeFromProfiles(partnerID);
	}

	private static String fieldID(ExtendedProfileField ef) throws ProfileStoreException {
		ProfileFieldMetaData md = ef.getMetaData();
		if (md == null || md.getFieldID() == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4006, md == null ? null : md.getFieldName()));
		return md.getFieldID();
	}

	private static String value(ExtendedProfileField ef) {
		return ef.getValue() == null ? null : ef.getValue().toString();
	}

	/** Reads ProfileFieldID and Value rows of the partner (and of the group when given). */
	private static Vector<ExtendedProfileField> select(String stmtName, String partnerID, Integer groupID)
			throws SQLException, ProfileStoreException {
		Vector<ExtendedProfileField> v = new Vector<ExtendedProfileField>();
		Vector<String[]> rows = new Vector<String[]>();
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			SQLWrappers.setCharString(stmt, 1, partnerID);
			if (groupID != null)
				stmt.setInt(2, groupID.intValue());
			rs = stmt.executeQuery();
			while (rs.next())
				rows.addElement(new String[] { rs.getString(1), rs.getString(2) });
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		for (String[] row : rows) {
			ProfileFieldMetaData md = ProfileFldDefOps.getFieldDefFromId(row[0].trim());
			if (md == null)
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4006, row[0]));
			ExtendedProfileField ef = new ExtendedProfileField(partnerID, md);
			ef.setValue(row[1]);
			v.addElement(ef);
		}
		return v;
	}
}
