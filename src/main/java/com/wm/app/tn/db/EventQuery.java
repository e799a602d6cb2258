package com.wm.app.tn.db;

/**
 * A query for activity log entries by document type (all entries when unset);
 * results come newest first. The same criterion selects the entries to delete.
 */
public class EventQuery extends Query {
	/** the result columns, in the order of the "event.query" select */
	public static final String[] VISIBLE_COLS = {"EntryTimestamp", "EntryType", "EntryClass", "BriefMessage",
			"FullMessage", "RelatedDocID", "RelatedPartnerID", "RelatedInstanceID", "RelatedStepID", "B2BUser",
			"ActivityLogID", "RelatedDocTypeID", "RelatedProcRuleID"};

	private String[] docTypeIds;

	public void setRelatedDocTypeID(String[] ids) { docTypeIds = ids; }

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	private String where() {
		if (docTypeIds == null || docTypeIds.length == 0)
			return "";
		StringBuffer w = new StringBuffer(" WHERE RelatedDocTypeID IN (");
		for (int i = 0; i < docTypeIds.length; i++)
			w.append(i > 0 ? ", " : "").append(SimpleDocQuery.quote(docTypeIds[i]));
		return w.append(")").toString();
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
