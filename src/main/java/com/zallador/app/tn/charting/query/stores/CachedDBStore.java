/*
 * Puts a self-populating Ehcache in front of the SimpleDBStore singleton, so repeated chart
 * queries with equal inputs skip the database until their entries expire. The private constructor
 * runs once for the static instance. It reads TTL and TTI from system properties and builds the
 * cache, whose factory calls SimpleDBStore.query on a miss. Maintenance calls go to the same
 * delegate, and the whole cache is cleared when the delegate reports success.
 */
package com.zallador.app.tn.charting.query.stores;

import com.zallador.app.tn.charting.query.common.AbstractDBStore;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.TNCacheService;
import com.wm.app.tn.cache.impl.EhCacheManager;

import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

/**
 * This is a Managed store. Caching is implemented with EhCache. TTL and TTI are
 * taken from system properties.
 * 
 */
public final class CachedDBStore extends AbstractDBStore {

	private Ehcache chartingCache;
	private final IDBStore simpleDBStore;
	private static final String CACHENAME = "com.zallador.app.tn.charting.query.stores.CachedDBStore.cache";
	private static final String CACHE_TTL_PROP = "tn.charting.useCachedStore.TTL";
	private static final String CACHE_TTI_PROP = "tn.charting.useCachedStore.TTI";
	private static final String DEFAULT_TTL = "20";
	private static final String DEFAULT_TTI = "20";
	private static IDBStore instance = new CachedDBStore();

	private CachedDBStore() {
		int ttl = Integer.parseInt(System.getProperty(CACHE_TTL_PROP,
				DEFAULT_TTL));
		int tti = Integer.parseInt(System.getProperty(CACHE_TTI_PROP,
				DEFAULT_TTI));

		// Negative values fall back to 20, while a non-numeric property value makes parseInt
		// throw.
		if (ttl < 0) {
			ttl = Integer.parseInt(DEFAULT_TTL);
		}
		if (tti < 0) {
			tti = Integer.parseInt(DEFAULT_TTI);
		}
		simpleDBStore = SimpleDBStore.getInstance();
		ICacheManager cacheManager = TNCacheService.getInstance()
				.getCacheManager();
		if (cacheManager instanceof EhCacheManager) {
			CacheManager manager = ((EhCacheManager) cacheManager)
					.getNativeCacheManager();
			// Any cache already registered under this name is dropped so that the new TTL and TTI
			// take effect, since Ehcache's addCache rejects a name that already exists.
			if (manager.cacheExists(CACHENAME)) {
				manager.removeCache(CACHENAME);
			}
			// The arguments are an in-memory element limit of 0, no disk overflow and not eternal,
			// followed by TTL and TTI in seconds.
			manager.addCache(new Cache(CACHENAME, 0, false, false, ttl, tti));
			chartingCache = new SelfPopulatingCache(manager.getCache(CACHENAME),
					new CacheEntryFactory() {
						@Override
						public Object createEntry(final Object storeInputs)
								throws Exception {
							return simpleDBStore
									.query((DBStoreInputBean) storeInputs);
						}
					});

		}
	}

	public static IDBStore getInstance() {
		return instance;
	}

	@Override
	public Map<String, ? extends Object> query(DBStoreInputBean storeInputs)
			throws Exception {
		// The cache is null when the platform cache manager is not Ehcache-based, and then every
		// query goes to the database. Otherwise the input bean itself is the cache key, so only an
		// equal bean gives a hit.
		if (chartingCache != null) {
			return (Map<String, ? extends Object>) chartingCache.get(
					storeInputs).getObjectValue();
		} else {
			return simpleDBStore.query(storeInputs);
		}
	}

	@Override
	public Boolean purge(int iAfterDays) {
		try {
			// The cache is cleared only after the delegate reports success, and a throwable from
			// either step yields FALSE.
			if (simpleDBStore.purge(iAfterDays)) {
				chartingCache.removeAll();
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} catch (Throwable t) {
			return Boolean.FALSE;
		}
	}

	@Override
	public Boolean deleteDocumentType(String docTypeId) {
		try {
			// TRUE is returned whenever the delegate call completes, whether or not it reported a
			// deletion, and the cache is cleared only when it did.
			if (simpleDBStore.deleteDocumentType(docTypeId)) {
				chartingCache.removeAll();
			}
			return Boolean.TRUE;
		} catch (Throwable t) {
			return Boolean.FALSE;
		}
	}

	@Override
	public Boolean purgeAndPopulate(int batchSize) {
		try {
			if (simpleDBStore.purgeAndPopulate(batchSize)) {
				chartingCache.removeAll();
				return Boolean.TRUE;
			}else{
				return Boolean.FALSE;
			}
		} catch (Throwable t) {
			return Boolean.FALSE;
		}
	}

}
