// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.InstallationData: the
// installation migrated from (source folder and version) and the one migrated to.
package com.wm.app.b2b.server.migrate;

public class InstallationData {

	private final String srcDir;
	private final String destDir;
	private final String srcVersion;

	public InstallationData(String srcDir, String destDir, String srcVersion) {
		this.srcDir = srcDir;
		this.destDir = destDir;
		this.srcVersion = srcVersion;
	}

	public String getSrcDir() {
		return srcDir;
	}

	public String getDestDir() {
		return destDir;
	}

	public String getSrcVersion() {
		return srcVersion;
	}
}
