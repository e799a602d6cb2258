package com.wm.app.tn.db;

import java.sql.Timestamp;

/**
 * A query for activity log entries by document, partner, document type,
 * entry type and class, and time. Unset criteria match every entry; results
 * come newest first. The same criteria select the entries to delete.
 */
public class EventQuery extends Query {
	/** the result columns, in the order of the "event.query" select */
	public static final String[] VISIBLE_COLS = {"EntryTimestamp", "EntryType", "EntryClass", "BriefMessage",
			"FullMessage", "RelatedDocID", "RelatedPartnerID", "RelatedInstanceID", "RelatedStepID", "B2BUser",
			"ActivityLogID", "RelatedDocTypeID", "RelatedProcRuleID"};

	private String docId, partnerId, entryClass;
	private String[] docTypeIds;
	private int entryType = -1;
	private Timestamp from, to;

	public void setRelatedDocID(String id) { docId = id; }
	public void setRelatedPartnerID(String id) { partnerId = id; }
	public void setRelatedDocTypeID(String[] ids) { docTypeIds = ids; }
	public void setEntryClass(String c) { entryClass = c; }
	/** entries of this type (ActivityLogEntry.TYPE_*); -1 for all */
	public void setEntryType(int t) { entryType = t; }

	/** entries logged in [from, to]; either bound may be null */
	public void setTimeRange(Timestamp from, Timestamp to) {
		this.from = from;
		this.to = to;
	}

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	private String where() {
		StringBuffer w = new StringBuffer();
		SimpleDocQuery.eq(w, "RelatedDocID", docId);
		SimpleDocQuery.eq(w, "RelatedPartnerID", partnerId);
		SimpleDocQuery.eq(w, "EntryClass", entryClass);
		SimpleDocQuery.in(w, "RelatedDocTypeID", docTypeIds);
		if (entryType >= 0) {
			SimpleDocQuery.and(w).append("EntryType = ").append(entryType);
		}
		SimpleDocQuery.range(w, "EntryTimestamp", from, to);
		return w.length() > 0 ? " WHERE " + w : "";
	}

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("event.query") + where() + " ORDER BY EntryTimestamp DESC";
	}

	/** the DELETE statement for the entries this query selects */
	public String toDeletingSql() {
		return SimpleDocQuery.sql("event.delete") + where();
	}
}
