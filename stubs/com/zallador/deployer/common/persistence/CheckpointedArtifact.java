// Stand-in for webMethods Deployer's com.zallador.deployer.common.persistence.CheckpointedArtifact:
// the state of an artifact saved before a deployment so it can be rolled back: its binary, or
// the mark that the artifact did not exist then.
package com.zallador.deployer.common.persistence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CheckpointedArtifact {

	private final String artifactId;
	private final boolean missing;
	private final byte[] binary;
	private final Properties properties;

	/** binary may be null (for a missing artifact); it is read to its end. */
	public CheckpointedArtifact(String artifactId, boolean missing, InputStream binary, Properties properties)
			throws IOException {
		this.artifactId = artifactId;
		this.missing = missing;
		this.binary = binary == null ? null : binary.readAllBytes();
		this.properties = properties;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public boolean isMissingArtifact() {
		return missing;
	}

	/** The binary, or null when there is none. */
	public InputStream getArtifactBinary() {
		return binary == null ? null : new ByteArrayInputStream(binary);
	}

	/** The properties, or null. */
	public Properties getProperties() {
		return properties;
	}
}
