package com.wm.app.tn.cache;

import java.util.List;
import java.util.Properties;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.bootstrap.BootstrapCacheLoader;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;

/**
 * A TN cache held by Ehcache, with the Ehcache operations TN uses.
 */
public interface IEHCache extends IGenericCache {

	boolean isKeyInCache(Object key);

	boolean isValueInCache(Object value);

	boolean isTerracottaClustered();

	void acquireReadLockOnKey(Object key);

	void acquireWriteLockOnKey(Object key);

	void releaseReadLockOnKey(Object key);

	void releaseWriteLockOnKey(Object key);

	boolean tryReadLockOnKey(Object key, long timeout) throws InterruptedException;

	boolean tryWriteLockOnKey(Object key, long timeout) throws InterruptedException;

	void setDisabled(boolean disabled);

	boolean isDisabled();

	void setBootstrapCacheLoader(BootstrapCacheLoader bootstrapCacheLoader) throws CacheException;

	Query createQuery();

	/** Entries in memory, off heap and on disk. */
	long[] getSize();

	/** Bytes in memory, off heap and on disk. */
	long[] getSizeBytes();

	/** Properties given to the cache's CustomPropertiesExtension; empty if it has none. */
	Properties getCustomConfigurationProperties();

	@SuppressWarnings("rawtypes")
	List getKeys();

	void removeAll();

	@SuppressWarnings("rawtypes")
	Attribute getSearchAttribute(String attributeName);

	CacheConfiguration getCacheConfiguration();
}
