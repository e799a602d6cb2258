package com.wm.app.tn.util;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.ServiceMgr;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.manage.ServerManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * TN's service wm.tn.admin:processClusterSyncReq: another server of the
 * cluster reports a change (change_type, with its pipeline) and this server
 * reloads what changed (ClusterSyncUtil.processChangeReq); and the services
 * that processChangeReq invokes: wm.tn.doctype:list,
 * wm.tn.delivery:refreshServiceCache and wm.tn.admin:setProperties.
 */
public class ClusterSyncService {

	/** Registers the services with the host; called at TN's start. */
	public static void register() {
		Service.register("wm.tn.admin:processClusterSyncReq", pipeline -> {
			IDataCursor c = pipeline.getCursor();
			int type = IDataUtil.getInt(c, "change_type", -1);
			c.destroy();
			ClusterSyncUtil.processChangeReq(type, pipeline);
			return pipeline;
		});
		Service.register("wm.tn.doctype:list", ClusterSyncService::listTypes);
		Service.register("wm.tn.delivery:refreshServiceCache", pipeline -> {
			ServiceMgr.create().refreshServiceCache();
			return pipeline;
		});
		Service.register("wm.tn.admin:setProperties", ClusterSyncService::setProperties);
	}

	/**
	 * wm.tn.doctype:list: answers the IDs of the document types ("types"), the
	 * deleted ones too when includeDeleted is true; with refresh true it first
	 * fills the type cache and the type registry again.
	 */
	private static IData listTypes(IData pipeline) throws Exception {
		if ("true".equals(ValuesEmulator.getString(pipeline, "refresh"))) {
			BizDocTypeStore.fillCache(true);
			BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), true).init();
		}
		ValuesEmulator.put(pipeline, "types", BizDocTypeStore.list("true".equals(ValuesEmulator.getString(pipeline, "includeDeleted"))));
		return pipeline;
	}

	/**
	 * wm.tn.admin:setProperties: each string of the pipeline whose key does not
	 * begin with "$" becomes a TN setting, set and written to
	 * packages/WmTN/config/properties.cnf; the other servers of the cluster are
	 * told unless one of them asked ($TNclusterSync true).
	 */
	private static IData setProperties(IData pipeline) throws Exception {
		File file = new File(Server.getHomeDir(), "packages/WmTN/config/properties.cnf");
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		IDataCursor c = pipeline.getCursor();
		while (c.next()) {
			if (!c.getKey().startsWith("$") && c.getValue() instanceof String) {
				props.setProperty(c.getKey(), (String) c.getValue());
				System.setProperty(c.getKey(), (String) c.getValue());
			}
		}
		c.destroy();
		DeliveryUtils.init(); // applied as at TN's start
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "Trading Networks settings (Java properties), loaded into the system properties at TN's start");
		}
		if (!"true".equals(ValuesEmulator.getString(pipeline, "$TNclusterSync")))
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.PROPERTY_CHANGE, IDataUtil.clone(pipeline));
		return pipeline;
	}
}
