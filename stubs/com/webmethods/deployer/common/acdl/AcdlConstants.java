// Stand-in for webMethods Deployer's com.webmethods.deployer.common.acdl.AcdlConstants: names of
// the ACDL (asset composite descriptor) format and the product namespaces.
package com.webmethods.deployer.common.acdl;

public class AcdlConstants {

	public static final String ACDL_NS = "http://namespaces.zallador.com/acdl/1.0";
	public static final String COMPOSITE_TAG = "asset_composite";
	public static final String ASSET_TAG = "asset";
	public static final String PROPERTY_TAG = "property";
	public static final String VALUE_TAG = "value";
	public static final String IS_SECURE_ATTR = "isSecure";

	/** Products whose assets ACDL names, with the name prefixes of the assets they ship themselves. */
	public enum SAGApplicationNs {
		IS("pub.", "wm.");

		private final String[] nativePrefixes;

		SAGApplicationNs(String... nativePrefixes) {
			this.nativePrefixes = nativePrefixes;
		}

		String[] getNativePrefixes() {
			return nativePrefixes;
		}
	}
}
