package com.wm.app.tn.util;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * TN's service wm.tn.admin:processClusterSyncReq: another server of the
 * cluster reports a change (change_type, with its pipeline) and this server
 * reloads what changed (ClusterSyncUtil.processChangeReq).
 */
public class ClusterSyncService {

	/** Registers the service with the host; called at TN's start. */
	public static void register() {
		Service.register("wm.tn.admin:processClusterSyncReq", pipeline -> {
			IDataCursor c = pipeline.getCursor();
			int type = IDataUtil.getInt(c, "change_type", -1);
			c.destroy();
			ClusterSyncUtil.processChangeReq(type, pipeline);
			return pipeline;
		});
	}
}
