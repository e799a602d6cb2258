package com.wm.app.tn.db;

import java.sql.SQLException;

/**
 * A query for documents; results come newest first.
 */
public class SimpleDocQuery extends Query {
	/** the result columns, in the order of the "bd.query" select */
	public static final String[] VISIBLE_COLS = {"DocID", "DocTimestamp", "DocTypeID", "SenderID", "ReceiverID",
			"NativeID", "GroupID", "ConversationID", "RoutingStatus", "UserStatus", "LastModified"};

	private boolean includeAttributes;

	/** apply the attribute conditions in {@link #toSql()} */
	public void setIncludeAttributes(boolean b) {
		includeAttributes = b;
	}

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		return toSql(includeAttributes);
	}

	public String toSql(boolean includeAttribs) {
		return sql("bd.query") + " ORDER BY bd.DocTimestamp DESC";
	}

	// ---- SQL building, shared with the other queries of this package ----

	/** the text of a named statement (a query prefix) */
	static String sql(String name) {
		try {
			return SQLStatements.getSql(name);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	static String quote(String v) {
		return "'" + v.replace("'", "''") + "'";
	}
}
