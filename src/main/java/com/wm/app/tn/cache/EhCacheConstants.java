/*
 * Names the Ehcache manager and its configuration file; holds constants only.
 */
package com.wm.app.tn.cache;

public final class EhCacheConstants {

	public static final String EHCACHE_MANAGER = "ZallaDor.IS.TN";
	public static final String EHCACHE_MANAGER_CONFIG_FILE_NAME = "ZallaDor-IS-TN.xml";

	private EhCacheConstants() {

	}

}
