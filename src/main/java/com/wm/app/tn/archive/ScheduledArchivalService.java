package com.wm.app.tn.archive;

import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.util.TNFixedData;

import java.sql.Timestamp;

/**
 * A scheduled archival service (an ArchivalService row): on its schedule it
 * archives ("archive") or deletes ("delete") the documents older than a number
 * of days that match its sender, receiver, document type and statuses, in
 * batches with a back-off time between them. The state is "enabled",
 * "suspended" or "inactive"; the deletion type ("Production", "Archive" or
 * "Both") says where a delete runs. The last delete times travel with the
 * schedule so that the next delete starts where the last one ended.
 */
public class ScheduledArchivalService extends TNFixedData {

	private static final long serialVersionUID = 1L;

	private static final int NAME_IDX = 0;
	private static final int DESC_IDX = 1;
	private static final int STATE_IDX = 2;
	private static final int ACTION_IDX = 3;
	private static final int SENDER_IDX = 4;
	private static final int RECEIVER_IDX = 5;
	private static final int DOCTYPE_IDX = 6;
	private static final int PSTATUS_IDX = 7;
	private static final int USTATUS_IDX = 8;
	private static final int DAYS_IDX = 9;
	private static final int BATCH_IDX = 10;
	private static final int BACKOFF_IDX = 11;
	private static final int MAXROWS_IDX = 12;
	private static final int OPTIONS_IDX = 13;
	private static final int SCHED_IDX = 14;
	private static final int DELTYPE_IDX = 15;
	private static final int SENDERNAME_IDX = 16;
	private static final int RECEIVERNAME_IDX = 17;
	private static final int DOCTYPENAME_IDX = 18;
	private static final int DELPRO_IDX = 19;
	private static final int DELARCH_IDX = 20;

	public ScheduledArchivalService() {
		super(new Object[][] {
				{"name", null},
				{"description", null},
				{"state", "enabled"},
				{"actionType", null},
				{"senderID", null},
				{"receiverID", null},
				{"docTypeID", null},
				{"processingStatus", null},
				{"userStatus", null},
				{"afterDays", Float.valueOf(0)},
				{"batchSize", Integer.valueOf(0)},
				{"backOffTime", Integer.valueOf(0)},
				{"maxRows", Integer.valueOf(0)},
				{"options", null},
				{"schedule", null},
				{"deletionType", null},
				{"senderDisplayName", null},
				{"receiverDisplayName", null},
				{"docTypeDisplayName", null},
				{"deletemaxtsPro", null},
				{"deletemaxtsArchival", null}
		});
	}

	public String getName() { return (String) get(NAME_IDX); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public String getState() { return (String) get(STATE_IDX); }
	public String getActionType() { return (String) get(ACTION_IDX); }
	public String getSenderID() { return (String) get(SENDER_IDX); }
	public String getReceiverID() { return (String) get(RECEIVER_IDX); }
	public String getDocTypeID() { return (String) get(DOCTYPE_IDX); }
	public String getProcessingStatus() { return (String) get(PSTATUS_IDX); }
	public String getUserStatus() { return (String) get(USTATUS_IDX); }
	public float getAfterDays() { return num(DAYS_IDX).floatValue(); }
	public int getBatchSize() { return num(BATCH_IDX).intValue(); }
	public int getBackOffTime() { return num(BACKOFF_IDX).intValue(); }
	public int getMaxRows() { return num(MAXROWS_IDX).intValue(); }
	public ScheduledArchivalOptions getOptions() { return (ScheduledArchivalOptions) get(OPTIONS_IDX); }
	public DeliverySchedule getSchedule() { return (DeliverySchedule) get(SCHED_IDX); }
	public String getDeletionType() { return (String) get(DELTYPE_IDX); }
	public String getDocTypeDisplayName() { return (String) get(DOCTYPENAME_IDX); }
	/** The time of the last delete from the production tables, or null. */
	public Timestamp getDeletemaxtsPro() { return (Timestamp) get(DELPRO_IDX); }
	/** The time of the last delete from the archive tables, or null. */
	public Timestamp getDeletemaxtsArchival() { return (Timestamp) get(DELARCH_IDX); }

	public void setName(String name) { set(NAME_IDX, name); }
	public void setDescription(String desc) { set(DESC_IDX, desc); }
	public void setState(String state) { set(STATE_IDX, state); }
	public void setActionType(String type) { set(ACTION_IDX, type); }
	public void setSenderID(String id) { set(SENDER_IDX, id); }
	public void setReceiverID(String id) { set(RECEIVER_IDX, id); }
	public void setDocTypeID(String id) { set(DOCTYPE_IDX, id); }
	public void setProcessingStatus(String status) { set(PSTATUS_IDX, status); }
	public void setUserStatus(String status) { set(USTATUS_IDX, status); }
	public void setAfterDays(float days) { set(DAYS_IDX, Float.valueOf(days)); }
	public void setBatchSize(int size) { set(BATCH_IDX, Integer.valueOf(size)); }
	public void setBackOffTime(int seconds) { set(BACKOFF_IDX, Integer.valueOf(seconds)); }
	public void setMaxRows(int rows) { set(MAXROWS_IDX, Integer.valueOf(rows)); }
	public void setOptions(ScheduledArchivalOptions options) { set(OPTIONS_IDX, options); }
	public void setSchedule(DeliverySchedule schedule) { set(SCHED_IDX, schedule); }
	public void setDeletionType(String type) { set(DELTYPE_IDX, type); }
	public void setDeletemaxtsPro(Timestamp ts) { set(DELPRO_IDX, ts); }
	public void setDeletemaxtsArchival(Timestamp ts) { set(DELARCH_IDX, ts); }

	/** The display name of the sender's profile (the ID when the partner is unknown). */
	public void setSenderDisplayName(String partnerID) { set(SENDERNAME_IDX, partnerName(partnerID)); }

	/** The display name of the receiver's profile (the ID when the partner is unknown). */
	public void setReceiverDisplayName(String partnerID) { set(RECEIVERNAME_IDX, partnerName(partnerID)); }

	/** The name of the document type (the ID when the type is unknown). */
	public void setDocTypeDisplayName(String typeID) {
		String name = typeID;
		try {
			BizDocType t = typeID == null ? null : BizDocTypeStore.get(typeID, true);
			if (t != null && t.getName() != null)
				name = t.getName();
		} catch (RuntimeException e) {
			// the type cache is not there
		}
		set(DOCTYPENAME_IDX, name);
	}

	private static String partnerName(String partnerID) {
		if (partnerID == null)
			return null;
		try {
			ProfileSummary ps = ProfileStore.getProfileSummary(partnerID);
			if (ps != null && ps.getDisplayName() != null)
				return ps.getDisplayName();
		} catch (Exception e) {
			// the partner is unknown here
		}
		return partnerID;
	}

	private Number num(int idx) {
		Object v = get(idx);
		return v instanceof Number ? (Number) v : v == null ? Integer.valueOf(0) : Float.valueOf(v.toString().trim());
	}

	public String toString() {
		return getName() + " (" + getActionType() + ", " + getState() + ", " + getAfterDays() + " days"
				+ (getSchedule() == null ? "" : ", " + getSchedule()) + ")";
	}
}
