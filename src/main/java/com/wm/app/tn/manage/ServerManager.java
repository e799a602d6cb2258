package com.wm.app.tn.manage;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.cache.TNCacheService;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreManager;
import com.wm.app.tn.db.ProfileIDOps;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.RoutingRuleStore;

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
		return Boolean.getBoolean(PROP_CLOUD_MODE) ? InstallMode.CLOUD : InstallMode.DEFAULT;
	}

	/**
	 * TN's start, called by the host when it loads the WmTN package: TN's
	 * settings, the database (through the host's TN pool), init.xml on a new
	 * database, and the caches.
	 */
	public static void startup() throws Exception {
		File home = Server.getHomeDir();
		try (FileInputStream in = new FileInputStream(new File(home, "packages/WmTN/config/properties.cnf"))) {
			System.getProperties().load(in);
		}
		SystemLog2.init(null);
		DatastoreManager.initDatastore(home, null);
		Datastore.checkAndLoadInitXML();
		if (!ProfileIDOps.isUnknownPartnerPresent())
			ProfileIDOps.insertPartnerIDForUnKnownPartner();
		BizDocAttributeStore.fillCache(true);
		BizDocTypeStore.fillCache(true);
		RoutingRuleStore.load();
		ProfileStore.refreshSummaries();
		ProfileStore.refreshIDMap();
	}

	/** TN's stop, called by the host when it unloads the WmTN package. */
	public static void shutdown() {
		TNCacheService.shutdown();
		DatastoreManager.shutdown();
	}
}
