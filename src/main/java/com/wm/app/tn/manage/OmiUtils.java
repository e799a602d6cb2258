package com.wm.app.tn.manage;

import com.wm.app.b2b.server.PackageManager;

/**
 * TN's link to the monitoring package (OMI) that publishes TN's status and
 * statistics: it is enabled when that package is installed on the host.
 */
public class OmiUtils {

	public static final String OMI_PACKAGE = "WmOmiTN";

	private static volatile boolean jobMgrStarted;

	public static boolean isOmiEnabled() {
		return PackageManager.getPackage(OMI_PACKAGE) != null;
	}

	/** Records whether TN's job manager (the task engine) runs. */
	public static void setJobMgrStarted(boolean started) {
		jobMgrStarted = started;
	}

	public static boolean isJobMgrStarted() {
		return jobMgrStarted;
	}
}
