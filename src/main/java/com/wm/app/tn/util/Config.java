package com.wm.app.tn.util;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Session;

/**
 * Per-request settings kept in the caller's session (set by the services that
 * My webMethods calls), and the cluster settings of TN's properties.
 */
public class Config {

	/** Session keys: the request comes from My webMethods; it works on the archive tables; it re-transacts a document; the document it relates to. */
	public static final String SESSION_MWS = "tn.config.mws";
	public static final String SESSION_MWS_ARCHIVE = "tn.config.mwsArchiveQuery";
	public static final String SESSION_RETRANSACTION = "tn.config.retransaction";
	public static final String SESSION_RELATED_DOC = "tn.config.relatedDocId";

	/** Setting: comma-separated aliases of the remote servers told about cache changes. */
	public static final String PROP_CLUSTER_ALIASES = "tn.cluster.sync.remoteAliases";

	private static boolean flag(String key) {
		Session s = InvokeState.getCurrentSession();
		Object v = s == null ? null : s.get(key);
		return v != null && Boolean.parseBoolean(v.toString());
	}

	public static boolean isMWS() {
		return flag(SESSION_MWS);
	}

	public static boolean isMWSArchiveQuery() {
		return flag(SESSION_MWS_ARCHIVE);
	}

	public static boolean isRetransaction() {
		return flag(SESSION_RETRANSACTION);
	}

	public static String getRelatedDocIdFromSession() {
		Session s = InvokeState.getCurrentSession();
		return s == null ? null : (String) s.get(SESSION_RELATED_DOC);
	}

	public static void setRelatedDocIdIntoSession(String docId) {
		Session s = InvokeState.getCurrentSession();
		if (s != null)
			s.put(SESSION_RELATED_DOC, docId);
	}

	public static void reSetRelatedDocIdIntoSession() {
		setRelatedDocIdIntoSession(null);
	}

	/** The remote server aliases of the cluster, or an empty array. */
	public static String[] getClusterSyncAliases() {
		String v = System.getProperty(PROP_CLUSTER_ALIASES, "").trim();
		return v.length() == 0 ? new String[0] : v.split("\\s*,\\s*");
	}
}
