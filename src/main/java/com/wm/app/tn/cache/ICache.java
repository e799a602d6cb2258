package com.wm.app.tn.cache;

/**
 * Minimal cache contract. Implementations define key equality and null handling.
 */
public interface ICache
{
	Object get(Object key);

	void put(Object key, Object value);

	Object remove(Object key);

	/**
	 * Remove all elements in the cache.
	 */
	void clear();

	/**
	 * Number of entries in the cache.
	 */
	int size();
}
