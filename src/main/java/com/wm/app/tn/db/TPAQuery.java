package com.wm.app.tn.db;

/**
 * A query for trading partner agreements by sender, receiver, agreement ID and
 * status. Unset criteria match every agreement.
 */
public class TPAQuery extends Query {
	/** the result columns, in the order of the "tpa.query" select */
	public static final String[] VISIBLE_COLS = {"TPAID", "SenderID", "ReceiverID", "AgreementID", "Status",
			"ControlNumber", "LastModified"};

	private String senderId, receiverId, agreementId, status;

	public void setSenderID(String id) { senderId = id; }
	public void setReceiverID(String id) { receiverId = id; }
	public void setAgreementID(String id) { agreementId = id; }
	public void setStatus(String s) { status = s; }

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		StringBuffer w = new StringBuffer();
		SimpleDocQuery.eq(w, "SenderID", senderId);
		SimpleDocQuery.eq(w, "ReceiverID", receiverId);
		SimpleDocQuery.eq(w, "AgreementID", agreementId);
		SimpleDocQuery.eq(w, "Status", status);
		return SimpleDocQuery.sql("tpa.query") + (w.length() > 0 ? " WHERE " + w : "") + " ORDER BY AgreementID";
	}
}
