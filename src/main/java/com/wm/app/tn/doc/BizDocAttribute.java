package com.wm.app.tn.doc;

import com.wm.app.tn.db.Query;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.TNBuild;
import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;
import com.wm.data.MBoolean;

import java.sql.Timestamp;

/**
 * Business document attribute.
 */
public class BizDocAttribute extends TNFixedData {
	/** attribute data types */
	public static final String TYPE_STRING = "STRING";
	public static final String TYPE_NUMBER = "NUMBER";
	public static final String TYPE_DATETIME = "DATETIME";
	public static final String TYPE_STRING_LIST = "STRING LIST";
	public static final String TYPE_NUMBER_LIST = "NUMBER LIST";
	public static final String TYPE_DATETIME_LIST = "DATETIME LIST";

	/** attribute fields */
	private static final int ID_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int DESC_IDX = 2;
	private static final int TYPE_IDX = 3;
	private static final int DEL_IDX = 4;
	private static final int PERSIST_IDX = 5;
	private static final int TS_IDX = 6;
	private static final int VER_IDX = 7;
	private static final int SYSTEM_IDX = 8;

	/** create the document attribute */
	public BizDocAttribute(String id, String name, String description, String type, boolean deleted, boolean persist) {
		// Deleted?, Persist? and System? hold MBoolean objects that their setters change in place,
		// so each instance needs its own.
		super(new Object[][]{
				{"AttributeID", id},
				{"AttributeName", name},
				{"AttributeDescription", description},
				{"AttributeType", type},
				{"Deleted?", new MBoolean(deleted)},
				{"Persist?", new MBoolean(persist)},
				{"LastModifiedTime", null},
				{"VERSION_NO", TNBuild.getVersion()},
				{"System?", new MBoolean(false)}
		});

		// ensure we always have a consistent type value
		setType(getUniqueType(getType()));
	}

	/** create an attribute that is persisted. */
	public BizDocAttribute(String id, String name, String description, String type, boolean deleted) {
		this(id, name, description, type, deleted, true);
	}

	/** create a dummy attribute for deserialization */
	public BizDocAttribute() {
		// A deserialization placeholder starts as deleted and persisted, with a null type.
		this(null, null, null, null, true, true);
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		// Index 0 is ID_IDX.
		return (String) get(0);
	}

	/**
	 * @return Returns the LastModifiedTime.
	 */
	public Timestamp getLastModifiedTime() {
		// The time is stored as the string from Timestamp.toString. Until setLastModifiedTime is
		// called it is null, and Timestamp.valueOf throws IllegalArgumentException for null.
		return Timestamp.valueOf((String) get(TS_IDX));
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return (String) get(NAME_IDX);
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return (String) get(DESC_IDX);
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return (String) get(TYPE_IDX);
	}

	/**
	 * Has this attribute been deleted?
	 */
	public final boolean isDeleted() {
		return ((MBoolean) get(DEL_IDX)).getValue();
	}

	/**
	 * @return Returns the persist.
	 */
	public final boolean isPersist() {
		return ((MBoolean) get(PERSIST_IDX)).getValue();
	}

	/**
	 * A "system" attribute?
	 */
	public final boolean isSystem() {
		return ((MBoolean) get(SYSTEM_IDX)).getValue();
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isString() {
		return isType(TYPE_STRING);
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isNumeric() {
		return isType(TYPE_NUMBER);
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isDate() {
		return isType(TYPE_DATETIME);
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isStringList() {
		return isType(TYPE_STRING_LIST);
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isNumberList() {
		return isType(TYPE_NUMBER_LIST);
	}

	/**
	 * @return Returns the type 
	 */
	public final boolean isDateList() {
		return isType(TYPE_DATETIME_LIST);
	}

	/**
	 *  @return Returns true if the input type matches the attribute
	 */
	public final boolean isType(String type) {
		String currentType = getType();
		// The type is null when getUniqueType did not recognise the input, so every type test is
		// false for it.
		return currentType != null && currentType.equals(type);
	}

	/**
	 * @return Returns true if the attribute is of a list type
	 */
	public final boolean isList() {
		return isStringList() || isNumberList() || isDateList();
	}

	/**
	 * @param id The id to set.
	 */
	public final void setId(String id) {
		set(0, id);
	}

	/**
	 * @param time The LastModifiedTime to set.
	 */
	public final void setLastModifiedTime(Timestamp time) {
		set(TS_IDX, time.toString());
	}

	/**
	 * @param name The name to set.
	 */
	public final void setName(String name) {
		set(NAME_IDX, name);
	}

	/**
	 * @param description The description to set.
	 */
	public final void setDescription(String description) {
		set(DESC_IDX, description);
	}

	/**
	 * @param type The type to set.
	 */
	public final void setType(String type) {
		set(TYPE_IDX, type);
	}

	/**
	 * Sets whether this attribute is deleted (disabled).
	 */
	public final void setDeleted(boolean deleted) {
		((MBoolean) get(DEL_IDX)).setValue(deleted);
	}

	/**
	 * Sets whether this attribute should be persisted.
	 */
	public final void setPersist(boolean persist) {
		((MBoolean) get(PERSIST_IDX)).setValue(persist);
	}

	/**
	 * Sets whether this attribute should be treated as a system attribute
	 */
	public final void setSystem(boolean system) {
		((MBoolean) get(SYSTEM_IDX)).setValue(system);
	}

	/** override Object's toString */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("{attrib " + getId() + ": ").append(getName());
		b.append(", type=").append(getType());

		if (isDeleted())
			b.append(" DELETED");

		b.append("}");
		return b.toString();
	}

	/** 
	 * Returns string representation that adheres to MwS Style SString spec.
	 * 
	 * @return the attribute in SString form
	 */
	public String toMwSString() {
		StringBuffer b = new StringBuffer();
		b.append("\n Attribute ID: " + getId() + "\n Attribute Name: ").append(getName());
		b.append("\n Attribute Description: ").append(getDescription());
		b.append("\n Attribute Type: ").append(getType());

		if (isDeleted())
			b.append("\n DISABLED: true ");
		else
			b.append("\n DISABLED: false");

		if (isPersist())
			b.append("\n PERSISTED: true");
		else
			b.append("\n PERSISTED: false \n");

		return b.toString();
	}

	/**
	 * Test for equality between attributes.
	 * 
	 * <b>Note:</b> Only the attribute id is considered in equality calculations.
	 */
	@Override
	public boolean equals(Object o) {
		boolean eq = false;

		if (o != null && (o instanceof BizDocAttribute))
			eq = getId().equals(((BizDocAttribute) o).getId());

		return eq;
	}

	/** hash code for the document attribute */
	@Override
	public int hashCode() {
		// This is consistent with equals, which compares only the id. Without an id the hash falls
		// back to the inherited one.
		if (getId() != null)
			return getId().hashCode();
		else
			return super.hashCode();
	}

	/**
	 * Generate a type that is unique to the possible types in the attribute database record
	 */
	String getUniqueType(String type) {
		// The match ignores case, so "number list" becomes "NUMBER LIST", with its space. Null or
		// any other value gives null rather than an error.
		if (type != null) {
			// ensure capital letters
			type = type.toUpperCase();

			if (type.equals(TYPE_STRING)) {
				return TYPE_STRING;
			} else if (type.equals(TYPE_NUMBER)) {
				return TYPE_NUMBER;
			} else if (type.equals(TYPE_DATETIME)) {
				return TYPE_DATETIME;
			} else if (type.equals(TYPE_STRING_LIST)) {
				return TYPE_STRING_LIST;
			} else if (type.equals(TYPE_NUMBER_LIST)) {
				return TYPE_NUMBER_LIST;
			} else if (type.equals(TYPE_DATETIME_LIST)) {
				return TYPE_DATETIME_LIST;
			}
		}

		return null;
	}

	/** create a new document attribute */
	public static IData create() {
		return new BizDocAttribute();
	}

	/** used to evaluate attribute conditions of attributes found in the document */
	public static boolean checkAttribCondition(BizDocAttribute att, BizDocEnvelope env, String op, String target) throws Exception {
		// A failure is added to the envelope as a "Processing" error and then rethrown, so both
		// the document and the caller see it.
		try {
			// is it a list or is it a single value?
			if (!att.isList()) {
				String value = env.getStringValue(att.getName());
				String type = att.getType();
				
				// datetime condition targets are completed with ".0"
				if(TYPE_DATETIME.equals(type))
					target = target.concat(".0");

				// Numeric attributes are compared as numbers. All other single-value types are
				// compared as their string value.
				return Query.evaluate(value, op, target, att.isNumeric());
			} else {
				Object value = null;

				if (att.isStringList()) {
					value = env.getStringListValue(att.getName());
				} else if (att.isNumberList()) {
					value = env.getNumberListValue(att.getName());
				} else {
					// Only date lists reach this branch, because isList is true just for the three
					// list types.
					value = env.getDateListValue(att.getName());
				}

				return Query.evaluateListConditions(value, op, target, att.getType());
			}
		} catch (Exception e) {
			ActivityLogEntry err = ActivityLogEntry.createError("Processing", e.getLocalizedMessage(), SystemLog2.getStackTrace(e));
			env.addError(err);
			throw e;
		}
	}

	/** test to see if an operation is valid for an attribute type */
	public static boolean validateAttributeCondition(BizDocAttribute att, String op, String target) {
		// The operator is normalised first so it can be matched against the fixed names below. An
		// unknown operator returns false.
		op = Query.getUnique(op);

		// null checks are valid for every type
		if ("IS NULL".equals(op))
			return true;

		if ("IS NOT NULL".equals(op))
			return true;

		if ("=".equals(op)) {
			// Equality is allowed only for single strings and numbers. Dates use BEFORE or AFTER
			// instead.
			return (!att.isDate() && !att.isList());
		} else if ("<>".equals(op)) {
			return (!att.isDate() && !att.isList());
		} else if ("CONTAINS".equals(op)) {
			return att.isString();
		} else if (">".equals(op)) {
			return att.isNumeric();
		} else if ("<".equals(op)) {
			return att.isNumeric();
		} else if (">=".equals(op)) {
			return att.isNumeric();
		} else if ("<=".equals(op)) {
			return att.isNumeric();
		} else if ("BEFORE".equals(op)) {
			return att.isDate();
		} else if ("AFTER".equals(op)) {
			return att.isDate();
		} else if ("INCLUDES".equals(op)) {
			// Date lists accept no operator except the null checks.
			return att.isStringList() || att.isNumberList();
		} else
			return false;
	}
}
