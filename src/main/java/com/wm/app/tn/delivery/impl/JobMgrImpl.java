package com.wm.app.tn.delivery.impl;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServerThread;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.cluster.ClusterManager;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.OmiNotifTask;
import com.wm.app.tn.manage.OmiTimer;
import com.wm.app.tn.manage.OmiUtils;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.StringUtil;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class JobMgrImpl extends JobMgr {
	
	private Thread runner; // thread running the jobs

	private long timeout; // job mgr's sweep time (in msec)

	private long minTtw;

	private Thread jobUpdater; // This is the thread to update any jobs that had
	                           // failed database updates

	private int mgrRefs; // # references to Manager

	private boolean jobsToRun;

	private int waiters; // # threads waiting for job results

	private String serverId; // ID of this server instance

	private Object jobsObj; // lock object
	
	private int maxjobs; // maximum number of jobs allowed at one time
	
	private int activejobs; // current number of active jobs running
	
	private final long  DEFAULT_SWEEPTIME=300; // in seconds 
	
    private Object activeJobsLock;


	/**
	 * Use JobMgr.init() to get an instance
	 */
	JobMgrImpl() throws DeliveryException {
		String errMsg = null;
		activejobs = 0;
		//set the pool size for the task engine -- how much of the b2b worker pool they can use.
		try {
			// Zero means read the percentage from tn.task.threadpool.pct. An exception from
			// parsing is only logged and construction continues.
			this.setMaxThreadPoolPct(0);
		} catch (Exception e) {
			SystemLog2.log(9, e.getMessage());	
		}		

		// server id from tn.jm.serverId, defaulting to the server name
		this.serverId = System.getProperty("tn.jm.serverId", ServerAPI.getServerName());
		if (serverId == null) {
			// can't get server name, but we need it
			errMsg = SystemLog2.clientFormat(5, 5066);
			SystemLog2.logCritical(5, 5066);
			throw new DeliveryException(errMsg);
		}

		// init DeliveryUtils
		DeliveryUtils.init();

		// init the datastore
		try {
			DeliveryStore.init(serverId, false);
		} catch (DatastoreException e) {
			errMsg = SystemLog2.clientFormat(5, 5026, serverId,
					SystemLog2.getMessage(e));
			SystemLog2.logCritical(5, 5026, serverId,
					SystemLog2.getMessage(e));
			throw new DeliveryException(errMsg, e);
		}

		this.jobsObj = new Object();
		this.activeJobsLock = new Object();
		
		//set the sweep time per configuration
		try {
			// Zero means read the sweep time from tn.task.sweepTime.
			this.changeSweepTime(0);
		} catch (Exception e) {
			SystemLog2.log(9, e.getMessage());	
		}		

		// clean up any jobs which might have been running when the server
		// went down
		if (DeliveryStore.activeJobs()) {
			Hashtable activeJobs = DeliveryStore.getActiveJobs();
			String id;
			GuaranteedJob job;
			Enumeration e = activeJobs.keys();

			while (e.hasMoreElements()) {
				id = (String) e.nextElement();
				job = (GuaranteedJob) activeJobs.get(id);
				// Jobs recovered after a restart are marked attempted, and new ones are set to
				// PENDING. A failed save is only logged.
				job.setAttempted(true); // don't reassign this job
				if (job.isNew()) {
					job.setStatus(GuaranteedJob.PENDING);
					if (!job.save()) {
						SystemLog2.logInfo(5,5013, id);
					}
				}
			}
			// This makes the runner's first pass process the recovered jobs before any sleep.
			this.jobsToRun = true;
		}

		SystemLog2.log(6, 5, 5033,
				this.serverId);
		postInit(); // finish up
	}

	/**
	 * Peform the post initialization steps
	 */
	protected void postInit() {
		// start thread to run the jobs
		this.runner = new ServerThread(this);
		this.runner.setDaemon(true);
		this.runner.start();

		// ready
		SystemLog2.log(8, 5, 5008,
				DateFormat.getDateTimeInstance().format(new Date()));

		// The method spins until the runner is alive, so the reference and the started flag are
		// only set once the thread runs.
		while (!this.runner.isAlive()) // ensure thread has started
		{
			Thread.yield();
		}

		access(); // hold a reference to the manager

		OmiUtils.setJobMgrStarted(true);

		//Send OPERATIONAL whenever Task engine starts
		OmiNotifTask opTask = new OmiNotifTask("TNTaskManager", "OPERATIONAL",
				null);
		OmiTimer opTimer = new OmiTimer(15000, 60, 0, opTask, true);
		Thread opNotifThread = new ServerThread(opTimer);
		opNotifThread.setDaemon(true);
		opNotifThread.start();

	}

	// ---------------------------------------------------------------------
	public void access() {
		// mgrRefs is guarded by this; terminate resets it under the same lock.
		synchronized (this) {
			this.mgrRefs++;
		}
	}

	// ---------------------------------------------------------------------
	public String getServerId() {
		return this.serverId;
	}
	
	
	// change the sweep time (in seconds) of this Job Mgr


    public void changeSweepTime(long t) {
        long time;
        if (t > 0) {
            time = t;
        }
        else {
            try {
                time = Long.parseLong(System.getProperty("tn.task.sweepTime", Long.toString(DEFAULT_SWEEPTIME)));
            }
            catch (NumberFormatException nfe) {
                SystemLog2.logCritical(5, 5091, System.getProperty("tn.task.sweepTime"));
                time = DEFAULT_SWEEPTIME;
            }
        }
        minTtw = DeliveryUtils.getMinTtw();
        // A sweep longer than minTtw is only reported; the value is still applied.
        if (minTtw > -1 && time * 1000 > minTtw) {
            SystemLog2.log(8, 5, 5023, new String[] {I18NUtil.concat(I18NUtil.formatNumber(time), " sec"), I18NUtil.concat(I18NUtil.formatNumber(minTtw / 1000), " sec") });
        }
        timeout = time * 1000; // convert sec to msec
        SystemLog2.log(6, 5, 5032, I18NUtil.concat(I18NUtil.formatNumber(time), " seconds"));
        
    }

	/**
	 * Get the sweep time for the job mgr
	 */
	public long getSweepTime() {
		return this.timeout;
	}

	// ---------------------------------------------------------------------
	public void release() {
		synchronized (this) {
			if (this.mgrRefs > 0) {
				this.mgrRefs--;
			}
		}
	}

	// ---------------------------------------------------------------------
	public boolean enabled() {
		return JobMgr.enabled;
	}

	// ---------------------------------------------------------------------
	public void reset() throws DeliveryException {
		// A non-forced shutdown throws while jobs are active, so re-initialisation only happens
		// with no active jobs.
		shutdown(false); // no force

		// now re-init
		JobMgr.init();
	}

	// ---------------------------------------------------------------------
	public boolean shutdown(boolean force) throws DeliveryException {
		// send STOPPING when shutting down
		if (OmiUtils.isOmiEnabled()) {
			OmiNotifTask omiTask = new OmiNotifTask("TNTaskManager", "STOPPING",
					null);
			omiTask.runTask();
		}

		// With no registered manager nothing is stopped, but true is still returned.
		if (JobMgr.getJobMgr() != null) {
			// If the manager is already disabled this throws, after the STOPPING notification has
			// already been sent.
			checkEnabled();

			SystemLog2.log(6, 5,
					5035, DateFormat.getDateTimeInstance().format(new Date()));

			// refuse to shut down with active jobs, unless forced
			if (hasJobs()) {
				if (force) {
					SystemLog2.logInfo(5, 5030);
				} else {
					throw new DeliveryException(SystemLog2
							.clientFormat(5, 5006));
				}
			}
			if (JobMgr.TASK_DEBUG) {
				SystemLog2.logCritical("TN Task Manager - Job Manager Terminating using ThreadInfo - "
						+ StringUtil.getCurrentThreadInfo());
			}
			// stop job manager, force disablement
			terminate();

			OmiUtils.setJobMgrStarted(false);
			//send Stopped when successfully shutdown
			if (OmiUtils.isOmiEnabled()) {
				OmiNotifTask sTask = new OmiNotifTask("TNTaskManager",
						"STOPPED", SystemLog2.serverFormat(
								2, 4023));
				sTask.runTask();
			}
		}
		return true;
	}

	/**
	 * Exit job manager thread
	 */
	private void terminate() {
		// enabled is cleared first so run() leaves its loop at the next check. The interrupt
		// breaks the runner out of the wait in sleepRunner. The runner is never interrupted when
		// terminate runs on the runner thread itself.
		JobMgr.enabled = false; // force disable
		synchronized (this) {
			this.mgrRefs = 0; // force release
			JobMgr.refresh();
		}
		if (this.runner.isAlive() && this.runner != Thread.currentThread()) {
			this.runner.interrupt();
		}
	}

	/**
	 * Disable the job manager
	 */
	private void disable(Throwable t) {
		// Only the first failure is logged, because later calls return once enabled is false.
		if (!enabled()) {
			return;
		}

		JobMgr.enabled = false;

		SystemLog2.logCritical(5, 5011, new String[] {
				DateFormat.getDateTimeInstance().format(new Date()),
				SystemLog2.getMessage(t) });
	}

	// ---------------------------------------------------------------------
	public void changeServerForJob(String jobId, String serverId)
			throws DeliveryException {
		boolean origServerUp;
		boolean okToMove;

		GuaranteedJob job = getAnyJob(jobId, true);
		if (job == null) {
			String msg = SystemLog2.clientFormat(5,
					5052, jobId, serverId);
			SystemLog2.logWarning(5, 5052, jobId,
					serverId);
			throw new DeliveryException(msg);
		}

		// If we are not running in a cluster, let's make this simple
		if (!Service.isClusterAware()) {
			if (job.isDone()) {
				String msg = SystemLog2.clientFormat(5,
						5019, jobId, serverId);
				SystemLog2.logWarning(5, 5019, jobId,
						serverId);
				throw new DeliveryException(msg);
			}

			// a new job is set to waiting before it is moved
			if(job.isNew()) {
				job.setStatus(GuaranteedJob.PENDING);
			}

			moveJob(job, serverId);
		} else {
			Context ctx = new Context(1);
			origServerUp = false;
			okToMove = false;

			String origServer = job.getServerId();

			// if trying to move to a different server and the original server
			// is in the cluster, ping
			// it to see if it is up
			if (serverInCluster(origServer) && !serverId.equals(this.serverId)) {
				try {
					// dispatch the request
					ctx.connect(origServer, null, null);
					ctx.invoke("wm.server", "ping", null);
					origServerUp = true;

					ctx.disconnect();
				} catch (ServiceException e) {
					SystemLog2.log(9, e.getMessage());
				}
			}

			// the server we are moving to has to be up
			if (!serverId.equals(this.serverId)) {
				try {
					ctx.connect(serverId, null, null);
					ctx.invoke("wm.server", "ping", null);
					ctx.disconnect();
				} catch (ServiceException e) {
					String msg = SystemLog2.clientFormat(
							5, 5054, jobId, serverId, SystemLog2.getMessage(e));
					SystemLog2.logWarning(5, 5054,
							jobId, serverId, SystemLog2.getMessage(e));
					throw new DeliveryException(msg);
				}
			}

			// error message if denied
			String cMsg = null;
			String sMsg = null;

			// Original server up: only failed or stopped jobs move. Original server down or not
			// pinged: any job not done moves, and a new job is set to PENDING first.
			if (origServerUp) {
				// if job has failed or is stopped, then let's be more flexible
				// and allow it to change regardless of the state of
				// the original server, since it won't be running again without
				// a manual restart anyway
				if (job.isFailed() || job.isStopped()) {
					okToMove = true; // move it regardless
				} else {
					// job is still active, so the original server
					// could still be running it and we don't want to
					// mess w/it at this point
					cMsg = SystemLog2.clientFormat(5,
							5055, jobId, serverId, origServer);
					sMsg = SystemLog2.serverFormat(5,
							5055, jobId, serverId, origServer);
				}
			} else {
				if (!job.isDone()) {
					// the original server appears to be down, and it's a good
					// bet that nothing is happening w/the task. So okay to
					// reassign it.
					okToMove = true;
					
					// a new job is set to waiting before it is moved
					if(job.isNew()) {
						job.setStatus(GuaranteedJob.PENDING);
					}
					
				} else {
					// the original server appears to be down, but job is
					// complete, do not move it
					cMsg = SystemLog2.clientFormat(5,
							5056, jobId, serverId, origServer);
					sMsg = SystemLog2.serverFormat(5,
							5056, jobId, serverId, origServer);
				}
			}

			if (!okToMove) {
				SystemLog2.logWarning(sMsg);
				throw new DeliveryException(cMsg);
			} else {
				moveJob(job, serverId);
			}
		}
	}

	// ---------------------------------------------------------------------
	public String[] getJobIds() {
		return DeliveryStore.listJobs();
	}

	// ---------------------------------------------------------------------
	public GuaranteedJob getJob(String jobId, boolean content) {
		return DeliveryStore.getJob(jobId, content);
	}

	public GuaranteedJob getAnyJob(String jobId, boolean content) {
		return DeliveryStore.getAnyJob(jobId, content);
	}

	// ---------------------------------------------------------------------
	public IData getJobOutput(String jobId, long maxWaitTime)
			throws DeliveryException {
		String msg = null;
		GuaranteedJob job = DeliveryStore.getJob(jobId, false);
		if (job == null) {
			// non-existent id
			throw new DeliveryException(SystemLog2.clientFormat(
					5, 5065));
		}
		// waiters is only touched under this job's lock. A non-zero count keeps run() from
		// sleeping. wait() releases the monitor so JobExecutor can take it and notify on
		// completion.
		synchronized (job) // lock the job to ensure state changes are atomic
		{
			// A negative wait returns null without checking completion. Zero skips the wait and
			// only checks whether the job is already complete.
			if (maxWaitTime < 0) {
				return null; // user didn't want output
			}

			if (maxWaitTime > 0) {
				if (!job.isComplete()) {
					// wait for job to complete
					this.waiters++;
					try {
						// This is a single timed wait. A wake-up, timeout or interrupt all fall
						// through to the completion check below, which throws if the job is still
						// not complete.
						job.wait(maxWaitTime);
					} catch (InterruptedException ie) {
						// will check to see if job complete
					}
					this.waiters--;
				}
			}

			if (!job.isComplete()) {
				// job is still not complete
				msg = SystemLog2.clientFormat(5, 5004, job
						.getJobId(), job.getStatus());
				SystemLog2.logInfo(5, 5004, job
						.getJobId(), job.getStatus());
				throw new DeliveryException(msg);
			}

			return job.getOutputData();
		}
	}

	// ---------------------------------------------------------------------
	public String getJobStatus(String jobId) throws DeliveryException {
		GuaranteedJob job = DeliveryStore.getJob(jobId, false);
		return (job != null) ? job.getStatus() : null;
	}

	// ---------------------------------------------------------------------
	public boolean hasJobs() {
		return DeliveryStore.activeJobs();
	}

	// ---------------------------------------------------------------------
	public boolean jobExists(String jobId) {
		GuaranteedJob job = DeliveryStore.getJob(jobId, false);
		return (job != null);
	}

	// ---------------------------------------------------------------------

	private boolean moveJob(GuaranteedJob job, String serverId) {
		String msg = null;
		job.setServerId(serverId);

		if (job.save()) {
			msg = SystemLog2.serverFormat(5, 5012, job
					.getJobId(), serverId);
			SystemLog2.log(6, msg);
			if (EdaUtils.isUserInitiatedEventsPublishable()) {
				AbstractEventFactory instance = AbstractEventFactory
						.createFactory(EventTypes.TaskActionEventType);
				EDAClientInterface.publish(instance, job.getJobId(), "Reassign",
						serverId);
			}
			return true;
		} else {
			return false;
		}
	}

	// ---------------------------------------------------------------------
	public void removeJob(String jobId) throws DeliveryException {
		String msg = null;
		// Existence is checked with getJob, not getAnyJob.
		if (jobExists(jobId)) {
			try {
				DeliveryStore.deleteJob(jobId);
				if (EdaUtils.isUserInitiatedEventsPublishable()) {
					AbstractEventFactory instance = AbstractEventFactory
							.createFactory(EventTypes.TaskActionEventType);
					EDAClientInterface.publish(instance, jobId, "Remove");
				}

			} catch (DatastoreException e) {
				msg = SystemLog2.clientFormat(5, 5064,
						jobId, e.getMessage());
				SystemLog2.logWarning(5, 5064, jobId, e
						.getMessage());
				throw new DeliveryException(msg, e);
			}

			SystemLog2.log(6, 5, 5009,
					jobId);

		} else {
			msg = SystemLog2.clientFormat(5, 5007, jobId);
			SystemLog2.logInfo(5, 5007, jobId);
			throw new DeliveryException(msg);
		}
	}

	// ---------------------------------------------------------------------
	public void restartJob(String jobId) throws DeliveryException {
		GuaranteedJob job = DeliveryStore.getJob(jobId, true);
		String msg = null;
		if (job != null) {
			// can only restart stopped/failed jobs
			if (job.isFailed() || job.isStopped()) {
				// we will check for trigger queue here
				// if trigger queue is available, we go on and restart the job
				// and if not, we do not restart the job and report error.
				try {
					// Only a named queue is checked. SQLException and IOException from the lookup
					// are ignored and the restart goes ahead. The DeliveryException for a missing
					// queue is not caught here and reaches the caller.
					String queue = job.getQueueName();
					if (queue != null) {
						if (QueueOperations.selectByName(queue) == null) {
							msg = SystemLog2.clientFormat(
									5, 5072, jobId);
							SystemLog2.log(5, 
									SystemLog2.serverFormat(
									5, 5072, jobId));
							throw new DeliveryException(msg);
						}					
					}
				} catch (SQLException se) {
				} catch (java.io.IOException ioe) {
				}
				// The job is reset and saved before the activity entry, so the message records the
				// status after the reset.
				job.reset();
				job.save();
				msg = SystemLog2.serverFormat(5, 5028,
						jobId, job.getStatus());
				job.addActivityEntry(2, msg, msg);
				SystemLog2.log(6, msg);

				if (EdaUtils.isUserInitiatedEventsPublishable()) {
					AbstractEventFactory instance = AbstractEventFactory
							.createFactory(EventTypes.TaskActionEventType);
					EDAClientInterface.publish(instance, jobId, "Restart");
				}

				// wake it up
				this.jobsToRun = true;
				wakeRunner();
			} else {
				msg = SystemLog2.clientFormat(5, 5037,
						jobId, job.getStatus(), "STOPPED", "FAILED");
				SystemLog2.log(5, SystemLog2.serverFormat(
						5, 5037, jobId, job.getStatus(),
						"STOPPED", "FAILED"));
				throw new DeliveryException(msg);
			}
		} else {
			msg = SystemLog2.clientFormat(5, 5062,
					jobId);
			throw new DeliveryException(msg);
		}
	}

	// ---------------------------------------------------------------------
	private boolean serverInCluster(String serverId) {
		// ascertain whether serverId is one of the servers on which this server
		// runs in a cluster
		IData hostsData = ClusterManager.getClusterHosts();
		IData[] hosts = (IData[]) ValuesEmulator.get(hostsData, "hosts");
		if (hosts != null) {
			for (int i = 0; i < hosts.length; i++) {
				String host = ValuesEmulator.getString(hosts[i], "hostAddress");
				if (host.equals(serverId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// ---------------------------------------------------------------------
	public void startJob(GuaranteedJob job, boolean hold)
			throws DeliveryException {
		String errMsg = null;
		String fullMsg = null;
		String jobId = job.getJobId();
		SystemLog2.log(8, 5, 5024,
				job.toString());
		
		if (JobMgr.TASK_DEBUG) {
				SystemLog2.logCritical("TN Task Manager - adding new job (docid="+job.getBizDocEnvelope().getDocumentId()	+" ; "	+job.getBizDocEnvelope().getInternalId()+") (job="+job.getJobId()+") using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+" Task Details: "+job.toString()+ " with hold as "+hold);
			}
		
		// Only jobs still in the new state can be started.
		if (!job.isNew()) {
			// job is already running
			errMsg = SystemLog2.clientFormat(5, 5060,
					jobId);
			SystemLog2.logWarning(5, 5060, jobId);
			throw new DeliveryException(errMsg);
		}
		
		

		// start or hold, as instructed
		if (!hold) {	
			
			// The state is changed before the insert, so the stored record already holds the
			// started or held status.
			job.start();
		} else {
			job.hold();
		}
		
		// save it (may throw a DatastoreException)
		try {
			// If insertJob returns false, nothing is logged and no exception is thrown. A non-held
			// job still wakes the runner.
			boolean success = DeliveryStore.insertJob(job);
			if (success) {
				String dateString = DateFormat.getDateTimeInstance().format(new Date());
				String briefMsg = SystemLog2.serverFormat (5, 5027, jobId , job.getStatus());
				fullMsg = SystemLog2.serverFormat(5, 5003, jobId, dateString);
				job.addActivityEntry(2, briefMsg, fullMsg);
				SystemLog2.log(7, fullMsg);
				
				
				if (JobMgr.TASK_DEBUG) {
						SystemLog2.logCritical("TN Task Manager - Db Update Success using Thread ID - "+StringUtil.getCurrentThreadInfo()+" Message: "+fullMsg);
					}
				if (EdaUtils.isDeliveryTasksEventsPublishable()) {
					AbstractEventFactory instance = AbstractEventFactory
							.createFactory(EventTypes.StartDeliveryEventType);
					EDAClientInterface.publish(instance, job);
				}
			}
		} catch (DatastoreException e) {
			// The job is only marked failed in memory here; the insert that failed is not retried.
			job.fail(); // mark the job as failed after insertion failed
			errMsg = SystemLog2.serverFormat(5, 5061,
					jobId, e.getLocalizedMessage());
			String cErrMsg = SystemLog2.clientFormat(5, 5061,
					jobId, e.getLocalizedMessage());
			fullMsg = SystemLog2.serverFormat(5, 5061,
					jobId, SystemLog2.getStackTrace(e));
			SystemLog2.logWarning(fullMsg);
			job.addActivityEntry(1, errMsg, fullMsg);
			throw new DeliveryException(cErrMsg, e);
		}
				

		// check if job can be processed immediately
		if (!hold) {
			// Held jobs do not wake the runner; they are seen at the next sweep.
			this.jobsToRun = true;
		}

		// wake up job processor
		if (!hold) {
			wakeRunner();
		}
	}

	// ---------------------------------------------------------------------
	public void stopJob(String jobId) throws DeliveryException {
		GuaranteedJob job = DeliveryStore.getJob(jobId, false);
		String msg = null;
		if (job != null) {
			if (job.isComplete()) {
				msg = SystemLog2.clientFormat(5, 5057,
						jobId);
				SystemLog2.logInfo(5, 5057, jobId);
				throw new DeliveryException(msg);
			}

			job.stop();
			job.save();
			msg = SystemLog2.serverFormat(5, 5001, jobId);
			job.addActivityEntry(2, msg, msg);
			SystemLog2.log(6, msg);
			if (EdaUtils.isUserInitiatedEventsPublishable()) {
				AbstractEventFactory instance = AbstractEventFactory
						.createFactory(EventTypes.TaskActionEventType);
				EDAClientInterface.publish(instance, jobId, "Stop");
			}
		} else {
			msg = SystemLog2.clientFormat(5, 5058, jobId);
			SystemLog2.logInfo(5, 5058, jobId);
			throw new DeliveryException(msg);
		}
	}

	// ---------------------------------------------------------------------
	public int size() {
		return DeliveryStore.numActiveJobs();
	}

	// ---------------------------------------------------------------------
	private void sleepRunner() throws InterruptedException {

		// A zero sweep time makes run() loop straight back into processJobs without waiting.
		if (this.timeout == 0) {
			// no sweep time: do not wait
			return;
		}

		synchronized (this.jobsObj) {
			if (JobMgr.TASK_DEBUG) {
				SystemLog2.logCritical("TN Task Manager - Sweeper Starting Sleeprunner (jobsInCache="+DeliveryStore.numActiveJobs()+") (activeJobsCount="+this.activejobs+") (maxJobsAllowed="+this.maxjobs+") using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+ " and Sweep time = " +this.timeout);
			}
			// This returns early on wakeRunner's notify. An interrupt throws into run(), which
			// logs it and keeps looping unless the manager is disabled.
			this.jobsObj.wait(this.timeout);
		}
	}

	// ---------------------------------------------------------------------
	private void wakeRunner() {
		synchronized (this.jobsObj) {
			this.jobsObj.notify();
		}
	}

	// ---------------------------------------------------------------------
	private static void checkEnabled() throws DeliveryException {
		if (!JobMgr.enabled) {
			throw new DeliveryException(SystemLog2.clientFormat(
					5, 5059));
		}
	}
	
	/**
	 * Return the number of active jobs currently running 
	 */
	public int getActiveJobCount() {
		return this.activejobs;
	}

	/**
	 * Return the the max threadpool size % for JobMgr threads. 
	 */
	public double getMaxThreadPoolPct() {
		// Clamped to the range 0.03 to 0.9, with a default of 0.5. Unlike setMaxThreadPoolPct,
		// this logs nothing.
		double f = Double.parseDouble(System.getProperty("tn.task.threadpool.pct",".5"));
		if( f > .9) f = .9;
		if(f < .03) f = .03;
		return f;
	}

	/**
	 * Return the max number of job threads.  May differ from actual if pct was set outside of Task engine
	 */
	public int getMaxJobs() {
		return this.maxjobs;
	}

	/**
	 * Set the share of the server thread pool used for jobs and compute the max number of jobs.
	 */
	public void setMaxThreadPoolPct(double max) {
		 double f = 0;
		// Zero or a negative value reads tn.task.threadpool.pct instead.
		if(max > 0) { // 0 is passed in on initialization.
			f = max;
		} else {
			f = Double.parseDouble(System.getProperty("tn.task.threadpool.pct",".5"));
		}
		String warning = null;
		if( f > .9)  {
			f = .9;
			warning = SystemLog2.serverFormat(5, 5073, "90%");
		}else if(f < .03) {
			f = .03;
			warning = SystemLog2.serverFormat(5, 5075, "3%");
		}
		// get the base maxthreads
		int b2bmax = Integer.parseInt(System.getProperty("watt.server.threadPool", "75"));
		// The result is truncated. Example: 75 threads at 0.5 gives 37; 20 threads at 0.03 gives
		// 0, which is raised to 1.
		this.maxjobs = (int) ((double) b2bmax * f);
		if(this.maxjobs < 1) {
			this.maxjobs = 1;
		}
		if(warning != null) {
			SystemLog2.logWarning(warning);
			SystemLog2.logWarning(5, 5074, Integer.toString(this.maxjobs));
		} 
	}	
	
	// ---------------------------------------------------------------------
	/**
	 * Job mgr thread: run jobs as they become ready to run
	 */
	public void run() {
		// InterruptedException does not end the loop. Any other Throwable disables the manager,
		// and the loop exits only once enabled is false.
		for (;;) {
			try {
				processJobs();

				// sleep until woken by new entry, waiter or sweep time
				if (this.waiters < 0) {
					this.waiters = 0;
				}
				
				if (JobMgr.TASK_DEBUG) {
					SystemLog2.logCritical("TN Task Manager - Process Jobs Completed using ThreadInfo - "+StringUtil.getCurrentThreadInfo()+" waiters - : "+this.waiters+" and jobsToRun - : "+this.jobsToRun);
				}
				// The runner sleeps only when no work is flagged and no caller is waiting for
				// output.
				if (!this.jobsToRun && 0 == this.waiters) {
					sleepRunner();
				}
			} catch (InterruptedException ie) {
				SystemLog2.log(6, 5,
						5078); // stopping job manager
				SystemLog2.log(8, 5,
						5079, SystemLog2.getStackTrace(ie));
			} catch (Throwable t) {

				if (OmiUtils.isOmiEnabled()) {
					OmiNotifTask omiTask = new OmiNotifTask("TNTaskManager",
							"FAILED", SystemLog2.serverFormat(
									2, 4024, t.getLocalizedMessage()));
					omiTask.runTask();
				}
				
				if (JobMgr.TASK_DEBUG) {
					SystemLog2.logCritical("TN Task Manager - ERROR!!! disabling Job Manager due to Throwable; stacktrace follows:\n "+ Server.getErrorText(t));
				}	
				
				disable(t); // major error, disable job manager
			}
			if (!enabled) // terminate if manager disabled
			{
				break;
			}
		}

		if (JobMgr.TASK_DEBUG) {
			SystemLog2.logCritical("TN Task Manager - ***** Job Manager disabled so returning from main run method");
		}	
	}

	/**
	 * Run jobs that are ready to run (i.e. timer expired)
	 */
	private void processJobs() {
		// do not start any jobs if the Integration server is not running
		if (!Server.isRunning()) {
			Thread.yield();
			return;
		}

		// we are running jobs
		SystemLog2.log(8, 5,
				5077);
		
		if (JobMgr.TASK_DEBUG) {
			SystemLog2.logCritical("TN Task Manager - Processing active jobs using ThreadInfo - "+StringUtil.getCurrentThreadInfo());
			}

		// This is cleared before the scan, so a JobExecutor that sets it during this pass forces
		// another pass instead of a sleep.
		this.jobsToRun = false; // reset

		if (!DeliveryStore.activeJobs()) {
			Thread.yield();
			return;
		}
		if(JobMgr.TASK_DEBUG) {
			SystemLog2.logCritical("TN Task Manager - Active Jobs Available (maxJobsAllowed="+this.maxjobs+") using ThreadInfo - "+StringUtil.getCurrentThreadInfo());
		}
		boolean jobsRefreshed = false;
		GuaranteedJob job;
		
		Object[] jobs = null;
		
		// After each full pass the ordered list is fetched again, and scanning continues as long
		// as the store reports active jobs. After a capacity refresh, the already-fetched list is
		// reused from index 0.
		for (int jobcount; DeliveryStore.activeJobs(); ) {
			// get the jobs ordered for processing
			if(!jobsRefreshed) {
				jobs = DeliveryStore.getOrderedActiveJobs(true);
				if (jobs == null || jobs.length == 0) {
					return;
				}
			}

			jobcount = 0;
			jobsRefreshed = false;
			
			while(jobcount < jobs.length) { 
				// check capacity && not return from getOrdered...
				// there is a race condition where a straggler finishes up after 
				// we pull the list off the cache, THEN it gets flushed from the cache 
				if((this.activejobs < this.maxjobs) ) {
					job = (GuaranteedJob) jobs[jobcount]; // lop off one job.
					if(job == null){
						jobcount++;
						continue;
					}
					
					if (!job.readyToRun()) {
						jobcount++;
						if (JobMgr.TASK_DEBUG) {
							SystemLog2.logCritical("TN Task Manager - job not ready; (docid="+job.getBizDocEnvelope().getDocumentId()	+" ; "	+job.getBizDocEnvelope().getInternalId()+") (job="+job.getJobId()+") (activeJobsCount="+this.activejobs+") (count="+(jobcount)+") using ThreadInfo - "+StringUtil.getCurrentThreadInfo());
						}
						continue;
					}
					
					// The flag is set under the job lock, pairing with JobExecutor clearing it
					// under the same lock after invoke.
					synchronized (job) {
						job.setProcessing(true);
					}
					
					// run off the execution
					JobExecutor je = getJobExecutor(job);
					
					if (JobMgr.TASK_DEBUG) {
						SystemLog2.logCritical("TN Task Manager - Thread Manager set to start job  (docid="+job.getBizDocEnvelope().getDocumentId()+" ; "+job.getBizDocEnvelope().getInternalId()+") (job="+job.getJobId()+") (activeJobsCount="+this.activejobs+") (count="+(jobcount)+") using ThreadInfo - "+StringUtil.getCurrentThreadInfo());
					}
					ThreadManager.runTarget(je);
					
					jobcount++;
				} else {
					// we've run out of job slots. Sleep for a bit,  then update the jobs list then start over. 
					long start = System.currentTimeMillis();
					
					// after refreshing the list of jobs ,we will return at top of for loop, then continue through the job list again...
					jobs = DeliveryStore.getOrderedActiveJobs(true);	
					if (jobs == null || jobs.length == 0) {
						return;
					}
					jobsRefreshed = true;
					long delta = System.currentTimeMillis() - start;
					if (JobMgr.TASK_DEBUG) {
						SystemLog2.logCritical("TN Task Manager - No Capacity to execute jobs (jobcount= " +jobcount
								+ ") (refreshing jobs took="	+ delta + " ms); using ThreadInfo - " + StringUtil.getCurrentThreadInfo());
					}
					
					// short sleep on min capacity 	
					pauseOnNextJob(delta);
					break;
				}	
			} // end inner while	
		}
		
		// Yield after a cycle.
		Thread.yield();
	}

	private void pauseOnNextJob(long elapsed) {
		// default 500 msecs or tn.task.pauseOnMaxThreads setting...
		long pauseTime = 500;
		if (Integer.getInteger("tn.task.pauseOnMaxThreads") != null) {
			pauseTime = Integer
					.getInteger("tn.task.pauseOnMaxThreads").longValue();
		}
		// sleep only for the part of the pause not already spent
		if ((pauseTime - elapsed) > 0L) {
			try {
				Thread.sleep(pauseTime - elapsed);
			} catch (InterruptedException e) {
			}
		}
		
	}
		
	public void startDbUpdaterThread() { 
		// If the updater is still alive, only the started flag is set again and no second thread
		// is created.
		if (this.jobUpdater != null && this.jobUpdater.isAlive()) {

			DeliveryStore.setUpdaterThreadStarted(true);
			return;
		}
		this.jobUpdater = new ServerThread(getJobUpdater());
		this.jobUpdater.setName("TN_Tasks_DbUpdateRetryThread");
		this.jobUpdater.setDaemon(true);
		this.jobUpdater.start();
		DeliveryStore.setUpdaterThreadStarted(true);
	}
	
	/*
	 * Create me for easy overriding
	 */
	protected JobExecutor getJobExecutor(GuaranteedJob job) {
		return new JobExecutor(job);
	}
	
	/**
	 * Each instance takes a job slot in its constructor and frees it only in run()'s finally
	 * block. An instance must therefore be run exactly once, or activejobs stays too high and
	 * processJobs stops dispatching.
	 */
	protected  class JobExecutor implements Runnable {
		GuaranteedJob job;
		public JobExecutor(GuaranteedJob job){
			this.job = job;
			synchronized (JobMgrImpl.this.activeJobsLock){
				JobMgrImpl.this.activejobs++;
			}
			
		}
		
		public void run() {
			String briefMsg = null;
			String fullMsg = null;
			long start = System.currentTimeMillis();
			try {
				// A job that is still new is skipped without being invoked. The finally block
				// below still gives back its slot.
				if(this.job.isNew())
					return;
				// The job runs while its monitor is held, so getJobOutput callers stay blocked
				// until invoke returns. notify() is only reached on completion; otherwise
				// jobsToRun makes the runner skip its next sleep.
				synchronized(this.job) {
				// execute the job; set it as running
					this.job.invoke();
					this.job.setProcessing(false);
																
					if (this.job.isComplete()) {
						// job finished successfully
						this.job.notify(); // in case any threads waiting for
						// this to finish
						// successfully
					} else {
						// or job still has more to do
						JobMgrImpl.this.jobsToRun = true;
					}
					
				}
			} finally {
				if (JobMgr.TASK_DEBUG) {
					SystemLog2.logCritical("TN Task Manager JobExecutor - Execution of Job Completed  (docid="	+ this.job.getBizDocEnvelope().getDocumentId()+ " ; "+ this.job.getBizDocEnvelope().getInternalId()+ ") (job="+ this.job.getJobId()+ ") (timeTaken="+ (System.currentTimeMillis() - start)	+ ") (service=" + (job.getService() != null ? this.job.getService().getName(): "NULL") + ") using ThreadInfo - " + 
							StringUtil.getCurrentThreadInfo());
				}
				synchronized(JobMgrImpl.this.activeJobsLock) {
					JobMgrImpl.this.activejobs--;
				}
				
			}	
		}
	}
	
	// ---------------------------------------------------------------------
	/**
	 * Create the runnable that retries saving jobs whose database update failed
	 */
	protected JobUpdater getJobUpdater() {
		return new JobUpdater();
	}
	
	/**
	 * The loop ends only when the failed-update table exists and is empty; a null table keeps it
	 * looping. Every Throwable is swallowed so retries continue. The started flag is cleared on
	 * exit so startDbUpdaterThread creates a new thread next time.
	 */
	protected class JobUpdater implements Runnable {

		long startTime;

		public void run() {
			this.startTime = System.currentTimeMillis();
			SystemLog2.log(6, 5, 5087);
			while (true) {
				try {
					// A null table does not end the loop.
					if ((DeliveryStore.getDbUpdateFailedJobs() != null) && (DeliveryStore.getDbUpdateFailedJobs().size() <= 0)) {
						SystemLog2.log(6, 5, 5088);
						break;
					} else {
						// No retry is made until one full retry sweep time has passed since this
						// thread started.
						if (System.currentTimeMillis() - this.startTime > DeliveryStore.getDbUpdateRetrySweepTime()) {
							updateFailedJobs();
						}
						// With a sweep time of zero or less the loop does not sleep between
						// checks.
						if (DeliveryStore.getDbUpdateRetrySweepTime() > 0) {							
							Thread.sleep(DeliveryStore.getDbUpdateRetrySweepTime());
						}
					}
				} catch (Throwable e) {
					// keep retrying
				}
			}

			DeliveryStore.setUpdaterThreadStarted(false);

		}

		/**
		 * Each job is saved again in turn, and a Throwable abandons the rest of this round. The
		 * size returned is read after the attempts and is not used by run().
		 */
		private int updateFailedJobs() {
			Hashtable dbUpdateFailed = DeliveryStore.getDbUpdateFailedJobs();
			try {							
				if (dbUpdateFailed == null) {
					return 0;
				} else if (dbUpdateFailed.size() == 0) {
					return 0;				
				}
				Enumeration elems = dbUpdateFailed.elements();
				while (elems.hasMoreElements()) {
					IData failed = (IData) elems.nextElement();
					GuaranteedJob job = (GuaranteedJob) ValuesEmulator.get(failed, "job"); 
					job.save(); 
				}
			} catch (Throwable e)  {
				// keep trying
			}
			return dbUpdateFailed.size();
			
		}
	}
	
}
