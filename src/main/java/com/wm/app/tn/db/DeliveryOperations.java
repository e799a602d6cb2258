/*
 * Stores and loads delivery services and guaranteed delivery jobs through JDBC, using statements
 * looked up by key from SQLStatements and connections borrowed from Datastore. Service rows keep
 * passwords out of the table: the password goes to the password manager under a handle built from
 * the service name, and the marker HANDLE is written in its place. Job rows hold a binary-encoded
 * IData whose javaclass entry names the GuaranteedJob subclass to instantiate; the other columns
 * fill in status, retry, transport, service and queue fields. Methods that take a connection from
 * Datastore release it in finally, after passing a failing one through
 * Datastore.handleSQLException. The exception is getActiveJobs, which hands its open connection,
 * statement and result set to a background TaskCreator that releases them when it ends.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.ServerThread;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.delivery.DeliveryService;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.delivery.RoutingJob;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.app.tn.util.PasswordHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.passman.PasswordManagerException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A class containing delivery methods with JDBC.
 */

public class DeliveryOperations {
  /**
   * Operation codes that select the branch in changeService and changeJob; any other value
   * prepares no statement and makes those methods return false.
   */
  static final int OP_DELETE = 0;
  static final int OP_INSERT = 1;
  static final int OP_UPDATE = 2;

  /**
   * Most recent background job loader started by getActiveJobs; it is read and replaced only
   * inside that synchronized method, so each new load first flags the previous one to stop.
   */
  private static TaskCreator taskCreator = null;

  static final boolean debug = false;

  /**
   * Loads every row of the service table into cache keyed by service name, replacing any entry
   * with the same name, and returns how many rows were read. The connection is taken before the
   * try, so a failure there propagates with nothing to release.
   */
  public static int getServices(Hashtable cache) throws SQLException, DatastoreException {
    int count = 0;
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;

    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.svc.select");
      set = stmt.executeQuery();
      while (set.next()) {
        String name = set.getString(1);
        String ifc = set.getString(2);
        String svc = set.getString(3);
        boolean sched = SQLWrappers.getBoolean(set, 4);
        String locn = set.getString(5);
        String user = set.getString(6);
        String pass = set.getString(7);

        // use the service name to retrieve the password
        if ("HANDLE".equals(pass)) {
          pass = lookupPassword(createHandle(name));
        } else if (pass != null) {
          // plain password in the table: store it with the password manager
          String handle = createHandle(name);
          savePassword(handle, pass);
        }

        // Log some information
        SystemLog2.log(8, 5, 1061, name);
        SystemLog2.log(8, 5, 1056, new String[] {ifc, svc});
        SystemLog2.log(8, 5, 1002, locn);
        SystemLog2.log(8, 5, 1053, user);

        // A null password column stays null here, since neither branch above runs.
        DeliveryService d_svc = new DeliveryService(name, locn, user, pass, ifc, svc);
        d_svc.setScheduledDelivery(sched);
        cache.put(name, d_svc);
        count++;
      }
    } catch (SQLException sqlex) {
      // handleSQLException returns the connection to release, and the finally block hands that one
      // back to Datastore before the original exception reaches the caller.
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }

    return count;
  }

  /**
   * Deletes, inserts or updates one service row. For OP_DELETE, o is the service name; for the
   * other two codes it is a DeliveryService. Returns true only when exactly one row was affected,
   * so deleting an unknown name returns false.
   */
  public static boolean changeService(Object o, int op) throws SQLException, DatastoreException {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = Datastore.getConnection();
      DeliveryService svc = null;
      String name = null;

      switch (op) {
        case OP_DELETE:
          name = (String) o;
          stmt = SQLStatements.prepareStatement(conn, "deliver.svc.delete");
          stmt.clearParameters();
          SQLWrappers.setChoppedString(stmt, 1, name, "DeliveryService.ServiceName");
          // The stored password is removed as soon as the delete is prepared, before the row
          // delete itself runs.
          deletePassword(createHandle(name));
          break;
        case OP_INSERT:
          svc = (DeliveryService) o;
          stmt = SQLStatements.prepareStatement(conn, "deliver.svc.insert");
          stmt.clearParameters();
          SQLWrappers.setChoppedString(stmt, 1, svc.getName(), "DeliveryService.ServiceName");
          SQLWrappers.setChoppedString(stmt, 2, svc.getIfc(), "DeliveryService.B2BInterface");
          SQLWrappers.setChoppedString(stmt, 3, svc.getSvc(), "DeliveryService.B2BService");
          SQLWrappers.setBoolean(stmt, 4, svc.isScheduledDelivery());
          SQLWrappers.setChoppedString(stmt, 5, svc.getLocation(), "DeliveryService.RemoteLocation");
          SQLWrappers.setChoppedString(stmt, 6, svc.getUser(), "DeliveryService.RemoteUser");

          String iPw = svc.getPassword();
          // A non-null password is moved into the password manager and the column receives HANDLE,
          // which getServices later turns back into the real value; a null password is written as
          // null.
          if (iPw != null) {
            // have to hide pw
            savePassword(createHandle(svc.getName()), iPw);
            iPw = "HANDLE";
          }
          SQLWrappers.setChoppedString(stmt, 7, iPw, "DeliveryService.RemotePassword");
          break;
        case OP_UPDATE:
          svc = (DeliveryService) o;
          stmt = SQLStatements.prepareStatement(conn, "deliver.svc.update");
          stmt.clearParameters();
          SQLWrappers.setChoppedString(stmt, 1, svc.getIfc(), "DeliveryService.B2BInterface");
          SQLWrappers.setChoppedString(stmt, 2, svc.getSvc(), "DeliveryService.B2BService");
          SQLWrappers.setBoolean(stmt, 3, svc.isScheduledDelivery());
          SQLWrappers.setChoppedString(stmt, 4, svc.getLocation(), "DeliveryService.RemoteLocation");
          SQLWrappers.setChoppedString(stmt, 5, svc.getUser(), "DeliveryService.RemoteUser");

          String uPw = svc.getPassword();
          if (uPw != null) {
            savePassword(createHandle(svc.getName()), uPw);
            uPw = "HANDLE";
          }
          SQLWrappers.setChoppedString(stmt, 6, uPw, "DeliveryService.RemotePassword");
          // The service name is bound last, after all the values being written, as the key
          // parameter of the update statement.
          SQLWrappers.setChoppedString(stmt, 7, svc.getName(), "DeliveryService.ServiceName");
          break;
      }
      if (stmt == null)
        return false;
      return (stmt.executeUpdate() == 1);
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  /**
   * getServices and changeService pass every handle through this method, so the entry written on
   * insert or update is the one read on load and removed on delete.
   */
  private static String createHandle(String inAlias) {
    return PasswordHelper.createDeliveryServiceHandle(inAlias);
  }

  private static String extract(String inHandle) {
    return PasswordHelper.extractDeliveryServiceAlias(inHandle);
  }

  /**
   * Password-manager failures are rethrown as DatastoreException with a formatted message naming
   * the handle; the boolean from PasswordHelper is returned, but the callers here ignore it.
   */
  private static boolean savePassword(String inHandle, String inPw) throws DatastoreException {
    boolean returnBool = false;
    try {
      returnBool = PasswordHelper.storePassword(inHandle, inPw);
    } catch (PasswordManagerException pme) {
      throw new DatastoreException(SystemLog2.clientFormat(2, 1070, "delivery service", inHandle));
    }
    return returnBool;
  }

  /**
   * Returns what the password manager holds for the handle; a failure becomes a
   * DatastoreException, which makes getServices abort the whole load.
   */
  private static String lookupPassword(String inHandle) throws DatastoreException {
    String returnPw = null;
    try {
      returnPw = PasswordHelper.retrievePassword(inHandle);
    } catch (PasswordManagerException pme) {
      throw new DatastoreException(SystemLog2.clientFormat(2, 1068, "delivery service", inHandle));
    }
    return returnPw;
  }

  private static boolean deletePassword(String inHandle) throws DatastoreException {
    boolean returnBool = false;
    try {
      returnBool = PasswordHelper.removePassword(inHandle);
    } catch (PasswordManagerException pme) {
      throw new DatastoreException(SystemLog2.clientFormat(2, 1071, "delivery service", inHandle));
    }
    return returnBool;
  }

  /**
   * Logs the generated SQL and passes paging, row limit and threshold to QueryResult.RunQuery,
   * returning its IData; service queries always show the fixed DeliveryServiceQuery.VISIBLE_COLS.
   */
  public static IData query(DeliveryServiceQuery query, int pageSize, int maxR, int qryT, int threshold, String queryId)
      throws SQLException, IOException, RepositoryException, ServiceException {
    String sql = query.toSql();
    SystemLog2.log(8, 0, 2068, "service");
    SystemLog2.log(9, 0, 2097, sql);

    IData data = QueryResult.RunQuery(query, DeliveryServiceQuery.VISIBLE_COLS, pageSize, maxR, qryT, threshold, queryId);

    return data;
  }

  /**
   * Runs the delete SQL built by the query object through a plain Statement and returns the number
   * of rows removed.
   */
  public static int delete(DeliveryServiceQuery query) throws SQLException {
    Connection conn = null;
    Statement stmt = null;

    try {
      conn = Datastore.getConnection();
      stmt = conn.createStatement();
      String sql = query.toDeletingSql();
      SystemLog2.log(6, 0, 2161);
      SystemLog2.log(9, 0, 2097, sql);

      return stmt.executeUpdate(sql);
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(stmt);
      Datastore.releaseConnection(conn);
    }

  }

  /**
   * Loads one job by id from the live job query, or from the archive query when checkJob finds no
   * live row. Returns null when no row matches or every matching row fails to decode; if several
   * rows match, the last decodable one wins.
   */
  public static GuaranteedJob getAnyJob(String jobId, boolean content) throws SQLException, IOException, DatastoreException {
    GuaranteedJob job = null;
    Connection conn = null;

    conn = Datastore.getConnection();

    PreparedStatement stmt = null;
    ResultSet set = null;
    try {
      boolean archive = false;
      // checkJob also returns false after an SQLException, so a database error on the probe sends
      // the lookup to the archive table.
      if (checkJob(conn, jobId)) {
        stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.any");
        archive = false;
      } else {
        stmt = SQLStatements.prepareStatement(conn, "deliver.job.archive.select.any");
        archive = true;
      }
      stmt.clearParameters();
      SQLWrappers.setCharString(stmt, 1, jobId);
      set = stmt.executeQuery();
      while (set.next()) {
        byte[] data = set.getBytes(1);
        job = dbDataToType(data);
        if (job == null)
          continue;
        job.setJobId(jobId);
        // Both timestamp columns must be non-null, since getTime is called directly on what the
        // wrapper returns.
        job.setTimeCreated(SQLWrappers.getTimestamp(set, 2).getTime());
        job.setTimeUpdated(SQLWrappers.getTimestamp(set, 3).getTime());
        String jobid = set.getString(4);
        if (!archive) {
          job.setBizDocEnvelope(BizDocStore.getDocument(conn, jobid, content));
        } else {
          // Archived jobs fetch their document through the archive variant of
          // BizDocStore.getDocument.
          job.setBizDocEnvelope(BizDocStore.getDocument(conn, jobid, content, "Archive"));
        }
        job.setStatus(GuaranteedJob.codeForMsg(set.getString(5)));
        job.setTTW(set.getLong(6));
        job.setRetries(set.getInt(7));
        job.setRetryLimit(set.getInt(8));
        job.setRetryFactor(set.getInt(9));
        job.setTransportStatus(set.getString(10));
        job.setTransportStatusMessage(set.getString(11));
        job.setTransportTime(set.getLong(12));
        // Only RoutingJob instances are changed by this call; see setInputData.
        setInputData(conn, job, jobid, content);
        DeliveryService ds = DeliveryStore.getService(set.getString(13));
        // An unknown service name leaves the job's service unset instead of failing the load.
        if (ds != null)
          job.setService(ds);
        job.setServerId(set.getString(14));

        // Set the job output
        byte[] output = set.getBytes(15);
        // Output is stored as a binary-encoded IData; a null column leaves the output data unset.
        if (output != null)
          job.setOutputData(IDataCodingUtil.binDecode(output));
        job.setQueueName(set.getString(16));
        job.setInvokeAsUser(set.getString(17));
      }
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
    return job;
  }

  /**
   * Get a list of tasks for a docId
   */
  public static List<GuaranteedJob> getTasks(String docId, boolean content) throws SQLException, IOException, DatastoreException {
    // Collects every decodable job row for the document. Unlike getAnyJob, the job id is read from
    // column 18 of each row instead of from a parameter, and rows that fail to decode are skipped.
    List<GuaranteedJob> guranteedJobList = new ArrayList<GuaranteedJob>();
    Connection conn = null;

    conn = Datastore.getConnection();

    PreparedStatement stmt = null;
    ResultSet set = null;
    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.any.bydocId");
      stmt.clearParameters();
      SQLWrappers.setCharString(stmt, 1, docId);
      set = stmt.executeQuery();
      guranteedJobList.clear();
      while (set.next()) {
        GuaranteedJob job = null;
        byte[] data = set.getBytes(1);
        job = dbDataToType(data);
        if (job == null)
          continue;

        job.setTimeCreated(SQLWrappers.getTimestamp(set, 2).getTime());
        job.setTimeUpdated(SQLWrappers.getTimestamp(set, 3).getTime());
        String jobid = set.getString(4);
        job.setBizDocEnvelope(BizDocStore.getDocument(conn, jobid, content));
        job.setStatus(GuaranteedJob.codeForMsg(set.getString(5)));
        job.setTTW(set.getLong(6));
        job.setRetries(set.getInt(7));
        job.setRetryLimit(set.getInt(8));
        job.setRetryFactor(set.getInt(9));
        job.setTransportStatus(set.getString(10));
        job.setTransportStatusMessage(set.getString(11));
        job.setTransportTime(set.getLong(12));
        setInputData(conn, job, jobid, content);
        DeliveryService ds = DeliveryStore.getService(set.getString(13));
        if (ds != null)
          job.setService(ds);
        job.setServerId(set.getString(14));
        // Set the job output
        byte[] output = set.getBytes(15);
        if (output != null)
          job.setOutputData(IDataCodingUtil.binDecode(output));
        // Set the job queue information
        job.setQueueName(set.getString(16));
        job.setInvokeAsUser(set.getString(17));
        job.setJobId(set.getString(18));
        guranteedJobList.add(job);
      }
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
    return guranteedJobList;
  }

  /**
   * Loads the jobs matching serverId into cache keyed by job id and returns the count. The column
   * order differs from getAnyJob: the id is column 2, output 14, service 15 and server 16.
   * Documents are fetched through the BizDocStore.getDocument overload that takes no connection.
   */
  public static int getOtherJobs(Hashtable cache, String serverId, boolean content) throws SQLException, IOException, DatastoreException {
    int count = 0;
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;

    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.other");
      stmt.clearParameters();
      SQLWrappers.setChoppedString(stmt, 1, serverId, "DeliveryJob.ServerID");
      set = stmt.executeQuery();
      while (set.next()) {
        String jobId = null;
        byte[] data = set.getBytes(1);
        GuaranteedJob job = dbDataToType(data);
        if (job == null)
          continue;

        // The id is kept in jobId as the cache key while it is also set on the job.
        job.setJobId(jobId = set.getString(2));
        job.setTimeCreated(SQLWrappers.getTimestamp(set, 3).getTime());
        job.setTimeUpdated(SQLWrappers.getTimestamp(set, 4).getTime());
        String jobid = set.getString(5);
        job.setBizDocEnvelope(BizDocStore.getDocument(jobid, content));
        job.setStatus(GuaranteedJob.codeForMsg(set.getString(6)));
        job.setTTW(set.getLong(7));
        job.setRetries(set.getInt(8));
        job.setRetryLimit(set.getInt(9));
        job.setRetryFactor(set.getInt(10));
        job.setTransportStatus(set.getString(11));
        job.setTransportStatusMessage(set.getString(12));
        job.setTransportTime(set.getLong(13));
        setInputData(conn, job, jobid, content);
        // Set the job output
        byte[] output = set.getBytes(14);
        if (output != null)
          job.setOutputData(IDataCodingUtil.binDecode(output));

        DeliveryService ds = DeliveryStore.getService(set.getString(15));
        if (ds != null)
          job.setService(ds);
        job.setServerId(set.getString(16));
        job.setQueueName(set.getString(17));
        job.setInvokeAsUser(set.getString(18));
        cache.put(jobId, job);
        count++;
      }
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }

    return count;
  }

  /**
   * Starts an asynchronous load of the active jobs for serverId into cache and returns before any
   * job is added. Synchronized so that two callers cannot both replace taskCreator. The previous
   * loader is only flagged to stop, so it may still finish its current row or pause.
   */
  public static synchronized void getActiveJobs(Hashtable cache, String serverId) throws SQLException, IOException,
      DatastoreException {

    // If there is an outstanding TaskCreator, stop it

    if (taskCreator != null)
      taskCreator.stopExecution();

    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;

    // The connection, statement and result set are not closed here; ownership passes to the new
    // TaskCreator, whose run method releases them.
    stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.active");
    stmt.clearParameters();
    SQLWrappers.setChoppedString(stmt, 1, serverId, "DeliveryJob.ServerID");
    set = stmt.executeQuery();

    taskCreator = new TaskCreator(serverId, cache, set, stmt, conn);

    // The loader is started through a ServerThread wrapper rather than through its own Thread
    // start method.
    new ServerThread(taskCreator).start();

  }

  ///////////////////////////Task Create/////////////////////////////////////////
  static class TaskCreator extends Thread {
    private String serverId = null;
    private Hashtable cache = null;
    private ResultSet rs = null;
    private Connection conn = null;
    private PreparedStatement stmt = null;
    /**
     * Set by stopExecution from another thread; volatile so the loop in run sees the change at its
     * next check.
     */
    private volatile boolean stopExecutionFlag = false;

    TaskCreator(String serverId, Hashtable cache, ResultSet rs, PreparedStatement stmt, Connection conn) {
      this.serverId = serverId;
      this.cache = cache;
      this.rs = rs;
      this.stmt = stmt;
      this.conn = conn;
    }

    /**
     * Walks the result set, building one cached job per row, and sleeps after every chunk of rows.
     * With the default group size of 100 and pause of 10 seconds, pause becomes 10000 ms, so 1000
     * active rows cause 10 sleeps, the last one after row 1000 even though nothing follows. Any
     * failure is logged and ends the load; the finally block always releases the handed-over
     * resources.
     */
    public void run() {
      int chunkSize = getGroupSize();
      int pause = getPauseLength() * 1000;
      int rows = 0;

      try {
        while (!stopExecutionFlag && rs.next()) {

          createTask();

          // Every X rows pause for a while
          if (++rows == chunkSize) {
            rows = 0;
            Thread.currentThread().yield();
            try {
              // An interrupt only cuts the pause short. It is swallowed, and loading continues
              // unless the stop flag is set.
              Thread.currentThread().sleep(pause);
            } catch (InterruptedException e) {
            }
          }
        } //while

      } catch (SQLException e) {
        // A failing row ends the whole load; rows already processed stay in the cache.
        conn = Datastore.handleSQLException(conn, e);
        SystemLog2.log(2, e);
        return;
      } catch (Throwable t) {
        SystemLog2.log(2, t);
        return;
      } finally {
        SQLWrappers.close(rs);
        SQLStatements.releaseStatement(stmt);
        Datastore.releaseConnection(conn);
      }
    }

    void stopExecution() {
      stopExecutionFlag = true;
    }

    //Create Task
    private void createTask() throws Exception {
      // The column layout of the active query puts service at 14 and output at 15 and has no
      // server column, so the loader's own serverId is set on the job. Content is always loaded,
      // both for the document and for the routing input.
      String jobId = null;
      byte[] data = rs.getBytes(1);
      GuaranteedJob job = dbDataToType(data);
      if (job == null)
        return;
      job.setJobId(jobId = rs.getString(2));
      job.setServerId(serverId);
      job.setTimeCreated(SQLWrappers.getTimestamp(rs, 3).getTime());
      job.setTimeUpdated(SQLWrappers.getTimestamp(rs, 4).getTime());
      String jobid = rs.getString(5);
      job.setBizDocEnvelope(BizDocStore.getDocument(conn, jobid, true));
      job.setStatus(GuaranteedJob.codeForMsg(rs.getString(6)));
      job.setTTW(rs.getLong(7));
      job.setRetries(rs.getInt(8));
      job.setRetryLimit(rs.getInt(9));
      job.setRetryFactor(rs.getInt(10));
      job.setTransportStatus(rs.getString(11));
      job.setTransportStatusMessage(rs.getString(12));
      job.setTransportTime(rs.getLong(13));
      setInputData(conn, job, jobid, true);
      DeliveryService ds = DeliveryStore.getService(rs.getString(14));
      if (ds != null)
        job.setService(ds);
      // Set the job outcome
      byte[] output = rs.getBytes(15);
      if (output != null)
        job.setOutputData(IDataCodingUtil.binDecode(output));
      // Set the queue information
      job.setQueueName(rs.getString(16));
      job.setInvokeAsUser(rs.getString(17));
      cache.put(jobId, job);
    }
  }

  /**
   * Appends the id of each job row for serverId to ids, without clearing ids first, and returns
   * how many were added.
   */
  public static int getJobIds(Vector ids, String serverId) throws SQLException, IOException, DatastoreException {
    int count = 0;
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;

    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.id");
      stmt.clearParameters();
      SQLWrappers.setString(stmt, 1, serverId);
      set = stmt.executeQuery();
      while (set.next()) {
        ids.addElement(set.getString(1));
        count++;
      }
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }

    return count;
  }

  /**
   * Deletes, inserts or updates one job row. For OP_DELETE, o is the job id; otherwise it is a
   * GuaranteedJob. Returns true only when exactly one row changed; an unknown op returns false.
   */
  public static boolean changeJob(String server_id, Object o, int op) throws SQLException, IOException {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = Datastore.getConnection();
      GuaranteedJob job = null;
      String name = null;

      switch (op) {
        case OP_DELETE:
          name = (String) o;
          // The configuration flag picks between the live and archive delete statements, both
          // bound with the same id parameter.
          if (!Config.isMWSArchiveQuery())
            stmt = SQLStatements.prepareStatement(conn, "deliver.job.delete");
          else
            stmt = SQLStatements.prepareStatement(conn, "deliver.archivejob.delete");
          stmt.clearParameters();
          SQLWrappers.setCharString(stmt, 1, name);
          break;
        case OP_INSERT:
          job = (GuaranteedJob) o;
          stmt = SQLStatements.prepareStatement(conn, "deliver.job.insert");
          stmt.clearParameters();
          SQLWrappers.setCharString(stmt, 1, job.getJobId());
          SQLWrappers.setChoppedString(stmt, 2, server_id, "DeliveryJob.ServerID");
          SQLWrappers.setTimestamp(stmt, 3, new Timestamp(job.getTimeCreated()));
          // Parameter 4, the update time, comes from setNow, while the creation time is taken from
          // the job.
          SQLWrappers.setNow(stmt, 4);

          // extract the object for the RDBMS
          BizDocEnvelope bd = job.getBizDocEnvelope();
          String id = null;
          // A job without an envelope stores a null document id.
          if (bd != null)
            id = bd.getInternalId();

          SQLWrappers.setCharString(stmt, 5, id);
          SQLWrappers.setChoppedString(stmt, 6, job.getStatus(), "DeliveryJob.JobStatus");
          stmt.setInt(7, (int) job.getTTW());
          stmt.setInt(8, job.getRetries());
          stmt.setInt(9, job.getRetryLimit());
          stmt.setInt(10, job.getRetryFactor());
          SQLWrappers.setChoppedString(stmt, 11, job.getTransportStatus(), "DeliveryJob.TransportStatus");
          SQLWrappers.setChoppedString(stmt, 12, job.getTransportStatusMessage(), "DeliveryJob.TransportStatusMessage");
          stmt.setInt(13, (int) job.getTransportTime());
          SQLWrappers.setBinaryStream(stmt, 14, job.getOutputData());
          // The job must have a delivery service, since its name is read without a null check.
          SQLWrappers.setChoppedString(stmt, 15, job.getDeliveryService().getName(), "DeliveryJob.ServiceName");
          // The job's own IData goes in as a binary stream, the form that dbDataToType decodes
          // when jobs are rebuilt.
          SQLWrappers.setBinaryStream(stmt, 16, job.getDBIData());
          SQLWrappers.setCharString(stmt, 17, job.getClassification());
          SQLWrappers.setChoppedString(stmt, 18, job.getQueueName(), "DeliveryQueue.QueueName");
          SQLWrappers.setChoppedString(stmt, 19, job.getInvokeAsUser(), "DeliveryJob.UserName");
          break;
        case OP_UPDATE:
          job = (GuaranteedJob) o;
          // Check archive
          if (checkJob(conn, job.getJobId()))
            stmt = SQLStatements.prepareStatement(conn, "deliver.job.update");
          else
            stmt = SQLStatements.prepareStatement(conn, "deliver.job.archiveupdate");
          stmt.clearParameters();
          SQLWrappers.setNow(stmt, 1);
          SQLWrappers.setChoppedString(stmt, 2, job.getStatus(), "DeliveryJob.JobStatus");
          stmt.setInt(3, job.getRetries());
          SQLWrappers.setChoppedString(stmt, 4, job.getTransportStatus(), "DeliveryJob.TransportStatus");
          SQLWrappers.setChoppedString(stmt, 5, job.getTransportStatusMessage(), "DeliveryJob.TransportStatusMessage");
          stmt.setInt(6, (int) job.getTransportTime());
          SQLWrappers.setBinaryStream(stmt, 7, job.getOutputData());
          SQLWrappers.setChoppedString(stmt, 8, server_id, "DeliveryJob.ServerID");
          SQLWrappers.setBinaryStream(stmt, 9, job.getDBIData());
          SQLWrappers.setChoppedString(stmt, 10, job.getQueueName(), "DeliveryQueue.QueueName");
          SQLWrappers.setChoppedString(stmt, 11, job.getInvokeAsUser(), "DeliveryJob.UserName");
          // The job id is bound last, after the eleven values being written.
          SQLWrappers.setCharString(stmt, 12, job.getJobId());
          break;
      }

      return (stmt != null && (stmt.executeUpdate() == 1));
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  /**
   * Works like the service query, but the visible columns come from the query object itself.
   */
  public static IData query(DeliveryJobQuery query, int pageSize, int maxR, int qryT, int threshold, String queryId)
      throws SQLException, IOException, RepositoryException, ServiceException {
    String sql = query.toSql();
    SystemLog2.log(8, 0, 2068, "job");
    SystemLog2.log(9, 0, 2097, sql);

    IData data = QueryResult.RunQuery(query, query.getVisibleColumns(), pageSize, maxR, qryT, threshold, queryId);

    return data;
  }

  /**
   * Refuses to delete while the pre-delete query reports active tasks: a first row with a count
   * above zero throws EXMLException carrying that count, and nothing is removed. An empty
   * pre-delete result lets the delete proceed.
   */
  public static int delete(DeliveryJobQuery query) throws EXMLException, SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      conn = Datastore.getConnection();
      stmt = conn.createStatement();

      String sql = query.toPreDeleteSql();
      rs = stmt.executeQuery(sql);

      if (rs.next()) {
        long activeTasks = rs.getLong(1);
        if (activeTasks > 0) {
          throw EXMLException.fromResource(5, "5068", "", "", new String[] {""+activeTasks}, null);
        }
      }
      
      sql = query.toDeletingSql();
      SystemLog2.log(6, 0, 2161);
      SystemLog2.log(9, 0, 2097, sql);

      return stmt.executeUpdate(sql);
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    } finally {
      SQLWrappers.close(rs);
      SQLWrappers.close(stmt);
      Datastore.releaseConnection(conn);
    }

  }

  /**
   * Moves jobs from queue from to queue to and returns the number updated. SQL errors are wrapped
   * in DatastoreException, with the original kept as the cause.
   */
  public static int reassign(String from, String to) throws SQLException, DatastoreException {
    int count = 0;
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;

    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.reassign.queue");
      stmt.clearParameters();
      SQLWrappers.setChoppedString(stmt, 1, to, "DeliveryQueue.QueueName");
      SQLWrappers.setChoppedString(stmt, 2, from, "DeliveryQueue.QueueName");
      count = stmt.executeUpdate();

    } catch (SQLException e) {
      conn = Datastore.handleSQLException(conn, e);
      throw new DatastoreException(e.getLocalizedMessage(), e);
    } finally {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }

    return count;
  }

  /**
   * Moves jobs from server from to server to and returns the number updated. When includeFailed is
   * true, the chosen statement binds only DONE as a status value; otherwise FAILED is bound as
   * well. The statement text decides how those statuses filter rows.
   */
  public static int changeServer(String from, String to, boolean includeFailed) throws SQLException, DatastoreException {
    int count = 0;
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;

    try {
      if (includeFailed) {
        stmt = SQLStatements.prepareStatement(conn, "deliver.job.reassign.server1");
        SQLWrappers.setChoppedString(stmt, 1, to, "DeliveryJob.ServerID");
        SQLWrappers.setChoppedString(stmt, 2, from, "DeliveryJob.ServerID");
        SQLWrappers.setChoppedString(stmt, 3, "DONE", "DeliveryJob.JobStatus");
      } else {
        stmt = SQLStatements.prepareStatement(conn, "deliver.job.reassign.server2");
        SQLWrappers.setChoppedString(stmt, 1, to, "DeliveryJob.ServerID");
        SQLWrappers.setChoppedString(stmt, 2, from, "DeliveryJob.ServerID");
        SQLWrappers.setChoppedString(stmt, 3, "DONE", "DeliveryJob.JobStatus");
        SQLWrappers.setChoppedString(stmt, 4, "FAILED", "DeliveryJob.JobStatus");
      }
      count = stmt.executeUpdate();
    } catch (SQLException e) {
      conn = Datastore.handleSQLException(conn, e);
      throw new DatastoreException(e.getLocalizedMessage(), e);
    } finally {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }

    return count;
  }

  //////////////////////TOOLS/////////////////////////
  public static String getSql(String[] cols) {
    // Builds an INSERT for DeliveryJob with one placeholder per column: cols {"A","B"} gives
    // INSERT INTO DeliveryJob (A,B) VALUES (?,?). Commas are added only between elements, so there
    // is no trailing comma, and an empty array yields empty parentheses.
    StringBuffer col_sql = new StringBuffer("(");
    StringBuffer val_sql = new StringBuffer("(");

    for (int i = 0; i < cols.length; i++) {
      col_sql.append(cols[i]);
      val_sql.append("?");
      if (i < cols.length - 1) {
        col_sql.append(",");
        val_sql.append(",");
      }
    }

    col_sql.append(")");
    val_sql.append(")");

    StringBuffer sql = new StringBuffer("INSERT INTO DeliveryJob ");
    sql.append(col_sql.toString()).append(" VALUES ").append(val_sql.toString());

    return sql.toString();
  }

  /**
   * Rebuilds a job from its stored binary IData in four steps: decode it, read the javaclass
   * entry, load that class reflectively and create it with its no-argument constructor, then
   * attach the IData. A decode error, unknown class, class that is not a GuaranteedJob, or any
   * other exception returns null, which every caller here treats as a row to skip.
   */
  protected static GuaranteedJob dbDataToType(byte[] data) {
    IData dbData = null;
    GuaranteedJob j = null;

    try {
      if (data != null)
        dbData = IDataCodingUtil.binDecode(data);
    } catch (IOException e) {
      return null;
    }

    try {
      String className = ValuesEmulator.getString(dbData, "javaclass");
      Class c = Class.forName(className);

      j = (GuaranteedJob) c.newInstance();
      j.setDBIData(dbData);

      return j;
    } catch (Exception e) {
      return null;
    }

  }

  /**
   * Acts only on routing jobs. It makes sure the job input holds serviceInput with a bizdoc entry,
   * fetching the document for docid when that entry is missing. An existing bizdoc is left as it
   * is, and the method returns early.
   */
  private static void setInputData(Connection conn, GuaranteedJob job, String docid, boolean getContent) throws DatastoreException {
    if (job == null || !(job instanceof RoutingJob))
      return;

    IData input = job.getInputData();
    if (input == null)
      input = IDataFactory.create();

    IDataCursor inputCur = input.getCursor();

    // check for service level input under the "serviceInput" key, OR
    // create an empty IData for it
    IData serviceInput = null;
    if (inputCur.first("serviceInput")) {
      serviceInput = (IData) inputCur.getValue();
    } else {
      serviceInput = IDataFactory.create();
    }

    IDataCursor serviceCur = serviceInput.getCursor();

    if (serviceCur.first("bizdoc"))
      return;

    serviceCur.insertAfter("bizdoc", BizDocStore.getDocument(conn, docid, getContent));
    serviceCur.destroy();

    // write back, adding the "serviceInput" entry when the input lacks one
    if (inputCur.first("serviceInput"))
      inputCur.setValue(serviceInput);
    else
      inputCur.insertAfter("serviceInput", serviceInput);

    inputCur.destroy();
  } //setInputData

  /**
   * Attaches a changed document to each job that references it and is still new or pending, then
   * saves the job through DeliveryStore. Failures are only logged, never thrown. An exception
   * stops the loop and leaves later jobs unchanged, and the log carries the last job id read.
   */
  public static void notifyJobs(BizDocEnvelope doc) {
    String docid = doc.getInternalId();

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet set = null;

    String jobid = null;
    try {
      conn = Datastore.getConnection();
      stmt = SQLStatements.prepareStatement(conn, "delivery.jobid.select.docid");
      stmt.setString(1, docid);

      set = stmt.executeQuery();
      while (set.next()) {
        jobid = set.getString(1);
        GuaranteedJob job = DeliveryStore.getAnyJob(jobid, true);
        // Jobs that are neither new nor pending keep their current envelope.
        if ((!job.isNew()) && (!job.isPending()))
          continue;
        job.setBizDocEnvelope(doc);
        if (!DeliveryStore.updateJob(job))
          SystemLog2.logInfo(5, 1079, new String[] {docid, jobid});
      }
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      SystemLog2.logInfo(5, 1079, new String[] {docid, jobid});
    } catch (Exception e) {
      SystemLog2.logInfo(5, 1079, new String[] {docid, jobid});
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  } //notifyJobs

  public static void main(String[] args) throws Exception {
  }

  ///////////////Tools///////////////////
  //Get groupsize from a system property
  public static int getGroupSize() {
    // Number of rows TaskCreator.run processes between pauses; read from the system property on
    // each call, default 100.
    return Integer.getInteger("tn.task.init.groupSize", 100).intValue();
  }

  //Get pause length (seconds) from a system property
  public static int getPauseLength() {
    // Default is 10 seconds; run converts the value to milliseconds.
    return Integer.getInteger("tn.task.init.pauseLength", 10).intValue();
  }

  /**
   * Reports whether the live job query returns any row for jobId. The caller's connection is used
   * and is not released here. An SQLException goes to handleSQLException and false is returned,
   * which getAnyJob and changeJob treat as meaning the job is archived.
   */
  public static boolean checkJob(Connection conn, String jobId) {
    PreparedStatement stmt = null;
    ResultSet set = null;
    boolean jobPresent = false;
    try {
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.select.any");
      stmt.clearParameters();
      SQLWrappers.setCharString(stmt, 1, jobId);
      set = stmt.executeQuery();
      while (set.next())
        jobPresent = true;
    } catch (SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
    } finally {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
    }
    return jobPresent;
  }
}
