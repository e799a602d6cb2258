// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlUtils: helpers for
// ACDL asset names.
package com.webmethods.deployer.common.acdl;

public class AcdlUtils {

	/** True when the asset is one the product ships itself (so it is never deployed). */
	public static boolean isNativeAsset(String name, AcdlConstants.SAGApplicationNs ns) {
		if (name == null)
			return false;
		for (String prefix : ns.getNativePrefixes())
			if (name.startsWith(prefix))
				return true;
		return false;
	}
}
