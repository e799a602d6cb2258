package com.wm.app.tn.doc;

import com.wm.app.tn.db.Counter;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.util.TNBuild;
import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A document type: how documents of one kind are recognized, which envelope
 * fields and attributes are extracted from them, and the pre-processing flags
 * that apply to them. Subclasses implement a family of types (XML, flat file).
 * <p>
 * Each extracted attribute is kept as an entry {AttributeID, AttributeName,
 * Query, Required?, Transform}; the query's meaning depends on the family.
 */
public abstract class BizDocType extends TNFixedData {
	private static final long serialVersionUID = -7909808924039103155L; // types stored before stay readable
	private static final int ID_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int DESC_IDX = 2;
	private static final int DEL_IDX = 3;
	private static final int HIDDEN_IDX = 4;
	private static final int TS_IDX = 5;
	private static final int FLAGS_IDX = 6;
	private static final int ATTRIBS_IDX = 7;
	private static final int BAMMAP_IDX = 8;
	private static final int BAMATTRS_IDX = 9;

	/** fields common to all document types */
	protected static Object[][] bizDocTypeSchema() {
		return new Object[][] {
				{"TypeID", null},
				{"TypeName", null},
				{"TypeDescription", null},
				{"Deleted?", Boolean.FALSE},
				{"Hidden?", Boolean.FALSE},
				{"LastModifiedTime", null},
				{"PreRoutingFlags", new PreRoutingFlags()},
				{"Attributes", null},
				{"BAMEventMap", null},
				{"BAMMonitoringAttributes", null},
				{"VERSION_NO", TNBuild.getVersion()}
		};
	}

	protected BizDocType() {
		super(bizDocTypeSchema());
	}

	/** used by subclasses to extend the common fields */
	protected BizDocType(Object[][] subSchema) {
		super(merge(bizDocTypeSchema(), subSchema));
	}

	// ---- identity ----

	public String getId() { return (String) get(ID_IDX); }
	public void setId(String id) { set(ID_IDX, id); }
	public String getName() { return (String) get(NAME_IDX); }
	public void setName(String name) { set(NAME_IDX, name); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public void setDescription(String d) { set(DESC_IDX, d); }
	/** is the type disabled? */
	public boolean isDeleted() { return ((Boolean) get(DEL_IDX)).booleanValue(); }
	public void setDeleted(boolean b) { set(DEL_IDX, Boolean.valueOf(b)); }
	public boolean isHidden() { return ((Boolean) get(HIDDEN_IDX)).booleanValue(); }
	public Timestamp getLastModifiedTime() { return (Timestamp) get(TS_IDX); }
	public void setLastModifiedTime(Timestamp t) { set(TS_IDX, t); }
	public PreRoutingFlags getPreRoutingFlags() { return (PreRoutingFlags) get(FLAGS_IDX); }

	// ---- business activity monitoring ----

	/** the monitoring event type that documents of this type are reported as, or null */
	public String getBAMEventMap() { return (String) get(BAMMAP_IDX); }
	/** monitoring field name -> name of the document attribute that supplies it */
	public IData getBAMMonitoringAttributes() { return (IData) get(BAMATTRS_IDX); }

	// ---- extracted attributes ----

	private IData[] attributeEntries() {
		IData[] a = (IData[]) get(ATTRIBS_IDX);
		return a == null ? new IData[0] : a;
	}

	private IData attributeEntry(String attributeId) {
		IData[] a = attributeEntries();
		for (int i = 0; i < a.length; i++) {
			if (attributeId.equals(ValuesEmulator.getString(a[i], "AttributeID"))) {
				return a[i];
			}
		}
		return null;
	}

	/** refresh the definition (name) of an attribute this type extracts */
	public void setAttribute(BizDocAttribute attr) {
		IData e = attributeEntry(attr.getId());
		if (e != null) {
			ValuesEmulator.put(e, "AttributeName", attr.getName());
		}
	}

	/** @return the IDs of the attributes this type extracts */
	public Enumeration<String> getAttributeIds() {
		Vector<String> ids = new Vector<String>();
		IData[] a = attributeEntries();
		for (int i = 0; i < a.length; i++) {
			ids.addElement(ValuesEmulator.getString(a[i], "AttributeID"));
		}
		return ids.elements();
	}

	public BizDocAttributeTransform getAttributeTransform(String attributeId) {
		IData e = attributeEntry(attributeId);
		return e == null ? null : (BizDocAttributeTransform) ValuesEmulator.get(e, "Transform");
	}

	public String getAttributeQuery(String attributeId) {
		IData e = attributeEntry(attributeId);
		return e == null ? null : ValuesEmulator.getString(e, "Query");
	}

	/**
	 * Store the values a query found for an attribute on the envelope, after
	 * its transform. A required attribute without values is an error.
	 */
	protected void setAttributeValues(BizDocEnvelope env, String attributeId, String[] values)
			throws BizDocTypeException {
		IData e = attributeEntry(attributeId);
		String name = ValuesEmulator.getString(e, "AttributeName");
		if (values == null || values.length == 0) {
			if (ValuesEmulator.getBoolean(e, "Required?")) {
				String msg = SystemLog2.serverFormat(1, 2067, name, getName());
				env.addError(new ActivityLogEntry(ActivityLogEntry.TYPE_ERROR, ActivityLogEntry.CLASS_RECOGNITION,
						SystemLog2.serverFormat(1, 6017), msg));
				throw new BizDocTypeException(msg);
			}
			return;
		}
		BizDocAttributeTransform xform = getAttributeTransform(attributeId);
		try {
			BizDocAttributeTransform.apply(env, attributeId, values, xform);
		} catch (Exception x) {
			String msg = SystemLog2.serverFormat(1, 4021, name, getName(), x.getLocalizedMessage());
			env.getErrorSet().addError(ActivityLogEntry.CLASS_RECOGNITION, SystemLog2.serverFormat(1, 2057), msg, x);
		}
	}

	// ---- documents of this type ----

	/** create a new, empty envelope of this type with a new internal ID */
	public BizDocEnvelope newEnvelope() {
		return new BizDocEnvelope(this, Counter.next());
	}

	/** record the service that received the document ("$receiveSvc" in the pipeline) */
	protected static void setReceiveSvc(IData in, BizDocEnvelope env) {
		String svc = ValuesEmulator.getString(in, "$receiveSvc");
		env.setReceiveSvc(svc == null ? "wm.tn:receive" : svc);
	}

	/** is the pipeline of this type's family (e.g. does it hold XML)? */
	public abstract boolean isType(IData in);

	/** is the pipeline's document of this type? */
	public abstract boolean recognize(IData in) throws BizDocTypeException;

	/** create the envelope of the pipeline's document */
	public abstract BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException;

	public abstract byte[] getContentBytes(BizDocEnvelope env);

	public abstract Object getDeliveryContent(BizDocEnvelope env) throws IOException;

	/** the MIME type of the content to deliver */
	public abstract String getContentType(BizDocEnvelope env);

	/** file extension to use when the document is delivered as a file */
	public String getFtpFileExtension(BizDocEnvelope env) {
		String ct = getContentType(env);
		return ct != null && ct.toLowerCase().indexOf("xml") >= 0 ? "xml" : "dat";
	}

	/** log the differences between two versions of a type */
	public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) {
		compare(oldType, newType, logs, ActivityLogEntry.CLASS_DOCTYPEADMINISTRATION);
	}

	/** log the differences between two versions of a type as entries of the given class */
	public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs, String activityClass) {
		if (oldType == null || newType == null) {
			return;
		}
		String id = newType.getId();
		diff(logs, activityClass, id, 7024, oldType.getName(), newType.getName());
		diff(logs, activityClass, id, 7025, oldType.getDescription(), newType.getDescription());
		diff(logs, activityClass, id, 7026, String.valueOf(oldType.isDeleted()), String.valueOf(newType.isDeleted()));
		diff(logs, activityClass, id, 7027, String.valueOf(oldType.isHidden()), String.valueOf(newType.isHidden()));
		PreRoutingFlags o = oldType.getPreRoutingFlags(), n = newType.getPreRoutingFlags();
		if (o != null && n != null) {
			diff(logs, activityClass, id, 7032, o.getVerify(), n.getVerify());
			diff(logs, activityClass, id, 7033, o.getValidate(), n.getValidate());
			diff(logs, activityClass, id, 7034, o.getPersist(), n.getPersist());
			diff(logs, activityClass, id, 7035, o.getUniqueOption(), n.getUniqueOption());
			diff(logs, activityClass, id, 7036, o.getPersistOption(), n.getPersistOption());
			diff(logs, activityClass, id, 7037, o.getDupCheckSvc(), n.getDupCheckSvc());
		}
		Vector<String> oldIds = list(oldType.getAttributeIds()), newIds = list(newType.getAttributeIds());
		if (!oldIds.equals(newIds)) {
			diff(logs, activityClass, id, 7038, oldIds.toString(), newIds.toString());
		}
	}

	private static Vector<String> list(Enumeration<String> e) {
		Vector<String> v = new Vector<String>();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
		return v;
	}

	/** add an update entry when a field (named by a DocumentMsgRes label) changed */
	protected static void diff(Vector<ActivityLogEntry> logs, String activityClass, String typeId, int label,
			String oldValue, String newValue) {
		if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
			return;
		}
		String field = SystemLog2.serverFormat(1, label);
		ActivityLogEntry e = new ActivityLogEntry(ActivityLogEntry.TYPE_MESSAGE, activityClass,
				field + " " + SystemLog2.serverFormat(1, 2100),
				field + ": " + oldValue + " " + SystemLog2.serverFormat(1, 2101) + " " + newValue);
		e.setRelatedDocTypeID(typeId);
		logs.addElement(e);
	}

	@Override
	public String toString() {
		return "{type " + getId() + ": " + getName() + " (" + getClass().getName() + ")" + (isDeleted() ? " DISABLED}" : "}");
	}
}
