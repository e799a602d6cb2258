package com.wm.app.tn.cache;

import com.wm.app.tn.cache.impl.EhCacheManagerFactory;
import com.wm.app.tn.db.QueryResult;

/**
 * Process-wide holder of the cache manager. The manager is created once, when the first instance
 * is built.
 */
public final class TNCacheService {

    /** instance of the cache service */
    private static TNCacheService instance = null;

    /** Instance of cacheManager created by the factory method */
    private static ICacheManager cacheManager = null;

    /**
     * private constructor
     */
    private TNCacheService() {
	// Assigns the static field, so all callers share the manager of the current instance.
	cacheManager = createCacheManager();
    }

    /**
     * Single instance - any thread searching for cache
     * 
     * @return instance
     */
    public static synchronized TNCacheService getInstance() {

	if (instance == null) {
	    instance = new TNCacheService();
	}
	return instance;
    }

    /**
     * Create the cacheManager - 1.Default : EhCacheManagerFactory
     */
    private static ICacheManager createCacheManager() {
	ICacheManager manager = new EhCacheManagerFactory().createCacheManager();
	manager.init();
	return manager;
    }

    /**
     * Factory method which returns a cache for the cacheName.
     * 
     * @param cacheName
     *            the name of the cache registered
     * @return IGenericCache
     */
    public IGenericCache getCache(String cacheName) {
	return cacheManager.getCache(cacheName);
    }

    /**
     * Convenience method which returns the cacheManager.
     * 
     * @return ICacheManager
     */
    public ICacheManager getCacheManager() {
	return cacheManager;
    }

    /**
     * Give back resources encountered by the cacheManager.
     */
    public void cacheManagerShutdown() {
	cacheManager.shutdown();
    }

    /**
     * Give back instance and server resources encountered by the cacheManager.
     */
    public static void shutdown() {
	// Only drops references; native resources are released by cacheManagerShutdown alone. The next
	// getInstance builds a new manager.
	instance = null;
	cacheManager = null;
	QueryResult.resetQueryCache();
    }
}
