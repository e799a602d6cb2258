// Stand-in for webMethods Deployer's com.zallador.deployer.common.persistence.DeliveredArtifact: an
// artifact delivered for a deployment: its ACDL descriptor, its binary and optional properties,
// held in memory.
package com.zallador.deployer.common.persistence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DeliveredArtifact {

	private final byte[] acdl;
	private final byte[] binary;
	private final Properties properties;

	/** Reads both streams to their end. */
	public DeliveredArtifact(InputStream acdl, InputStream binary, Properties properties) throws IOException {
		this.acdl = acdl.readAllBytes();
		this.binary = binary.readAllBytes();
		this.properties = properties;
	}

	public InputStream getACDL() {
		return new ByteArrayInputStream(acdl);
	}

	public InputStream getArtifactBinary() {
		return new ByteArrayInputStream(binary);
	}

	/** The properties, or null. */
	public Properties getProperties() {
		return properties;
	}
}
