/*
 * Manages Ehcache caches kept apart per tenant and stage. On every call it picks the native
 * manager from the tenant and stage IDs of the current invoke state, and falls back to the default
 * manager when either ID is missing. init must run first, because it creates the wrapper pool and
 * looks up the default manager. getCache hands out pooled IEHCache wrappers keyed by manager name
 * plus cache name. addTenantEhCacheManager and removeTenantEhCacheManager create and tear down
 * per-tenant managers cloned from the default configuration.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.cache.config.CacheManagerConfig;
import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.IGenericCache;
import com.wm.app.tn.cache.cacheExtensions.CustomPropertiesExtension;
import com.wm.app.tn.err.SystemLog2;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.bootstrap.BootstrapCacheLoader;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.extension.CacheExtension;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;

import org.apache.commons.lang.StringUtils;

final class ICEhCacheManager implements ICacheManager {

	// A pool of all the caches, keyed by tenant, stage and cache
	// name... This way we can get the cache back from the pool
	// without having to create a new object each time
	private Map<String, IGenericCache> cachePool = null;

	// default manager, used when no tenant and stage are set
	// on the current invoke state
	private CacheManager defaultCacheManager = null;

	@Override
	public void init() {
		// The pool is recreated here, so calling init again drops every wrapper handed out before.
		cachePool = new ConcurrentHashMap<String, IGenericCache>();
		defaultCacheManager = CacheManagerUtil.getCacheManager("ZallaDor.IS.TN");
	}

	@Override
	public void shutdown() {
		// Shuts down only the manager picked for the current invoke state, which is the default
		// one when no tenant and stage are set.
		getNativeCacheManager().shutdown();
	}

	@Override
	public synchronized IGenericCache getCache(final String cacheName) {
		// A null, empty or whitespace-only name yields null rather than a cache.
		if (isNotNullNotEmpty(cacheName)) {

			// try to get the cache from the pool for the given cacheName
			if (cachePool.containsKey(getTenantCachePoolKey(cacheName))) {
				return cachePool.get(getTenantCachePoolKey(cacheName));
			}

			// The wrapper holds only the cache name, and every method looks up the native manager
			// and cache again. It therefore acts on whichever tenant the calling thread's invoke
			// state names at that moment, not the one it was created under.
			final IGenericCache iCache = new IEHCache() {

				@Override
				public int size() {
					return getNativeCacheManager().getCache(cacheName).getSize();
				}

				@Override
				public void remove(Object key) {
					getNativeCacheManager().getCache(cacheName).remove(key);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void put(Object key, Object value) {
					getNativeCacheManager().getCache(cacheName).put(new Element(key, value));
				}

				@SuppressWarnings("unchecked")
				@Override
				public Object get(Object key) {
					if (getNativeCacheManager().getCache(cacheName).isKeyInCache(key)) {
						// an expired key is still reported as present, but get returns null
						Element element = getNativeCacheManager().getCache(cacheName).get(key);
						if (element != null) {
							return element.getObjectValue();
						}
					}
					return null;
				}

				@Override
				public boolean isKeyInCache(Object key) {
					return getNativeCacheManager().getCache(cacheName).isKeyInCache(key);
				}

				@Override
				public boolean isValueInCache(Object value) {
					return getNativeCacheManager().getCache(cacheName).isValueInCache(value);
				}

				@Override
				public boolean isTerracottaClustered() {
					return getNativeCacheManager().getCache(cacheName).isTerracottaClustered();
				}

				@Override
				public void acquireReadLockOnKey(Object key) {
					getNativeCacheManager().getCache(cacheName).acquireReadLockOnKey(key);
				}

				@Override
				public void acquireWriteLockOnKey(Object key) {
					getNativeCacheManager().getCache(cacheName).acquireWriteLockOnKey(key);
				}

				@Override
				public void releaseReadLockOnKey(Object key) {
					getNativeCacheManager().getCache(cacheName).releaseReadLockOnKey(key);

				}

				@Override
				public void releaseWriteLockOnKey(Object key) {
					getNativeCacheManager().getCache(cacheName).releaseWriteLockOnKey(key);
				}

				@Override
				public boolean tryReadLockOnKey(Object key, long timeout) throws InterruptedException {
					return getNativeCacheManager().getCache(cacheName).tryReadLockOnKey(key, timeout);
				}

				@Override
				public boolean tryWriteLockOnKey(Object key, long timeout) throws InterruptedException {
					return getNativeCacheManager().getCache(cacheName).tryWriteLockOnKey(key, timeout);
				}

				@Override
				public void setDisabled(boolean disabled) {
					getNativeCacheManager().getCache(cacheName).setDisabled(disabled);

				}

				@Override
				public boolean isDisabled() {
					return getNativeCacheManager().getCache(cacheName).isDisabled();
				}

				@Override
				public void setBootstrapCacheLoader(BootstrapCacheLoader bootstrapCacheLoader) throws CacheException {
					getNativeCacheManager().getCache(cacheName).setBootstrapCacheLoader(bootstrapCacheLoader);

				}

				@Override
				public Query createQuery() {
					return getNativeCacheManager().getCache(cacheName).createQuery();
				}

				@Override
				public long[] getSize() {
					// Entry counts come in the order memory, off-heap, disk; getSizeBytes below
					// uses the same order for byte sizes.
					return new long[] { getNativeCacheManager().getCache(cacheName).getMemoryStoreSize(),
							getNativeCacheManager().getCache(cacheName).getOffHeapStoreSize(),
							getNativeCacheManager().getCache(cacheName).getDiskStoreSize() };
				}

				@Override
				public Properties getCustomConfigurationProperties() {
					List<CacheExtension> list = getNativeCacheManager().getCache(cacheName).getRegisteredCacheExtensions();

					// The first registered CustomPropertiesExtension wins; with none, an empty
					// Properties is returned rather than null.
					for (CacheExtension cacheExtension : list) {
						if (cacheExtension instanceof CustomPropertiesExtension) {
							return  ((CustomPropertiesExtension)cacheExtension).getCustomConfigurationProperties();
						}
					}
					return new Properties();
				}

				@Override
				public List<?> getKeys() {
					return getNativeCacheManager().getCache(cacheName).getKeys();
				}

				@Override
				public void removeAll() {
					getNativeCacheManager().getCache(cacheName).removeAll();

				}

				@Override
				public Attribute<?> getSearchAttribute(String attributeName) {
					return getNativeCacheManager().getCache(cacheName).getSearchAttribute(attributeName);
				}

				@Override
				public CacheConfiguration getCacheConfiguration() {
					return getNativeCacheManager().getCache(cacheName).getCacheConfiguration();
				}

				@Override
				public long[] getSizeBytes() {
					return new long[] { getNativeCacheManager().getCache(cacheName).calculateInMemorySize(),
							getNativeCacheManager().getCache(cacheName).calculateOffHeapSize(),
							getNativeCacheManager().getCache(cacheName).calculateOnDiskSize() };
				}
			};
			// add the new cache to the pool for future retrieval
			cachePool.put(getTenantCachePoolKey(cacheName), iCache);
			return iCache;
		}
		return null;
	}

	@Override
	public boolean cacheExists(String cacheName) {
		return getNativeCacheManager().cacheExists(cacheName);
	}

	private CacheManager getNativeCacheManager() {
		// The default manager is used unless both IDs are non-empty; then the manager named
		// ZallaDor.IS.TN.<tenant>.<stage> is looked up, which is the name addTenantEhCacheManager
		// gives it.
		CacheManager cacheManager = defaultCacheManager;

		if (StringUtils.isNotEmpty(getTenantIdFromInvokeState()) && StringUtils.isNotEmpty(getStageIdFromInvokeState())) {
			cacheManager = CacheManagerUtil.getCacheManager(
					getTenantEhcacheManagerName(getConcatedTenantIdStageId(getTenantIdFromInvokeState(), getStageIdFromInvokeState())));
		}
		return cacheManager;
	}

	void addTenantEhCacheManager(String tenantId, String stageId) throws EhCacheException {
		// Does nothing when either ID is blank or a manager of that name already exists, so
		// repeated calls for the same pair create nothing new.
		if (isNotNullNotEmpty(tenantId) && isNotNullNotEmpty(stageId)
				&& CacheManagerUtil.cacheManagerExists(
						getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId))) == false) {
			Configuration configNew = new Configuration();
			Configuration config = CacheManagerConfig
					.getCacheManagerConfiguration("ZallaDor.IS.TN");

			// Every cache defined for the default manager is copied, so each tenant gets the same
			// cache names and settings.
			for (CacheConfiguration cacheConfig : config.getCacheConfigurations().values()) {
				configNew.addCache(cacheConfig);
			}

			// set the name for the new Cache Manager
			configNew.setName(
					getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId)));

			// The disk store path gets the tenant and stage as a prefix so tenants use separate
			// paths. For example, tenant t1, stage s1 and original path diskstore give
			// t1.s1-diskstore.
			if (config.getDiskStoreConfiguration() != null
					&& config.getDiskStoreConfiguration().getOriginalPath() != null) {
				DiskStoreConfiguration diskStoreConfiguration = new DiskStoreConfiguration();
				diskStoreConfiguration.setPath(
						getTenantDiskStorePath(getConcatedTenantIdStageId(tenantId, stageId), config.getDiskStoreConfiguration().getOriginalPath()));
				configNew.addDiskStore(diskStoreConfiguration);
			}

			// create the cache manager for this tenant and stage
			CacheManager.newInstance(configNew);

			// The manager is already created when saving runs, so an IOException here leaves it in
			// place while the caller gets an EhCacheException.
			try {
				CacheManagerConfig.saveCacheManagerConfig(configNew);
			} catch (IOException e) {
				throw new EhCacheException(SystemLog2.clientFormat(2, 9010, tenantId, stageId, e.getLocalizedMessage()), e);
			}
		}
	}

	void removeTenantEhCacheManager(String tenantId, String stageId) {
		if (isNotNullNotEmpty(tenantId) && isNotNullNotEmpty(stageId)
				&& CacheManagerUtil.cacheManagerExists(
						getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId)))) {
			// The manager is shut down before its saved configuration is removed. Wrappers for
			// this tenant stay in cachePool and resolve again if the manager is added back.
			CacheManagerUtil.getCacheManager(
					getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId))).shutdown();
			CacheManagerConfig.removeCacheManager(
					getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId)));
		}
	}

	boolean isTenantEhcacheManagerAdded(String tenantId, String stageId) {
		return isNotNullNotEmpty(tenantId) && isNotNullNotEmpty(stageId)
				&& CacheManagerUtil.cacheManagerExists(
						getTenantEhcacheManagerName(getConcatedTenantIdStageId(tenantId, stageId)));
	}

	private String getTenantCachePoolKey(String cacheName) {
		// Without an invoke state both IDs are null and concatenate as text, e.g.
		// ZallaDor.IS.TN.null.null.orders, which keeps default-manager wrappers apart from tenant
		// ones.
		return getTenantEhcacheManagerName(getConcatedTenantIdStageId(getTenantIdFromInvokeState(), getStageIdFromInvokeState())) + "." + cacheName;
	}

	private String getTenantEhcacheManagerName(String tenantIdStageId) {
		return "ZallaDor.IS.TN." + tenantIdStageId;
	}

	private String getTenantDiskStorePath(String tenantIdStageId, String originalPath) {
		return tenantIdStageId + "-" + originalPath;
	}

	private String getTenantIdFromInvokeState() {
		String tenantId = null;

		if (InvokeState.getCurrentState() != null) {
			tenantId = InvokeState.getCurrentState()
					.getTenantID();
		}

		return tenantId;
	}

	private String getStageIdFromInvokeState() {
		String stageId = null;

		if (InvokeState.getCurrentState() != null) {
			stageId = InvokeState.getCurrentState()
					.getStageID();
		}

		return stageId;
	}

	private boolean isNotNullNotEmpty(String value) {
		// Trims before checking, so whitespace-only values count as empty.
		return value != null && !value.trim().isEmpty();
	}

	private String getConcatedTenantIdStageId(String tenantId, String stageId) {
		return tenantId + "." + stageId;
	}

}
