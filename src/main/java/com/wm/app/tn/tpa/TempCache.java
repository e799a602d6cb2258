/*
 * Caches TPA objects in two cooperating caches: an ID map from the concatenated sender, receiver
 * and agreement key to a TPA ID, and a TPA cache from that TPA ID to a SoftReference holding the
 * TPA. A lookup by the three IDs goes through the ID map first and then the TPA cache, and an
 * entry whose TPA has been garbage collected is removed when it is read. Writes lock the TPA-cache
 * key before the ID-map key and release them in reverse order. init sets the TPA cache's heap
 * entry limit, but only when both caches exist.
 */
package com.wm.app.tn.tpa;

import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.TNCacheTypes;

import java.lang.ref.SoftReference;

public class TempCache
{
	private static final int CAPACITY = 1000;

	protected TempCache()
	{
		// Boolean.getBoolean is true only when the property text equals "true", ignoring case, so
		// cloud mode leaves the cache size unconfigured.
		if ( !Boolean.getBoolean("tn.install.cloud.mode" )) {
			this.init();
		}
	}
	
	public void init()
	{
		// If either cache is missing, the size is left as configured.
		if (TNCacheTypes.TPAcache.cacheExists() && TNCacheTypes.TPAidMap.cacheExists()) 
		{
			String size = System.getProperty("tn.tpa.cacheSize");
			if (size == null) 
			{
				getCache().getCacheConfiguration().setMaxEntriesLocalHeap(CAPACITY);
			} 
			else 
			{ // try and set user defined value
				int cacheSize =	0;
				try 
				{
					// For example, "500" gives a limit of 500, while "abc" throws and falls back
					// to 1000; only the TPA cache is sized, not the ID map.
					cacheSize = Integer.parseInt(size);
				} 
				catch (Exception e)
				{
					cacheSize = CAPACITY;
				}
				getCache().getCacheConfiguration().setMaxEntriesLocalHeap(cacheSize);
			}
		}
	}

	/**
	 * Retrieve a TPA using the sender, receiver and agreement IDs.
	 */
	public TPA get( 	String senderID,
						String receiverID,
						String agreementID) 
	{
		String cacheKey = concatenateKey(senderID, receiverID, agreementID);
		
		String cacheId = (String) getIdMap().get(cacheKey);
		if (cacheId == null)
		{
			// With no mapped ID, the TPA cache is queried under the literal key "<null>".
			cacheId = "<null>";
		}
		Object ref = getCache().get(cacheId);
		if (ref != null) {
			// The cast relies on put storing only SoftReference values.
			Object o = ((SoftReference)ref).get();
			//object has been collected we will clear the key from cache
			if (o == null) {
				// A collected entry is dropped from both caches and this call returns null.
				getCache().acquireWriteLockOnKey(cacheId);
				getIdMap().acquireWriteLockOnKey(cacheKey);
				getCache().remove(cacheId);
				getIdMap().remove(cacheKey);
				getIdMap().releaseWriteLockOnKey(cacheKey);
				getCache().releaseWriteLockOnKey(cacheId);
			}		
			return (TPA)o;
		}
		return null;
	}

	/**
	 * This overload takes the TPA ID itself and reads only the TPA cache, leaving any ID-map entry
	 * in place.
	 */
	public TPA get(String cacheKey) {	
		Object ref = getCache().get(cacheKey);
		
		if (ref != null) {
			Object o = ((SoftReference)ref).get();
			//object has been collected we will clear the key from cache
			if (o == null) {
				getCache().acquireWriteLockOnKey(cacheKey);
				try {
					getCache().remove(cacheKey);
				} finally {
					getCache().releaseWriteLockOnKey(cacheKey);
				}
			}
			return (TPA) o;
		
		}
		return null;
	}

	public void put(String senderID,
							String receiverID,
							String agreementID,
							TPA tpa) 
	{		
		SoftReference ref = new SoftReference(tpa);
		String tpaCacheKey = concatenateKey(senderID, receiverID, agreementID);
		
		// A TPA with a null or empty ID is not cached at all.
		if ((!"".equals(tpa.getTPAID())) && (tpa.getTPAID() != null))
		{
			getCache().acquireWriteLockOnKey(tpa.getTPAID());
			getIdMap().acquireWriteLockOnKey(tpaCacheKey);
			
			getCache().put(tpa.getTPAID(), ref);
			getIdMap().put(tpaCacheKey, tpa.getTPAID());
			
			getIdMap().releaseWriteLockOnKey(tpaCacheKey);
			getCache().releaseWriteLockOnKey(tpa.getTPAID());
		}
	}

	/**
	 * Delete a TPA from the cache.
	 */
	public void delete(String senderID, String receiverID, String agreementID) 
	{
		String tpaCacheKey = concatenateKey(senderID, receiverID, agreementID);
		// The TPA ID is resolved through the ID map; with no mapping, nothing is removed.
		String cacheKey = (String) getIdMap().get(tpaCacheKey);
		if ("".equals(cacheKey) || (cacheKey == null))
		{
			return;
		}
		
		getCache().acquireWriteLockOnKey(cacheKey);
		getIdMap().acquireWriteLockOnKey(tpaCacheKey);
		
		getCache().remove(cacheKey);
		getIdMap().remove(tpaCacheKey);
		
		getIdMap().releaseWriteLockOnKey(tpaCacheKey);
		getCache().releaseWriteLockOnKey(cacheKey);
	}

	/**
	 * Delete all TPAs from the cache.
	 */
	public void deleteAll() 
	{
		// Clearing uses Java monitors on the cache objects rather than the per-key write locks
		// used elsewhere.
		synchronized (getCache()) 
		{
			synchronized (getIdMap()) 
			{
				getCache().removeAll();
				getIdMap().removeAll();
			}
		}
	}
	
	/**
	 * Parts are joined with no separator, so ("ab","c","d") and ("a","bc","d") both give "abcd",
	 * and a null part appends "null".
	 */
	private String concatenateKey(String senderID,
									String receiverID,
									String agreementID)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(senderID);
		sb.append(receiverID);
		sb.append(agreementID);
		return sb.toString();
	}
	
	private IEHCache getCache()
	{
		return TNCacheTypes.TPAcache.getCache();
	}
	
	private IEHCache getIdMap()
	{
		return TNCacheTypes.TPAidMap.getCache();
	}
}
