/*
 * Records which session users have read a TPA, partner or document type, so a write can be refused
 * while someone else holds an entry for the same asset. readComplete inserts the caller's entry,
 * isWriteAllowed checks for others before saving, and writeComplete deletes the caller's own entry
 * afterwards. clear removes entries by age. Every method tests oc_on first and, when checking is
 * off, does nothing or allows the write. Each method borrows its own connection from Datastore and
 * releases it in finally.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

//
// Optimistic concurrency checking for B2B assets (TPAs, partners, document types).
// Controlled by the system property tn.db.assets.optimisticconcurrency; checking is
// on unless the property is set to a value other than "true".
//
// Reads record an entry per asset and session user (an MD5 hash of the current
// session id and user name); isWriteAllowed reports whether another entry exists.
//
// clear() removes entries older than tn.db.assets.optimisticconcurrency.cleartabletime
// minutes (default and maximum 30).
//
public class TNAssetUpdateChecker {

  /**
   * Asset type codes that select the statement to run and, for insert and delete, are bound as the
   * first parameter.
   */
  public final static int TPA = 1;
  public final static int PARTNER = 2;
  public final static int DOCTYPE = 3;

  private final static String OC_SWITCH = "tn.db.assets.optimisticconcurrency";

  private final static String CLEAR_TABLE_TIME = "tn.db.assets.optimisticconcurrency.cleartabletime";
  private final static long MILLIS_PER_MINUTE = 60 * 1000;

  private final static int MAX_CLEAR_MINUTES = 30;

  /**
   * Computed from the current invoke state on every call, so it needs a thread with a current
   * session and user. The same session and user give the same key, which lets insert, check and
   * delete match up.
   */
  private static String sessionuser() throws NoSuchAlgorithmException {
    return StringUtil.getMD5DigestString(InvokeState.getCurrentSession().getSessionID() + InvokeState.getCurrentUser().getName());
  }

  /**
   * The comparison is case sensitive, so a value of TRUE turns checking off.
   */
  public static boolean oc_on() {
    return (null == System.getProperty(OC_SWITCH) || "true".equals(System.getProperty(OC_SWITCH)));
  }
  public static void readComplete(int assetType, String assetId) throws Exception {
    if (!oc_on()) {
      return;
    }
    // An unknown asset type returns silently here and in writeComplete, but makes isWriteAllowed
    // return false.
    if (assetType != TNAssetUpdateChecker.TPA && assetType != TNAssetUpdateChecker.PARTNER && assetType != TNAssetUpdateChecker.DOCTYPE) {
      return;
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    boolean prevCommitFlag = true;
    try {
      conn = Datastore.getConnection();
      // Auto-commit is switched off for the insert and commit, and the previous setting is
      // restored in finally before Datastore.releaseConnection.
      prevCommitFlag = conn.getAutoCommit();
      conn.setAutoCommit(false);
      if (assetType == TNAssetUpdateChecker.TPA) {
        stmt = SQLStatements.prepareStatement(conn, "oc.insert.entry.tpa");
        stmt.setInt(1, TNAssetUpdateChecker.TPA);
      } else if (assetType == TNAssetUpdateChecker.PARTNER) {
        stmt = SQLStatements.prepareStatement(conn, "oc.insert.entry.partner");
        stmt.setInt(1, TNAssetUpdateChecker.PARTNER);
      } else if (assetType == TNAssetUpdateChecker.DOCTYPE) {
        stmt = SQLStatements.prepareStatement(conn, "oc.insert.entry.doctype");
        stmt.setInt(1, TNAssetUpdateChecker.DOCTYPE);
      }
      // The bound values are type, asset id, session-user key, the asset id again and the current
      // time; their order follows the statement text.
      if (null != stmt) {
        stmt.setString(2, assetId);
        stmt.setString(3, sessionuser());
        stmt.setString(4, assetId);
        SQLWrappers.setTimestamp(stmt, 5, new Timestamp(System.currentTimeMillis()));
        stmt.executeUpdate();
      }
      conn.commit();
    }
    catch(SQLException sqle) {
      // After rollback, the failure goes to Datastore.handleSQLException and is not rethrown here.
      if (null != conn) {
        conn.rollback();
      }
      Datastore.handleSQLException(conn, sqle);
    }
    catch(NoSuchAlgorithmException e) {
      throw e;
    }
    finally {
      if (null != stmt) SQLStatements.releaseStatement(stmt);
      if (conn != null){ 
        conn.setAutoCommit(prevCommitFlag);
        Datastore.releaseConnection(conn);
      }
    }
  }

  public static boolean isWriteAllowed(int assetType, String assetId) throws Exception {
    if (!oc_on()) {
      return true;
    }
    if (assetType != TNAssetUpdateChecker.TPA && assetType != TNAssetUpdateChecker.PARTNER && assetType != TNAssetUpdateChecker.DOCTYPE) {
      return false;
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet set = null;
    try {
      conn = Datastore.getConnection();
      if (assetType == TNAssetUpdateChecker.TPA) {
        stmt = SQLStatements.prepareStatement(conn, "oc.check.tpa");
      } else if (assetType == TNAssetUpdateChecker.PARTNER) {
        stmt = SQLStatements.prepareStatement(conn, "oc.check.partner");
      } else if (assetType == TNAssetUpdateChecker.DOCTYPE) {
        stmt = SQLStatements.prepareStatement(conn, "oc.check.doctype");
      }
      if (null != stmt) {
        // Only the asset id and the caller's key are bound, because the chosen statement already
        // fixes the asset type.
        stmt.setString(1, assetId); // AssetID
        stmt.setString(2, sessionuser());

        set = stmt.executeQuery();
        if (set.next()) {
          // Only the exact string 1 in column C refuses the write; no row, a null or any other
          // value allows it.
          if ("1".equals(set.getString("C"))) {
            return false; // another entry exists, write is not safe
          }
          return true; // no entry
        }
        return true; // no entry
      }
      return true; // no statement
    }
    catch(SQLException sqle) {
      throw sqle;
    }
    catch(NoSuchAlgorithmException e) {
      throw e;
    }
    finally {
      if (null != set) SQLWrappers.close(set);
      if (null != stmt) SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  public static void writeComplete(int assetType, String assetId) throws NoSuchAlgorithmException {
    if (!oc_on()) {
      return;
    }
    if (assetType != TNAssetUpdateChecker.TPA && assetType != TNAssetUpdateChecker.PARTNER && assetType != TNAssetUpdateChecker.DOCTYPE) {
      return;
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = Datastore.getConnection();
      // Unlike readComplete, the delete keeps the connection's current auto-commit setting and
      // issues no explicit commit.
      stmt = SQLStatements.prepareStatement(conn, "oc.delete");
      if (null != stmt) {
        if (assetType == TNAssetUpdateChecker.TPA) {
          stmt.setInt(1, TNAssetUpdateChecker.TPA);
        } else if (assetType == TNAssetUpdateChecker.PARTNER) {
          stmt.setInt(1, TNAssetUpdateChecker.PARTNER);
        } else if (assetType == TNAssetUpdateChecker.DOCTYPE) {
          stmt.setInt(1, TNAssetUpdateChecker.DOCTYPE);
        }
        stmt.setString(2, assetId);
        stmt.setString(3, sessionuser());
        stmt.executeUpdate();
      }
    }
    catch(SQLException sqle) {
      Datastore.handleSQLException(conn, sqle);
    }
    catch(NoSuchAlgorithmException nsa) {
      throw nsa;
    }
    finally {
      if (null != stmt) SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  public static void clear() {
    if (!oc_on()) {
      return;
    }
    // For example, a property of 10 gives a cutoff of now minus 600000 ms, and 0 uses the current
    // time. A value outside 0 to 30 skips clearing, and a non-numeric value throws
    // NumberFormatException.
    int minutes = 30;
    if (null != System.getProperty(TNAssetUpdateChecker.CLEAR_TABLE_TIME)) {
      minutes = Integer.parseInt(System.getProperty(TNAssetUpdateChecker.CLEAR_TABLE_TIME));
      if (minutes < 0 || minutes > 30) {
        return;
      }
    }
    // The product is computed as a long because MILLIS_PER_MINUTE is long.
    Timestamp t = new Timestamp(System.currentTimeMillis() - (minutes * MILLIS_PER_MINUTE));
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = Datastore.getConnection();
      stmt = SQLStatements.prepareStatement(conn, "oc.clear");
      if (null != stmt) {
        stmt.setTimestamp(1, t);
        stmt.executeUpdate();
      }
    }
    catch(SQLException sqle) {
      Datastore.handleSQLException(conn, sqle);
    }
    finally {
      if (null != stmt) SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }
}
