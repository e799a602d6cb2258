package com.wm.app.tn.profile;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.TNFixedData;

import java.sql.Timestamp;

/**
 * The definition of a profile field (a ProfileField row): a standard field
 * names the table and column that hold it, an extended field holds its values
 * per partner and may have valid and default values. The keys are the
 * ProfileField columns (see {@link Constants}).
 */
public class ProfileFieldMetaData extends TNFixedData implements Comparable<ProfileFieldMetaData> {

	private static final String[] DATATYPES = { Constants.PROFFLD_DATATYPE_STRING, Constants.PROFFLD_DATATYPE_FIXED,
			Constants.PROFFLD_DATATYPE_BINARY, Constants.PROFFLD_DATATYPE_INT, Constants.PROFFLD_DATATYPE_SHORT,
			Constants.PROFFLD_DATATYPE_LONG, Constants.PROFFLD_DATATYPE_CHAR, Constants.PROFFLD_DATATYPE_FLOAT,
			Constants.PROFFLD_DATATYPE_BOOLEAN };

	private final int ID_IDX = nextID();
	private final int NAME_IDX = nextID();
	private final int TBL_IDX = nextID();
	private final int COL_IDX = nextID();
	private final int REG_IDX = nextID();
	private final int REQD_IDX = nextID();
	private final int DEL_IDX = nextID();
	private final int TYPE_IDX = nextID();
	private final int VALIDVALS_IDX = nextID();
	private final int DEFLTVAL_IDX = nextID();
	private final int DESC_IDX = nextID();
	private final int LENGTH_IDX = nextID();
	private final int GRP_IDX = nextID();
	private final int GRPNAME_IDX = nextID();
	private final int DISPLAY_IDX = nextID();
	private final int EXT_IDX = nextID();
	private final int ACTION_IDX = nextID();
	private final int TS_IDX = nextID();

	public static Object[][] ProfileFieldMetaDataSchema() {
		return new Object[][] {
			{Constants.FLDDEF_ID, null},
			{Constants.FLDDEF_NAME, null},
			{Constants.FLDDEF_TBL, null},
			{Constants.FLDDEF_COL, null},
			{Constants.FLDDEF_REG, Boolean.FALSE},
			{Constants.FLDDEF_REQD, Boolean.FALSE},
			{Constants.FLDDEF_DEL, Boolean.FALSE},
			{Constants.FLDDEF_TYPE, Constants.PROFFLD_DATATYPE_STRING},
			{Constants.FLDDEF_VALIDVALS, null},
			{Constants.FLDDEF_DEFLTVAL, null},
			{Constants.FLDDEF_DESC, null},
			{Constants.FLDDEF_LENGTH, Integer.valueOf(0)},
			{Constants.FLDDEF_GRP, Short.valueOf(Constants.PROFFLD_GROUPID_CUSTOM)},
			{"GroupName", null},
			{"Displayable", Boolean.TRUE},
			{"Extended", Boolean.FALSE},
			{"Action", null},
			{"TimeStamp", null},
		};
	}

	public ProfileFieldMetaData() {
		super(ProfileFieldMetaDataSchema());
	}

	public String getFieldID() { return (String) get(ID_IDX); }
	public String getFieldName() { return (String) get(NAME_IDX); }
	public String getTable() { return (String) get(TBL_IDX); }
	public String getColumn() { return (String) get(COL_IDX); }
	public boolean isRegistration() { return bool(REG_IDX); }
	public boolean isRequired() { return bool(REQD_IDX); }
	public boolean isDeleted() { return bool(DEL_IDX); }
	public String getDatatype() { return (String) get(TYPE_IDX); }
	public String getValidValueString() { return (String) get(VALIDVALS_IDX); }
	public String getDefaultValue() { return (String) get(DEFLTVAL_IDX); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public int getMaxLength() { return Integer.parseInt(String.valueOf(get(LENGTH_IDX))); }
	public short getGroupID() { return Short.parseShort(String.valueOf(get(GRP_IDX))); }
	/** The group's name; when only the group's ID is set, the name of that field group (null when it cannot be read). */
	public String getGroupName() {
		String name = (String) get(GRPNAME_IDX);
		try {
			return name != null || get(GRP_IDX) == null ? name : LookupStore.getFieldGrpName(String.valueOf(getGroupID()));
		} catch (LookupStoreException e) {
			SystemLog2.logError(e);
			return null;
		}
	}
	public boolean isDisplayable() { return bool(DISPLAY_IDX); }
	public boolean isExtended() { return bool(EXT_IDX); }
	public boolean isStandard() { return !isExtended(); }
	/** The last change made (Add, Update or Delete), for cluster synchronization. */
	public String getAction() { return (String) get(ACTION_IDX); }

	private boolean bool(int idx) {
		return Boolean.parseBoolean(String.valueOf(get(idx)));
	}

	public void setFieldID(String id) { set(ID_IDX, id); }
	public void setFieldName(String name) { set(NAME_IDX, name); }
	public void setRegistration(boolean reg) { set(REG_IDX, Boolean.valueOf(reg)); }
	public void setRequired(boolean reqd) { set(REQD_IDX, Boolean.valueOf(reqd)); }
	public void setDescription(String desc) { set(DESC_IDX, desc); }
	public void setMaxLength(int length) { set(LENGTH_IDX, Integer.valueOf(length)); }
	public void setGroupID(short group) { set(GRP_IDX, Short.valueOf(group)); }
	public void setGroupName(String name) { set(GRPNAME_IDX, name); }
	public void setDisplayable(boolean display) { set(DISPLAY_IDX, Boolean.valueOf(display)); }
	public void setExtended(boolean ext) { set(EXT_IDX, Boolean.valueOf(ext)); }

	/** Table of a standard field; an extended field has none. */
	public void setTable(String table) throws ProfileStoreException {
		if (isExtended() && table != null && table.length() > 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4102));
		set(TBL_IDX, table);
	}

	/** Column of a standard field; an extended field has none. */
	public void setColumn(String column) throws ProfileStoreException {
		if (isExtended() && column != null && column.length() > 0)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4100));
		set(COL_IDX, column);
	}

	/** One of the PROFFLD_DATATYPE_* values of {@link Constants}. */
	public void setDatatype(String type) throws ProfileStoreException {
		if (type == null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4078));
		for (String t : DATATYPES) {
			if (t.equalsIgnoreCase(type.trim())) {
				set(TYPE_IDX, t);
				return;
			}
		}
		throw new ProfileStoreException(SystemLog2.clientFormat(3, 4080, type));
	}

	public void setValidValues(String values) throws ProfileStoreException {
		if (isStandard() && values != null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4084));
		set(VALIDVALS_IDX, values);
	}

	public void setDefaultValue(String value) throws ProfileStoreException {
		if (isStandard() && value != null)
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4086));
		set(DEFLTVAL_IDX, value);
	}

	/** Marks an extended field as deleted; standard fields cannot be deleted. */
	public void delete() throws ProfileStoreException {
		if (isStandard())
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 4126));
		set(DEL_IDX, Boolean.TRUE);
	}

	/** Records the change made: Add, Update or Delete. */
	public void setAction(String action) throws ProfileStoreException {
		if (!"Add".equalsIgnoreCase(action) && !"Update".equalsIgnoreCase(action) && !"Delete".equalsIgnoreCase(action))
			throw new ProfileStoreException(SystemLog2.clientFormat(3, 2018));
		set(ACTION_IDX, action);
	}

	/** Stamps the definition with the current time. */
	public void setTimeStamp() {
		set(TS_IDX, new Timestamp(System.currentTimeMillis()).toString());
	}

	/** Orders definitions by field name. */
	public int compareTo(ProfileFieldMetaData o) {
		return String.valueOf(getFieldName()).compareTo(String.valueOf(o.getFieldName()));
	}
}
