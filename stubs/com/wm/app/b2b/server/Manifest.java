// Stand-in for the Integration Server's com.wm.app.b2b.server.Manifest: a package's manifest.v3,
// an IData in IDataXMLCoder form (key "version" holds the package version).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class Manifest {

	private final String version;

	/** Reads the manifest file; a missing file gives a manifest without version. */
	Manifest(File file) {
		String v = null;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				IData data = new IDataXMLCoder().decode(in);
				IDataCursor c = data.getCursor();
				v = IDataUtil.getString(c, "version");
				c.destroy();
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read " + file, e);
			}
		}
		this.version = v;
	}

	public String getVersion() {
		return version;
	}
}
