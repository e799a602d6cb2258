package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A query for documents; results come newest first.
 */
public class SimpleDocQuery extends Query {
	/** the result columns, in the order of the "bd.query" select */
	public static final String[] VISIBLE_COLS = {"DocID", "DocTimestamp", "DocTypeID", "SenderID", "ReceiverID",
			"NativeID", "GroupID", "ConversationID", "RoutingStatus", "UserStatus", "LastModified"};

	private boolean includeAttributes;
	private Vector<BizDocAttribute> attributes = new Vector<BizDocAttribute>();

	/** give each row the document's attributes (those defined now) as columns named after them */
	public void setIncludeAttributes(boolean b) {
		includeAttributes = b;
		attributes.clear();
		for (Enumeration<?> e = BizDocAttributeStore.list(false); b && e.hasMoreElements();)
			attributes.add((BizDocAttribute) e.nextElement());
	}

	public String[] getVisibleColumns() {
		String[] cols = Arrays.copyOf(VISIBLE_COLS, VISIBLE_COLS.length + attributes.size());
		for (int i = 0; i < attributes.size(); i++)
			cols[VISIBLE_COLS.length + i] = attributes.get(i).getName();
		return cols;
	}

	@Override
	public String toSql() {
		return toSql(includeAttributes);
	}

	public String toSql(boolean includeAttribs) {
		StringBuffer cols = new StringBuffer();
		for (int i = 0; includeAttribs && i < attributes.size(); i++)
			cols.append(", (").append(sql(attributes.get(i).isList() ? "bd.query.attribute.list" : "bd.query.attribute.value"))
					.append(" ").append(quote(attributes.get(i).getId())).append(")");
		return sql("bd.query").replace(" FROM BizDoc bd", cols + " FROM BizDoc bd") + " ORDER BY bd.DocTimestamp DESC";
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
