package com.wm.app.tn.cache;

/**
 * A named cache of TN objects.
 */
public interface IGenericCache {

	Object get(Object key);

	void put(Object key, Object value);

	void remove(Object key);

	/** Number of entries in the cache. */
	int size();
}
