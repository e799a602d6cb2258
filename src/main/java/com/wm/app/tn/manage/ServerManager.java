/*
 * Starts and stops TN inside its host. startup first loads TN's properties.cnf into the JVM's
 * system properties, so every later step, and getInstallMode, sees those settings. It then sets up
 * logging, the datastore and the caches, registers services and event processors, and finally
 * schedules stored archival services and delivery queues. A failure to register event processors
 * or to schedule a single archival service or queue is logged and startup goes on; any other
 * exception ends startup and reaches the host. shutdown unregisters the event processors, stops
 * the job manager, then shuts the caches and the datastore.
 */
package com.wm.app.tn.manage;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.cache.TNCacheService;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DatastoreManager;
import com.wm.app.tn.db.ProfileIDOps;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.delivery.ServiceMgr;
import com.wm.app.tn.delivery.TransportServices;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.mime.SMime;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.security.SecurityServices;
import com.wm.app.tn.route.RouteServices;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.zallador.app.tn.charting.query.common.ChartsManager;
import com.zallador.app.tn.eda.processors.EDAReceiveService;
import com.zallador.app.tn.eda.processors.ERFProcessorRegistrar;
import com.wm.app.tn.util.ClusterSyncService;

import java.io.File;
import java.io.FileInputStream;

/**
 * TN's start in its host.
 */
public class ServerManager {

	/** How TN is installed: on a server of its own, or in the cloud (multi-tenant). */
	public enum InstallMode {
		DEFAULT, CLOUD
	}

	/** Setting: true selects the cloud install mode. */
	public static final String PROP_CLOUD_MODE = "tn.install.cloud.mode";

	/** CLOUD when the setting tn.install.cloud.mode is true, else DEFAULT. */
	public static InstallMode getInstallMode() {
		// Boolean.getBoolean reads a system property and is true only for the text "true" in any
		// case, so a value such as "yes" gives DEFAULT; the property can come from properties.cnf,
		// since startup loads that file into the system properties.
		return Boolean.getBoolean(PROP_CLOUD_MODE) ? InstallMode.CLOUD : InstallMode.DEFAULT;
	}

	/**
	 * TN's start, called by the host when it loads the WmTN package: TN's
	 * settings, the database (through the host's TN pool), init.xml on a new
	 * database, and the caches.
	 */
	public static void startup() throws Exception {
		File home = Server.getHomeDir();
		// A missing file throws here and stops startup; loaded keys replace any system property of
		// the same name for the whole JVM.
		try (FileInputStream in = new FileInputStream(new File(home, "packages/WmTN/config/properties.cnf"))) {
			System.getProperties().load(in);
		}
		SystemLog2.init(null);
		// The datastore must be open before the steps below, which read it.
		DatastoreManager.initDatastore(home, null);
		Datastore.checkAndLoadInitXML();
		// The check keeps a restart from inserting the unknown partner's ID again.
		if (!ProfileIDOps.isUnknownPartnerPresent())
			ProfileIDOps.insertPartnerIDForUnKnownPartner();
		BizDocAttributeStore.fillCache(true);
		BizDocTypeStore.fillCache(true);
		BizDocTypeRegFactory.getBizDocTypeReg(getInstallMode(), true).init();
		RoutingRuleStore.load();
		ProfileStore.refreshSummaries();
		ProfileStore.refreshIDMap();
		ProfileDictionary.init();
		JobMgr.init();
		ServiceMgr.create().registerDefaultServices();
		TransportServices.register();
		SecurityServices.register();
		RouteServices.register();
		ClusterSyncService.register();
		QueueOperations.resetDeliveringStatus();
		SMime.init();
		EDAReceiveService.register();
		try {
			// Throwable is caught so that a failure here, even an Error, is only logged and
			// startup continues.
			ERFProcessorRegistrar.registerEventProcessors();
		} catch (Throwable t) {
			SystemLog2.logError(t);
		}
		ChartsManager.getInstance().init();
		ScheduledArchivingUtils.register();
		// Only the exact, case-sensitive state "enabled" is scheduled here, unlike the queues
		// below.
		for (ScheduledArchivalService a : ScheduledArchivalOperations.select())
			if ("enabled".equals(a.getState()))
				try {
					ScheduledArchivingUtils.scheduleArchivalSvc(a, ScheduledArchivingUtils.SCHEDULE);
				} catch (DatastoreException e) {
					SystemLog2.logError(e);
				}
		// The cast picks the select overload taking a String; queues in state enabled or draining,
		// in any case, are scheduled.
		for (DeliveryQueue q : QueueOperations.select((String) null))
			if ("enabled".equalsIgnoreCase(q.getState()) || "draining".equalsIgnoreCase(q.getState()))
				try {
					QueuingUtils.scheduleDelivery(q, QueuingUtils.SCHEDULE);
				} catch (DeliveryException e) {
					SystemLog2.logError(e);
				}
	}

	/** TN's stop, called by the host when it unloads the WmTN package. */
	public static void shutdown() {
		try {
			ERFProcessorRegistrar.unregisterEventProcessors();
		} catch (Throwable t) {
			SystemLog2.logError(t);
		}
		try {
			if (JobMgr.getJobMgr() != null)
				JobMgr.getJobMgr().shutdown(true);
		} catch (DeliveryException e) {
			SystemLog2.logError(e);
		}
		// Caches and datastore go last, after the job manager has stopped.
		TNCacheService.shutdown();
		DatastoreManager.shutdown();
	}
}
