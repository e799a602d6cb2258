// Stand-in for the Integration Server's com.wm.app.b2b.server.Build: the host's build information.
package com.wm.app.b2b.server;

public class Build {

	/** The internal version of this host build (its major release). */
	private static final int INTERNAL_VERSION = 10;

	public static int getInternalVersion() {
		// Fixed at 10 here; the real server reports its own installed build.
		return INTERNAL_VERSION;
	}
}
