// Stand-in for the Integration Server's com.wm.app.b2b.server.deployer.PersistenceHelper: the
// folder where deployed and checkpointed artifacts are kept.
package com.wm.app.b2b.server.deployer;

import com.wm.app.b2b.server.Server;

import java.io.File;

public class PersistenceHelper {

	/** <server home>/deployer */
	public static File getDeployerDir() {
		return new File(Server.getHomeDir(), "deployer");
	}
}
