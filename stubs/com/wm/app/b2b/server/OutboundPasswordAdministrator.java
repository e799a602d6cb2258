// Stand-in for the Integration Server's com.wm.app.b2b.server.OutboundPasswordAdministrator: sets
// where the outbound password store lives (the server's config folder).
package com.wm.app.b2b.server;

import java.io.File;

public class OutboundPasswordAdministrator {

	private static File configDir;

	/** Keeps the store in the given config folder instead of <server home>/config (offline tools). */
	public static synchronized void initWithAbsolutePathnames(File dir) {
		configDir = dir.getAbsoluteFile();
	}

	static synchronized File getConfigDir() {
		return configDir != null ? configDir : new File(Server.getHomeDir(), "config");
	}
}
