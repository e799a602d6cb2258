/*
 * Lets an object supply its own key for cache storage.
 */
package com.wm.app.tn.cache;

public interface ICacheable
{
	public Object getCacheKey();
}
