/*
 * Serves the cache operations from an Ehcache cache that is looked up again on each call, so each
 * tenant and stage of the current invocation reads and writes its own query results. Get unwraps
 * the stored element's value, and put wraps key and value in a new element.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.tn.cache.ICache;
import com.wm.app.tn.err.SystemLog2;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.lang.StringUtils;

/**
 * Query result cache of the cloud mode: the "TNQueryResults" cache of the
 * cache manager of the current tenant and stage, or of "ZallaDor.IS.TN" when
 * the invoke state names none.
 */
class ICQueryResultCache implements ICache {

	private static final String EHCACHE_MANAGER = "ZallaDor.IS.TN";
	private static final String EHCACHE_CACHE_NAME = "TNQueryResults";

	/**
	 * Creation fails unless the base cache manager exists; the per-tenant managers are checked
	 * only when a call uses them.
	 */
	ICQueryResultCache() throws Exception {
		if (CacheManagerUtil.getCacheManager(EHCACHE_MANAGER) == null)
			throw new Exception(SystemLog2.clientFormat(2, 9008));
	}

	private Cache getCache() {
		String name = EHCACHE_MANAGER;
		InvokeState state = InvokeState.getCurrentState();
		// Both IDs must be non-empty: tenant t1 and stage s2 give EHCACHE_MANAGER + ".t1.s2";
		// otherwise the base manager is used.
		if (state != null && StringUtils.isNotEmpty(state.getTenantID())
				&& StringUtils.isNotEmpty(state.getStageID()))
			name = name + "." + state.getTenantID() + "." + state.getStageID();
		CacheManager manager = CacheManagerUtil.getCacheManager(name);
		Cache cache = manager == null ? null : manager.getCache(EHCACHE_CACHE_NAME);
		if (cache == null)
			throw new IllegalStateException(SystemLog2.clientFormat(2, 9009, EHCACHE_CACHE_NAME));
		return cache;
	}

	public Object get(Object key) {
		Element e = getCache().get(key);
		return e == null ? null : e.getObjectValue();
	}

	public void put(Object key, Object value) {
		getCache().put(new Element(key, value));
	}

	public Object remove(Object key) {
		// Always returns null, not the removed value.
		getCache().remove(key);
		return null;
	}

	public void clear() {
		getCache().removeAll();
	}

	public int size() {
		return getCache().getSize();
	}
}
