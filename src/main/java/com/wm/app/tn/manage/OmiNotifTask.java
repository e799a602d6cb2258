package com.wm.app.tn.manage;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.List;

/**
 * A status change notification of a TN component (e.g. TNTaskManager
 * OPERATIONAL), sent through the monitoring package's service.
 */
public class OmiNotifTask {

	public static final String NOTIF_IFC = "omi.wm.tn.pkginit";
	public static final String NOTIF_SVC = "sendNotif";

	/** The components, in the order of their messages (GeneralMsgRes 4015.., 4029.., 4035..). */
	private static final List<String> COMPONENTS = Arrays.asList("TNServer", "TNTaskManager", "TNTempSpace",
			"TNDBConnectionPool");

	private final String component;
	private final String status;
	private final String message;

	public OmiNotifTask(String component, String status, String message) {
		this.component = component;
		this.status = status;
		this.message = message;
	}

	/** Sends the notification; true when it went out. */
	public boolean runTask() {
		int c = COMPONENTS.indexOf(component);
		if (c < 0) {
			SystemLog2.logWarning(2, 4028);
			return false;
		}
		try {
			Service.doInvoke(NOTIF_IFC, NOTIF_SVC, IDataFactory.create(new Object[][] {
					{ "component", component }, { "status", status }, { "message", message },
					{ "description", SystemLog2.serverFormat(2, 4015 + c) } }));
			SystemLog2.log(8, 2, 4035 + c, status);
			return true;
		} catch (Exception e) {
			SystemLog2.log(6, 2, 4029 + c, status, component);
			SystemLog2.log(8, e);
			return false;
		}
	}
}
