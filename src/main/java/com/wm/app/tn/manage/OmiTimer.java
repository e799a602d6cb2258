package com.wm.app.tn.manage;

import com.wm.app.tn.err.SystemLog2;

/**
 * Sends a notification on its own thread, retrying until it goes out: after
 * delay ms, then every interval ms, at most retries more times. It stops when
 * the monitoring package is not installed, and, if so asked, when the job
 * manager no longer runs.
 */
public class OmiTimer implements Runnable {

	private final long interval;
	private final int retries;
	private final long delay;
	private final OmiNotifTask task;
	private final boolean whileJobMgrStarted;

	public OmiTimer(long interval, int retries, long delay, OmiNotifTask task, boolean whileJobMgrStarted) {
		this.interval = interval;
		this.retries = retries;
		this.delay = delay;
		this.task = task;
		this.whileJobMgrStarted = whileJobMgrStarted;
	}

	public void run() {
		if (task == null) {
			SystemLog2.log(6, 2, 4026);
			return;
		}
		try {
			Thread.sleep(delay);
			for (int i = 0;; i++) {
				if (!OmiUtils.isOmiEnabled() || (whileJobMgrStarted && !OmiUtils.isJobMgrStarted()))
					return;
				if (task.runTask())
					return;
				if (interval < 0) {
					SystemLog2.log(6, 2, 4027);
					return;
				}
				if (i >= retries)
					return;
				Thread.sleep(interval);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
