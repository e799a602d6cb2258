package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * An external ID of a partner: its value, its type and the internal ID
 * (PartnerID) it maps to. The keys are the PartnerID columns (see {@link Constants}).
 */
public class ID extends TNFixedData {

	private final int KEY_IDX = nextID();
	private final int EXTID_IDX = nextID();
	private final int INTID_IDX = nextID();
	private final int TYPE_IDX = nextID();
	private final int SEQNO_IDX = nextID();

	public static Object[][] IDSchema() {
		return new Object[][] {
			{Constants.FLD_ID_ID, null},
			{Constants.FLD_ID_EXTID, null},
			{Constants.FLD_ID_INTID, null},
			{Constants.FLD_ID_TYPE, Integer.valueOf(0)},
			{Constants.FLD_ID_SEQNO, Short.valueOf((short) 0)},
		};
	}

	public ID() {
		super(IDSchema());
	}

	public String getIDKey() { return (String) get(KEY_IDX); }
	public String getExternalID() { return (String) get(EXTID_IDX); }
	public String getInternalID() { return (String) get(INTID_IDX); }
	public int getIDType() { return Integer.parseInt(String.valueOf(get(TYPE_IDX))); }
	public short getSeqNo() { return Short.parseShort(String.valueOf(get(SEQNO_IDX))); }

	public void setIDKey(String key) { set(KEY_IDX, key); }
	public void setExternalID(String id) { set(EXTID_IDX, id); }
	public void setInternalID(String id) { set(INTID_IDX, id); }
	public void setIDType(int type) { set(TYPE_IDX, Integer.valueOf(type)); }
	public void setSeqNo(short seqNo) { set(SEQNO_IDX, Short.valueOf(seqNo)); }
}
