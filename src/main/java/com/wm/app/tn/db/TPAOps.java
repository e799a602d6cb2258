/*
 * Loads and stores TPA rows through named dbops.sql statements. Every public read goes through
 * select, which binds its string arguments in order as parameters 1..n and maps the sixteen result
 * columns onto a TPA. It decodes the binary agreement data and, once the connection is released,
 * fills in partner names from profile summaries. Writes take a connection from Datastore and
 * prepare a statement. On SQLException they hand the connection to Datastore.handleSQLException
 * before rethrowing, and in every case the finally block releases both the statement and the
 * connection.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.util.IDataCodingUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes trading partner agreements (TPA rows; the agreement data
 * is stored bin-encoded).
 */
public class TPAOps {

	/** The agreement of the sender, receiver and agreement ID (which may be null), or null. */
	public static TPA getTPA(String senderID, String receiverID, String agreementID) throws SQLException, IOException {
		// A null agreementID is bound as SQL NULL; when several rows come back, only the first is
		// returned.
		TPA[] tpas = select("tpa.select", senderID, receiverID, agreementID);
		return tpas.length == 0 ? null : tpas[0];
	}

	/** The agreement with that ID, or null. */
	public static TPA getTPAByID(String tpaID) throws SQLException, IOException {
		TPA[] tpas = select("tpa.select.id", tpaID);
		return tpas.length == 0 ? null : tpas[0];
	}

	/** All agreements. */
	public static TPA[] getAllTPAs() throws SQLException, IOException {
		return select("tpa.select.all");
	}

	/** Inserts the agreement, or updates it when a row with its TPA ID exists. */
	public static void store(TPA tpa) throws SQLException, IOException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try {
			// The existence check runs through select on its own connection before this statement
			// is prepared; insert and update both take the same 16 parameters in this order, with
			// the TPA ID last.
			boolean exists = getTPAByID(tpa.getTPAID()) != null;
			stmt = SQLStatements.prepareStatement(conn, exists ? "tpa.update" : "tpa.insert");
			SQLWrappers.setCharString(stmt, 1, tpa.getSenderID());
			SQLWrappers.setCharString(stmt, 2, tpa.getReceiverID());
			// The agreement ID and the description (parameter 14) are bound as national-character
			// strings, the IDs as CHAR, and the other text as VARCHAR.
			SQLWrappers.setString(stmt, 3, tpa.getAgreementID(), (short) 1);
			SQLWrappers.setString(stmt, 4, tpa.getCreated());
			SQLWrappers.setString(stmt, 5, tpa.getLastModified());
			SQLWrappers.setString(stmt, 6, tpa.getControlNumber());
			SQLWrappers.setString(stmt, 7, tpa.getStatus());
			SQLWrappers.setString(stmt, 8, tpa.getExportService());
			SQLWrappers.setString(stmt, 9, tpa.getInitService());
			SQLWrappers.setString(stmt, 10, tpa.getDataSchema());
			SQLWrappers.setString(stmt, 11, tpa.getDataStatus());
			// The agreement IData is bound bin-encoded; a null IData becomes SQL NULL.
			SQLWrappers.setBinaryStream(stmt, 12, tpa.getTPAData());
			SQLWrappers.setString(stmt, 13, tpa.getVersion());
			SQLWrappers.setString(stmt, 14, tpa.getDescription(), (short) 1);
			SQLWrappers.setString(stmt, 15, tpa.getValidationService());
			SQLWrappers.setCharString(stmt, 16, tpa.getTPAID());
			stmt.executeUpdate();
		} catch (SQLException sqlex) {
			// handleSQLException hands back a connection, and the finally block releases whichever
			// one it returned.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/** Deletes the agreement with that ID; returns the number of rows deleted. */
	public static int delete(String tpaID) throws SQLException {
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "tpa.delete");
			SQLWrappers.setCharString(stmt, 1, tpaID);
			// The update count is returned as is, so 0 means no row had that ID.
			return stmt.executeUpdate();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	private static TPA[] select(String stmtName, String... params) throws SQLException, IOException {
		Vector<TPA> v = new Vector<TPA>();
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, stmtName);
			// Parameters are bound by position as VARCHAR, so params must follow the statement's
			// placeholder order; tpa.select.all takes none.
			for (int i = 0; i < params.length; i++)
				SQLWrappers.setString(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TPA tpa = new TPA();
				// Columns 1 to 3 are trimmed because fixed-length CHAR values come back padded
				// with spaces; these columns must not be NULL, since trim is called on them.
				tpa.setTPAID(rs.getString(1).trim());
				tpa.setSenderID(rs.getString(2).trim());
				tpa.setReceiverID(rs.getString(3).trim());
				tpa.setAgreementID(rs.getString(4));
				tpa.setCreated(rs.getString(5));
				tpa.setLastModified(rs.getString(6));
				tpa.setControlNumber(rs.getString(7));
				tpa.setStatus(rs.getString(8));
				tpa.setExportService(rs.getString(9));
				tpa.setInitService(rs.getString(10));
				tpa.setDataSchema(rs.getString(11));
				tpa.setDataStatus(rs.getString(12));
				// Column 13 holds the bin-encoded agreement data; NULL leaves the TPA data unset.
				byte[] data = rs.getBytes(13);
				if (data != null)
					tpa.setTPAData(IDataCodingUtil.binDecode(data));
				tpa.setVersion(rs.getString(14));
				tpa.setDescription(rs.getString(15));
				tpa.setValidationService(rs.getString(16));
				v.addElement(tpa);
			}
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		// Partner names are looked up only after the finally block, so the TPA connection is
		// already released while ProfileStore is queried.
		for (TPA tpa : v)
			setPartnerNames(tpa);
		return v.toArray(new TPA[v.size()]);
	}

	/** Fills in the display, corporation and org unit names of the sender and receiver. */
	private static void setPartnerNames(TPA tpa) {
		try {
			ProfileSummary s = ProfileStore.getProfileSummary(tpa.getSenderID());
			if (s != null) {
				tpa.setSenderDisplayName(s.getDisplayName());
				tpa.setSenderCorpName(s.getCorporationName());
				tpa.setSenderOrgUnitName(s.getOrgUnitName());
			}
			// If the sender lookup throws, this receiver lookup is skipped too, though any sender
			// names already set remain.
			ProfileSummary r = ProfileStore.getProfileSummary(tpa.getReceiverID());
			if (r != null) {
				tpa.setReceiverDisplayName(r.getDisplayName());
				tpa.setReceiverCorpName(r.getCorporationName());
				tpa.setReceiverOrgUnitName(r.getOrgUnitName());
			}
		} catch (ProfileStoreException e) {
			// the names stay unset
		}
	}
}
