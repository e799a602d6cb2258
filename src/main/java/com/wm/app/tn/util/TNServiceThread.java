package com.wm.app.tn.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.util.sync.CountingSemaphore;

/**
 * A service invocation queued on a JobQueue: runs the service on a server
 * thread, then gives the queue's semaphore signal back.
 */
public class TNServiceThread implements Runnable {

	private final String ifc;
	private final String svc;
	private final IData input;
	private CountingSemaphore sem;

	/** The service to run, as "folder.name:service", with its input. */
	public TNServiceThread(String service, IData input) {
		int i = service.lastIndexOf(':');
		this.ifc = service.substring(0, i);
		this.svc = service.substring(i + 1);
		this.input = input;
	}

	/** The semaphore signalled when the service ends. */
	public void setCountingSemahore(CountingSemaphore sem) {
		this.sem = sem;
	}

	public void run() {
		try {
			Service.doInvoke(ifc, svc, input);
		} catch (Throwable t) {
			SystemLog2.logError(t);
		} finally {
			if (sem != null)
				sem.semSignal();
		}
	}
}
