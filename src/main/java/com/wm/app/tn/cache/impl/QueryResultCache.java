/*
 * Wraps the TNQueryResults cache of the ZallaDor.IS.TN Ehcache manager as a simple ICache whose
 * values are stored inside Elements.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.tn.cache.ICache;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.err.SystemLog2;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

class QueryResultCache implements ICache {
    //
    // Instance Data
    //
    private Cache cache = null;
    private CacheManager cacheManager = null;

    /**
     * Read once at class load, so a later change to the debug setting has no effect here.
     */
    private static final boolean DEBUG = QueryResult.getDebug();
    private String EHCACHE_CACHE_NAME = "TNQueryResults";

    //
    // Constructor
    //
    QueryResultCache() throws Exception {
	// Any failure, including a missing manager, is rethrown as a plain Exception that carries only
	// the formatted message and not the original cause; the stack trace is logged only when DEBUG
	// is on.
	try {
	    cacheManager = CacheManagerUtil.getCacheManager(
					"ZallaDor.IS.TN");
	    if (DEBUG)
		log("EhCacheImpl constructor", 
		    SystemLog2.clientFormat(2, 9005, 
					 "ZallaDor.IS.TN"));

	    if (cacheManager == null){
		throw new Exception(
			SystemLog2.clientFormat(2, 9008));
	    }

	    cache = cacheManager.getCache(EHCACHE_CACHE_NAME);
	    if (DEBUG)
		log("EhCacheImpl constructor", 
		    SystemLog2.clientFormat(2, 9006, 
					 EHCACHE_CACHE_NAME));

	} catch (Exception e){
	    if (DEBUG)
		log("EhCacheImpl constructor", 
		    SystemLog2.clientFormat(2, 9007, 
					    e.getLocalizedMessage()));
	    if (DEBUG)
		log("EhCacheImpl constructor", 
		    SystemLog2.getStackTrace(e));
	    throw new Exception(
		    SystemLog2.clientFormat(2, 9007, 
					e.getLocalizedMessage()));
	}
    }

    public Object get(Object key) {
	// A missing entry gives null, the same as a stored null value.
	Element ele = cache.get(key);
	if (ele != null)
	    return ele.getObjectValue();
	return null;
    }

    public void put(Object key, Object value) {
	Element e = new Element(key, value); 
	cache.put(e);
    }

    /**
     * Always returns null, not the removed value.
     */
    public Object remove(Object key) {
	cache.remove(key);
	return null;
    }

    public void clear() {
	cache.removeAll();
    }

    public int size() {
	return cache.getSize();
    }

    private static void log(String context, String msg){
	SystemLog2.logCritical(" : [This message for=" + context + "] " + msg); 
    }
}
