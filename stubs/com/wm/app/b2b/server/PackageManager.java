// Stand-in for the Integration Server's com.wm.app.b2b.server.PackageManager: finds the packages
// installed under <home>/packages.
package com.wm.app.b2b.server;

import java.io.File;

public class PackageManager {

	/** The package of that name, or null when <home>/packages/<name> does not exist. */
	public static Package getPackage(String name) {
		File dir = new File(new File(Server.getHomeDir(), "packages"), name);
		return dir.isDirectory() ? new Package(dir) : null;
	}
}
