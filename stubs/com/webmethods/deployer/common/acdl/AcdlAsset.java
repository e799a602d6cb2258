// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlAsset: one <asset> of
// an ACDL document: its name (id), display name, implementation type and property values
// (secure ones decrypted).
package com.webmethods.deployer.common.acdl;

import java.util.LinkedHashMap;
import java.util.Map;

public class AcdlAsset {

	private final String name;
	private final String displayName;
	private final String type;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public AcdlAsset(String name, String displayName, String type) {
		this.name = name;
		this.displayName = displayName;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getType() {
		return type;
	}

	/** Property name to value, in document order. */
	public Map<String, String> getProperties() {
		return properties;
	}
}
