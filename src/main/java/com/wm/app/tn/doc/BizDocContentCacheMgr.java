package com.wm.app.tn.doc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the TSpace reservations that hold the content parts of large
 * documents already read from the database, so that reading them again does
 * not copy the content again. Keeps the most recently used entries
 * (tn.bizdoc.contentCache.size, default 1000).
 */
public class BizDocContentCacheMgr {
	private static final int MAX = Integer.getInteger("tn.bizdoc.contentCache.size", 1000).intValue();

	private static final Map<String, String> CACHE = new LinkedHashMap<String, String>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX;
		}
	};

	private static String key(String docId, String partName) {
		return docId + "/" + partName;
	}

	/** remember the soft reference of the reservation holding a part */
	public static void addToCache(String docId, String partName, String reservationRef) {
		synchronized (CACHE) {
			CACHE.put(key(docId, partName), reservationRef);
		}
	}

	/** @return the soft reference of the reservation holding a part, or null */
	public static String getFromCache(String docId, String partName) {
		synchronized (CACHE) {
			return CACHE.get(key(docId, partName));
		}
	}
}
