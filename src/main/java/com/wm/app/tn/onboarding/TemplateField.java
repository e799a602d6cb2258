/*
 * Holds one questionnaire template field as a fixed row of fourteen named values addressed by
 * index constants, with typed getters that convert the stored objects. Booleans and numbers are
 * read leniently, so values held as strings still convert. Two setters validate their input: the
 * name must not be blank, and the datatype must match one of the allowed profile field datatypes,
 * which is then stored in its canonical spelling. Failures are reported as ProfileStoreException
 * with a client-formatted message.
 */
package com.wm.app.tn.onboarding;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Constants;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.util.TNFixedData;

/**
 * A field of a questionnaire template group (a TemplateField row): what the
 * partner is asked, its type (one of the profile field datatypes), valid and
 * default values, and whether it is required, standard (a profile field) or
 * asked at registration. The order places it within its group.
 */
public class TemplateField extends TNFixedData {

	private static final long serialVersionUID = 1L;

	/**
	 * setDatatype compares against these entries ignoring case and stores the matching entry
	 * itself.
	 */
	private static final String[] DATATYPES = { Constants.PROFFLD_DATATYPE_STRING, Constants.PROFFLD_DATATYPE_FIXED,
			Constants.PROFFLD_DATATYPE_BINARY, Constants.PROFFLD_DATATYPE_INT, Constants.PROFFLD_DATATYPE_SHORT,
			Constants.PROFFLD_DATATYPE_LONG, Constants.PROFFLD_DATATYPE_CHAR, Constants.PROFFLD_DATATYPE_FLOAT,
			Constants.PROFFLD_DATATYPE_BOOLEAN };

	/**
	 * Each index must equal the position of its name in the constructor's row.
	 */
	private static final int ID_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int REQD_IDX = 2;
	private static final int STD_IDX = 3;
	private static final int REG_IDX = 4;
	private static final int VALIDVALS_IDX = 5;
	private static final int DEFLTVAL_IDX = 6;
	private static final int TYPE_IDX = 7;
	private static final int DEL_IDX = 8;
	private static final int DESC_IDX = 9;
	private static final int LENGTH_IDX = 10;
	private static final int DISPLAY_IDX = 11;
	private static final int GRP_IDX = 12;
	private static final int ORDER_IDX = 13;

	public TemplateField() {
		// Defaults: every flag is off except display, the datatype is string, max length and order
		// are 0, and IDs and texts are null.
		super(new Object[][] {
				{"fieldID", null},
				{"fieldName", null},
				{"required", Boolean.FALSE},
				{"standard", Boolean.FALSE},
				{"registration", Boolean.FALSE},
				{"validValues", null},
				{"defaultValue", null},
				{"datatype", Constants.PROFFLD_DATATYPE_STRING},
				{"deleted", Boolean.FALSE},
				{"description", null},
				{"maxLength", Integer.valueOf(0)},
				{"display", Boolean.TRUE},
				{"templateGroupID", null},
				{"order", Integer.valueOf(0)}
		});
	}

	public String getFieldID() { return (String) get(ID_IDX); }
	public String getFieldName() { return (String) get(NAME_IDX); }
	/**
	 * bool reads the string form of the value: it is true only for Boolean.TRUE or a string equal
	 * to "true" ignoring case.
	 */
	public boolean getRequired() { return bool(REQD_IDX); }
	public boolean getStandard() { return bool(STD_IDX); }
	public boolean getRegistration() { return bool(REG_IDX); }
	public String getValidValueString() { return (String) get(VALIDVALS_IDX); }
	public String getDefaultValue() { return (String) get(DEFLTVAL_IDX); }
	public String getDatatype() { return (String) get(TYPE_IDX); }
	public boolean getDeleted() { return bool(DEL_IDX); }
	public String getDescription() { return (String) get(DESC_IDX); }
	/**
	 * num accepts a Number, a trimmed numeric string, or null, which it reads as 0.
	 */
	public int getMaxLength() { return num(LENGTH_IDX); }
	public boolean getDisplay() { return bool(DISPLAY_IDX); }
	public String getTemplateGroupID() { return (String) get(GRP_IDX); }
	public int getOrder() { return num(ORDER_IDX); }

	public void setFieldID(String id) { set(ID_IDX, id); }
	public void setRequired(boolean v) { set(REQD_IDX, Boolean.valueOf(v)); }
	public void setStandard(boolean v) { set(STD_IDX, Boolean.valueOf(v)); }
	public void setRegistration(boolean v) { set(REG_IDX, Boolean.valueOf(v)); }
	public void setValidValues(String values) { set(VALIDVALS_IDX, values); }
	public void setDefaultValue(String value) { set(DEFLTVAL_IDX, value); }
	public void setDeleted(boolean v) { set(DEL_IDX, Boolean.valueOf(v)); }
	public void setDescription(String desc) { set(DESC_IDX, desc); }
	public void setMaxLength(int length) { set(LENGTH_IDX, Integer.valueOf(length)); }
	public void setDisplay(boolean v) { set(DISPLAY_IDX, Boolean.valueOf(v)); }
	public void setTemplateGroupID(String id) { set(GRP_IDX, id); }
	public void setOrder(int order) { set(ORDER_IDX, Integer.valueOf(order)); }

	/** Template fields must have a name. */
	public void setFieldName(String name) throws ProfileStoreException {
		// A name made only of spaces is rejected; a valid name is stored as given, untrimmed.
		if (name == null || name.trim().length() == 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4441));
		set(NAME_IDX, name);
	}

	/** One of the PROFFLD_DATATYPE_* values of {@link Constants}. */
	public void setDatatype(String type) throws ProfileStoreException {
		if (type == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4442));
		for (String t : DATATYPES) {
			// The input is trimmed before comparing, and the constant's spelling is stored rather
			// than the caller's, so stored datatypes always match a DATATYPES entry exactly.
			if (t.equalsIgnoreCase(type.trim())) {
				set(TYPE_IDX, t);
				return;
			}
		}
		// Reached only when no datatype matched; the rejected value is put into the message.
		throw new ProfileStoreException(SystemLog2.clientFormat(3, 4443, type));
	}

	private boolean bool(int idx) {
		// String.valueOf turns null into "null", which parses as false.
		return Boolean.parseBoolean(String.valueOf(get(idx)));
	}

	private int num(int idx) {
		Object v = get(idx);
		// For example, Integer 5 gives 5, " 12 " gives 12 and null gives 0, while "abc" throws
		// NumberFormatException.
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
	}
}
