/*
 * Stores and reads certificate rows kept per owner, partner and usage, where each row holds either
 * an encoded IData with chain and key bytes or a keystore alias pair, plus an expiry and an
 * integer priority. Insert validates the material and gives the new row the next free priority, up
 * to MAX_CERT_ALLOWED per group. Delete removes a row and shifts the remaining priorities in one
 * transaction, and swapPriority exchanges two priorities in a single statement. getCertificateData
 * promotes the first unexpired row to priority 0. Every query picks a MySQL statement key when
 * Datastore.DBTYPE is MySQL, and a partnerless "default" key when no partner is given. Methods
 * taking a Connection leave it with the caller, while the overloads without one borrow a
 * connection from Datastore and close or release it afterwards.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.security.CertData;
import com.wm.app.tn.security.CertUtil;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SecurityOps {
	/**
	 * Cap on certificates for one owner, partner and usage; insertCertificateData reads it on
	 * every insert and refuses once this many rows already exist, so with 2 the only priorities an
	 * insert can assign are 0 and 1.
	 */
	private static int MAX_CERT_ALLOWED = 2;

	/**
	 * Inserts a new row and returns its certificate ID. Unless skipChainValidation is set, the
	 * chain, trust and private key taken from the IData are checked first, and each failure
	 * becomes an EXMLException carrying the usage and the CertUtil message. Only the statement is
	 * released here; the connection and any transaction on it stay with the caller.
	 */
	public static String insertCertificateData(Connection conn, CertData data, boolean skipChainValidation) throws EXMLException {
		if (data == null) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1040), null);
		}
		String certId = data.getCertificateID();
		// A caller-supplied ID is kept as given; only a null ID is replaced by the next Counter
		// value.
		if (certId == null) {
			certId = Counter.next();
		}

		String ownerId = data.getOwnerID();
		String partnerId = data.getPartnerID();
		String usage = data.getCertificateUsage();
		String keyStoreAliasName = data.getKeyStoreAliasName();
		String keyAliasName = data.getKeyAliasName();
		IData idata = data.getCertIData();
		// The checks run in order: chain structure, trust for this usage and partner, then private
		// key. The first non-null message stops the insert before any statement is prepared.
		if (!skipChainValidation) {
			byte[][] chainBytes = (byte[][]) ValuesEmulator.get(idata, "chainBytes");
			byte[] keyBytes = (byte[]) ValuesEmulator.get(idata, "keyBytes");
			String err = CertUtil.validateChainBytes(chainBytes);
			if (err != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1026, usage, err), null);
			}
			String err2 = CertUtil.verifyTrusted(usage, partnerId, chainBytes);
			if (err2 != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1026, usage, err2), null);
			}
			String err3 = CertUtil.validatePrivateKey(keyBytes);
			if (err3 != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1193, usage, err3), null);
			}
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		byte[] cDataBytes = null;
		try {
			// Worked case with the cap at 2: no existing rows lets the insert go on, one existing
			// row also does, and two existing rows throw here before anything is written.
			CertData[] arrCertData = getAllCertificateData(conn, ownerId, partnerId, usage);
			if (arrCertData != null && arrCertData.length >= MAX_CERT_ALLOWED) {
				throw new EXMLException(SystemLog2.clientFormat(6, 9006, ownerId, partnerId, usage), null);
			}

			// the new certificate goes after the existing ones
			if (arrCertData == null) {
				data.setPriority(0);
			} else {
				// The count of existing rows becomes the new priority. With one stored certificate
				// at priority 0, the new one gets 1; with none it gets 0 and so becomes the
				// primary certificate.
				data.setPriority(arrCertData.length);
			}

			// A keystore-backed certificate gets its chain loaded from the keystore into data, and
			// cDataBytes stays null, so the binary column is bound as null. An inline certificate
			// has its whole IData encoded into that column instead.
			if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
				data.setCertificateChain(CertUtil.getCertChainBytesFromKeyStore(keyStoreAliasName, keyAliasName));
			} else {
				cDataBytes = IDataCodingUtil.wrappedBinEncode(idata);
			}

			// Timestamp.valueOf parses the yyyy-mm-dd hh:mm:ss[.f...] form and throws
			// IllegalArgumentException for other text.
			Timestamp expDate = Timestamp.valueOf(data.getExpirationDate());
			// Only the statement key differs by database type; the nine parameters are bound in
			// the same order for both.
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.insert.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.insert");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, certId);
			SQLWrappers.setCharString(stmt, 2, ownerId);
			SQLWrappers.setCharString(stmt, 3, partnerId);
			SQLWrappers.setString(stmt, 4, usage);
			SQLWrappers.setBinaryStream(stmt, 5, cDataBytes);
			SQLWrappers.setTimestamp(stmt, 6, expDate);
			SQLWrappers.setString(stmt, 7, keyStoreAliasName);
			SQLWrappers.setString(stmt, 8, keyAliasName);
			SQLWrappers.setInteger(stmt, 9, data.getPriority());
			// Any update count other than exactly one row is reported as a failed insert.
			if (stmt.executeUpdate() != 1) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1042), null);
			}
			return certId;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1043), ioe);
		} catch (SQLException sqlex) {
			// The connection is handed to Datastore.handleSQLException before the wrapped
			// EXMLException is thrown.
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1044, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Borrows a connection from Datastore, delegates to the connection overload, and releases the
	 * connection in finally whenever one was obtained. A SQLException from getConnection is
	 * wrapped like an update failure.
	 */
	public static boolean updateCertificateData(CertData data) throws EXMLException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			return updateCertificateData(conn, data);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1050, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			if (conn != null) {
				Datastore.releaseConnection(conn);
			}
		}
	}

	/**
	 * Binds owner, partner, usage, encoded data, expiry and aliases to the update statement, with
	 * the certificate ID as the last parameter. It returns true or throws. Priority is only
	 * checked here, never bound: a row for the same owner, partner and usage at data's priority
	 * must be absent or be this same certificate. Example: updating cert A at priority 1 while
	 * cert B holds priority 1 fails, and B's ID appears in the message.
	 */
	public static boolean updateCertificateData(Connection conn, CertData data) throws EXMLException {
		if (data == null) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1045), null);
		}
		String updtCertId = data.getCertificateID();
		if (updtCertId == null) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1046), null);
		}
		String usage = data.getCertificateUsage();
		String partnerId = data.getPartnerID();
		String keyStoreAliasName = data.getKeyStoreAliasName();
		String keyAliasName = data.getKeyAliasName();
		int priority = data.getPriority();
		// another certificate must not already hold this priority
		CertData cd = getCertificateDataWithPriority(conn, data.getOwnerID(), partnerId, usage, priority);
		if (cd != null) {
			String exCertId = cd.getCertificateID();
			if (!updtCertId.equals(exCertId)) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1047, exCertId), null);
			}
		}

		IData idata = data.getCertIData();
		byte[][] chainBytes = (byte[][]) ValuesEmulator.get(idata, "chainBytes");
		byte[] keyBytes = (byte[]) ValuesEmulator.get(idata, "keyBytes");
		// Unlike insert, validation here depends on whether a keystore alias pair is defined.
		// Keystore-backed certificates skip the chain, trust and key checks, and inline
		// certificates always get them.
		if (!CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
			String err = CertUtil.validateChainBytes(chainBytes);
			if (err != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1026, usage, err), null);
			}

			String err2 = CertUtil.verifyTrusted(data.getCertificateUsage(), data.getPartnerID(), chainBytes);
			if (err2 != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1026, usage, err2), null);
			}

			String err3 = CertUtil.validatePrivateKey(keyBytes);
			if (err3 != null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1193, usage, err3), null);
			}
		}

		PreparedStatement stmt = null;
		try {
			byte[] cDataBytes = null;
			// As in insert, a keystore-backed certificate refreshes its chain from the keystore
			// and binds a null binary column, while an inline one stores its encoded IData.
			if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
				data.setCertificateChain(CertUtil.getCertChainBytesFromKeyStore(keyStoreAliasName, keyAliasName));
			} else {
				cDataBytes = IDataCodingUtil.wrappedBinEncode(idata);
			}

			Timestamp expDate = null;
			expDate = Timestamp.valueOf(data.getExpirationDate());
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.update.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.update");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, data.getOwnerID());
			SQLWrappers.setCharString(stmt, 2, data.getPartnerID());
			SQLWrappers.setString(stmt, 3, data.getCertificateUsage());
			SQLWrappers.setBinaryStream(stmt, 4, cDataBytes);
			SQLWrappers.setTimestamp(stmt, 5, expDate);
			SQLWrappers.setString(stmt, 6, keyStoreAliasName);
			SQLWrappers.setString(stmt, 7, keyAliasName);
			// The certificate ID is bound as the last parameter; every other value comes from
			// data.
			SQLWrappers.setCharString(stmt, 8, updtCertId);
			// An update count other than one, including zero when the ID matches no row, is
			// reported as a failed update.
			if (stmt.executeUpdate() != 1) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1048), null);
			}
			return true;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1049), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1050, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Reads the row's owner, partner, usage and priority, then deletes it and runs the priority
	 * update for the rest of its owner/partner/usage group with autocommit off, committing both
	 * together. Returns 1 on success. A delete that does not affect exactly one row throws.
	 */
	public static int deleteCertificateData(Connection conn, String certId) throws EXMLException {
		if (certId == null) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1051), null);
		}
		PreparedStatement stmt = null;
		Boolean autoCommit = null;

		try {
			String ownerId = null;
			String partnerId = null;
			String usage = null;
			// These stay at null and -1 when the select finds no row; the delete then affects no
			// row and the method throws.
			int priority = -1;
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.certId.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.certId");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, certId);
			ResultSet rs = stmt.executeQuery();
			// Priority comes from column 7 of the same statement that getCertificateDataByCertID
			// reads, so both methods rely on the same column order.
			if (rs.next()) {
				ownerId = rs.getString(1);
				partnerId = rs.getString(2);
				usage = rs.getString(3);
				priority = rs.getInt(7);
			}

			// The earlier autocommit mode is saved so finally can restore it. A null result is
			// treated as failure before the connection is changed.
			autoCommit = SQLWrappers.getAutoCommit(conn);
			if (autoCommit == null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1052), null);
			}

			// delete and priority shift run in one transaction
			SQLWrappers.setAutoCommit(conn, false);
			stmt = SQLStatements.prepareStatement(conn, "cert.delete");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, certId);
			if (stmt.executeUpdate() != 1) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1052), null);
			}

			// The partner read from the deleted row picks the statement: owner and usage only when
			// it is null, or owner, partner and usage otherwise. In both cases the removed
			// priority is the first parameter.
			if (partnerId == null) {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.update.priority.default.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.update.priority.default");
				}
				stmt.clearParameters();
				SQLWrappers.setInteger(stmt, 1, priority);
				SQLWrappers.setString(stmt, 2, ownerId);
				SQLWrappers.setString(stmt, 3, usage);
			} else {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.update.priority.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.update.priority");
				}
				stmt.clearParameters();
				SQLWrappers.setInteger(stmt, 1, priority);
				SQLWrappers.setString(stmt, 2, ownerId);
				SQLWrappers.setString(stmt, 3, partnerId);
				SQLWrappers.setString(stmt, 4, usage);
			}

			// Any update count is accepted here, including zero.
			stmt.executeUpdate();
			SQLWrappers.commit(conn);
			return 1;
		} catch (SQLException sqlex) {
			// Rolling back undoes the delete and the priority update together when either raises a
			// SQLException.
			SQLWrappers.rollback(conn);
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1053, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			// Once the earlier mode was read, it is put back on every exit path, so the caller's
			// connection leaves in the autocommit mode it came in with.
			if (autoCommit != null) {
				SQLWrappers.setAutoCommit(conn, autoCommit);
			}

			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Borrows a connection, runs the swap and releases the connection in finally. Both
	 * swapPriority overloads are static synchronized, so swaps within this JVM run one at a time;
	 * the lock is reentrant, which lets this overload call the private one.
	 */
	public static synchronized void swapPriority(String certId1, String certId2) throws EXMLException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			swapPriority(conn, certId1, certId2);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 9007, certId1, certId2), sqlex);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Loads both certificates through getCertificateDataByCertID(String), which borrows its own
	 * connection, so these reads are not made on conn. Owner, partner and usage must match
	 * case-insensitively, but each check is skipped when either side is null. The swap itself is
	 * one statement with both priorities written into its text, and it must change exactly two
	 * rows.
	 */
	private static synchronized void swapPriority(Connection conn, String certId1, String certId2) throws EXMLException {
		PreparedStatement stmt = null;
		CertData certificateDataByCertID1 = getCertificateDataByCertID(certId1);
		String ownerId1 = certificateDataByCertID1.getOwnerID();
		String partnerId1 = certificateDataByCertID1.getPartnerID();
		String usage1 = certificateDataByCertID1.getUsage();
		CertData certificateDataByCertID2 = getCertificateDataByCertID(certId2);
		String ownerId2 = certificateDataByCertID2.getOwnerID();
		String partnerId2 = certificateDataByCertID2.getPartnerID();
		String usage2 = certificateDataByCertID2.getUsage();
		if (null != ownerId1 && null != ownerId2 && !ownerId1.equalsIgnoreCase(ownerId2)) {
			ServiceException se = new ServiceException(SystemLog2.clientFormat(6, 9011, "OwnerID1=" + ownerId1 + " OwnerId2=" + ownerId2));
			throw new EXMLException(se.getMessage(), se);
		}
		if (null != partnerId1 && null != partnerId2 && !partnerId1.equalsIgnoreCase(partnerId2)) {
			ServiceException se = new ServiceException(SystemLog2.clientFormat(6, 9011, "PartnerID1=" + partnerId1 + " PartnerID2=" + partnerId2));
			throw new EXMLException(se.getMessage(), se);
		}
		if (null != usage1 && null != usage2 && !usage1.equalsIgnoreCase(usage2)) {
			ServiceException se = new ServiceException(SystemLog2.clientFormat(6, 9011, "Usage1=" + usage1 + " Usage2=" + usage2));
			throw new EXMLException(se.getMessage(), se);
		}

		Integer priority1 = certificateDataByCertID1.getPriority();
		Integer priority2 = certificateDataByCertID2.getPriority();

		try {
			// the "#" placeholders in the statement take the two priorities in swap order
			if (partnerId1 != null) {
				String sql = null;
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					sql = SQLStatements.getSql("cert.swap.priority.mysql");
				} else {
					sql = SQLStatements.getSql("cert.swap.priority");
				}

				// Each replaceFirst fills the next "#" in turn. Example: priority1 = 0 and
				// priority2 = 1 fill the four placeholders with 0, 1, 1, 0.
				sql = sql.replaceFirst("#", String.valueOf(priority1));
				sql = sql.replaceFirst("#", String.valueOf(priority2));
				sql = sql.replaceFirst("#", String.valueOf(priority2));
				sql = sql.replaceFirst("#", String.valueOf(priority1));
				// The text changes with every pair of priorities, so it is prepared directly on
				// conn and not through a named SQLStatements key; finally still passes it to
				// releaseStatement.
				stmt = conn.prepareStatement(sql);
				SQLWrappers.setCharString(stmt, 1, ownerId1);
				SQLWrappers.setCharString(stmt, 2, partnerId1);
				SQLWrappers.setString(stmt, 3, usage1);
			} else {
				String sql = null;
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					sql = SQLStatements.getSql("cert.swap.priority.default.mysql");
				} else {
					sql = SQLStatements.getSql("cert.swap.priority.default");
				}

				sql = sql.replaceFirst("#", String.valueOf(priority1));
				sql = sql.replaceFirst("#", String.valueOf(priority2));
				sql = sql.replaceFirst("#", String.valueOf(priority2));
				sql = sql.replaceFirst("#", String.valueOf(priority1));
				stmt = conn.prepareStatement(sql);
				SQLWrappers.setCharString(stmt, 1, ownerId1);
				SQLWrappers.setString(stmt, 2, usage1);
			}

			// One row per certificate must change; any other count is reported as a failed swap of
			// the two IDs.
			if (2 != stmt.executeUpdate()) {
				ServiceException se = new ServiceException(SystemLog2.clientFormat(6, 9007, certId1, certId2));
				throw new EXMLException(se.getMessage(), se);
			}
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 9007, certId1, certId2), sqlex);
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Makes certId the priority-0 certificate for the group by swapping it with the current holder
	 * of priority 0, then writes a "Security" activity log entry. Throws when certId already holds
	 * priority 0; the IDs are compared case-insensitively.
	 */
	public static void setPrimaryCertificate(Connection conn, String ownerId, String partnerId, String usage, String certId) throws EXMLException {
		String primaryCertificateId = null;

		try {
			CertData primaryCertData = getCertificateDataWithPriority(conn, ownerId, partnerId, usage, 0);
			primaryCertificateId = primaryCertData.getCertificateID();
			if (primaryCertificateId.equalsIgnoreCase(certId)) {
				ServiceException se = new ServiceException(SystemLog2.clientFormat(6, 9012, certId));
				throw new EXMLException(se.getMessage(), se);
			}
			swapPriority(conn, primaryCertificateId, certId);
			ActivityLogEntry msg = null;
			// A null partner selects the log message form without a partner; otherwise the partner
			// ID is included among its arguments.
			if (partnerId == null) {
				msg = ActivityLogEntry.createMessage("Security", SystemLog2.serverFormat(6, 9013), SystemLog2.serverFormat(6, 9015, ownerId, usage, certId));
				EventOperations.log(msg);
			} else {
				msg = ActivityLogEntry.createMessage("Security", SystemLog2.serverFormat(6, 9013), SystemLog2.serverFormat(6, 9014, ownerId, usage, partnerId, certId));
				EventOperations.log(msg);
			}
		} catch (EXMLException exmle) {
			throw exmle;
		}
	}

	/**
	 * Selects by owner and usage, and also by partner when a non-empty partner is given, with the
	 * current time as the last parameter. It builds a CertData from the first row only and returns
	 * null when there is no row. The columns read are ID, encoded data, keystore alias, key alias
	 * and priority.
	 */
	private static CertData getUnexpiredCertificateData(Connection conn, String ownerId, String partnerId, String usage) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (partnerId != null && !partnerId.isEmpty()) {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setCharString(stmt, 2, partnerId);
				SQLWrappers.setString(stmt, 3, usage);
				// The current time is bound as a parameter; how it is compared with the expiry is
				// left to the SQL.
				SQLWrappers.setTimestamp(stmt, 4, new Timestamp(System.currentTimeMillis()));
			} else {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.default.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.default");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setString(stmt, 2, usage);
				SQLWrappers.setTimestamp(stmt, 3, new Timestamp(System.currentTimeMillis()));
			}

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			IData cData = null;
			String certId = rs.getString(1);
			// A null binary column, as stored for keystore-backed rows, leaves cData and both byte
			// arrays null.
			byte[] bytes = getBytesFromStream(rs, 2);
			if (bytes != null) {
				cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
			}

			String keyStoreAliasName = rs.getString(3);
			String keyAliasName = rs.getString(4);
			int priority = rs.getInt(5);
			byte[][] chainBytes = null;
			byte[] keyBytes = null;
			if (cData != null) {
				// The chain and key entries are looked up independently, so either one may be
				// absent and then stays null. The cursor is destroyed once both are read.
				IDataCursor c = cData.getCursor();
				if (c.first("chainBytes")) {
					chainBytes = (byte[][]) c.getValue();
				}

				if (c.first("keyBytes")) {
					keyBytes = (byte[]) c.getValue();
				}

				c.destroy();
			}

			CertData cd = null;

			try {
				// A keystore-backed CertData records a load problem through getError instead of
				// throwing; it is rethrown here so that a broken keystore entry fails the lookup.
				if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
					cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName, priority);
					if (cd.getError() != null) {
						throw new EXMLException(cd.getError().getMessage(), cd.getError());
					}
				} else {
					cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes, priority);
				}

				return cd;
			} catch (EXMLException e) {
				// prependInfo adds a leading context message to the caught exception before it is
				// rethrown.
				throw e.prependInfo(SystemLog2.clientFormat(6, 1054));
			}
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1055, ownerId, partnerId, usage), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1056, ownerId, partnerId, usage, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Returns the first unexpired certificate. When its priority is above 0, it is swapped with
	 * the priority-0 row, the promotion is logged, and the returned object's priority is set to 0
	 * to match what is now stored. Example: an expired primary at 0 and an unexpired backup at 1
	 * become backup 0 and primary 1. Returns null when no certificate is unexpired.
	 */
	public static CertData getCertificateData(Connection conn, String ownerId, String partnerId, String usage) throws EXMLException {
		CertData cd = getUnexpiredCertificateData(conn, ownerId, partnerId, usage);
		// an unexpired certificate that is not primary becomes the primary one
		if (null != cd && cd.getPriority() > 0) {
			CertData certificateDataWithPriorityZero = getCertificateDataWithPriority(conn, ownerId, partnerId, usage, 0);
			swapPriority(conn, cd.getCertificateID(), certificateDataWithPriorityZero.getCertificateID());
			ActivityLogEntry msg = null;
			if (partnerId == null) {
				msg = ActivityLogEntry.createMessage("Security", SystemLog2.serverFormat(6, 9013), SystemLog2.serverFormat(6, 9015, ownerId, usage, cd.getCertificateID()));
				EventOperations.log(msg);
			} else {
				msg = ActivityLogEntry.createMessage("Security", SystemLog2.serverFormat(6, 9013), SystemLog2.serverFormat(6, 9014, ownerId, usage, partnerId, cd.getCertificateID()));
				EventOperations.log(msg);
			}

			cd.setPriority(0);
		}

		return cd;
	}

	/**
	 * Returns the row of the group whose stored priority equals the argument, or null when there
	 * is none. The returned object is built from the first row, with the argument as its priority.
	 */
	public static CertData getCertificateDataWithPriority(Connection conn, String ownerId, String partnerId, String usage, int priority) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (partnerId != null && !partnerId.isEmpty()) {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.priority.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.priority");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setString(stmt, 2, usage);
				SQLWrappers.setString(stmt, 3, partnerId);
				// The bind order here is owner, usage, partner, priority, unlike
				// getAllCertificateData and getUnexpiredCertificateData, which bind partner before
				// usage.
				SQLWrappers.setInteger(stmt, 4, priority);
			} else {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.priority.default.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.priority.default");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setString(stmt, 2, usage);
				SQLWrappers.setInteger(stmt, 3, priority);
			}

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			IData cData = null;
			String certId = rs.getString(1);
			byte[] bytes = getBytesFromStream(rs, 2);
			if (bytes != null) {
				cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
			}

			String keyStoreAliasName = rs.getString(3);
			String keyAliasName = rs.getString(4);
			byte[][] chainBytes = null;
			byte[] keyBytes = null;
			if (cData != null) {
				IDataCursor c = cData.getCursor();
				if (c.first("chainBytes")) {
					chainBytes = (byte[][]) c.getValue();
				}

				if (c.first("keyBytes")) {
					keyBytes = (byte[]) c.getValue();
				}

				c.destroy();
			}

			CertData cd = null;

			try {
				// getError is not inspected in this method, so a keystore problem travels inside
				// the returned CertData.
				if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
					cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName, priority);
				} else {
					cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes, priority);
				}

				return cd;
			} catch (EXMLException e) {
				throw e.prependInfo(SystemLog2.clientFormat(6, 1054));
			}
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1055, ownerId, partnerId, usage), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1056, ownerId, partnerId, usage, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Returns every row of the group as an array, possibly empty and never null. Rows are decoded
	 * as in getUnexpiredCertificateData, and a keystore-backed row reporting an error aborts the
	 * whole result. insertCertificateData uses the array's length as the count of stored
	 * certificates, which sets the next priority.
	 */
	public static CertData[] getAllCertificateData(Connection conn, String ownerId, String partnerId, String usage) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (partnerId != null && !partnerId.isEmpty()) {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.all.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.all");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setCharString(stmt, 2, partnerId);
				SQLWrappers.setString(stmt, 3, usage);
			} else {
				if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.all.default.mysql");
				} else {
					stmt = SQLStatements.prepareStatement(conn, "cert.select.all.default");
				}

				stmt.clearParameters();
				SQLWrappers.setCharString(stmt, 1, ownerId);
				SQLWrappers.setString(stmt, 2, usage);
			}

			rs = stmt.executeQuery();
			List<CertData> listCertData = new ArrayList<>();
			int iterator = 0;

			while (rs.next()) {
				IData cData = null;
				String certId = rs.getString(1);
				byte[] bytes = getBytesFromStream(rs, 2);
				if (bytes != null) {
					cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
				}

				String keyStoreAliasName = rs.getString(3);
				String keyAliasName = rs.getString(4);
				int priority = rs.getInt(5);
				byte[][] chainBytes = null;
				byte[] keyBytes = null;
				if (cData != null) {
					IDataCursor c = cData.getCursor();
					if (c.first("chainBytes")) {
						chainBytes = (byte[][]) c.getValue();
					}

					if (c.first("keyBytes")) {
						keyBytes = (byte[]) c.getValue();
					}

					c.destroy();
				}

				CertData cd = null;

				try {
					if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
						cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName, priority);
						if (cd.getError() != null) {
							throw new EXMLException(cd.getError().getMessage(), cd.getError());
						}
					} else {
						cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes, priority);
					}

					listCertData.add(cd);
				} catch (EXMLException e) {
					throw e.prependInfo(SystemLog2.clientFormat(6, 1054));
				}
			}

			// No rows yield an empty array rather than null.
			return listCertData.toArray(new CertData[0]);
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1055, ownerId, partnerId, usage), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1056, ownerId, partnerId, usage, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Borrows its own connection and returns rows for one keystore alias as CertData filled
	 * through setters only. No chain or key bytes are read or decoded, and no keystore is
	 * accessed. Returns an empty array when nothing matches.
	 */
	public static CertData[] getAllCertificateDataByKeystoreAlias(String keystoreAlias) throws EXMLException {
		List<CertData> certs = new ArrayList<>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Datastore.getConnection();
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.all.by.keystorealias.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.all.by.keystorealias");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, keystoreAlias);
			rs = stmt.executeQuery();

			while (rs.next()) {
				CertData cert = new CertData();
				cert.setCertificateID(rs.getString(1));
				cert.setOwnerID(rs.getString(2));
				cert.setPartnerID(rs.getString(3));
				cert.setCertificateUsage(rs.getString(4));
				cert.setKeyStoreAliasName(rs.getString(5));
				cert.setKeyAliasName(rs.getString(6));
				cert.setPriority(rs.getInt(7));
				certs.add(cert);
			}
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(3, 4382, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			if (conn != null) {
				Datastore.releaseConnection(conn);
			}
		}

		return certs.toArray(new CertData[certs.size()]);
	}

	/**
	 * Borrows a connection and delegates to the connection overload, returning null when no row
	 * has this ID. A SQLException from getConnection also yields null instead of an exception. The
	 * connection returned by handleSQLException is the one released in finally.
	 */
	public static CertData getCertificateDataByCertID(String certId) throws EXMLException {
		Connection conn = null;
		CertData cert = null;

		try {
			conn = Datastore.getConnection();
			cert = getCertificateDataByCertID(conn, certId);
		} catch (EXMLException exmlex) {
			throw exmlex;
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			return cert;
		} finally {
			Datastore.releaseConnection(conn);
		}

		return cert;
	}

	/**
	 * Looks up one row by certificate ID and returns null when there is none. The columns are
	 * owner, partner, usage, encoded data, keystore alias, key alias and priority.
	 * deleteCertificateData reads positions 1 to 3 and 7 of the same statement key, so the column
	 * order must stay in step with it.
	 */
	public static CertData getCertificateDataByCertID(Connection conn, String certId) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.certId.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.certId");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, certId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			IData cData = null;
			String ownerId = rs.getString(1);
			String partnerId = rs.getString(2);
			String usage = rs.getString(3);
			byte[] bytes = getBytesFromStream(rs, 4);
			String keyStoreAliasName = rs.getString(5);
			String keyAliasName = rs.getString(6);
			int priority = rs.getInt(7);
			if (bytes != null) {
				cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
			}

			byte[][] chainBytes = null;
			byte[] keyBytes = null;
			if (cData != null) {
				IDataCursor c = cData.getCursor();
				if (c.first("chainBytes")) {
					chainBytes = (byte[][]) c.getValue();
				}

				if (c.first("keyBytes")) {
					keyBytes = (byte[]) c.getValue();
				}

				c.destroy();
			}

			CertData cd = null;

			// As in getCertificateDataWithPriority, getError is not inspected here.
			try {
				if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
					cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName, priority);
				} else {
					cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes, priority);
				}

				return cd;
			} catch (EXMLException e) {
				throw e.prependInfo(SystemLog2.clientFormat(6, 1057));
			}
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1058, certId), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1059, certId, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Borrows a connection from Datastore, delegates, and passes the connection to
	 * SQLWrappers.close when done. A SQLException from getConnection is wrapped with the
	 * certificate ID.
	 */
	public static String getOwnerByCertID(String certId) throws EXMLException {
		Connection conn = null;

		try {
			conn = Datastore.getConnection();
			return getOwnerByCertID(conn, certId);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1059, certId, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(conn);
		}
	}

	/**
	 * Uses a single statement key with no MySQL variant. Returns the owner from the first matching
	 * row, or null when no row matches.
	 */
	public static String getOwnerByCertID(Connection conn, String certId) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String ownerId = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "cert.selectOwnerId.certId");
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, certId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ownerId = rs.getString(1);
			}

			return ownerId;
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1059, certId, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Collects every certificate of one owner, reading partner and usage from each row. The
	 * six-argument constructors are used and no priority column is read. Returns null rather than
	 * an empty Vector when nothing matches.
	 */
	public static Vector<CertData> getCertificateDataForOwner(Connection conn, String ownerId) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.forOwner.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.forOwner");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, ownerId);
			rs = stmt.executeQuery();
			Vector<CertData> v = new Vector<>();

			while (rs.next()) {
				IData cData = null;
				String certId = rs.getString(1);
				String partnerId = rs.getString(2);
				String usage = rs.getString(3);
				byte[] bytes = getBytesFromStream(rs, 4);
				String keyStoreAliasName = rs.getString(5);
				String keyAliasName = rs.getString(6);
				if (bytes != null) {
					cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
				}

				byte[][] chainBytes = null;
				byte[] keyBytes = null;
				if (cData != null) {
					IDataCursor c = cData.getCursor();
					if (c.first("chainBytes")) {
						chainBytes = (byte[][]) c.getValue();
					}

					if (c.first("keyBytes")) {
						keyBytes = (byte[]) c.getValue();
					}

					c.destroy();
				}

				CertData cd = null;

				try {
					if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
						cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName);
					} else {
						cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes);
					}
				} catch (EXMLException e) {
					throw e.prependInfo(SystemLog2.clientFormat(6, 1060));
				}

				v.addElement(cd);
			}

			// No rows give null, not an empty Vector, so callers must check for null.
			if (!v.isEmpty()) {
				return v;
			}

			return null;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1061, ownerId), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1062, ownerId, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Same decoding as getCertificateDataForOwner but from the "all.forOwner" statement key, with
	 * each row's priority read from column 7 and passed on. Returns a List, or null when no rows
	 * match.
	 */
	public static List<CertData> getAllCertificateDataForOwner(Connection conn, String ownerId) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.all.forOwner.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.all.forOwner");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, ownerId);
			rs = stmt.executeQuery();
			List<CertData> certList = new ArrayList<>();

			while (rs.next()) {
				IData cData = null;
				String certId = rs.getString(1);
				String partnerId = rs.getString(2);
				String usage = rs.getString(3);
				byte[] bytes = getBytesFromStream(rs, 4);
				String keyStoreAliasName = rs.getString(5);
				String keyAliasName = rs.getString(6);
				int priority = rs.getInt(7);
				if (bytes != null) {
					cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
				}

				byte[][] chainBytes = null;
				byte[] keyBytes = null;
				if (cData != null) {
					IDataCursor c = cData.getCursor();
					if (c.first("chainBytes")) {
						chainBytes = (byte[][]) c.getValue();
					}

					if (c.first("keyBytes")) {
						keyBytes = (byte[]) c.getValue();
					}

					c.destroy();
				}

				CertData cd = null;

				try {
					if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
						cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName, priority);
					} else {
						cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes, priority);
					}
				} catch (EXMLException e) {
					throw e.prependInfo(SystemLog2.clientFormat(6, 1060));
				}

				certList.add(cd);
			}

			if (!certList.isEmpty()) {
				return certList;
			}

			return null;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1061, ownerId), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1062, ownerId, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Returns the owner's rows selected with expDate as the second parameter; how the date is
	 * compared is left to the SQL. A null expDate is rejected before any statement is prepared.
	 * Rows carry no priority, and the result is null when none match.
	 */
	public static Vector<CertData> getCertificateDataForUpdate(Connection conn, String ownerId, Timestamp expDate) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (expDate == null) {
				throw new EXMLException(SystemLog2.clientFormat(6, 1063), null);
			}

			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.forUpdt.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.forUpdt");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, ownerId);
			SQLWrappers.setTimestamp(stmt, 2, expDate);
			rs = stmt.executeQuery();
			Vector<CertData> v = new Vector<>();

			while (rs.next()) {
				IData cData = null;
				String certId = rs.getString(1);
				String partnerId = rs.getString(2);
				String usage = rs.getString(3);
				byte[] bytes = getBytesFromStream(rs, 4);
				String keyStoreAliasName = rs.getString(5);
				String keyAliasName = rs.getString(6);
				if (bytes != null) {
					cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
				}

				byte[][] chainBytes = null;
				byte[] keyBytes = null;
				if (cData != null) {
					IDataCursor c = cData.getCursor();
					if (c.first("chainBytes")) {
						chainBytes = (byte[][]) c.getValue();
					}

					if (c.first("keyBytes")) {
						keyBytes = (byte[]) c.getValue();
					}

					c.destroy();
				}

				CertData cd = null;

				try {
					if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
						cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName);
					} else {
						cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes);
					}
				} catch (EXMLException e) {
					throw e.prependInfo(SystemLog2.clientFormat(6, 1064));
				}

				v.addElement(cd);
			}

			if (!v.isEmpty()) {
				return v;
			}

			return null;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1065, ownerId, expDate), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1066, ownerId, expDate, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Selects by partner and usage across owners, binding both with setCharString. Owner comes
	 * from column 2 of each row and the encoded data from column 3, one position earlier than in
	 * the owner queries. Returns null when no rows match.
	 */
	public static Vector<CertData> getCertificateDataForPartnerAndUsage(Connection conn, String partnerId, String usage) throws EXMLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (Datastore.DBTYPE == Datastore.DBTYPE_MYSQL) {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.ptnrNusg.mysql");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "cert.select.ptnrNusg");
			}

			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, partnerId);
			SQLWrappers.setCharString(stmt, 2, usage);
			rs = stmt.executeQuery();
			Vector<CertData> v = new Vector<>();

			while (rs.next()) {
				IData cData = null;
				String certId = rs.getString(1);
				String ownerId = rs.getString(2);
				byte[] bytes = getBytesFromStream(rs, 3);
				String keyStoreAliasName = rs.getString(4);
				String keyAliasName = rs.getString(5);
				if (bytes != null) {
					cData = (IData) IDataCodingUtil.wrappedBinDecode(bytes);
				}

				byte[][] chainBytes = null;
				byte[] keyBytes = null;
				if (cData != null) {
					IDataCursor c = cData.getCursor();
					if (c.first("chainBytes")) {
						chainBytes = (byte[][]) c.getValue();
					}

					if (c.first("keyBytes")) {
						keyBytes = (byte[]) c.getValue();
					}

					c.destroy();
				}

				CertData cd = null;

				try {
					if (CertUtil.isKeyStoreDefined(keyStoreAliasName, keyAliasName)) {
						cd = new CertData(certId, ownerId, partnerId, usage, keyStoreAliasName, keyAliasName);
					} else {
						cd = new CertData(certId, ownerId, partnerId, usage, chainBytes, keyBytes);
					}
				} catch (EXMLException e) {
					throw e.prependInfo(SystemLog2.clientFormat(6, 1067));
				}

				v.addElement(cd);
			}

			if (!v.isEmpty()) {
				return v;
			}

			return null;
		} catch (IOException ioe) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1068, partnerId, usage), ioe);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1069, partnerId, usage, sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Reads a binary column fully into a byte array in chunks of up to 1000 bytes. Returns null
	 * when rs is null or the column's stream is null, and an empty array for a non-null empty
	 * value. Example: a 2500-byte value is read as 1000, 1000 and 500 bytes, then -1 ends the loop
	 * and 2500 bytes are returned.
	 */
	private static byte[] getBytesFromStream(ResultSet rs, int colIndex) throws IOException, SQLException {
		if (rs == null) {
			return null;
		}
		InputStream is = rs.getBinaryStream(colIndex);
		if (is == null) {
			return null;
		}
		byte[] content = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bis = null;
		int buffer_size = 1000;

		try {
			bis = new BufferedInputStream(is, buffer_size);
			byte[] data = new byte[buffer_size];

			while (true) {
				// read may return fewer bytes than asked for, so only bytesRead bytes are copied
				// on each pass.
				int bytesRead = bis.read(data, 0, buffer_size);
				// A negative count marks end of stream; the collected bytes are returned from
				// inside the loop.
				if (bytesRead < 0) {
					baos.flush();
					content = baos.toByteArray();
					return content;
				}

				baos.write(data, 0, bytesRead);
				baos.flush();
			}
		} finally {
			// Close failures are swallowed so they never replace the returned bytes or an
			// exception from reading. Closing the BufferedInputStream also closes the column
			// stream it wraps.
			try {
				if (baos != null) {
					baos.close();
				}

				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
