package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.route.RoutingConstants;
import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The envelope of a business document (the "bizdoc"): its identity, sender,
 * receiver, statuses, document type, attribute values, content parts, the
 * errors found while handling it and the relationships to record for it.
 */
public class BizDocEnvelope extends TNFixedData {
	private static final int ID_IDX = 0;
	private static final int DOCID_IDX = 1;
	private static final int GROUP_IDX = 2;
	private static final int CONV_IDX = 3;
	private static final int SENDER_IDX = 4;
	private static final int RECEIVER_IDX = 5;
	private static final int OSENDER_IDX = 6;
	private static final int ORECEIVER_IDX = 7;
	private static final int TS_IDX = 8;
	private static final int LASTMOD_IDX = 9;
	private static final int SYSSTAT_IDX = 10;
	private static final int USRSTAT_IDX = 11;
	private static final int TYPE_IDX = 12;
	private static final int ATTRIBS_IDX = 13;
	private static final int PARTS_IDX = 14;
	private static final int CONTENT_IDX = 15;
	private static final int ERRORS_IDX = 16;
	private static final int RELS_IDX = 17;
	private static final int RECVSVC_IDX = 18;
	private static final int COMMENTS_IDX = 19;
	private static final int REPEAT_IDX = 20;
	private static final int PERSISTOPT_IDX = 21;
	private static final int PERSISTED_IDX = 22;
	private static final int LARGE_IDX = 23;
	private static final int ROUTINGTYPE_IDX = 24;
	private static final int MONACTION_IDX = 25;
	private static final int MONITORED_IDX = 26;
	private static final int MONDATA_IDX = 27;

	/** create an empty envelope (for decoding) */
	public BizDocEnvelope() {
		this(null, null);
	}

	/** create an envelope of the given type; use {@link BizDocType#newEnvelope()} */
	public BizDocEnvelope(BizDocType type, String internalId) {
		super(new Object[][] {
				{"InternalID", internalId},
				{"DocumentID", null},
				{"GroupID", null},
				{"ConversationID", null},
				{"SenderID", null},
				{"ReceiverID", null},
				{"OriginalSenderID", null},
				{"OriginalReceiverID", null},
				{"DocTimestamp", new Timestamp(System.currentTimeMillis())},
				{"LastModified", null},
				{"RoutingStatus", RoutingConstants.STAT_NEW},
				{"UserStatus", null},
				{"DocType", type},
				{"Attributes", IDataFactory.create()},
				{"ContentParts", null},
				{"Content", null},
				{"Errors", null},
				{"Relationships", null},
				{"ReceiveSvc", null},
				{"Comments", null},
				{"RepeatNum", Integer.valueOf(0)},
				{"PersistOption", ""},
				{"Persisted?", Boolean.FALSE},
				{"LargeDocument?", Boolean.FALSE},
				{"RoutingType", null},
				{"MonitoringAction", null},
				{"Monitored?", Boolean.FALSE},
				{"MonitoringDataItems", null}
		});
	}

	// ---- identity and envelope fields ----

	public String getInternalId() { return (String) get(ID_IDX); }
	public void setInternalId(String id) { set(ID_IDX, id); }
	/** the document's own (native) ID */
	public String getDocumentId() { return (String) get(DOCID_IDX); }
	public void setDocumentId(String id) { set(DOCID_IDX, id); }
	public String getGroupId() { return (String) get(GROUP_IDX); }
	public void setGroupId(String id) { set(GROUP_IDX, id); }
	public String getConversationId() { return (String) get(CONV_IDX); }
	public void setConversationId(String id) { set(CONV_IDX, id); }
	public String getSenderId() { return (String) get(SENDER_IDX); }
	public void setSenderId(String id) { set(SENDER_IDX, id); }
	public String getReceiverId() { return (String) get(RECEIVER_IDX); }
	public void setReceiverId(String id) { set(RECEIVER_IDX, id); }
	public String getOriginalSenderId() { return (String) get(OSENDER_IDX); }
	public void setOriginalSenderId(String id) { set(OSENDER_IDX, id); }
	public String getOriginalReceiverId() { return (String) get(ORECEIVER_IDX); }
	public void setOriginalReceiverId(String id) { set(ORECEIVER_IDX, id); }
	/** time the document was received */
	public Timestamp getTimestamp() { return (Timestamp) get(TS_IDX); }
	public void setTimestamp(Timestamp t) { set(TS_IDX, t); }
	public Timestamp getLastModifiedTime() { return (Timestamp) get(LASTMOD_IDX); }
	public void setLastModifiedTime(Timestamp t) { set(LASTMOD_IDX, t); }
	/** the processing (routing) status */
	public String getSystemStatus() { return (String) get(SYSSTAT_IDX); }
	public void setSystemStatus(String s) { set(SYSSTAT_IDX, s); }
	public String getUserStatus() { return (String) get(USRSTAT_IDX); }
	public void setUserStatus(String s) { set(USRSTAT_IDX, s); }
	public BizDocType getDocType() { return (BizDocType) get(TYPE_IDX); }
	/** name of the service through which the document was received */
	public String getReceiveSvc() { return (String) get(RECVSVC_IDX); }
	public void setReceiveSvc(String svc) { set(RECVSVC_IDX, svc); }
	public String getComments() { return (String) get(COMMENTS_IDX); }
	public void setComments(String c) { set(COMMENTS_IDX, c); }
	public int getRepeatNum() { return ((Integer) get(REPEAT_IDX)).intValue(); }
	public void setRepeatNum(int n) { set(REPEAT_IDX, Integer.valueOf(n)); }
	/** one of RoutingConstants.PERSIST_*, or "" to use the document type's option */
	public String getPersistOption() { return (String) get(PERSISTOPT_IDX); }
	public void setPersistOption(String opt) { set(PERSISTOPT_IDX, opt == null ? "" : opt); }
	public boolean isPersisted() { return ((Boolean) get(PERSISTED_IDX)).booleanValue(); }
	public void setPersisted(boolean b) { set(PERSISTED_IDX, Boolean.valueOf(b)); }
	/** has any part of the content been kept in TSpace? */
	public boolean isLargeDocument() { return ((Boolean) get(LARGE_IDX)).booleanValue(); }
	public void setLargeDocument(boolean b) { set(LARGE_IDX, Boolean.valueOf(b)); }
	/** "RESUBMITTED" or "REPROCESSED" for a document handled again, else null */
	public String getRoutingType() { return (String) get(ROUTINGTYPE_IDX); }

	/**
	 * May the document be saved? Not when its type's pre-processing flags
	 * say it must not be persisted.
	 */
	public boolean getInternalPersistOption() {
		BizDocType t = getDocType();
		PreRoutingFlags f = t == null ? null : t.getPreRoutingFlags();
		return f == null || !RoutingConstants.MUST_NOT.equals(f.getPersist());
	}

	// ---- monitoring (business activity monitoring events) ----

	/** the processing step after which monitoring events are sent ("Deliver", "Service execution") */
	public String getMonitoringAction() { return (String) get(MONACTION_IDX); }
	public void setMonitoringAction(String a) { set(MONACTION_IDX, a); }
	public boolean isMonitored() { return ((Boolean) get(MONITORED_IDX)).booleanValue(); }
	public void setMonitored(boolean b) { set(MONITORED_IDX, Boolean.valueOf(b)); }

	@SuppressWarnings("unchecked")
	public Vector<HashMap<String, String>> getMonitoringDataItems() {
		return (Vector<HashMap<String, String>>) get(MONDATA_IDX);
	}

	public void setMonitoringDataItems(Vector<HashMap<String, String>> items) {
		set(MONDATA_IDX, items);
	}

	// ---- attributes ----

	private IData attributes() {
		return (IData) get(ATTRIBS_IDX);
	}

	/** @return the names of the attributes that have a value */
	public Enumeration<String> getAttributeNames() {
		Vector<String> names = new Vector<String>();
		IDataCursor c = attributes().getCursor();
		while (c.next()) {
			names.addElement(c.getKey());
		}
		c.destroy();
		return names.elements();
	}

	/** @return the raw value (String or array) of an attribute, or null */
	public Object getAttributeValue(String name) {
		return ValuesEmulator.get(attributes(), name);
	}

	private void putAttribute(String name, Object value) {
		if (value == null) {
			ValuesEmulator.remove(attributes(), name);
		} else {
			ValuesEmulator.put(attributes(), name, value);
		}
	}

	public String getStringValue(String name) {
		Object v = getAttributeValue(name);
		return v == null ? null : v.toString();
	}

	public void setStringValue(String name, String value) {
		putAttribute(name, value);
	}

	/** @return the value of a number attribute; NaN when absent or not a number */
	public Double getNumberValue(String name) {
		String v = getStringValue(name);
		try {
			return v == null ? Double.valueOf(Double.NaN) : Double.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return Double.valueOf(Double.NaN);
		}
	}

	/** @return the value of a date attribute (kept as "yyyy-mm-dd hh:mm:ss[.f]"), or null */
	public Timestamp getDateValue(String name) {
		String v = getStringValue(name);
		return v == null || v.trim().length() == 0 ? null : Timestamp.valueOf(v.trim());
	}

	public String[] getStringListValue(String name) {
		return (String[]) getAttributeValue(name);
	}

	public void setStringListValue(String name, String[] values) {
		putAttribute(name, values);
	}

	public Double[] getNumberListValue(String name) {
		return (Double[]) getAttributeValue(name);
	}

	public void setNumberListValue(String name, Double[] values) {
		putAttribute(name, values);
	}

	public Timestamp[] getDateListValue(String name) {
		return (Timestamp[]) getAttributeValue(name);
	}

	public void setDateListValue(String name, Timestamp[] values) {
		putAttribute(name, values);
	}

	// ---- content ----

	public BizDocContentPart[] getContentParts() {
		return (BizDocContentPart[]) get(PARTS_IDX);
	}

	public void setContentParts(BizDocContentPart[] parts) {
		set(PARTS_IDX, parts);
		set(CONTENT_IDX, null);
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].isLargePart()) {
					setLargeDocument(true);
				}
			}
		}
	}

	public BizDocContentPart getContentPart(String name) {
		BizDocContentPart[] parts = getContentParts();
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (parts[i].getPartName().equals(name)) {
				return parts[i];
			}
		}
		return null;
	}

	/** add a part held in memory; a negative index places it after the last part */
	public BizDocContentPart addContentPart(String name, String mimeType, byte[] bytes, int partIndex) {
		BizDocContentPart p = new BizDocContentPart(name, mimeType, bytes, nextIndex(partIndex));
		setContentParts(BizDocContentPart.addContentPart(getContentParts(), p));
		return p;
	}

	/** add a part kept elsewhere, e.g. in a TSpace reservation */
	public BizDocContentPart addContentPart(String name, String mimeType, int partIndex, int length,
			String storageType, Object storageRef) {
		BizDocContentPart p = new BizDocContentPart(name, mimeType, nextIndex(partIndex), length,
				storageType, storageRef);
		setContentParts(BizDocContentPart.addContentPart(getContentParts(), p));
		return p;
	}

	private int nextIndex(int partIndex) {
		if (partIndex >= 0) {
			return partIndex;
		}
		int next = 0;
		BizDocContentPart[] parts = getContentParts();
		for (int i = 0; parts != null && i < parts.length; i++) {
			next = Math.max(next, parts[i].getPartIndex() + 1);
		}
		return next;
	}

	/** replace the part of the given name (or add it if there is none) */
	public void replaceContentPart(String name, BizDocContentPart part) {
		BizDocContentPart[] parts = getContentParts();
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (parts[i].getPartName().equals(name)) {
				parts[i] = part;
				setContentParts(parts);
				return;
			}
		}
		setContentParts(BizDocContentPart.addContentPart(parts, part));
	}

	/** @return the document's content bytes, as its type reads them from the parts */
	public byte[] getContentBytes() {
		byte[] c = (byte[]) get(CONTENT_IDX);
		if (c == null && getDocType() != null) {
			c = getDocType().getContentBytes(this);
			set(CONTENT_IDX, c);
		}
		return c;
	}

	public byte[] getContent() {
		return getContentBytes();
	}

	public void setContent(byte[] content) {
		set(CONTENT_IDX, content);
	}

	/** @return the content to deliver: byte[] or, for a large document, an InputStream */
	public Object getDeliveryContent() throws IOException {
		return getDocType().getDeliveryContent(this);
	}

	// ---- errors (activity log entries for this document) ----

	/** @return the errors and messages gathered while handling this document */
	public ActivityLogEntry[] getErrors() {
		return (ActivityLogEntry[]) get(ERRORS_IDX);
	}

	public void addError(ActivityLogEntry e) {
		ActivityLogEntry[] old = getErrors();
		int n = old == null ? 0 : old.length;
		ActivityLogEntry[] all = new ActivityLogEntry[n + 1];
		if (n > 0) {
			System.arraycopy(old, 0, all, 0, n);
		}
		all[n] = e;
		set(ERRORS_IDX, all);
	}

	public ErrorSet getErrorSet() {
		return new ErrorSet();
	}

	/** Adds error entries to this envelope. */
	public class ErrorSet {
		/** add an error of the given activity class, with the exception's stack trace in the full message */
		public void addError(String entryClass, String brief, String full, Throwable e) {
			String msg = e == null ? full : full + "\n" + SystemLog2.getStackTrace(e);
			BizDocEnvelope.this.addError(new ActivityLogEntry(ActivityLogEntry.TYPE_ERROR, entryClass, brief, msg));
		}
	}

	// ---- relationships to record when the document is saved ----

	/** @return pending relationships, each {fromId, toId, relationship} */
	public String[][] getRelationships() {
		return (String[][]) get(RELS_IDX);
	}

	public void addRelationship(String fromId, String toId, String relationship) {
		String[][] old = getRelationships();
		int n = old == null ? 0 : old.length;
		String[][] all = new String[n + 1][];
		if (n > 0) {
			System.arraycopy(old, 0, all, 0, n);
		}
		all[n] = new String[] {fromId, toId, relationship};
		set(RELS_IDX, all);
	}

	@Override
	public String toString() {
		return "{bizdoc " + getInternalId() + ": type=" + (getDocType() == null ? null : getDocType().getName())
				+ ", sender=" + getSenderId() + ", receiver=" + getReceiverId() + ", status=" + getSystemStatus() + "}";
	}
}
