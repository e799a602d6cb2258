package com.wm.app.tn.db;

import java.sql.Timestamp;

/**
 * A query for document type definitions by name, description, disabled flag
 * and last-modified time. Unset criteria match every type; results are
 * ordered by name.
 */
public class BDTypeQuery extends Query {
	/** the result columns, in the order of the "bdt.query" select */
	public static final String[] VISIBLE_COLS = {"TypeID", "TypeName", "TypeDescription", "Deleted", "LastModified"};

	private String name, description;
	private Boolean disabled;
	private Timestamp from, to;

	/** types whose names contain the text (ignoring case) */
	public void setTypeName(String n) { name = n; }
	/** types whose descriptions contain the text (ignoring case) */
	public void setDescription(String d) { description = d; }
	public void setDisabled(Boolean d) { disabled = d; }

	/** types last modified in [from, to]; either bound may be null */
	public void setTimeRange(Timestamp from, Timestamp to) {
		this.from = from;
		this.to = to;
	}

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	private static void like(StringBuffer w, String column, String part) {
		if (part != null) {
			SimpleDocQuery.and(w).append("UPPER(").append(column).append(") LIKE ")
					.append(SimpleDocQuery.quote("%" + part.toUpperCase() + "%"));
		}
	}

	@Override
	public String toSql() {
		StringBuffer w = new StringBuffer();
		like(w, "TypeName", name);
		like(w, "TypeDescription", description);
		if (disabled != null) {
			SimpleDocQuery.and(w).append("Deleted = ").append(disabled.booleanValue() ? 1 : 0);
		}
		SimpleDocQuery.range(w, "LastModified", from, to);
		return SimpleDocQuery.sql("bdt.query") + (w.length() > 0 ? " WHERE " + w : "") + " ORDER BY TypeName";
	}
}
