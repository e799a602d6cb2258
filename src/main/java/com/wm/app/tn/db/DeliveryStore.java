package com.wm.app.tn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.repo.RepositoryException;
import com.wm.app.tn.db.impl.DeliveryStoreDataHolder;
import com.wm.app.tn.db.impl.DeliveryStoreDataHolderFactory;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryService;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.StringUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Static facade for delivery services and jobs. Database writes go through DeliveryOperations
 * first, and the in-memory caches in holder are updated only when the write reports success.
 */
public class DeliveryStore {

    /**
     * Chosen once at class load by install mode; all caches and settings used below live in it.
     */
    static DeliveryStoreDataHolder holder = DeliveryStoreDataHolderFactory
            .getDeliveryStoreDataHolder(ServerManager.getInstallMode());

    /**
     * Null until init runs. It identifies which server's jobs this store loads, inserts and
     * deletes.
     */
    static String serverId;

    /**
     * Guards only the service cache; the job caches are used without this lock.
     */
    static final ReadWriteLock svcCacheLock = new ReentrantReadWriteLock();

    /**
     * Does nothing when already initialised unless force is set; a non-null serverId is the
     * marker. serverId is assigned before both refreshes because refreshJobCache loads only that
     * server's jobs. A non-numeric retrySweepTime property throws NumberFormatException out of
     * here, since only DatastoreException is caught.
     */
    public static void init(String serverId, boolean force) throws DatastoreException {
        String msg = null;

        if (DeliveryStore.serverId != null && !force) {
            return;
        }

        SystemLog2.log(6, 5, 1022);

        try {
            DeliveryStore.serverId = serverId;
            refreshServiceCache();

            // empty previously failed database update jobs
            holder.getDbUpdateFailedJobs().clear();

            // set dbupdate retry flag
            setDbUpdateRetryEnabled(System.getProperty("tn.task.dbupdate.retryEnabled", "true"));

            // set dbupdate Sweep time in seconds converted to milliseconds
            setDbUpdateRetrySweepTime(System.getProperty("tn.task.dbupdate.retrySweepTime", "300"));

            // set dbupdate enable publish notifications
            setDbUpdateNotifyRetries(System.getProperty("tn.task.dbupdate.enableNotifications", "false"));

            // set task ordering method
            holder.setJobOrderingMethod(System.getProperty("tn.task.orderingMethod", "default"));

            SystemLog2.logInfo("TN Task Manager - Job Ordering Method is set to = " + holder.getJobOrderingMethod());

            refreshJobCache();
        } catch (DatastoreException e) {
            // msg is never assigned here, so the rethrown exception carries only the cause.
            throw new DatastoreException(msg, e);
        }
    }

    /**
     * Returns <code>true</code> if there are any active (new, dispatching, or
     * retry) jobs.
     *
     * @see #getActiveJobs()
     */
    public static boolean activeJobs() {
        return (holder.getActiveJobCache().size() > 0);
    }

    /**
     * @return The number of new, dispatching, or retry jobs.
     */
    public static int numActiveJobs() {
        if (holder.getActiveJobCache() != null)
            return holder.getActiveJobCache().size();
        else
            return 0;
    }

    /**
     * Returns a copy of the collection of jobs that have failed in trying to update the database.
     */
    public static Hashtable getDbUpdateFailedJobs() {
        // Hashtable.clone is shallow: callers get their own map, but the IData entries and jobs
        // inside are shared with the store.
        return (Hashtable) holder.getDbUpdateFailedJobs().clone();
    }

    /**
     * Turns on or off retries for -DB_UPDATE- of jobs. By default its <i>true</i>
     */
    public static void setDbUpdateRetryEnabled(String enabled) {
        // Null or empty means enabled. Otherwise Boolean.valueOf applies, so only "true" in any
        // case enables; "yes", for example, disables.
        boolean flag = true;

        if (enabled == null || enabled.length() == 0) {
            flag = true;
        } else {
            flag = Boolean.valueOf(enabled).booleanValue();
        }

        holder.setDbupdateRetryEnabled(flag);
    }

    /**
     * Returns if retries for -DB_UPDATE- are enabled.
     */
    public static boolean isDbUpdateRetryEnabled() {
        return holder.isDbupdateRetryEnabled();
    }

    /**
     * Sets the interval to sweep thread for db update job retries
     */
    public static void setDbUpdateRetrySweepTime(String seconds) {
        long secs;

        if (seconds == null || seconds.length() == 0) {
            // Defaults to 300 seconds and is stored in milliseconds, so "300" becomes 300000. A
            // non-numeric value throws NumberFormatException.
            secs = (long) 300;
        } else {
            secs = Long.parseLong(seconds);
        }
        holder.setDbUpdateRetrySweepTime(secs * 1000);
    }

    /**
     * Gets the db update job retries sweep time
     */
    public static long getDbUpdateRetrySweepTime() {
        return holder.getDbUpdateRetrySweepTime();
    }

    /**
     * Turns on or off publish service notification for all db update failure retries
     */
    public static void setDbUpdateNotifyRetries(String enabled) {
        boolean flag = true;

        // Null or empty means disabled; only "true" in any case enables.
        if (enabled == null || enabled.length() == 0) {
            flag = false;
        } else {
            flag = Boolean.valueOf(enabled).booleanValue();
        }

        holder.setDbUpdateNotifyRetries(flag);
    }

    /**
     * Returns if notifications are enabled
     */
    public static boolean isDbUpdateNotifyRetries() {
        return holder.isDbUpdateNotifyRetries();
    }

    /**
     * Set flag to started. To be used by job updater thread to set the flag
     * appropriately
     */
    public static void setUpdaterThreadStarted(boolean flag) {
        holder.setUpdaterThreadStarted(flag);
    }

    /**
     * Starts the job updater thread
     */
    public static void startJobUpdaterThread() {
        // Once the updater thread has set the flag, further calls do nothing. If no JobMgr is
        // available, no thread is started.
        if (holder.isUpdaterThreadStarted()) {
            return;
        }

        JobMgr jobmgr = JobMgr.getJobMgr();
        if (jobmgr != null) {
            jobmgr.startDbUpdaterThread();
            // Pairs with the getJobMgr call above.
            jobmgr.release();
        }
    }

    /**
     * @return An array containing the IDs of all of the jobs in the datastore for this
     * server.
     */
    public static String[] listJobs() {
        // Reads the database, not the cache. Never returns null: a failure is logged and yields an
        // empty array. Only the first count entries of the vector are copied.
        Vector v = new Vector();
        int count = 0;

        try {
            count = DeliveryOperations.getJobIds(v, serverId);
        } catch (Exception e) {
            String msg = SystemLog2.serverFormat(5, 1044, "Exception", "Delivery Job Ids", e
                    .getLocalizedMessage());
            SystemLog2.logInfo(msg);
            SystemLog2.logInfo(e);
            return new String[0];
        }

        if (count > 0) {
            String[] ary = new String[count];
            for (int i = 0; i < count; i++)
                ary[i] = (String) v.elementAt(i);
            return ary;
        } else {
            return new String[0];
        }
    }

    /**
     * @return An array containing the IDs of all of the jobs in the job cache.
     */
    public static String[] listActiveJobs() {
        // Returns null both when the cache is absent and when it is empty, never an empty array.
        if (holder.getActiveJobCache() == null) {
            return null;
        }
        Vector v = new Vector();
        Enumeration e = holder.getActiveJobCache().keys();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        String[] ary = null;
        if (v.size() > 0) {
            ary = new String[v.size()];
            v.copyInto(ary);
        }
        return ary;
    }

    /**
     * @return An array containing the names of the cached services of the given type
     * (0 = scheduled, 1 = event, 2 = all).
     */
    public static String[] listServices(int type) {
        String[] ary = null;

        // Checked before the lock is taken.
        if (type != 2 && type != 0 && type != 1) {
            throw new IllegalArgumentException(Integer.toString(type));
        }

        try {
            // grab a read lock
            svcCacheLock.readLock().lock();

            if (holder.getSvcCache() == null) {
                return null;
            }

            Vector v = new Vector();
            Enumeration e = holder.getSvcCache().keys();

            // fill the vector with the names matching the requested type
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // Hidden for every type while active transfer is disabled.
                if (name.equals("ActiveTransfer") && !DeliveryUtils.isActiveTransferEnabled()) {
                    continue; // do not show when active transfer is disabled
                }
                // Looked up under the same read lock as the enumeration, so writers cannot change
                // the cache between keys() and get(). Returns null rather than an empty array when
                // nothing matches.
                DeliveryService ds = (DeliveryService) holder.getSvcCache().get(name);
                if ((type == 2)
                        || (type == 0 && ds.isScheduledDelivery())
                        || (type == 1 && !ds.isScheduledDelivery())) {
                    // add to vector if applicable
                    v.addElement(name);
                }
            }

            // now convert to array
            if (v.size() > 0) {
                ary = new String[v.size()];
                v.copyInto(ary);
            }

        } finally {
            svcCacheLock.readLock().unlock();
        }
        return ary;
    }

    /**
     * @return An array containing the names of all of the event delivery services.
     */
    public static String[] listServices() {
        return listServices(1);
    }

    /**
     * @return The service with the passed name, or null if no service with the name
     * can be found.
     */
    public static DeliveryService getService(String name) {
        // Returns null for an unknown name or an absent cache. A null name throws, because
        // Hashtable does not accept null keys.
        try {
            // grab a read lock
            svcCacheLock.readLock().lock();
            if (holder.getSvcCache() == null) {
                return null;
            }
            return (DeliveryService) holder.getSvcCache().get(name);
        } finally {

            // and release
            svcCacheLock.readLock().unlock();

        }
    }

    /**
     * Adds the passed service to the repository.
     */
    public static boolean insertService(DeliveryService s) throws DatastoreException {
        String name = s.getName();
        boolean b = false;
        try {

            // The same codes are passed to changeService and changeJob throughout this class: 1
            // for insert, 2 for update, 0 for delete. On SQLException the cache is not touched.
            b = DeliveryOperations.changeService(s, 1);
            if (b) {
                try {
                    // grab a write lock
                   svcCacheLock.writeLock().lock();

                    // update service cache
                    holder.getSvcCache().put(name, s);

                } finally {
                    // and release
                    svcCacheLock.writeLock().unlock();
                }
            }
            return b;
        } catch (SQLException e) {
            String msg = SystemLog2.clientFormat(5, 1017, "SQLException", name, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1017, "SQLException", name, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);
        }
    }

    /**
     * Updates the datastore so it is in sync with the passed service.
     */
    public static boolean updateService(DeliveryService s) throws DatastoreException {
        String name = s.getName();
        boolean b = false;
        try {
            b = DeliveryOperations.changeService(s, 2);
            if (b) {
                try {
                    // grab a write lock
                    svcCacheLock.writeLock().lock();

                        holder.getSvcCache().put(name, s);

                } finally {
                    // and release
                    svcCacheLock.writeLock().unlock();

                }
            }
            return b;
        } catch (SQLException e) {
            String msg = SystemLog2.clientFormat(5, 1024, "SQLException", name, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1024, "SQLException", name, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);
        }
    }

    /**
     * Removes the corresponding service from the datastore.
     */
    public static boolean deleteService(String svc_nm) throws DatastoreException {
        boolean b = false;
        try {
            b = DeliveryOperations.changeService(svc_nm, 0);
            if (b) {
                try {
                    // grab a write lock
                    svcCacheLock.writeLock().lock();

                        holder.getSvcCache().remove(svc_nm);

                } finally {
                    // and release
                    svcCacheLock.writeLock().unlock();
                }
            }
            return b;
        } catch (SQLException e) {
            String msg = SystemLog2.clientFormat(5, 1041, "SQLException", svc_nm, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1041, "SQLException", svc_nm, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);
        }
    }

    /**
     * Query for Delivery Services; returns an IData.
     */
    public static IData queryServices(DeliveryServiceQuery query, int pageSize, int maxRowCount, int queryTimeout,
            int threshold, String queryId) throws DatastoreException, IOException, RepositoryException, ServiceException {

        try {
            return DeliveryOperations.query(query, pageSize, maxRowCount, queryTimeout, threshold, queryId);
        } catch (SQLException e) {
            // Only SQLException is wrapped; the other declared exceptions pass through unchanged.
            throw new DatastoreException(SystemLog2.clientFormat(5, 1081), e);
        }
    }

    /**
     * Wipe out services pulled from the query.
     */
    public static int deleteServices(DeliveryServiceQuery query) throws DatastoreException {

        try {
            return DeliveryOperations.delete(query);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(5, 1081), e);
        }
    }

    /**
     * @return All active jobs.
     */
    public static Hashtable getActiveJobs() {
        // Shallow snapshot; the job objects are the live cached ones.
        return (Hashtable) holder.getActiveJobCache().clone();
    }

    /**
     * Returns an array of the job cache entries in the order they should be
     * considered for dispatching.
     *
     * @see #getOrderedActiveJobs(boolean)
     */
    public static Object[] getOrderedActiveJobs() {

        Object jobs[] = holder.getActiveJobCache().values().toArray();
        // Oldest first, as decided by JobComparator.
        Arrays.sort(jobs, new JobComparator());
        return jobs;

    }

    /**
     * Returns an array of the job cache entries that are READY TO RUN or all the jobs
     * based on the given input.
     *
     * @param removeNotReadyJobs
     *  whether to remove the not READY TO RUN jobs
     *
     * <p>
     * Note: The method returns the jobs ordered by the setting for the property
     * tn.task.orderingMethod.
     *
     * @see #getOrderedActiveJobs()
     */
    public static Object[] getOrderedActiveJobs(boolean removeNotReadyJobs) {
        // Returns null, not an empty array, when the cache is empty or no job is ready. The debug
        // timing covers both filtering and sorting.
        long t1 = System.currentTimeMillis();
        Object[] jobs = holder.getActiveJobCache().values().toArray();
        if (jobs == null || jobs.length == 0) {
            return null;
        } else {
            long t2 = 0;
            int allPendingJobs = jobs.length;

            if (removeNotReadyJobs) {
                // Filtered before sorting so that only ready jobs are sorted.
                jobs = removeNotReadyJobs(jobs);

                if (jobs == null || jobs.length == 0) {
                    return null;
                }
            }

            Arrays.sort(jobs, new JobComparator());
            t2 = System.currentTimeMillis();
            if (JobMgr.TASK_DEBUG) {
                SystemLog2.logCritical("TN-DeliveryStore - Sorting/filtering of Delivery Jobs took "
                        + (t2 - t1) + " milliseconds and returning (" + (jobs != null ? jobs.length : 0) + ") jobs;"
                        + " (notReadyJobsCount= " + (allPendingJobs - jobs.length) + ") using ThreadInfo - " + StringUtil.getCurrentThreadInfo());
            }
            return jobs;
        }
    }

    /**
     * Given an array of jobs it returns the jobs that are READY TO RUN or null if
     * none found.
     */
    private static Object[] removeNotReadyJobs(Object[] jobs) {
        // Keeps the input order and returns null when no job is ready. Every cached value must be
        // a GuaranteedJob, or the cast fails.
        if (jobs == null || jobs.length == 0) {
            return null;
        } else {
            Vector readyJobs = new Vector();

            for (int i = 0; i < jobs.length; i++) {
                if (((GuaranteedJob) jobs[i]).readyToRun()) {
                    readyJobs.add(jobs[i]);
                }
            }

            if (readyJobs.size() > 0) {
                return readyJobs.toArray();
            } else {
                return null;
            }
        }
    }

    /**
     * @return The job with the passed name, or null if no job with the name can be
     * found. Fetch the job from the active cache first and if not found, queries it from
     * the database.
     */
    public static GuaranteedJob getAnyJob(String id, boolean content) {
        // The cache holds only this server's jobs, so a miss falls through to the database, which
        // may return a job of any server. A database error is logged and looks the same as not
        // found.
        GuaranteedJob job = null;

        if (holder.getActiveJobCache() != null) {
            job = (GuaranteedJob) holder.getActiveJobCache().get(id);
        }

        if (job == null) {
            try {
                job = DeliveryOperations.getAnyJob(id, content);
            } catch (Exception e) {
                SystemLog2.logInfo(e);
                return null;
            }
        }
        return job;
    }

    /**
     * @return The job with the passed name if it belongs to this server, or null
     * otherwise.
     */
    public static GuaranteedJob getJob(String id, boolean content) {
        GuaranteedJob job = getAnyJob(id, content);

        if (job == null)
            return null;

        // Needs init to have set serverId. Filters out jobs owned by other servers.
        return (serverId.equals(job.getServerId())) ? job : null;
    }

    /**
     * Inserts the passed job.
     */
    public static boolean insertJob(GuaranteedJob j) throws DatastoreException {
        // The database insert uses this store's serverId. The job enters the active cache only
        // when the insert succeeded and the job is neither queued nor held. A held job can enter
        // later through updateJob once it is pending.
        boolean b = false;
        String id = j.getJobId();

        if (JobMgr.TASK_DEBUG) {
            SystemLog2.logCritical("TNDeliveryStore - insertJob" + "  (docid=" + j.getBizDocEnvelope().getDocumentId()
                            + " ; " + j.getBizDocEnvelope().getInternalId() + ")"
                            + " (job=" + j.getJobId() + ")" + " (isPending()=" + j.isPending()
                            + ") (isNew()=" + j.isNew() + ") (isComplete()=" + j.isComplete()
                            + ") (isExpired()=" + j.isExpired() + ") (isHeld=" + j.isHeld()
                    + ") (isProcessing=" + j.isProcessing() +
                    ") using ThreadInfo - " +
                    StringUtil.getCurrentThreadInfo());
        }

        try {
            b = DeliveryOperations.changeJob(serverId, j, 1);
            if (!j.isQueued()) {
                // Don't update cache if queued job
                if (b && !j.isHeld()) {
                    holder.getActiveJobCache().put(id, j);
                }
            }
            return b;
        } catch (IOException e) {
            String msg = SystemLog2.clientFormat(5, 1026, "IOException", id, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1026, "IOException", id, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);
        } catch (SQLException e) {
            String msg = SystemLog2.clientFormat(5, 1026, "SQLException", id, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1026, "SQLException", id, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);
        }

    }

    /**
     * Updates the job with the passed ID, and adds/removes the job to/from the active
     * jobs list depending upon its status.
     */
    public static boolean updateJob(GuaranteedJob j) throws DatastoreException {
        // Writes the job, then keeps two side structures in step with the outcome: the
        // failed-update table and the active job cache. Every SQLException ends in a thrown
        // DatastoreException, even when a retry has been recorded, so the exception alone does not
        // tell a caller whether a retry is pending.
        String id = j.getJobId();
        boolean b = false;
        if (JobMgr.TASK_DEBUG) {
            SystemLog2.logCritical("TNDeliveryStore - updateJob"
                    + "  (docid=" + j.getBizDocEnvelope().getDocumentId()
                            + " ; " + j.getBizDocEnvelope().getInternalId() + ")"
                            + " (job=" + j.getJobId() + ")" + " (isPending()=" + j.isPending()
                            + ") (isNew()=" + j.isNew() + ") (isComplete()=" + j.isComplete()
                            + ") (isExpired()=" + j.isExpired() + ") (isHeld=" + j.isHeld()
                            + ") (isProcessing=" + j.isProcessing() + ") (isFailed=" + j.isFailed()
                            + ") (isDone=" + j.isDone() + ") (isActive=" + j.isActive()
                            + ") (isRetry=" + j.isRetry() + ") (isStopped=" + j.isStopped()
            + ") (isQueued=" + j.isQueued() + ") (isDelivering=" + j.isDelivering()
                    + ") using ThreadInfo - " +
            StringUtil.getCurrentThreadInfo());
        }
        try {

            // The write uses the job's own server id, not this store's, so a job owned by another
            // server is saved under that owner.
            b = DeliveryOperations.changeJob(j.getServerId(), j, 2);
            if (b) {

                // if update is successful then remove the entry from
                // database update failed collection
                IData failed = (IData) holder.getDbUpdateFailedJobs().get(id);
                // An entry here means an earlier update of this job failed and the job was dropped
                // from the active cache. This success ends that retry cycle and, for a pending
                // job, puts it back.
                if (failed != null) {
                    int retries = ValuesEmulator.getInt(failed, "retries");

                    // remove this failed entry
                    holder.getDbUpdateFailedJobs().remove(id);

                    // Add to active jobs cache
                    if (j.isPending()) {
                        holder.getActiveJobCache().put(id, j);
                        SystemLog2.logInfo(5, 5084, new String[] { id, Integer.toString(retries) });

                        notifyDbUpdateRetries(j, "success", retries, SystemLog2.serverFormat(5, 5084, id,
                                Integer.toString(retries)), null);
                    } else {
                        SystemLog2.logInfo(5, 5083, new String[] { id, Integer.toString(retries) });

                        notifyDbUpdateRetries(j, "success", retries, SystemLog2.serverFormat(5, 5083, id,
                                Integer.toString(retries)), null);
                    }
                }

                // This server caches only its own jobs. A completed job leaves the cache, a
                // pending one is added or replaced, and any other state leaves the cache as it is.
                // A job with a different server id is always removed.
                if (I18NUtil.isEqual(serverId, j.getServerId())) {
                    if (j.isComplete())
                        holder.getActiveJobCache().remove(id);
                    else if (j.isPending()) {
                        holder.getActiveJobCache().put(id, j);

                    }
                } else {
                    // job belongs to another server, so it must not stay in this cache
                    holder.getActiveJobCache().remove(id);
                }

                SystemLog2.log(6, 5, 1008, id);
            }

            return b;
        } catch (IOException e) {

            String[] args = new String[] { id, e.getLocalizedMessage(), id,
                    j.getBizDocEnvelope().getInternalId(), j.getStatus(), Integer.toString(j.getRetries()),
                    j.getTransportStatus(), j.getTransportStatusMessage(), Long.toString(j.getTransportTime())

            };
            // Exception occurred while trying to save the task, log Info and do not retry these jobs
            SystemLog2.logInfo(5, 5089, args);
            SystemLog2.logInfo(e);
            String brief = SystemLog2.serverFormat(5, 5015, id);
            String full = SystemLog2.serverFormat(5, 5089, args);
            ActivityLogEntry.createError("Saving", brief, full);
            throw new DatastoreException(e);
        } catch (SQLException e) {
            // With retries off, nothing is recorded in the failed table and the job's cache entry
            // is left in place.
            if (!isDbUpdateRetryEnabled()) {
                String[] args = new String[] { id, e.getLocalizedMessage(), id,
                        j.getBizDocEnvelope().getInternalId(), j.getStatus(),
                        Integer.toString(j.getRetries()), j.getTransportStatus(),
                        j.getTransportStatusMessage(), Long.toString(j.getTransportTime())
                };

                SystemLog2.logInfo(5, 5082, args);
                SystemLog2.logInfo(e);
                throw new DatastoreException(e);
            }

            // retry for db update is enabled
            IData failedJob = null;

            // The first failure creates the entry with retries 0, and each later failure
            // increments it. For example, the third consecutive failure logs and notifies with 2.
            failedJob = (IData) holder.getDbUpdateFailedJobs().get(id);
            if (failedJob == null) {
                // add to failed jobs collection
                failedJob = IDataFactory.create(2);

                ValuesEmulator.put(failedJob, "job", j);
                ValuesEmulator.put(failedJob, "retries", 0);
                holder.getDbUpdateFailedJobs().put(id, failedJob);

                // remove old job from active cache
                holder.getActiveJobCache().remove(id);

                String[] args = new String[] { id,
                        e.getLocalizedMessage(), id,
                        j.getBizDocEnvelope().getInternalId(),
                        j.getStatus(), Integer.toString(j.getRetries()),
                        j.getTransportStatus(), j.getTransportStatusMessage(),
                        Long.toString(j.getTransportTime())
                };

                SystemLog2.logInfo(5, 5085, args);
                SystemLog2.logInfo(e);

                notifyDbUpdateRetries(j, "fail", 0, SystemLog2.serverFormat(5, 5085, args), e);

                // start job update thread
                startJobUpdaterThread();
            } else {

                int retries = ValuesEmulator.getInt(failedJob, "retries");
                retries++;
                ValuesEmulator.put(failedJob, "retries", retries);
                holder.getDbUpdateFailedJobs().put(id, failedJob);

                String[] args = new String[] {
                        Integer.toString(retries), id, e.getLocalizedMessage(), id,
                        j.getBizDocEnvelope().getInternalId(), j.getStatus(),
                        Integer.toString(j.getRetries()), j.getTransportStatus(),
                        j.getTransportStatusMessage(), Long.toString(j.getTransportTime())
                };

                SystemLog2.logInfo(5, 5086, args);

                notifyDbUpdateRetries(j, "fail", retries, SystemLog2.serverFormat(5, 5086, args), e);

                // start job update thread
                startJobUpdaterThread();
            }

            // Thrown both when a new entry is created and when an existing one is incremented.
            throw new DatastoreException(e);
        }
    }

    /**
     * Loops until it finds a job whose receiver profile is active. Each job of an inactive
     * receiver gets an error entry, is passed to QueuingUtils.updateStatus(job, false) and is
     * skipped. Returns null once the queue is empty. A failed profile lookup throws after the job
     * has already been dequeued.
     */
    public static GuaranteedJob dequeueOldestJob(String queue) throws DeliveryException {
        GuaranteedJob job = null;
        String id = null;
        BizDocEnvelope doc;
        String r_id;
        ActivityLogEntry ale;
        ProfileSummary summary = null;
        String msg, bmsg, fmsg;
        while (job == null) {
            try {
                job = QueueOperations.dequeueOldestJob(queue);
            } catch (Exception e) {
                msg = SystemLog2.clientFormat(5, 1094, "SQLException", queue, e.getLocalizedMessage());
                SystemLog2.logInfo(5, 1094, "SQLException", queue, e.getLocalizedMessage());
                SystemLog2.logInfo(e);
                throw new DeliveryException(msg);
            }
            if (job == null) {
                return null;
            }
            doc = job.getBizDocEnvelope();
            r_id = doc.getReceiverId();
            try {
                summary = ProfileStore.getProfileSummary(r_id);
                if (!summary.isActive()) {
                    bmsg = SystemLog2.serverFormat(5, 1085);
                    fmsg = SystemLog2.serverFormat(5, 1097, doc.getInternalId(), r_id);
                    ale = QueuingUtils.createActivityEntry(
                            0, r_id, doc.getInternalId(),
                            bmsg, fmsg);
                    doc.addError(ale);
                    SystemLog2.logInfo(fmsg);
                    QueuingUtils.updateStatus(job, false);
                    job = null;
                }
            } catch (Exception e) {
                msg = SystemLog2.clientFormat(5, 1005, r_id, e.getLocalizedMessage());
                SystemLog2.logInfo(5, 1005, r_id, e.getLocalizedMessage());
                throw new DeliveryException(msg, e);
            }
        }
        return (job);
    }

    /**
     * Loading jobs using the TaskId
     *
     * @param queue
     * @param taskId
     * @throws DeliveryException
     * @throws DatastoreException
     * @throws SQLException
     */
    public static GuaranteedJob dequeueJobWithTaskId(String queue, String taskId)
            throws DeliveryException, DatastoreException, SQLException {
        // Makes a single attempt, unlike dequeueOldestJob: a job of an inactive receiver is marked
        // the same way, and null is returned instead of trying another job. An SQLException from
        // the dequeue itself propagates unwrapped.
        GuaranteedJob job = null;
        String id = null;
        BizDocEnvelope doc;
        String r_id;
        ActivityLogEntry ale;
        ProfileSummary summary = null;
        String msg, bmsg, fmsg;
        job = QueueOperations.dequeueJobWithTaskId(queue, taskId);

        if (job == null) {
            return null;
        }
        doc = job.getBizDocEnvelope();
        r_id = doc.getReceiverId();
        try {
            summary = ProfileStore.getProfileSummary(r_id);
            if (!summary.isActive()) {
                bmsg = SystemLog2.serverFormat(5, 1085);
                fmsg = SystemLog2.serverFormat(5, 1097, doc.getInternalId(), r_id);
                ale = QueuingUtils.createActivityEntry(
                        0, r_id, doc.getInternalId(), bmsg,
                        fmsg);
                doc.addError(ale);
                SystemLog2.logInfo(fmsg);
                QueuingUtils.updateStatus(job, false);
                job = null;
            }

        } catch (Exception e) {
            msg = SystemLog2.clientFormat(5, 1005, r_id, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1005, r_id, e.getLocalizedMessage());
            throw new DeliveryException(msg, e);
        }
        return (job);
    }

    /**
     * Used in case of batching to dequeue the bunch of jobs together.
     *
     * @param queue
     * @param jobCount
     * @return an array of dequeued jobs
     */
    public static GuaranteedJob[] dequeueOldestJobs(String queue, int jobCount) {
        // Dequeues up to jobCount jobs and drops those whose receiver profile is inactive, marking
        // them through QueuingUtils.updateStatus. If a whole batch was dropped, it fetches
        // another. Returns null when the queue is empty. No exception leaves this method: the
        // DeliveryExceptions thrown inside are caught by the outer Throwable handler, which sets
        // status 5 on every job still in the vector, saves it and returns null.
        GuaranteedJob job = null;
        BizDocEnvelope doc;
        String r_id;
        ActivityLogEntry ale;
        ProfileSummary summary = null;
        String msg, bmsg, fmsg;
        // Get n number of jobs for the given queue name.
        Vector jobsVector = null;
        try {
            while (jobsVector == null) {
                try {
                    jobsVector = QueueOperations.dequeueOldestJobs(queue, jobCount);
                } catch (Throwable e) {
                    msg = SystemLog2.clientFormat(5, 1094, "SQLException", queue, e.getLocalizedMessage());
                    SystemLog2.logInfo(5, 1094, "SQLException", queue, e.getLocalizedMessage());
                    SystemLog2.logInfo(e);
                    throw new DeliveryException(msg);
                }
                if (jobsVector == null || jobsVector.size() < 1) {
                    return null;
                }

                // Check if sending of the each job to the receiver is allowed
                for (int i = jobsVector.size() - 1; i >= 0; i--) {
                    job = (GuaranteedJob) jobsVector.get(i);
                    doc = job.getBizDocEnvelope();
                    r_id = doc.getReceiverId();

                    try {
                        summary = ProfileStore.getProfileSummary(r_id);
                        if (!summary.isActive()) {
                            doc = job.getBizDocEnvelope();
                            r_id = doc.getReceiverId();
                            bmsg = SystemLog2.serverFormat(5, 1085);
                            fmsg = SystemLog2.serverFormat(5, 1097, doc.getInternalId(), r_id);
                            ale = QueuingUtils.createActivityEntry(
                                    0, r_id, doc.getInternalId(),
                                    bmsg, fmsg);
                            doc.addError(ale);
                            SystemLog2.logInfo(fmsg);
                            QueuingUtils.updateStatus(job, false);
                            jobsVector.remove(i);
                        }
                    } catch (Exception e) {
                        msg = SystemLog2.clientFormat(5, 1005, r_id, e.getLocalizedMessage());
                        SystemLog2.logInfo(5, 1005, r_id, e.getLocalizedMessage());
                        throw new DeliveryException(msg, e);
                    }
                }
                // Every job in this batch belonged to an inactive receiver. Clearing the vector
                // makes the loop dequeue the next batch.
                if (jobsVector.size() <= 0) {
                    // Try again.
                    jobsVector = null;
                }
            }

            // Now jobs are in the Vector, return them as array
            GuaranteedJob[] arr = null;
            if (null != jobsVector && jobsVector.size() > 0) {
                arr = new GuaranteedJob[jobsVector.size()];
                jobsVector.copyInto(arr);
                SystemLog2.log(8, "Returning an array of " + arr.length + " jobs to Batching Service.");
                return arr;
            } else {
                return null;
            }
        } catch (Throwable t) {
            // Reached for any failure in this method, including dequeue and profile lookup errors,
            // not only the array conversion the text mentions.
            SystemLog2.logInfo(0, 2097, "Error converting jobsVector to array for queue: " + queue);
            SystemLog2.logInfo(t);

            try {
                // Mark the jobs as Error.
                if (jobsVector != null) {
                    // If the dequeue itself failed, jobsVector is null and nothing is marked. A
                    // Throwable from one save stops marking the remaining jobs and is only logged.
                    for (int i = 0; i < jobsVector.size(); i++) {
                        job = (GuaranteedJob) jobsVector.get(i);
                        if (null != job) {
                            job.setStatus(5);
                            job.save();
                        }
                    }
                }
            } catch (Throwable e) {
                SystemLog2.logError(e);
            }
            return null;
        }
    }

    /**
     * Deletes the specified job from datastore.
     */
    public static boolean deleteJob(String job_id) throws DatastoreException {
        if (JobMgr.TASK_DEBUG) {
            SystemLog2.logCritical("TNDeliveryStore - deleteJob (job=" + job_id + ") using ThreadInfo - " + StringUtil.getCurrentThreadInfo());
        }

        boolean b = false;
        try {
            // Deletes only under this store's serverId, and the cache entry is removed only when
            // the delete reports success.
            b = DeliveryOperations.changeJob(serverId, job_id, 0);
            if (b) {
                holder.getActiveJobCache().remove(job_id);
            }
        } catch (IOException e) {

        } catch (SQLException e) {
            String msg = SystemLog2.clientFormat(5, 1050, "SQLException", job_id, e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1050, "SQLException", job_id, e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg);

        }
        return b;
    }

    /**
     * Query for Delivery Jobs; returns an IData.
     */
    public static IData queryJobs(DeliveryJobQuery query, int pageSize, int maxRowCount, int queryTimeout, int threshold,
            String queryId) throws DatastoreException, IOException, RepositoryException, ServiceException {

        try {
            return DeliveryOperations.query(query, pageSize, maxRowCount, queryTimeout, threshold, queryId);
        } catch (SQLException e) {
            throw new DatastoreException(SystemLog2.clientFormat(5, 1082), e);
        }
    }

    /**
     * Wipe out jobs pulled from the query.
     */
    public static int deleteJobs(DeliveryJobQuery query) throws EXMLException {

        try {
            return DeliveryOperations.delete(query);
        } catch (SQLException e) {
            throw new EXMLException(SystemLog2.clientFormat(5, 1082), e);
        }
    }

    /**
     * Re-reads all jobs from the database and resets the cache to match. Also deletes
     * all jobs in the cache for which no job exists in the database.
     */
    public static void refreshJobCache() throws DatastoreException {
        // Unlike refreshServiceCache, this clears and refills the live cache in place, without the
        // service lock. Readers may see it empty in between, and a failed read leaves it empty or
        // partly filled. Only jobs for the current serverId are loaded.
        String msg = null;

        int beginSize;
        try {

            beginSize = (holder.getActiveJobCache() != null) ? holder.getActiveJobCache().size() : 0;
            holder.getActiveJobCache().clear();
            DeliveryOperations.getActiveJobs(holder.getActiveJobCache(), serverId);
            msg = SystemLog2.serverFormat(5, 1010, "Delivery Job", Integer.toString(beginSize), Integer
                    .toString(holder.getActiveJobCache().size()));
            SystemLog2.log(8, msg);
        } catch (SQLException e) {
            msg = SystemLog2.clientFormat(5, 1032, "SQLException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1032, "SQLException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg, e);

        } catch (IOException e) {
            msg = SystemLog2.clientFormat(5, 1032, "IOException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1032, "IOException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg, e);
        } catch (DatastoreException e) {
            msg = SystemLog2.clientFormat(5, 1032, "DatastoreException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1032, "DatastoreException", "Delivery Job", e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg, e);
        }
    }

    /**
     * Re-reads all services from the database and repopulates the service cache.
     */
    public static void refreshServiceCache() throws DatastoreException {
        // Reads the new set into a separate table first, so a failing read leaves the previous
        // cache untouched. Clear and refill happen under the write lock, so readers never see an
        // empty or partial cache, but they block while the database read runs.
        String msg = null;

        int beginSize;
        SystemLog2.logInfo("Acquiring lock in refreshServiceCache");
        // Locked outside the try so that the finally only unlocks a lock that is actually held.
        svcCacheLock.writeLock().lock();

        try {
            beginSize = (holder.getSvcCache() != null) ? holder.getSvcCache().size() : 0;

            Hashtable newSvcs = new Hashtable();

            DeliveryOperations.getServices(newSvcs);

            holder.getSvcCache().clear();

            holder.getSvcCache().putAll(newSvcs);

            msg = SystemLog2.serverFormat(5, 1010, "Delivery Service", Integer.toString(beginSize), Integer
                    .toString(holder.getSvcCache().size()));
            SystemLog2.log(8, msg);
        } catch (SQLException e) {
            msg = SystemLog2.clientFormat(5, 1032, "SQLException", "Delivery Services", e.getLocalizedMessage());
            SystemLog2.logInfo(5, 1032, "SQLException", "Delivery Services", e.getLocalizedMessage());
            SystemLog2.logInfo(e);
            throw new DatastoreException(msg, e);

        } finally {
            SystemLog2.logInfo("Releasing lock in refreshServiceCache");
            svcCacheLock.writeLock().unlock();
        }

    }

    /**
     * build IData and publish notifications only if the notifications are enabled
     */
    private static void notifyDbUpdateRetries(GuaranteedJob job, String updateStatus, int updateRetry,
            String tnmessage, Throwable t) {

        // get property setting
        if (!isDbUpdateNotifyRetries()) {
            return;
        }

        try {
            // The size 12 matches the twelve fields inserted below.
            IData failedJob = IDataFactory.create(12);
            IDataCursor cursor = failedJob.getCursor();
            cursor.insertAfter("TaskId", job.getJobId());
            cursor.insertAfter("UpdateStatus", updateStatus);
            cursor.insertAfter("UpdateRetry", updateRetry);
            cursor.insertAfter("TNMessage", tnmessage);

            // Both are null for "success" notifications, which pass no Throwable.
            cursor.insertAfter("DbErrorMessage", t == null ? null : t.getLocalizedMessage());
            cursor.insertAfter("StackTrace", t == null ? null : SystemLog2.getStackTrace(t));

            cursor.insertAfter("TaskStatus", job.getStatusMsg());
            cursor.insertAfter("TaskRetries", job.getRetries());

            BizDocEnvelope bde = job.getBizDocEnvelope();

            if (bde != null) {
                cursor.insertAfter("DocId", bde.getInternalId());

            } else {
                cursor.insertAfter("DocId", null);
            }
            cursor.insertAfter("TransportStatus", job.getTransportStatus());
            cursor.insertAfter("TransportStatusMsg", job.getTransportStatusMessage());
            cursor.insertAfter("TransportTime", job.getTransportTime());
            // Each cursor is destroyed before the variable is reused for the next IData.
            cursor.destroy();

            IData pubData = IDataFactory.create(3);

            cursor = pubData.getCursor();
            cursor.insertAfter("documentTypeName", "wm.tn.rec:TaskDbUpdate");
            cursor.insertAfter("document", failedJob);

            // setting local to true
            cursor.insertAfter("local", "true");
            cursor.destroy();

            // get the current user and set the driver user to administrator
            User uCurr = InvokeState.getCurrentUser();
            // Publishes as Administrator, whatever user the calling thread runs as. The finally
            // restores the caller's user even if the publish throws.
            InvokeState.setCurrentUser(UserManager.getUser("Administrator"));

            try {
                // invoke the pub.publish service
                Service.doInvoke("pub.publish", "publish", pubData);
            } finally {
                // restore the previous user to driver process
                InvokeState.setCurrentUser(uCurr);
            }

        } catch (Throwable t2) {
            SystemLog2.logInfo(5, 5090, new String[] { t2.getLocalizedMessage(), SystemLog2.getStackTrace(t2) });
        }
    }

    /**
     * Get all the server IDs having pending jobs of the given activator server id
     * (partner Id).
     *
     * @param partnerID
     *            ID of the activator server of the jobs
     * @return List of server IDs having pending jobs.
     */
    public static List getAllPendingServerIds(String partnerID) throws SQLException {
        // Returns an empty list when nothing matches. The statement, result set and connection are
        // released on every path, and an SQLException is passed to Datastore.handleSQLException
        // before being rethrown.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "deliver.job.get.pending.serverid");
            stmt.setString(1, partnerID);
            // The second parameter is this store's serverId, bound through setChoppedString
            // against DeliveryJob.ServerID.
            SQLWrappers.setChoppedString(stmt, 2, serverId, "DeliveryJob.ServerID");
            rs = stmt.executeQuery();
            ArrayList pendingServers = new ArrayList();
            while (rs.next()) {
                pendingServers.add(rs.getString(1));
            }
            return pendingServers;
        } catch (SQLException sqlex) {
            Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            SQLStatements.releaseStatement(stmt);
            SQLWrappers.close(rs);
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Compares the time when the Job (or BizDocEnvelope) is created.
     *
     */
    static class JobComparator implements Comparator {

        /**
         * The ordering property is read on every compare. Exactly "BizDocCreationTime" orders by
         * document timestamp; any other value orders by job creation time. Explicit comparisons
         * avoid the overflow of returning (int)(t1 - t2) on long millisecond values. Ties return
         * 0, and Arrays.sort on objects is stable, so jobs with equal times keep their input
         * order.
         */
        public int compare(Object o1, Object o2) throws ClassCastException {

            if (!(o1 instanceof GuaranteedJob)) {
                // A non-job element aborts the whole sort with this exception.
                throw new ClassCastException("input is not GuaranteedJob " + o1);
            } else if (!(o2 instanceof GuaranteedJob)) {
                throw new ClassCastException("input is not GuaranteedJob " + o2);
            } else {
                GuaranteedJob j1 = (GuaranteedJob) o1;
                GuaranteedJob j2 = (GuaranteedJob) o2;
                long t1 = 0, t2 = 0;

                // if property is set to compare the job objects based on
                // Biz Doc's time
                if ("BizDocCreationTime".equals(holder.getJobOrderingMethod())) {
                    // get the time stamps
                    t1 = j1.getBizDocEnvelope().getTimestamp().getTime();
                    t2 = j2.getBizDocEnvelope().getTimestamp().getTime();
                } else {
                    // time created by default
                    t1 = j1.getTimeCreated();
                    t2 = j2.getTimeCreated();
                }
                // older first
                if (t1 < t2) {
                    return (-1);
                } else if (t1 == t2) {
                    return (0);
                } else {
                    return (1);
                }
            }
        }
    }
}
