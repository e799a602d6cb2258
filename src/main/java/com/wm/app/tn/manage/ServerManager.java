package com.wm.app.tn.manage;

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
}
