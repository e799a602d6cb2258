package com.wm.app.tn.cache;

/**
 * Manager of TN's named caches.
 */
public interface ICacheManager {

	void init();

	void shutdown();

	IGenericCache getCache(String cacheName);

	boolean cacheExists(String cacheName);
}
