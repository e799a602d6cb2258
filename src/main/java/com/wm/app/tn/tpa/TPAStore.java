package com.wm.app.tn.tpa;

import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.TPAOps;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.TNBuild;

import java.sql.Timestamp;

/**
 * The store of trading partner agreements: stores them in the datastore and
 * keeps the ones read in the TPA cache.
 */
public class TPAStore extends TempCache {

	private static TPAStore current;

	private TPAStore() {
		super();
	}

	/** The TPA store of this server. */
	public static synchronized TPAStore current() {
		if (current == null)
			current = new TPAStore();
		return current;
	}

	/**
	 * Stores the agreement: a new one (no TPA ID yet, or none stored under it)
	 * is added, an existing one is updated. Returns its TPA ID.
	 */
	public String storeTPA(TPA tpa) throws DatastoreException {
		boolean add = tpa.getTPAID() == null;
		try {
			String now = new Timestamp(System.currentTimeMillis()).toString();
			if (add)
				tpa.setTPAID(Counter.next());
			if (tpa.getCreated() == null)
				tpa.setCreated(now);
			if (tpa.getVersion() == null)
				tpa.setVersion(TNBuild.getVersion());
			tpa.setLastModified(now);
			TPAOps.store(tpa);
			delete(tpa.getSenderID(), tpa.getReceiverID(), tpa.getAgreementID());
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.TPA_CHANGE, null);
			return tpa.getTPAID();
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(2, add ? 5030 : 5031), e);
		}
	}

	/** The agreement of the sender, receiver and agreement ID, from the cache or the datastore; null when none. */
	public TPA getTPA(String senderID, String receiverID, String agreementID) throws DatastoreException {
		TPA tpa = get(senderID, receiverID, agreementID);
		if (tpa != null)
			return tpa;
		try {
			tpa = TPAOps.getTPA(senderID, receiverID, agreementID);
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(2, 5032), e);
		}
		if (tpa != null)
			put(senderID, receiverID, agreementID, tpa);
		return tpa;
	}

	/** Deletes the agreements with those IDs; returns how many were deleted. */
	public int removeTPAByID(String[] tpaIDs) throws DatastoreException {
		int count = 0;
		try {
			for (String id : tpaIDs) {
				TPA tpa = TPAOps.getTPAByID(id);
				if (tpa == null)
					continue;
				count += TPAOps.delete(id);
				delete(tpa.getSenderID(), tpa.getReceiverID(), tpa.getAgreementID());
			}
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(2, 5033), e);
		}
		if (count > 0)
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.TPA_CHANGE, null);
		return count;
	}

	/** All agreements, read from the datastore. */
	public static TPA[] getAllTPAs() throws DatastoreException {
		try {
			return TPAOps.getAllTPAs();
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(2, 5032), e);
		}
	}

	/** Refills the TPA cache with all agreements of the datastore. */
	public static void fillCache() throws DatastoreException {
		TPAStore store = current();
		TPA[] tpas = getAllTPAs();
		store.deleteAll();
		for (TPA tpa : tpas)
			store.put(tpa.getSenderID(), tpa.getReceiverID(), tpa.getAgreementID(), tpa);
	}
}
