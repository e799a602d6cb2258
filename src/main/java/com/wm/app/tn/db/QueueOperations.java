package com.wm.app.tn.db;

import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.delivery.DeliveryService;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.PortalUtils;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queue operations used for delivery.  QueueOperations allows you
 * to perform several types of CRUD (Create, Retreive, Update and Delete)
 * operations against the DeliveryQueue object.
 *
 * @see com.wm.app.tn.db.Datastore
 * @see com.wm.app.tn.delivery.DeliveryQueue
 */

public class QueueOperations {
    private static final boolean debug = false;
    
    /**
     * The locks are fair (true), so waiting dequeuers of a queue acquire the lock in arrival
     * order.
     */
    private static ConcurrentHashMap <String, ReentrantLock> queueNameLockMap = new ConcurrentHashMap <String, ReentrantLock>();
  
    /**
     * putIfAbsent followed by get makes every thread that races on the same name receive the one
     * lock stored in the map. Entries are never removed, so the map grows with each distinct queue
     * name.
     */
    private static ReentrantLock getQueueLock(String queueName) {
      if (queueName != null && !"".equals(queueName)) {
        queueNameLockMap.putIfAbsent(queueName, new ReentrantLock(true));
        return queueNameLockMap.get(queueName);
      }
      else { //Return a temporary lock.
        // A null or empty name gets a new lock on every call, so calls with such names never
        // exclude each other.
        return new ReentrantLock(true);
      }
    }
    /**
     * Create a row based on the DeliveryQueue.
     * @param q the queue to use
     * @return true if row created
     * @exception SQLException on SQL error
     */
    public static boolean insert(DeliveryQueue q) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();
        try {
            
            return insert(conn, q);            
        }
        catch(SQLException sqlex) {
            // handleSQLException may return a different connection. It is assigned back so that
            // the finally block releases the returned one.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Create a row based on the DeliveryQueue.
     * @param conn the connection to use
     * @param q the queue to use
     * @return true if row created
     * @exception SQLException on SQL error
     */
    public static boolean insert(Connection conn, DeliveryQueue q) throws SQLException, IOException {
        PreparedStatement stmt = null;

        try {
            SystemLog2.logInfo(0, 2128, q.getQueueName());
            stmt = SQLStatements.prepareStatement(conn, "queue.insert");
            stmt.clearParameters();

            SQLWrappers.setChoppedString(stmt, 1, q.getQueueName(), "DeliveryQueue.QueueName" );
            SQLWrappers.setChoppedString(stmt, 2, q.getQueueType(), "DeliveryQueue.QueueType" );
            SQLWrappers.setChoppedString(stmt, 3, q.getState(), "DeliveryQueue.QueueState" );
            DeliverySchedule sched = q.getSchedule();
            // A queue without a schedule stores null in the schedule column.
            SQLWrappers.setBytes(stmt, 4, (sched==null)?(null):(sched.getIData()));
            
            // Any row count other than exactly 1 is reported as false, not as an exception.
            if (stmt.executeUpdate() == 1) return true;
            return false;
        }
        finally {
            SQLStatements.releaseStatement(stmt);
        }

    }


    /**
     * Update a queue row with the given queue info
     * @param q the queue to use
     * @return true if row updated
     * @exception SQLException on SQL error
     */
    public static boolean update(DeliveryQueue q) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();

        try {
            return update(conn, q);
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }



    /**
     * Update a queue row with the given queue info
     * @param conn the connection to use
     * @param q the queue to use
     * @return true if row updated
     * @exception SQLException on SQL error
     */
    public static boolean update(Connection conn, DeliveryQueue q) throws SQLException, IOException {
        PreparedStatement stmt = null;

        try {
            SystemLog2.logInfo(0, 2129, q.getQueueName());
            stmt = SQLStatements.prepareStatement(conn, "queue.update");
            stmt.clearParameters();

            SQLWrappers.setChoppedString(stmt, 1, q.getQueueType(), "DeliveryQueue.QueueType" );
            SQLWrappers.setChoppedString(stmt, 2, q.getState(), "DeliveryQueue.QueueState" );
            DeliverySchedule sched = q.getSchedule();
            SQLWrappers.setBytes(stmt, 3, (sched==null)?(null):(sched.getIData()));
            
            // The name is the last parameter because it identifies the row. Type, state and
            // schedule are the values written.
            SQLWrappers.setChoppedString(stmt, 4, q.getQueueName(), "DeliveryQueue.QueueName" );
            // false means no row with that name was updated, for example when the name is unknown.
            if (stmt.executeUpdate() == 1) return true;
            return false;
        }

        finally {
            SQLStatements.releaseStatement(stmt);
        }

    }

    /**
     * Update the STATUS of the given queue row with the given status info
     * @param conn the connection to use
     * @param queueName the queue name to update
     * @param status the new status to use
     * @exception SQLException on SQL error
     */
    public static void updateStatus(Connection conn, String queueName, String status) 
	throws SQLException {
        PreparedStatement stmt = null;

        try {
            stmt = SQLStatements.prepareStatement(conn, "queue.update.status");
	    SQLWrappers.setString(stmt, 1, status);
            SQLWrappers.setCharString(stmt, 2, queueName);
            stmt.executeUpdate();
        }
        catch(SQLException sqlex) {
            // The connection belongs to the caller, so the connection returned by
            // handleSQLException is not kept and nothing is released here.
            Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            SQLStatements.releaseStatement(stmt);
        }

    }

    /**
     * Delete a queue row with the given name
     * @param queueName the name used to delete the queue
     * @return true if row deleted
     * @exception SQLException on SQL error
     */
    public static boolean delete(String queueName) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();

        try {
            return delete(conn, queueName);
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Delete a queue row with the given name
     * @param conn the connection to use
     * @param queueName the name used to delete the queue
     * @return true if row deleted
     * @exception SQLException on SQL error
     */
    public static boolean delete(Connection conn, String queueName) throws SQLException, IOException {
        PreparedStatement stmt = null;

        try {
            SystemLog2.logInfo(0, 2130, queueName);
            stmt = SQLStatements.prepareStatement(conn, "queue.delete");
            stmt.clearParameters();

            SQLWrappers.setChoppedString(stmt, 1, queueName, "DeliveryQueue.QueueName" );
            if (stmt.executeUpdate() == 1) return true;
            return false;
        }

        finally {
            SQLStatements.releaseStatement(stmt);
        }

    }




    /**
     * Select queues with the given type. If type is null, return all queues.
     * @param type the type of queue to select. If type is null, return all queues.
     * @return Array of DeliveryQueue
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue[] select(String type) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();

        try {
            return select(conn, type);
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Select queues with the given type. If type is null, return all queues.
     * @param conn the connection to use
     * @param type the type of queue to select. If type is null, return all queues.
     * @return Array of DeliveryQueue
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue[] select(Connection conn, String type) throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // A null type selects every queue, while a non-null type is truncated to the column
            // width before matching.
            if (type == null) {
                SystemLog2.log(8, "Selecting all DeliveryQueues");
                stmt = SQLStatements.prepareStatement(conn, "queue.select.all");
            }
            else {
                SystemLog2.log(8, "Selecting DeliveryQueues of type "+type);
                stmt = SQLStatements.prepareStatement(conn, "queue.select.type");
                stmt.clearParameters();
                SQLWrappers.setChoppedString(stmt, 1, type, "DeliveryQueue.QueueType" );

            }
            
            rs = stmt.executeQuery();
            Vector v = new Vector();
            
            while (rs.next()) {
                DeliveryQueue q = new DeliveryQueue();
                q.setQueueName(rs.getString(1));
                q.setQueueType(rs.getString(2));
                q.setState(rs.getString(3));
                // A null decode result leaves the queue without a schedule.
                IData d = IDataCodingUtil.binDecode( rs.getBytes(4) );
                if(d!=null) { 
                    DeliverySchedule s = new DeliverySchedule();
                    s.setIData(d);
                    q.setSchedule(s);
                }
                
                v.addElement(q);
            }

            DeliveryQueue[] out = new DeliveryQueue[v.size()];
            v.copyInto(out);
            return out;
        }

        finally {
            if (rs != null) rs.close();
            SQLStatements.releaseStatement(stmt);
        }

    }


    /**
     * Select a queue with the given name.
     * @param name the name of the queue to select; must not be null.
     * @return the DeliveryQueue, or null if not found
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue selectByName(String name) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();

        try {
            return selectByName(conn, name);
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Select a queue with the given name.
     * @param conn the connection to use for the selection
     * @param name the name of the queue to select; must not be null.
     * @return the DeliveryQueue, or null if not found
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue selectByName(Connection conn, String name) throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // A null name is rejected before any statement is prepared.
            if(name==null) {
                throw new IllegalArgumentException("null");
            }



            SystemLog2.log(8, "Selecting a DeliveryQueue");
            stmt = SQLStatements.prepareStatement(conn, "queue.select.name");
            stmt.clearParameters();
            SQLWrappers.setChoppedString(stmt, 1, name, "DeliveryQueue.QueueName" );
            rs = stmt.executeQuery();

            // Only the first row is used. Any further row with the same name is ignored.
            if (rs.next()) {
                DeliveryQueue q = new DeliveryQueue();
                q.setQueueName(rs.getString(1));
                q.setQueueType(rs.getString(2));
                q.setState(rs.getString(3));
                
                IData d = IDataCodingUtil.binDecode( rs.getBytes(4) );
                if(d!=null) { 
                    DeliverySchedule s = new DeliverySchedule();
                    s.setIData(d);
                    q.setSchedule(s);
                }
                
                return q;
            }

            return null;
        }
        finally {
            if (rs != null) rs.close();
            SQLStatements.releaseStatement(stmt);
        }

    }

    /**
     * Select a queue with name matching the supplied name.
     * @param name which can have wild cards
     * @return Array of DeliveryQueue
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue[] queryByName(String name) throws SQLException, IOException {
        Connection conn = Datastore.getConnection();

        try {
            return queryByName(conn, name);
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            Datastore.releaseConnection(conn);
        }
    }


    /**
     * Select a queue with name matching the supplied name.
     * @param conn the connection to use for the selection
     * @param name which can have wild cards
     * @return Array of DeliveryQueue
     * @exception SQLException on SQL error.
     */
    public static DeliveryQueue[] queryByName(Connection conn, String name) throws SQLException, IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        //list of delivery queues to return
        DeliveryQueue[] deliveryQueues = null;
        
        try {
            if(name==null) {
                throw new IllegalArgumentException("null");
            }
            
            Vector vec = new Vector();
            
            SystemLog2.log(8, "Selecting a DeliveryQueue");
            
            //get sql query for query by name
            StringBuffer sql = new StringBuffer(SQLStatements.getSql("queue.query.name"));
            
            //use the generic search parser to get the proper where clause based on the name
            String[] str = new String[1];
            str[0] ="QueueName";
            // The where clause comes from the search parser and is appended to the SQL text, so
            // the statement is prepared without parameters. ORDER BY must follow the where clause.
            String whereClause = GenericSearchParser.getGenericSearchSQL(name,str);
            
            sql.append(whereClause);
            
            //always sort by queue name
            sql.append(" ORDER BY QueueName");
            stmt = conn.prepareStatement(sql.toString());
            
            rs = stmt.executeQuery();
            
            while(rs.next()) {
                DeliveryQueue q = new DeliveryQueue();
                q.setQueueName(rs.getString(1));
                q.setQueueType(rs.getString(2));
                q.setState(rs.getString(3));
                
                IData d = IDataCodingUtil.binDecode( rs.getBytes(4) );
                if(d!=null) { 
                    DeliverySchedule s = new DeliverySchedule();
                    s.setIData(d);
                    q.setSchedule(s);
                }
                
                vec.add(q);
            }

            //copy vector elements into array
            if(vec!=null && vec.size()>0) {
                deliveryQueues = new DeliveryQueue[vec.size()];
                vec.copyInto(deliveryQueues);
            } else {
                // No match returns null here, whereas select returns an empty array.
                return null;
            }
        }
        finally {
            if (rs != null) rs.close();
            SQLStatements.releaseStatement(stmt);
        }
        
        return deliveryQueues;
    }

  /**
   * Dequeues the oldest job of the given queue.
   *
   * @param queue  The queue to be dequeued.
   * @returns GuaranteedJob job that has been dequeued, or null if none is available.
   * @throws DatastoreException
   **/
  public static GuaranteedJob dequeueOldestJob(String queue)
      throws DatastoreException, SQLException {
    IJobDequeingStrategy strategy = new OldestTaskDequeingStrategy();
    return dequeueJobWithStrategy(queue, strategy);
  }

  /**
   * Dequeues the job with the given task ID from the given queue.
   *
   * @param queue  The queue to be dequeued.
   * @param taskId The task ID of the job to dequeue.
   * @returns GuaranteedJob job that has been dequeued, or null if none is available.
   * @throws DatastoreException
   **/
  public static GuaranteedJob dequeueJobWithTaskId(
      String queue, String taskId)
      throws DatastoreException, SQLException {
    IJobDequeingStrategy strategy = new GivenTaskDequeingStrategy();
    strategy.setStrategyMapEntry("taskId", taskId);
    return dequeueJobWithStrategy(queue, strategy);
  }
   

    /**
     * Gets a job selected by the strategy from the database AND marks it "DELIVERING".
     * The selection is repeated while another server wins the update of the job.
     * 
     * @param queue
     * @param strategy
     * @return the dequeued job, or null if no job is available
     * @throws DatastoreException
     * @throws SQLException
     */
    private static GuaranteedJob dequeueJobWithStrategy(String queue, IJobDequeingStrategy strategy)
            throws DatastoreException, SQLException {

      GuaranteedJob job = null; // the job we are retreiving

        // SQL machinery
        Connection conn = null;
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        ResultSet rset = null;
        boolean ok = false;
        String jobID = null;
        try {
          conn = Datastore.getConnection();
          // The claiming update must be committed or rolled back explicitly. The finally block
          // restores auto-commit before the connection goes back to Datastore.
          conn.setAutoCommit(false);

          stmt2 = SQLStatements.prepareStatement(conn, "deliver.job.update.delivering");
          // The loop ends only by returning a job, returning null when the query finds no row, or
          // throwing. An update count other than 1 means another server claimed the job first. The
          // transaction is then rolled back and the selection is repeated.
          while (true) {
            // this SELECT is the query for the job, built by the strategy.
            stmt1 = strategy.setPreparedStatementFromStrategyMap(conn, queue);
            // A strategy that cannot build its query yields a DatastoreException naming the queue,
            // not a null job.
            if (stmt1 == null) {
              throw new DatastoreException(
                  SystemLog2.clientFormat(5, 9015, queue));
            }
            rset = stmt1.executeQuery();
            if (!rset.next()) { // no jobs available for this queue? return null.
              return null;
            }
            byte[] data = rset.getBytes(1); // type data
            job = DeliveryOperations.dbDataToType(data);
            if(job == null) {
              throw new DatastoreException(
                  SystemLog2.clientFormat(5, 3021, rset.getString(2), queue));
            }
            job.setJobId(jobID=rset.getString(2));  // jobid
            job.setTimeCreated(SQLWrappers.getTimestamp(rset, 3).getTime()); // timecreated
            job.setTimeUpdated(SQLWrappers.getTimestamp(rset, 4).getTime()); // timeupdated
            job.setBizDocEnvelope(BizDocStore.getDocument(rset.getString(5), true)); // docid            
            job.setStatus(GuaranteedJob.codeForMsg(rset.getString(6))); // jobstatus
            job.setTTW(rset.getLong(7)); // timetowait
            job.setRetries(rset.getInt(8)); // retries
            job.setRetryLimit(rset.getInt(9)); // retrylimit
            job.setRetryFactor(rset.getInt(10)); // retryfactor
            job.setTransportStatus(rset.getString(11)); // transportstatus
            job.setTransportStatusMessage(rset.getString(12)); // transportstatusmessage
            job.setTransportTime(rset.getLong(13)); // transporttime

            DeliveryService ds = null;
            // An unknown service name leaves the job's service unset instead of failing the
            // dequeue.
            if (null != (ds = DeliveryStore.getService(rset.getString(14)))) {
              job.setService(ds); // servicename
            }
            
            byte[] output = rset.getBytes(15); // outputdata
            if(output != null) {  
              job.setOutputData(IDataCodingUtil.binDecode( output ));
            }

            job.setQueueName(rset.getString(16)); // queuename
            job.setDefaultServerId();
            
            //  ... updating job
            SQLWrappers.setChoppedString(stmt2, 1, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID" );
            SQLWrappers.setCharString(stmt2, 2, jobID); // jobid
            int rows = stmt2.executeUpdate();
            
            if (rows == 1) { // done. Completed.
              conn.commit();
              ok = true;

              // Now we have an updated JOB instance (with the values from the DB)
              //     tell the instance it is in "DELIVERING" status (but don't modify the DB)
              if (job != null) job.delivering();
              return job;
              
            }
            else {
              // failure to update DB. loop again.
              conn.rollback();
              // The result set is closed before the next pass, which builds a fresh stmt1 from the
              // strategy and runs it again.
              rset.close();
              stmt2.clearParameters();
              stmt1.clearParameters();
              job = null;  // force loop
            }
          } // end of while loop
        } catch (SQLException se) {
          if (conn != null) {
            conn.rollback();
            Datastore.handleSQLException(conn, se);
          }
          throw se; // failure. Caller must handle
        } catch (IOException ioe) { 
          try {
            if (conn != null) {
              conn.rollback();
            }
          } catch (SQLException se2) {
              Datastore.handleSQLException(conn, se2);
          }
          // IOException is wrapped together with the strategy name, so callers see only
          // DatastoreException or SQLException.
          throw new DatastoreException("QueueOperations.dequeueJobWithStrategy() - " + strategy.getStrategy(), ioe);
        }
        finally {
          // This only happens if we failed. Then we must undo everything we did.
          if (!ok) SQLWrappers.rollback(conn); // nothing added.
          if(conn != null) {
            conn.setAutoCommit(true);
          }
          SQLWrappers.close(rset);
          SQLStatements.releaseStatement(stmt1);
          SQLStatements.releaseStatement(stmt2);
          Datastore.releaseConnection(conn);
        }
    }
  
    /**
     * Gets up to jobCount of the oldest jobs of the queue AND marks them "DELIVERING".
     * The jobs are first marked "HELD" and then moved to "DELIVERING" in bulk; if the
     * bulk update does not match the jobs read, the held jobs are put back to "QUEUED".
     * Other database types dequeue the jobs one at a time.
     * 
     * @param queue
     * @param jobCount
     * @return the dequeued jobs, or null if no held jobs were found
     * @throws DatastoreException
     * @throws SQLException
     */
  public static Vector dequeueOldestJobs(String queue, int jobCount)
      throws DatastoreException, SQLException {

    // SQL machinery
    Connection conn = null;
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    int heldCount = 0;
    ResultSet rset = null;
    boolean ok = false;
    Vector jobsVector = new Vector();
    String jobID = null;
    
    //Bulk dequeue for the database types that have bulk statements
    if (Datastore.DBTYPE == Datastore.DBTYPE_ORA || 
            Datastore.DBTYPE == Datastore.DBTYPE_SQLS || 
            Datastore.DBTYPE == Datastore.DBTYPE_DB2) {
      
      // the entire dequeuing operation is protected via this lock.
      ReentrantLock lock = getQueueLock(queue);
      // This lock only serialises dequeues of the same queue inside this JVM, and it is held
      // across the HELD marking, the read and the HELD to DELIVERING update. Other servers are
      // kept apart only by the ServerID written into the rows.
      lock.lock();
      try {
        
        //First attempt to update status of jobcount oldest jobs and mark their status as "HELD"
        heldCount = markOldestJobsToHeld(queue, jobCount);
        
        conn = Datastore.getConnection();
        
        if(Datastore.DBTYPE == Datastore.DBTYPE_ORA){ // Oracle
          
          // this SELECT is the query for the jobs. Gets jobCount number of oldest jobs
          // ... getting job
          stmt1 = SQLStatements.prepareStatement(conn, "deliveryjob.get.held.jobs.bulk.ora");
          SQLWrappers.setChoppedString(stmt1, 1, queue, "DeliveryQueue.QueueName");
          SQLWrappers.setChoppedString(stmt1, 2, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID");
          stmt1.setInt(3, jobCount);
          
        } else if (Datastore.DBTYPE != Datastore.DBTYPE_SQLS && Datastore.DBTYPE != Datastore.DBTYPE_SYBASE){
          if (Datastore.DBTYPE == Datastore.DBTYPE_DB2) { // DB2
            // jobCount is an int, so splicing it into the SQL text can add only digits and a
            // leading minus sign.
            stmt1 = conn.prepareStatement(
              "Select delj.TypeData,delj.JobID,delj.TimeCreated,delj.TimeUpdated," +
              "delj.DocID,delj.JobStatus,delj.TimeToWait,delj.Retries," +
              "delj.RetryLimit,delj.RetryFactor,delj.TransportStatus," +
              "delj.TransportStatusMessage,delj.TransportTime,delj.ServiceName," +
              "delj.OutputData,delj.QueueName " +
              "from DeliveryJob delj,BizDoc bd,Partner pr " +
              "where delj.DocID = bd.DocID AND bd.ReceiverID = pr.PartnerID " +
              "AND delj.QueueName = ? " +
              "AND delj.JobStatus = 'HELD' " +
              "AND delj.ServerID = ? " +
              "AND pr.RoutingOff <> 1" + " Order By delj.TimeUpdated FETCH FIRST " + jobCount + " ROWS ONLY"); 
            stmt1.setString(1, queue);
            stmt1.setString(2, SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId()));
          }
        }
        else { // MSSQL
          // TOP jobCount caps the rows read. jobCount 0 reads none, which leads to the null return
          // below.
          stmt1 = conn.prepareStatement(
            "Select TOP " + jobCount + " delj.TypeData,delj.JobID,delj.TimeCreated,delj.TimeUpdated," +
            "delj.DocID,delj.JobStatus,delj.TimeToWait,delj.Retries," +
            "delj.RetryLimit,delj.RetryFactor,delj.TransportStatus," +
            "delj.TransportStatusMessage,delj.TransportTime,delj.ServiceName," +
            "delj.OutputData,delj.QueueName " +
            "from DeliveryJob delj,BizDoc bd,Partner pr " +
            "where delj.DocID = bd.DocID AND bd.ReceiverID = pr.PartnerID " +
            "AND delj.QueueName = ? " +
            "AND delj.JobStatus = 'HELD' " +
            "AND delj.ServerID = ? " +
            "AND pr.RoutingOff <> 1" + " Order By delj.TimeUpdated");
          stmt1.setString(1, queue);
          stmt1.setString(2, SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId()));
        }
        
        // If no statement was prepared, rset stays null, the loop is skipped, and the method
        // returns null as if no jobs were held.
        if(stmt1 != null) rset = stmt1.executeQuery();
        while(rset != null && rset.next()) {
          byte[] data = rset.getBytes(1); // type data
          GuaranteedJob job = DeliveryOperations.dbDataToType(data);
          if(job == null) {
            throw new DatastoreException(
                SystemLog2.clientFormat(5, 3021, rset.getString(2), queue));
          }
          job.setJobId(jobID=rset.getString(2));  // jobid
          job.setTimeCreated(SQLWrappers.getTimestamp(rset, 3).getTime()); // timecreated
          job.setTimeUpdated(SQLWrappers.getTimestamp(rset, 4).getTime()); // timeupdated
          
          // The document is read on the same connection as the jobs, unlike the single-job path,
          // which lets BizDocStore choose its own connection.
          BizDocEnvelope document = BizDocStore.getDocument(conn, rset.getString(5),true);
          job.setBizDocEnvelope(document); // docid            
          job.setStatus(GuaranteedJob.codeForMsg(rset.getString(6))); // jobstatus
          job.setTTW(rset.getLong(7)); // timetowait
          job.setRetries(rset.getInt(8)); // retries
          job.setRetryLimit(rset.getInt(9)); // retrylimit
          job.setRetryFactor(rset.getInt(10)); // retryfactor
          job.setTransportStatus(rset.getString(11)); // transportstatus
          job.setTransportStatusMessage(rset.getString(12)); // transportstatusmessage
          job.setTransportTime(rset.getLong(13)); // transporttime
          
          DeliveryService ds = null;
          if (null != (ds = DeliveryStore.getService(rset.getString(14)))) {
            job.setService(ds); // servicename
          }
          
          byte[] output = rset.getBytes(15); // outputdata
          if(output != null) {  
            job.setOutputData(IDataCodingUtil.binDecode( output ));
          }
          
          job.setQueueName(rset.getString(16)); // queuename
          job.setDefaultServerId();
          
          jobsVector.add(job);
          
        } // end of while loop
        
        // no held jobs available for this queue? return null.
        if(jobsVector.isEmpty()){
          SystemLog2.logInfo(0, 4010, queue);
          return null;
        }
        
        // UPDATING job status from HELD to DELIVERING 
        conn.setAutoCommit(false); // set before update
        
        if (Datastore.DBTYPE == Datastore.DBTYPE_ORA){ // Oracle
          
          stmt2 = SQLStatements.prepareStatement(conn, "deliveryjob.update.held.to.delivering.bulk.ora");
          SQLWrappers.setChoppedString(stmt2, 1, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID" );
          SQLWrappers.setChoppedString(stmt2, 2, queue, "DeliveryQueue.QueueName");
          SQLWrappers.setChoppedString(stmt2, 3, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID");
          stmt2.setInt(4, jobCount);
          
        } else if (Datastore.DBTYPE != Datastore.DBTYPE_SQLS && Datastore.DBTYPE != Datastore.DBTYPE_SYBASE){
          if (Datastore.DBTYPE == Datastore.DBTYPE_DB2) { // DB2
            String serverId = SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId());
            Map<String, String> constants = new HashMap<String, String>(1);
            constants.put("LIMIT", Integer.toString(jobCount));
            stmt2 = SQLStatements.prepareStatement(conn, "deliveryjob.update.held.to.delivering.bulk.db2",
                constants);
            stmt2.setString(1, serverId);
            stmt2.setString(2, queue);
            stmt2.setString(3, serverId);
          }
        } else { // MSSQL
          String serverId = SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId());
          Map<String, String> constants = new HashMap<String, String>(1);
          constants.put("LIMIT", Integer.toString(jobCount));
          stmt2 = SQLStatements.prepareStatement(conn, "deliveryjob.update.held.to.delivering.bulk.mssql",
              constants);
          stmt2.setString(1, serverId);
          stmt2.setString(2, queue);
          stmt2.setString(3, serverId);
        }
        
        // Success requires the bulk update to touch exactly as many rows as were read. For
        // example, with jobCount 10, 7 marked HELD, 7 read and 7 updated, all 7 are committed and
        // returned. If only 6 rows are updated, the transaction is rolled back and an empty
        // vector, not null, is returned, with the HELD rows reset to QUEUED.
        int updateCount = stmt2 != null ? stmt2.executeUpdate() : -1;
        
        // ok stays false on this path, so the finally block also resets the HELD rows again
        // whenever heldCount > 0.
        if (updateCount != jobsVector.size()) { // failure to update DB; put the held jobs back
          conn.rollback();
          rset.close();
          if(stmt2 != null) stmt2.clearParameters();
          stmt1.clearParameters();

          jobsVector.removeAllElements();
          enqueueHeldJobs(conn,queue);

        } else {
          conn.commit();
          ok = true;
          
          // Now we have an updated JOB instance (with the values from the DB)
          // tell the instance it is in "DELIVERING" status (but don't modify the DB)
          
          GuaranteedJob j;
          for(int i=0;i<jobsVector.size();i++){
            j = (GuaranteedJob)jobsVector.get(i);
            j.delivering();
          }
        }
        SystemLog2.log(8, "Requested "+jobCount+" jobs. Dequeued "+jobsVector.size()+" jobs." );
        return jobsVector;

      } catch (SQLException se) {
        try{
          if(conn != null){
            conn.rollback();
          }

          Datastore.handleSQLException(conn, se);  

        } catch (SQLException e){
          Datastore.handleSQLException(conn, e);  
        }
        throw se; // failure. Caller must handle
      } catch (IOException ioe) {

      try{
        conn.rollback();
      } catch (SQLException e){
        Datastore.handleSQLException(conn, e);
      }

        throw new DatastoreException("QueueOperations.dequeueOldestJobs()", ioe);
      }
      finally {
        // The lock is released first, so the rollback and the reset of HELD rows below run outside
        // it.
        lock.unlock();

        // This only happens if we failed. Then we must undo everything we did.
        if (!ok) {
            SQLWrappers.rollback(conn); // nothing added.
        
            if(heldCount > 0) //just making sure that anything is being held by the marking process
            {
                enqueueHeldJobs(conn,queue);
            }
        }
        
        if(null != conn) {
          conn.setAutoCommit(true);
        }

        SQLWrappers.close(rset);
        SQLStatements.releaseStatement(stmt1);
        SQLStatements.releaseStatement(stmt2);

        Datastore.releaseConnection(conn);
      }
    } else {
        //Other database types
        
        GuaranteedJob job = null;
        
        // For other database types, each call claims one job in its own transaction. The loop
        // stops at the first null, so the vector may hold fewer than jobCount jobs and is never
        // null. When jobCount <= 0, it returns an empty vector at once.
        while (jobsVector.size() < jobCount)
        {
          //Using old strategy to dequeue jobs one at a time. Jobs which are not
          //available or cannot be updated aren't included in the vector.
          job = dequeueOldestJob(queue);
          
          if(null == job)
          {
              return jobsVector;
          }
          
          jobsVector.add(job);
        }
        
        return jobsVector;
    }
  }
  
  /**
   * Changes the status of the jobs held by this server on the queue back to QUEUED.
   * The connection's autocommit setting is restored afterwards.
   * @param conn
   * @param queue
   */
  private static void enqueueHeldJobs(Connection conn, String queue) 
  {
    PreparedStatement stmt3 = null;
    // If getAutoCommit throws, this default makes the restore below leave auto-commit on.
    boolean prevAutoCommit = true;
    
    try{
      prevAutoCommit = conn.getAutoCommit(); //save autocommit value
      // Turning auto-commit on commits any transaction still open on conn. Callers here roll back
      // before calling this method, so only the reset to QUEUED is committed.
      conn.setAutoCommit(true); //using auto commit
      
      stmt3 = SQLStatements.prepareStatement(conn, "deliveryjob.update.held.to.queued.bulk");
      SQLWrappers.setChoppedString(stmt3, 1, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID" );
      SQLWrappers.setChoppedString(stmt3, 2, queue, "DeliveryQueue.QueueName");
      stmt3.executeUpdate();
      
      SystemLog2.log(8, "Enqueued the HELD jobs back to QUEUED");
      
    } catch(SQLException t){
      // Failures are logged and not rethrown, so a failed reset leaves the rows HELD and the
      // caller is not told.
      SystemLog2.logError(t);
      Datastore.handleSQLException(conn, t); 
    } finally{
      SQLStatements.releaseStatement(stmt3);
    }
    
    try{
      conn.setAutoCommit(prevAutoCommit); //restore autocommit value
    } catch(SQLException e){
      Datastore.handleSQLException(conn, e);
    }
 
  }
  
  /**
   * Marks the specified jobcount number of oldest jobs to 'HELD' status
   * @param queue
   * @param jobCount
   * @return the number of held jobs, or -1 if the database type has no statement for it
   */

    private static int markOldestJobsToHeld(String queue, int jobCount) {
        PreparedStatement stmt3 = null;
        Connection conn = null;
        int heldCount = 0;

        try {
            conn = Datastore.getConnection();

            if (Datastore.DBTYPE == Datastore.DBTYPE_ORA) { // Oracle

                stmt3 = SQLStatements.prepareStatement(conn, "deliver.job.update.held.bulk.ora");
                SQLWrappers.setChoppedString(stmt3, 1, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID");
                SQLWrappers.setChoppedString(stmt3, 2, queue, "DeliveryQueue.QueueName");
                stmt3.setInt(3, jobCount);

            } else if (Datastore.DBTYPE != Datastore.DBTYPE_SQLS && Datastore.DBTYPE != Datastore.DBTYPE_SYBASE) {
                if (Datastore.DBTYPE == Datastore.DBTYPE_DB2) { // DB2
                    String serverId = SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId());
                    Map<String, String> constants = new HashMap<String, String>(1);
                    constants.put("LIMIT", Integer.toString(jobCount));
                    stmt3 = SQLStatements.prepareStatement(conn, "deliver.job.update.held.bulk.db2", constants);
                    stmt3.setString(1, serverId);
                    stmt3.setString(1, serverId);
                    stmt3.setString(2, queue);
                }
            } else { // MSSQL
                String serverId = SQLLimits.chop("DeliveryJob.ServerID", JobMgr.getJobMgr().getServerId());
                Map<String, String> constants = new HashMap<String, String>(1);
                constants.put("LIMIT", Integer.toString(jobCount));
                stmt3 = SQLStatements.prepareStatement(conn, "deliver.job.update.held.bulk.mssql", constants);
                stmt3.setString(1, serverId);
                stmt3.setString(2, queue);
            }

            // -1 signals that no statement was prepared for this database type.
            heldCount = stmt3 != null ? stmt3.executeUpdate() : -1;

            SystemLog2.log(8, "Held " + heldCount + " jobs in a single query on queue: " + queue);

        } catch (SQLException t) {
            // SQL errors are swallowed here, so the caller sees heldCount 0 and treats it as
            // nothing held.
            SystemLog2.logError(t);
            Datastore.handleSQLException(conn, t);
        } finally {
            SQLStatements.releaseStatement(stmt3);

            Datastore.releaseConnection(conn);
        }
        return heldCount;
    }
  
  /**
   * Reset all jobs set to DELIVERING status on this server to QUEUED status. 
   */
  public static void resetDeliveringStatus() throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = Datastore.getConnection();
      // Only jobs whose ServerID matches this server are reset. Jobs claimed by other servers are
      // left alone.
      stmt = SQLStatements.prepareStatement(conn, "deliver.job.reset.queued");
      SQLWrappers.setChoppedString(stmt, 1, JobMgr.getJobMgr().getServerId(), "DeliveryJob.ServerID" );
      int count = stmt.executeUpdate();
      // The count is logged and recorded in the activity log only when at least one job was reset.
      if (count > 0) {
          String msg =SystemLog2.serverFormat(5,3035,Integer.toString(count));          
          SystemLog2.log(5, msg);
          SystemLog2.dbLog(QueuingUtils.createActivityEntry(1, null, null, msg, msg));
      }
    }
    catch(SQLException sqlex) {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

    /**
     * Select the jobs on a queue.
     * @param queue the name of the queue to select.
     * @return Array of String objects, or null if there are none
     * @exception SQLException on SQL error.
     */
    public static String[] getDependentJobs(String queue) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;

        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "queue.select.jobs");
            SQLWrappers.setChoppedString(stmt, 1, queue, "DeliveryQueue.QueueName" );
            set = stmt.executeQuery();
            Vector jobs = new Vector();

            while (set.next()) {
                jobs.addElement(set.getString(1));
            }

            // No jobs gives null rather than an empty array. Callers must check for null.
            if (jobs.size() == 0) return null;
            String[] arr = new String[jobs.size()];
            jobs.copyInto(arr);
            return arr;
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        }

    }

    /**
     * Get all private profiles on this queue.
     * @param queue
     * @return Array of found profile names, or null
     * @exception SQLException on SQL error
     */
    public static String[] getDependentProfiles(String queue) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;

        try {

            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "queue.select.profiles");
            SQLWrappers.setChoppedString(stmt, 1, queue, "DeliveryQueue.QueueName" );

            // false selects only profiles whose flag in the second parameter is false, matching
            // the private profiles named in the method description.
            SQLWrappers.setBoolean(stmt, 2, false);
            set = stmt.executeQuery();

            Vector profiles = new Vector();
            while (set.next()) {
                profiles.addElement(set.getString(1));
            }

            if (profiles.size() == 0) return null;
            String[] arr = new String[profiles.size()];
            profiles.copyInto(arr);
            return arr;
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }
        finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        }

    }

    /**
     * Get a queue used by the partner
     * @param partnerID
     * @return queue name or null
     * @exception SQLException on SQL error
     */
    public static String getPartnerQueue(String partnerID) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;

        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "queue.partner");
            SQLWrappers.setCharString(stmt, 1, partnerID);
            set = stmt.executeQuery();
            // Only the first row's queue is returned. No row gives null.
            if (!set.next()) return null;
            return set.getString(1);
        }

        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }

        finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);
        }


    }

    /**
     * Get the IDs of the jobs in a queue that have a status of QUEUED. Does not return HELD jobs. 
     * @param queue
     * @return an array of jobIds, or null if there are none
     * @throws SQLException
     */
    public static String[] getQueuedJobs(String queue) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet set = null;

        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "deliver.jobid.select.queued");
            SQLWrappers.setCharString(stmt, 1, queue);
            set = stmt.executeQuery();
            Vector v = new Vector();
            while (set.next()) {
                v.addElement(set.getString(1));
            }

            // An empty result gives null rather than an empty array.
            if (v.size() <= 0) return null;
            String[] arr = new String[v.size()];
            v.copyInto(arr);
            return arr;
        }
        catch(SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        }

        finally {
            SQLWrappers.close(set);
            SQLStatements.releaseStatement(stmt);
            Datastore.releaseConnection(conn);

        }
    }
    
    /**
     * validateandUpdateQueue() is to get  - 
     *   1. the state of the queue either enabled or disable
     *   2. Check to see what attribute has changed to take action you need to take
     *   3. Add to the database
     *   4. Notify the servers
     * @param queue
     * @param newStatus
     * @return null for yes, error message for no.
     * @throws exceptions - if input is null or exception occurs
     */
    public static String validateandUpdateQueue(DeliveryQueue queue, String newStatus) throws Exception  {

        String error = null;
        Connection conn = null;
        String queueName = null;
        
        try {
            queueName = queue.getQueueName();
            conn = Datastore.getConnection();
            conn.setAutoCommit(false);
            String priorState =queue.getState();
            String newState = newStatus;
            // The prior state is read before the queue object is given the new one. The transition
            // tests below depend on both values.
            queue.setState(newState);
            
            // validate the schedule of the queue
            if (("suspended".equalsIgnoreCase(priorState) ||
                    "disabled".equalsIgnoreCase(priorState)) && 
                    ("enabled".equalsIgnoreCase(newState) ||
                            "draining".equalsIgnoreCase(newState)) ||
                            ("enabled".equalsIgnoreCase(priorState) ||
                                    "draining".equalsIgnoreCase(priorState)) &&
                                    ("enabled".equalsIgnoreCase(newState) ||
                                            "draining".equalsIgnoreCase(newState))  ) 
            {
                QueuingUtils.validateSchedule(queue);
            }
            
            // update status
            updateStatus(conn, queueName, newStatus);
            
            // Schedule this queue or notify the  ServerListners
            if (("enabled".equalsIgnoreCase(priorState) ||
                    "draining".equalsIgnoreCase(priorState)) && 
                    ("suspended".equalsIgnoreCase(newState) ||
                            "disabled".equalsIgnoreCase(newState))    ) 
            {
                // descheduling  queue to disable the jobs
                // possible delivering jobs will stop automatically
                // after the attempt to deliver is made, depending
                // on where the delivering job is..
                QueuingUtils.scheduleDelivery(queue, QueuingUtils.SUSPEND);
            }
            else if ( ("suspended".equalsIgnoreCase(priorState) ||
                    "disabled".equalsIgnoreCase(priorState)) && 
                    ("enabled".equalsIgnoreCase(newState) ||
                            "draining".equalsIgnoreCase(newState))
                    ) 
                {
                    if (QueuingUtils.scheduled(queueName) ==true) {
                        // Rescheduling queue to enable the jobs,
                        QueuingUtils.scheduleDelivery(queue, QueuingUtils.RESUME);
                    }
                    else  {
                        // Scheduling delivery of the queue that was suspended at schedule time
                        // descheduling it but  then in the listener it will be rescheduled.
                        QueuingUtils.scheduleDelivery(queue, QueuingUtils.SCHEDULE);
                      
                    }
       
            } else if 
            (
                    ("enabled".equalsIgnoreCase(priorState) ||
                            "draining".equalsIgnoreCase(priorState)) && 
                            ("enabled".equalsIgnoreCase(newState) ||
                                    "draining".equalsIgnoreCase(newState))) {
 
             QueuingUtils.scheduleDelivery(queue, QueuingUtils.RESCHEDULE);        
            }
    
            // Scheduling is changed before this commit, and a rollback in the catch block does not
            // reverse it.
            conn.commit();
           
        } catch (Exception e) {
            // Every exception, including a NullPointerException from a null queue, becomes a
            // returned error message instead of being thrown. With a null queue the failure comes
            // before a connection is obtained, so conn is null and the 3070 message is chosen.
            if(conn != null){
                conn.rollback();
                conn = Datastore.handleSQLException(conn, e);  
            }
            if (queue != null) {
                error = PortalUtils.formatErrorMessage2("5", "3069", SystemLog2.clientFormat(5, 3069, queue.getQueueName()), null, e);
                
            } else {
                error = PortalUtils.formatErrorMessage2("5", "3070", SystemLog2.clientFormat(5, 3070), null, e);
            }
            return error;
        }
        finally {
            Datastore.releaseConnection(conn);
    
        }
        // null means the status change was committed.
        return error;
    
    }
    /**
     * Check that the profile of a private, not disabled queue exists and is active.
     * @return null if it is, otherwise an error message
     * @throws exceptions - if input is null or exception occurs
     */
    public static String checkForActiveProfile(DeliveryQueue queue) throws Exception { 
        String err = null;
        
        // These state and type checks are case-sensitive, unlike the equalsIgnoreCase tests in
        // validateandUpdateQueue. For example, "Disabled" is not treated as disabled here.
        if (!"disabled".equals(queue.getState())) {
            if ("private".equals(queue.getQueueType())) {
                // A private queue's name is used as the profile key.
                ProfileSummary summ = ProfileStore.getProfileSummary(queue.getQueueName());
                
                if (summ == null) {
                    err = PortalUtils.formatErrorMessage2("5", "3040", SystemLog2.clientFormat(5, 3040, queue.getQueueName()), null, null);
                    return err;
                }
                if(!summ.isActive()) {
                    // Both failures return error code 3040. Only the client message differs: 3040
                    // for a missing profile, 3041 for an inactive one.
                    err = PortalUtils.formatErrorMessage2("5", "3040", SystemLog2.clientFormat(5, 3041, queue.getQueueName(), queue.getState()), null, null);
                    return err;
                }
            }
        }
        return err;
    
    }    

}
