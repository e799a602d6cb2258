// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlCompositeAsset: an
// ACDL document: the composite's name and its assets.
package com.webmethods.deployer.common.acdl;

import java.util.ArrayList;
import java.util.List;

public class AcdlCompositeAsset {

	private final String name;
	private final List<AcdlAsset> assets = new ArrayList<AcdlAsset>();

	public AcdlCompositeAsset(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<AcdlAsset> getAssets() {
		return assets;
	}
}
