package com.wm.app.tn.cache;

/**
 * Creates the cache manager TNCacheService uses.
 */
public interface ICacheManagerFactory {

	ICacheManager createCacheManager();
}
