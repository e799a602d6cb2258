package com.wm.app.tn.db;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A query for documents by their envelope fields, time received and
 * (when attributes are included) attribute values. Unset criteria match
 * every document; results come newest first.
 */
public class SimpleDocQuery extends Query {
	/** the result columns, in the order of the "bd.query" select */
	public static final String[] VISIBLE_COLS = {"DocID", "DocTimestamp", "DocTypeID", "SenderID", "ReceiverID",
			"NativeID", "GroupID", "ConversationID", "RoutingStatus", "UserStatus", "LastModified"};

	private String senderId, receiverId, nativeId, groupId, conversationId, routingStatus, userStatus;
	private String[] docTypeIds;
	private Timestamp from, to;
	private final Vector<String[]> attributes = new Vector<String[]>();
	private boolean includeAttributes;

	public void setSenderID(String id) { senderId = id; }
	public void setReceiverID(String id) { receiverId = id; }
	public void setNativeID(String id) { nativeId = id; }
	public void setGroupID(String id) { groupId = id; }
	public void setConversationID(String id) { conversationId = id; }
	public void setRoutingStatus(String s) { routingStatus = s; }
	public void setUserStatus(String s) { userStatus = s; }
	public void setDocTypeIDs(String[] ids) { docTypeIds = ids; }

	/** documents received in [from, to]; either bound may be null */
	public void setTimeRange(Timestamp from, Timestamp to) {
		this.from = from;
		this.to = to;
	}

	/** documents whose attribute (by ID) has the given value (applied when attributes are included) */
	public void addAttributeCondition(String attributeId, String value) {
		attributes.addElement(new String[] {attributeId, value});
	}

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
		StringBuffer w = new StringBuffer();
		eq(w, "bd.SenderID", senderId);
		eq(w, "bd.ReceiverID", receiverId);
		eq(w, "bd.NativeID", nativeId);
		eq(w, "bd.GroupID", groupId);
		eq(w, "bd.ConversationID", conversationId);
		eq(w, "bd.RoutingStatus", routingStatus);
		eq(w, "bd.UserStatus", userStatus);
		in(w, "bd.DocTypeID", docTypeIds);
		range(w, "bd.DocTimestamp", from, to);
		if (includeAttribs) {
			for (int i = 0; i < attributes.size(); i++) {
				String[] a = attributes.elementAt(i);
				and(w).append("EXISTS (").append(sql("bd.query.attribute")).append(" AND a.AttributeID = ")
						.append(quote(a[0])).append(" AND a.StringValue = ").append(quote(a[1])).append(")");
			}
		}
		return sql("bd.query") + (w.length() > 0 ? " WHERE " + w : "") + " ORDER BY bd.DocTimestamp DESC";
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

	static StringBuffer and(StringBuffer w) {
		return w.length() > 0 ? w.append(" AND ") : w;
	}

	static void eq(StringBuffer w, String column, String value) {
		if (value != null) {
			and(w).append(column).append(" = ").append(quote(value));
		}
	}

	static void in(StringBuffer w, String column, String[] values) {
		if (values != null && values.length > 0) {
			and(w).append(column).append(" IN (");
			for (int i = 0; i < values.length; i++) {
				w.append(i > 0 ? ", " : "").append(quote(values[i]));
			}
			w.append(")");
		}
	}

	static void range(StringBuffer w, String column, Timestamp from, Timestamp to) {
		if (from != null) {
			and(w).append(column).append(" >= ").append(quote(from.toString()));
		}
		if (to != null) {
			and(w).append(column).append(" <= ").append(quote(to.toString()));
		}
	}
}
