/*
 * Holds one address row of a partner or contact as fixed slots of TNFixedData, one slot per
 * Address column. The schema rows give each column's key and default, and each _IDX field takes
 * its slot number from nextID in declaration order. The two lists must stay in the same order when
 * a column is added. The getters and setters read and write those slots.
 */
package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * An address of a partner (corporate address) or of one of its contacts.
 * The keys are the Address columns (see {@link Constants}).
 */
public class Address extends TNFixedData {

	/**
	 * These initializers run in declaration order, so each index matches the schema row at the
	 * same position.
	 */
	private final int ADDRID_IDX = nextID();
	private final int PARTNERID_IDX = nextID();
	private final int CONTACTID_IDX = nextID();
	private final int LINE1_IDX = nextID();
	private final int LINE2_IDX = nextID();
	private final int LINE3_IDX = nextID();
	private final int CITY_IDX = nextID();
	private final int STATE_IDX = nextID();
	private final int ZIP_IDX = nextID();
	private final int COUNTRY_IDX = nextID();
	private final int SEQNO_IDX = nextID();

	/**
	 * Every default is null except the sequence number, which starts at 0.
	 */
	public static Object[][] AddressSchema() {
		return new Object[][] {
			{Constants.FLD_ADDR_ADDRID, null},
			{Constants.FLD_ADDR_PARTNERID, null},
			{Constants.FLD_ADDR_CONTACTID, null},
			{Constants.FLD_ADDR_LINE1, null},
			{Constants.FLD_ADDR_LINE2, null},
			{Constants.FLD_ADDR_LINE3, null},
			{Constants.FLD_ADDR_CITY, null},
			{Constants.FLD_ADDR_STATE_PROV, null},
			{Constants.FLD_ADDR_ZIP_POSTAL, null},
			{Constants.FLD_ADDR_COUNTRY, null},
			{Constants.FLD_ADDR_SEQNO, Short.valueOf((short) 0)},
		};
	}

	public Address() {
		super(AddressSchema());
	}

	public String getAddressID() { return (String) get(ADDRID_IDX); }
	public String getPartnerID() { return (String) get(PARTNERID_IDX); }
	public String getContactID() { return (String) get(CONTACTID_IDX); }
	public String getLine1() { return (String) get(LINE1_IDX); }
	public String getLine2() { return (String) get(LINE2_IDX); }
	public String getLine3() { return (String) get(LINE3_IDX); }
	public String getCity() { return (String) get(CITY_IDX); }
	public String getStateProvince() { return (String) get(STATE_IDX); }
	public String getZipPostalCode() { return (String) get(ZIP_IDX); }
	public String getCountry() { return (String) get(COUNTRY_IDX); }
	/**
	 * Parses the text of the stored value, so it works whether the slot holds a Short or numeric
	 * text; a null slot gives "null" and throws NumberFormatException.
	 */
	public short getSeqNo() { return Short.parseShort(String.valueOf(get(SEQNO_IDX))); }

	public void setAddressID(String id) { set(ADDRID_IDX, id); }
	public void setPartnerID(String id) { set(PARTNERID_IDX, id); }
	public void setContactID(String id) { set(CONTACTID_IDX, id); }
	public void setLine1(String line) { set(LINE1_IDX, line); }
	public void setLine2(String line) { set(LINE2_IDX, line); }
	public void setLine3(String line) { set(LINE3_IDX, line); }
	public void setCity(String city) { set(CITY_IDX, city); }
	public void setStateProvince(String state) { set(STATE_IDX, state); }
	public void setZipPostalCode(String zip) { set(ZIP_IDX, zip); }
	public void setCountry(String country) { set(COUNTRY_IDX, country); }
	/**
	 * Stored as a Short, the same type as the schema default.
	 */
	public void setSeqNo(short seqNo) { set(SEQNO_IDX, Short.valueOf(seqNo)); }
}
