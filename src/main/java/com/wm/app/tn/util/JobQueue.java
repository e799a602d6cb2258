package com.wm.app.tn.util;

import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.tn.err.SystemLog2;
import com.wm.util.sync.CountingSemaphore;
import com.wm.util.sync.SimpleQueue;

/**
 * The JobQueue class repeatedly takes Runnable objects off the queue and
 * passes them on to threads for execution.
 * 
 *  This class provides 1) an efficient way to queue up the execution
 *  of Service Threads, and 2) the ability to throttle the number of
 *  concurrent services that are executing, since a production machine
 *  with many services could absorb all of its capacity by executing
 *  too many services at once.
 * 
 *  Concurrency is limited with a CountingSemaphore, and the queue holds
 *  Service Executor objects rather than the threads themselves.
 */
public final class JobQueue {
    private int maxWorking; // number of concurrent jobs allowed
    private int maxWaiting; // number of jobs allowed in the queue waiting
    private int warnWaiting; // when we output the warning if the number in
    // the queue are more than this
    private SimpleQueue waitQueue; // queue of Runnable objects.
    private CountingSemaphore workSem; // Semaphore using CountingSemaphore

    /**
     * create a JobQueue
     * 
     * @param maxWorking
     *            The maximum number of jobs to run concurrently
     * @param maxWaiting
     *            The size of the backlog of jobs to keep waiting
     * @param warnWaiting
     *            The size of the backlog that should trigger a critical
     *            warning
     */
    public JobQueue(int maxWorking, int maxWaiting, int warnWaiting) {
        SystemLog2.log(8, "Constructing JobQueue object"); //$NON-NLS-1$
        this.maxWorking = maxWorking;
        this.maxWaiting = maxWaiting;
        this.warnWaiting = warnWaiting;
        this.waitQueue = new SimpleQueue();
        this.waitQueue.setMax(maxWaiting);
        this.workSem = new CountingSemaphore(maxWorking);
        // A single dispatcher thread feeds jobs to the thread manager. Being a daemon, it does not
        // keep the JVM alive.
        Thread runner = new Thread(new Runnable() {
            public void run() {
                dispatch();
            }
        });
        runner.setDaemon(true);
        runner.start();
        SystemLog2.log(8, "Done Constructing JobQueue object"); //$NON-NLS-1$
    }

    /**
     * put the Executor in the queue
     * 
     * @param job
     *            Job to be added to the queue
     * @exception Exception
     *                if the queue is full.
     */
    public synchronized void addJob(Runnable job) throws Exception {
        if (waitQueue.length() >= maxWaiting - 1) {
            throw new Exception(SystemLog2.clientFormat(2, 1059));
        }
        waitQueue.enq(job);
        if (waitQueue.length() > warnWaiting) {
          SystemLog2.logInfo(2, 1060, Integer.toString(waitQueue.length()));
        }
    }

    public synchronized int getMaxWorking() {
        return maxWorking;
    }

    public synchronized int getMaxWaiting() {
        return maxWaiting;
    }

    public synchronized int getWarnWaiting() {
        return warnWaiting;
    }

    /**
     * @return Returns the number of Jobs pulled off the Queue and started.
     */
    public int getWorking() {
        // Running jobs are the permits in use. With maxWorking 10 and 7 free permits, 3 are
        // running.
        return (this.maxWorking - this.workSem.getSignalCount());
    }

    /**
     * @return Returns the number of Jobs that are waiting to be started.
     */
    public int getWaiting() {
        return waitQueue.length();
    }

    public synchronized void setMaxWorking(int newWorking) {
        // The semaphore changes by the difference from the old maximum, so this must happen before
        // maxWorking is updated. For example, going from 10 to 6 passes -4.
        workSem.semIncrBy(newWorking - maxWorking);
        maxWorking = newWorking;
    }

    public synchronized void setMaxWaiting(int newWaiting) {
        maxWaiting = newWaiting;
        waitQueue.setMax(maxWaiting);
    }

    public synchronized void setWarnWaiting(int newWaiting) {
        warnWaiting = newWaiting;
    }

    /**
     * the part that actually runs in the thread, repeatedly taking a job off
     * the queue, waiting until it's authorized to pursue the job, and then
     * passing it on.
     */
    private void dispatch() {
        while (true) {
            try {
                do {
                    // Jobs must be TNServiceThread instances even though addJob accepts any
                    // Runnable. The cast comes before semWait, so a job of the wrong type takes no
                    // permit.
                    TNServiceThread r = (TNServiceThread) this.waitQueue.deq();
                    // Waits for a permit, which limits concurrency to maxWorking.
                    this.workSem.semWait();
                    // The job is handed the semaphore whose permit it now holds.
                    r.setCountingSemahore(this.workSem);
                    ThreadManager.runTarget(r);
                    Thread.currentThread();
                    Thread.yield(); // Let the processor continue on (try to)
                } while (true);
            } catch (Throwable e) {
              // Any error is logged, and the outer loop resumes dispatching, so the thread never
              // ends.
              SystemLog2.logError(e);
            }
        }
    }

}
