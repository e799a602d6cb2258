// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlAsset: one <asset> of
// an ACDL document: its name (id) and property values (secure ones decrypted).
package com.webmethods.deployer.common.acdl;

import java.util.LinkedHashMap;
import java.util.Map;

public class AcdlAsset {

	private final String name;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public AcdlAsset(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Property name to value, in document order. */
	public Map<String, String> getProperties() {
		return properties;
	}
}
