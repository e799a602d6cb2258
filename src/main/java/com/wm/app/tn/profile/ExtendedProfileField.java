package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * The value of an extended profile field for a partner, with the field's definition.
 */
public class ExtendedProfileField extends TNFixedData {

	private final int PARTNERID_IDX = nextID();
	private final int VALUE_IDX = nextID();
	private final int METADATA_IDX = nextID();

	public static Object[][] ExtendedProfileFieldSchema() {
		return new Object[][] {
			{Constants.FLD_PARTNERID, null},
			{Constants.FLD_VALUE, null},
			{Constants.FLD_METADATA, null},
		};
	}

	public ExtendedProfileField() {
		super(ExtendedProfileFieldSchema());
	}

	public ExtendedProfileField(String partnerID, ProfileFieldMetaData md) {
		this();
		setPartnerID(partnerID);
		setMetaData(md);
	}

	public String getPartnerID() { return (String) get(PARTNERID_IDX); }
	public Object getValue() { return get(VALUE_IDX); }
	public ProfileFieldMetaData getMetaData() { return (ProfileFieldMetaData) get(METADATA_IDX); }

	/** The field name of the definition, or null when there is none. */
	public String getName() {
		ProfileFieldMetaData md = getMetaData();
		return md == null ? null : md.getFieldName();
	}

	public void setPartnerID(String id) { set(PARTNERID_IDX, id); }
	public void setValue(Object value) { set(VALUE_IDX, value); }
	public void setMetaData(ProfileFieldMetaData md) { set(METADATA_IDX, md); }
}
