package com.wm.app.tn.delivery;

import com.wm.app.tn.delivery.impl.JobMgrFactory;
import com.wm.app.tn.manage.ServerManager;
import com.wm.data.IData;

/**
 * One static instance, created by init through JobMgrFactory for the server's install mode and
 * shared by every caller afterwards.
 */
public abstract class JobMgr implements Runnable {

      // reference to job manager implementation
      private static JobMgr jobMgr;
    
      // indicator to determine whether job management is enabled
      protected static boolean enabled;

      /** Internal property to determine if task debugging enabled */
      public static final String PROP_DEBUG = "tn.task.debug";

      /** cached setting of whether debugging enabled */
      public static volatile boolean TASK_DEBUG = false;


       /**
        * initialize the job manager
        *
        * @return reference to the job manager
        */
      public static JobMgr
	  init() throws DeliveryException {

	  // if already enabled and safe to access, return
	  if (enabled) {

	    // synchronize on the job manager while accessing it
	    synchronized (jobMgr) {
		// Later calls only mark access and return the existing instance; they never create another
		// one.
		jobMgr.access();
		return jobMgr;
	    }
	  }

	  // create generic job manager
	  jobMgr = JobMgrFactory.getJobMgr(ServerManager.getInstallMode());

	  // indicate job manager enabled
	  enabled = true;

	  // Once set, enabled is never cleared here, so later init and getJobMgr calls reuse this
	  // instance.
	  return jobMgr;
      }

      // post initialization method
      protected abstract void postInit();


       /**
        * get a reference to the job manager
        *
        * @return reference to the job manager
        */
      public static JobMgr
	  getJobMgr() {

	  // if already enabled and safe to access, return
	  if (enabled) {

	    // access the job manager
	    jobMgr.access();
	    // Every lookup counts as an access. Callers get null until init has run.
	    return jobMgr;

	  // otherwise return null
	  }
	  else return null;
      }


      //////////////////////////////////////////////////////////////////////

      /**
       * Set debugging flag
       *
       */
      public static void setDebug(String flag) {
        // Only the exact, case-sensitive string "true" enables debugging. null or any other value
        // turns it off.
        TASK_DEBUG = false;
        if(flag != null && flag.equals("true")) {
          TASK_DEBUG = true;
	}
      }

      /**
       * Get debugging flag
       *
       */
      public static boolean getDebug() {
        return TASK_DEBUG;
      }

      /**
       * refresh the cached reference to the job manager
       */
      protected static void
	  refresh() {
	  jobMgr = null;
      }


      //////////////////////////////////////////////////////////////////////

      // indicate that jobManager is being accessed
      public abstract void
	  access();

      // return the unique id for this job manager
      public abstract String
	  getServerId();

      // change the sweepTime of the job manager
      public abstract void
	  changeSweepTime(long sweepTime); 

      // return the sweepTime of the job manager
      public abstract long getSweepTime(); 

      // release the job manager
      public abstract void 
	  release();

      // return true if this JobManager is enabled
      public abstract boolean
	  enabled();

      // reset job manager
      public abstract void
	  reset() 
	  throws DeliveryException;

      // shutdown job manager
      public abstract boolean
	  shutdown(boolean hard) 
	  throws DeliveryException;

      // attempt to execute a job by the specified server
      public abstract void
	  changeServerForJob(String jobId, String serverId)
	  throws DeliveryException;

      // get array of jobIds in job queue
      public abstract String[]
	  getJobIds();

      // get a job from the job queue associated with specified jobId
      public abstract GuaranteedJob
	  getJob(String jobId, boolean block);

      // get a job from the job queue associated with specified jobId
      public abstract GuaranteedJob
	  getAnyJob(String jobId, boolean block);

      // get job output data from the job queue associated with the specified jobId
      public abstract IData
	  getJobOutput(String jobId, long timeout)
	  throws DeliveryException;

      // get job status from the job queue associated with the specified jobId
      public abstract String
	  getJobStatus(String jobId) 
	  throws DeliveryException;

      // return true if there are guaranteed jobs
      public abstract boolean
	  hasJobs();

      // check if job exists in job queue
      public abstract boolean
	  jobExists(String jobId);

      // remove job from job queue associated with the specified jobId
      public abstract void
	  removeJob(String jobId)
	  throws DeliveryException;

      // restart job in job queue associated with the specified jobId
      public abstract void
	  restartJob(String jobId)
	  throws DeliveryException;

      // start job in job queue associated with the specified jobId
      public abstract void 
	  startJob(GuaranteedJob job, boolean isActive)
	  throws DeliveryException;
    
      // stop job in job queue associated with the specified jobId
      public abstract void 
	  stopJob(String jobId)
	  throws DeliveryException;
    
      // return size of job queue
      public abstract int
	  size();

	  /**
	   * Implementations supply the active count; this class sets no rule on how it relates to
	   * size().
	   */
	  public abstract int getActiveJobCount();
    
       // return percentage of max thread pool count to use for DeliveryJobs
      public abstract double
	  getMaxThreadPoolPct();
    
      /**
       * Declared without a contract here; getMaxThreadPoolPct and setMaxThreadPoolPct are the
       * documented thread-pool settings.
       */
      public abstract int
          getMaxJobs();
    
       //set percentage of max thread pool count to use for DeliveryJobs
      public abstract void
	  setMaxThreadPoolPct(double dbl);
    
      /**
       * Abstract hook; this class never calls it, so starting it is up to the implementation's
       * callers.
       */
      public abstract void
	  startDbUpdaterThread();

}
