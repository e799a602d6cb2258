package com.wm.app.tn.db;

/**
 * A query for document type definitions, ordered by name.
 */
public class BDTypeQuery extends Query {
	/** the result columns, in the order of the "bdt.query" select */
	public static final String[] VISIBLE_COLS = {"TypeID", "TypeName", "TypeDescription", "Deleted", "LastModified"};

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("bdt.query") + " ORDER BY TypeName";
	}
}
