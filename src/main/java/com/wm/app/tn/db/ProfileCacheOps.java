package com.wm.app.tn.db;

import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.TNCacheTypes;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Operations on profile caches. This class does not provide explicit methods
 * for manipulating all of the profile caches. It handles locking and
 * gets/puts on the idMap, Summaries and profiles caches, and keeps the
 * secondary display name index of the Summaries cache in step with it.
 */
public abstract class ProfileCacheOps {
	/**
	 * Acquires a write lock on the Summaries cache for the specified key. If
	 * the key is null, returns immediately.
	 * 
	 * @param key
	 *            The key.
	 */
	public static void acquireWriteLockOnSummariesKey(String key) {
		// Null keys are skipped on acquire and release alike, so paired calls with the same key
		// stay balanced.
		if (key != null)
			getSummariesCache().acquireWriteLockOnKey(key);
	}

	/**
	 * Releases a write lock on the Summaries cache for the specified key. If
	 * the key is null, returns immediately.
	 * 
	 * @param key
	 *            The key.
	 */
	public static void releaseWriteLockOnSummariesKey(String key) {
		if (key != null)
			getSummariesCache().releaseWriteLockOnKey(key);
	}

	/**
	 * This is a convienience method that acquires a write lock on the specified
	 * key against the idMap cache. If the key is null, returns immediately.
	 * 
	 * @param externalID
	 *            The key.
	 */
	public static void acquireWriteLockOnidMapKey(String externalID) {
		if (externalID != null)
			getIdMap().acquireWriteLockOnKey(externalID);
	}

	/**
	 * Releases a write lock on the idMap cache for the specified key. If the
	 * key is null, returns immediately.
	 * 
	 * @param externalID
	 *            The key.
	 */
	public static void releaseWriteLockOnidMapKey(String externalID) {
		if (externalID != null)
			getIdMap().releaseWriteLockOnKey(externalID);
	}

	/**
	 * Acquires a write lock on the profiles cache for the specified key. If the
	 * key is null, returns immediately.
	 * 
	 * @param profileId
	 *            The key.
	 */
	public static void acquireWriteLockOnprofilesKey(String profileId) {
		if (profileId != null)
			getProfiles().acquireWriteLockOnKey(profileId);
	}

	/**
	 * Releases a write lock on the profiles cache for the specified key. If the
	 * key is null, returns immediately.
	 * 
	 * @param profileId
	 *            The key.
	 */
	public static void releaseWriteLockOnProfilesKey(String profileId) {
		if (profileId != null)
			getProfiles().releaseWriteLockOnKey(profileId);
	}

	/**
	 * Puts a ProfileSummary in the Summaries cache with the specified key. If
	 * there is an entry in the cache with the key specified, its display name
	 * is removed from the display name index and the entry is replaced by this
	 * one. If the key is null, returns immediately; if the summary is null,
	 * nothing is put. Also sets the display name index into the summaries
	 * cache.
	 * 
	 * @param key
	 *            The key.
	 * @param summary
	 *            The summary.
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileSummaries
	 */
	public static void putOnSummaries(String key, ProfileSummary summary) {
		if (key != null) {
			// May need to remove dName(orig) from dName Map since remove on
			// summary key only deletes that one entry.
			Object obj = getSummariesCache().get(key);
			// Drop the old display name first, or a renamed profile would leave its old name
			// indexed to this profile ID.
			if (obj != null) {
				ProfileSummary origSum = (ProfileSummary) obj;
				getSummariesByDispName().remove(origSum.getDisplayName());
			}
			// If we had a good summary passed in, put it and its dname key on
			if (summary != null) {
				// With a null summary the old display name is still unindexed, but the old summary
				// stays cached.
				getSummariesCache().put(key, summary);
				// The index maps display name to profile ID, not to the summary. A second profile
				// with the same display name takes over the entry, and removing either one later
				// drops the shared name.
				getSummariesByDispName().put(summary.getDisplayName(),
						summary.getProfileID());
			}
		}
	}

	/**
	 * Puts an entry on the idMap cache with the specified key and value. If the
	 * key is null, returns immediately.
	 * 
	 * @param key
	 *            The key.
	 * @param value
	 *            The value.
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileidMap
	 */
	public static void putOnidMap(String key, String value) {
		if (key != null) {
			getIdMap().put(key, value);
		}
	}

	/**
	 * Puts an entry on the profiles cache with the specified key and value. If
	 * the key is null, returns immediately.
	 * 
	 * @param key
	 *            The key.
	 * @param value
	 *            The value.
	 * @see com.wm.app.tn.cache.TNCacheTypes#Profile
	 */
	public static void putOnProfiles(String key, Profile value) {
		if (key != null) {
			getProfiles().put(key, value);
		}
	}

	/**
	 * Retrieves an entry from the Summaries cache with the specified key. If
	 * the key is null, returns null.
	 * 
	 * @param key
	 *            The key.
	 * @return summary The summary on which you were keyed.
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileSummaries
	 */
	public static ProfileSummary getFromSummaries(String key) {
		ProfileSummary summary = null;
		if (key != null)
			summary = (ProfileSummary) getSummariesCache().get(key);
		return summary;
	}

	/**
	 * Retrieves an entry from the idMap cache with the specified key. If the
	 * key is null, returns null.
	 * 
	 * @param key
	 *            The key.
	 * @return The value, or null if the key was not found.
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileidMap
	 */
	public static String getFromidMap(String key) {
		String value = null;
		if (key != null)
			value = (String) getIdMap().get(key);
		return value;
	}

	/**
	 * Retrieves an entry from the profiles cache with the specified key. If the
	 * key is null, returns null.
	 * 
	 * @param key
	 *            The key.
	 * @return The value on which you were keyed.
	 * @see com.wm.app.tn.cache.TNCacheTypes#Profile
	 */
	public static Profile getFromProfiles(String key) {
		Profile value = null;
		if (key != null) {
			value = (Profile) getProfiles().get(key);
		}
		return value;
	}

	/**
	 * Removes an entry from the summaries cache with the specified key. If
	 * there is no entry in the cache with that key, no action is taken.
	 * 
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileSummaries
	 */
	public static void removeFromSummaries(String key) {
		// An absent key does nothing; otherwise the summary and its index entry are removed
		// together.
		if (key != null) {
			// May need to remove dName(orig) from dName Map
			String dName = null;
			Object obj = getSummariesCache().get(key);
			if (obj != null) {
				ProfileSummary origSum = (ProfileSummary) obj;
				// Store dname for removal from cache. Remove only if dname not
				// null
				dName = origSum.getDisplayName();
				// Remove the summary.
				getSummariesCache().remove(key);
				if (dName != null) {
					// Remove dname and specified profile from map.
					getSummariesByDispName().remove(dName);
				}
			}
		}
	}

	/**
	 * Removes an entry from the profiles cache with the specified key. If there
	 * is no entry in the cache with that key, no action is taken.
	 * 
	 * @see com.wm.app.tn.cache.TNCacheTypes#Profile
	 */
	public static void removeFromProfiles(String key) {
		if (key != null)
			getProfiles().remove(key);
	}

	/**
	 * Clears the Summaries cache.
	 * 
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileSummaries
	 */
	public static void clearSummaries() {
		// Both caches are cleared together so the display name index does not outlive the
		// summaries.
		getSummariesCache().removeAll();
		getSummariesByDispName().removeAll();

	}

	/**
	 * Clears the idMap cache.
	 * 
	 * @see com.wm.app.tn.cache.TNCacheTypes#ProfileidMap
	 */
	public static void clearidMap() {
		getIdMap().removeAll();
	}

	/**
	 * Clears the profiles cache.
	 * 
	 * @see com.wm.app.tn.cache.TNCacheTypes#Profile
	 */
	public static void clearProfiles() {
		getProfiles().removeAll();
	}

	/**
	 * Returns the keys of the summary entries.
	 * 
	 * @return the profile summary keys
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getSummariesKeys() {
		// The unchecked cast assumes every key is a String, as putOnSummaries stores them.
		return getSummariesCache().getKeys();
	}

	/**
	 * This method provides access to our secondary index of profileSummaries by
	 * displayName.
	 * 
	 * @param dName
	 *            something coming from our profileSummary entries
	 * @return the profile on which we are keying
	 */
	public static ProfileSummary querySummariesOnDisplayName(String dName) {
		// Two lookups: name to profile ID, then ID to summary. A stale index entry whose summary
		// is gone yields null.
		Object obj = getSummariesByDispName().get(dName);
		if (obj != null) {
			String pID = (String) obj;
			Object psum = getSummariesCache().get(pID);
			if (psum != null) {
				return (ProfileSummary) psum;
			} else {
				return null;
			}
		} else
			return null;
	}
	
    /**
	 * Puts the <code>ids</code> of the default ID type on the idMap cache. If
	 * the <code>refresh</code> flag is true and any id was put, the ID map of
	 * the profile store is refreshed.
	 */
	public static void updateIDMap(Vector ids, boolean refresh) throws ProfileStoreException {
		// Null or empty input returns without any refresh.
		if (ids == null || ids.size() == 0) return;
		// go through and modify ids set
		boolean changed = false;
		int defType = ProfileStore.getDefaultIDType();
		for (Enumeration en = ids.elements(); en.hasMoreElements();) {
			ID id = (ID) en.nextElement();
			// Only IDs of the default type are cached, keyed by external ID with the internal ID
			// as value; others are skipped.
			if (id.getIDType() == defType) {
				ProfileCacheOps.putOnidMap(id.getExternalID(), id.getInternalID());
				// changed is only set when refresh is true, so with refresh false no refresh
				// happens even if entries were put. An ID with a null external ID is not put but
				// still counts as a change.
				if (!changed && refresh) changed = true;
			}
		}
		try {
			// The refresh runs once after the loop, not once per ID.
			if (refresh && changed) ProfileStore.refreshIDMap();
		} catch (SQLException se) {
			// Entries put before the failure stay in the idMap cache.
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4257), se);
		}
	}

	/**
	 * Returns a reference to the Summaries cache for use in a calling method.
	 * 
	 * @return The reference to the cache.
	 */
	private static IEHCache getSummariesCache() {
		return TNCacheTypes.ProfileSummaries.getCache();
	}

	/**
	 * Returns a reference to the Summaries by display name cache for use in a
	 * calling method.
	 * 
	 * @return The reference to the cache.
	 */
	private static IEHCache getSummariesByDispName() {
		return TNCacheTypes.ProfileSummariesByDispName.getCache();
	}

	/**
	 * Returns a reference to the idMap cache for use in this class.
	 * 
	 * @return The reference to the cache.
	 */
	private static IEHCache getIdMap() {
		return TNCacheTypes.ProfileidMap.getCache();
	}

	/**
	 * Returns a reference to the profiles cache for use in this class.
	 * 
	 * @return The reference to the cache.
	 */
	private static IEHCache getProfiles() {
		return TNCacheTypes.Profile.getCache();
	}
}
