package com.wm.app.tn.route;

import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.util.TNFixedData;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * A processing rule: criteria a document must meet (sender, receiver, their
 * partner groups, document type, user status, errors, attribute conditions)
 * and the actions taken on a matching document (pre-processing flags, alert
 * e-mail, response message, user status change, service invocation, delivery).
 * Empty criteria match every document. Sender and receiver criteria hold
 * partner IDs; "Unknown" stands for the unknown partner.
 */
public class RoutingRule extends TNFixedData {
	public static final String UNKNOWN = "Unknown";
	static final String UNKNOWN_ID = "000000000000000000000000";

	private static final int ID_IDX = 0, NAME_IDX = 1, DESC_IDX = 2, INDEX_IDX = 3, DISABLED_IDX = 4, TS_IDX = 5;
	private static final int SENDER_IDX = 6, RECEIVER_IDX = 7, SGROUPS_IDX = 8, RGROUPS_IDX = 9, TYPES_IDX = 10;
	private static final int USTATUS_IDX = 11, ERRORS_IDX = 12, CONDS_IDX = 13, FLAGS_IDX = 14;
	private static final int ALERTP_IDX = 15, ALERTC_IDX = 16, ALERTS_IDX = 17, ALERTM_IDX = 18, RESP_IDX = 19;
	private static final int INTENDED_IDX = 20, SVC_IDX = 21, SVCTYPE_IDX = 22, SENDTO_IDX = 23, QUEUE_IDX = 24;
	private static final int TYPENAMES_IDX = 25;

	public RoutingRule() {
		super(new Object[][] {
				{"RuleID", null},
				{"RuleName", null},
				{"RuleDescription", null},
				{"RuleIndex", Integer.valueOf(-1)},
				{"Disabled?", Boolean.FALSE},
				{"LastModifiedTime", null},
				{"SenderIDs", null},
				{"ReceiverIDs", null},
				{"SenderGroups", null},
				{"ReceiverGroups", null},
				{"MessageTypes", null},
				{"UserStatus", null},
				{"ContainsErrors", null},
				{"AttribConditions", null},
				{"PreRoutingFlags", new PreRoutingFlags()},
				{"AlertPartner", null},
				{"AlertContactType", null},
				{"AlertSubject", null},
				{"AlertMessage", null},
				{"ResponseMessage", null},
				{"IntendedUserStatus", null},
				{"ServiceName", null},
				{"ServiceInvokeType", RoutingConstants.TYPE_SYNC},
				{"SendTo", null},
				{"DeliveryQueue", null},
				{"MessageTypeNames", null}
		});
	}

	public String getID() { return (String) get(ID_IDX); }
	public void setID(String id) { set(ID_IDX, id); }
	public String getName() { return (String) get(NAME_IDX); }
	public void setName(String n) { set(NAME_IDX, n); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public void setDescription(String d) { set(DESC_IDX, d); }
	/** position in the rule list (rules are tried in index order) */
	public int getIndex() { return ((Integer) get(INDEX_IDX)).intValue(); }
	public void setIndex(int i) { set(INDEX_IDX, Integer.valueOf(i)); }
	public boolean isDisabled() { return ((Boolean) get(DISABLED_IDX)).booleanValue(); }
	public void setDisabled(boolean b) { set(DISABLED_IDX, Boolean.valueOf(b)); }
	public Timestamp getLastModifiedTime() { return (Timestamp) get(TS_IDX); }
	public void setLastModifiedTime(Timestamp t) { set(TS_IDX, t); }

	// ---- criteria ----

	public String[] getSender() { return (String[]) get(SENDER_IDX); }
	public String[] getReceiver() { return (String[]) get(RECEIVER_IDX); }
	public String[] getSenderGroups() { return (String[]) get(SGROUPS_IDX); }
	public void setSenderGroups(String[] ids) { set(SGROUPS_IDX, ids); }
	public String[] getReceiverGroups() { return (String[]) get(RGROUPS_IDX); }
	public void setReceiverGroups(String[] ids) { set(RGROUPS_IDX, ids); }
	/** IDs of the document types the rule applies to */
	public String[] getMessageType() { return (String[]) get(TYPES_IDX); }
	public String[] getUserStatus() { return (String[]) get(USTATUS_IDX); }
	/** "true" (the document must have errors), "false" (it must have none) or null (either) */
	public String containsErrors() { return (String) get(ERRORS_IDX); }
	/** conditions {attribute ID, operator, value}, all of which must hold */
	public String[][] getAttribConditions() { return (String[][]) get(CONDS_IDX); }

	// ---- actions ----

	public PreRoutingFlags getPreRoutingFlags() { return (PreRoutingFlags) get(FLAGS_IDX); }
	/** partner (ID) to alert by e-mail, or null for no alert */
	public String getAlertPartner() { return (String) get(ALERTP_IDX); }
	/** contact type of the alerted partner ("1" administrative, "2" technical) */
	public String getAlertContactType() { return (String) get(ALERTC_IDX); }
	public String getAlertSubject() { return (String) get(ALERTS_IDX); }
	public String getAlertMessage() { return (String) get(ALERTM_IDX); }
	/** {content type, message} to respond with, or null */
	public String[] getResponseMessage() { return (String[]) get(RESP_IDX); }
	public String getIntendedUserStatus() { return (String) get(INTENDED_IDX); }
	public void setIntendedUserStatus(String s) { set(INTENDED_IDX, s); }
	/** service (folder:service) to invoke, or null */
	public String getServiceName() { return (String) get(SVC_IDX); }
	/** RoutingConstants.TYPE_SYNC, TYPE_ASYNC or TYPE_RELIABLE */
	public String getServiceInvokeType() { return (String) get(SVCTYPE_IDX); }
	/** delivery method (e.g. RoutingConstants.PREFERRED, PRIMARY_HTTP, QUEUE_DELIV), or null */
	public String getSendTo() { return (String) get(SENDTO_IDX); }
	/** queue used when delivering by RoutingConstants.QUEUE_DELIV */
	public String getDeliveryQueue() { return (String) get(QUEUE_IDX); }

	/** set the display names of the rule's criteria (the names of its document types) */
	public static void loadDisplayNames(RoutingRule r) {
		String[] ids = r.getMessageType();
		if (ids == null) {
			r.set(TYPENAMES_IDX, null);
			return;
		}
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			BizDocType t = BizDocTypeStore.get(ids[i], true, true);
			names[i] = t == null ? ids[i] : t.getName();
		}
		r.set(TYPENAMES_IDX, names);
	}

	// ---- matching ----

	private static boolean anyOf(String[] criteria, String value) {
		if (criteria == null || criteria.length == 0) {
			return true;
		}
		for (int i = 0; i < criteria.length; i++) {
			String c = UNKNOWN.equalsIgnoreCase(criteria[i]) ? UNKNOWN_ID : criteria[i];
			if (c != null && c.equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean inGroups(String[] groups, String partnerId) {
		if (groups == null || groups.length == 0) {
			return true;
		}
		String[] member = partnerId == null ? null : ProfileStore.getProfileGroups(partnerId);
		if (member != null) {
			List<String> m = Arrays.asList(member);
			for (int i = 0; i < groups.length; i++) {
				if (m.contains(groups[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasErrors(BizDocEnvelope doc) {
		ActivityLogEntry[] errs = doc.getErrors();
		for (int i = 0; errs != null && i < errs.length; i++) {
			if (errs[i].getEntryType() == ActivityLogEntry.TYPE_ERROR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does the document meet the rule's criteria? The reason a criterion
	 * failed is added to the trace when one is given.
	 */
	public boolean matches(BizDocEnvelope doc, List<String> trace) {
		String failed = null;
		if (isDisabled()) {
			failed = "disabled";
		} else if (!anyOf(getSender(), doc.getSenderId())) {
			failed = "sender";
		} else if (!anyOf(getReceiver(), doc.getReceiverId())) {
			failed = "receiver";
		} else if (!inGroups(getSenderGroups(), doc.getSenderId())) {
			failed = "sender group";
		} else if (!inGroups(getReceiverGroups(), doc.getReceiverId())) {
			failed = "receiver group";
		} else if (!anyOf(getMessageType(), doc.getDocType() == null ? null : doc.getDocType().getId())) {
			failed = "document type";
		} else if (!anyOf(getUserStatus(), doc.getUserStatus())) {
			failed = "user status";
		} else if (containsErrors() != null && Boolean.valueOf(containsErrors()).booleanValue() != hasErrors(doc)) {
			failed = "errors";
		} else {
			String[][] conds = getAttribConditions();
			for (int i = 0; conds != null && i < conds.length && failed == null; i++) {
				BizDocAttribute a = BizDocAttributeStore.get(conds[i][0], false);
				try {
					if (a == null || !BizDocAttribute.checkAttribCondition(a, doc, conds[i][1], conds[i][2])) {
						failed = "attribute " + conds[i][0];
					}
				} catch (Exception e) {
					failed = "attribute " + conds[i][0];
				}
			}
		}
		String msg = failed == null ? SystemLog2.serverFormat(5, 4016, getName(), doc.getInternalId())
				: SystemLog2.serverFormat(5, 4081, getName(), doc.getInternalId(), failed, "");
		SystemLog2.log(9, msg);
		if (trace != null) {
			trace.add(msg);
		}
		return failed == null;
	}

	/** rules are equal when their IDs are */
	@Override
	public boolean equals(Object o) {
		return o instanceof RoutingRule && getID() != null && getID().equals(((RoutingRule) o).getID());
	}

	@Override
	public int hashCode() {
		return getID() == null ? System.identityHashCode(this) : getID().hashCode();
	}

	@Override
	public String toString() {
		return "{rule " + getID() + ": " + getName() + ", index=" + getIndex() + (isDisabled() ? " DISABLED}" : "}");
	}
}
