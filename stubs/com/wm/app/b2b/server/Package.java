// Stand-in for the Integration Server's com.wm.app.b2b.server.Package: an installed package and its
// manifest (<package dir>/manifest.v3).
package com.wm.app.b2b.server;

import java.io.File;

public class Package {

	private final Manifest manifest;

	Package(File dir) {
		this.manifest = new Manifest(new File(dir, "manifest.v3"));
	}

	public Manifest getManifest() {
		return manifest;
	}

	public String getVersion() {
		return manifest.getVersion();
	}
}
