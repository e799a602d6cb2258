/*
 * Holds one contact person of a partner as a fixed set of named values, built from the schema that
 * ContactSchema returns and read or written through typed accessors. Each accessor hands one of
 * the index fields to the inherited get or set, so the values themselves live in the inherited
 * storage and this class keeps only indexes. The numeric getters parse the text of the stored
 * value, which lets them read either a Short or a numeric string.
 */
package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * A contact person of a partner, with an optional address. The keys are the
 * Contact columns (see {@link Constants}); "Address" holds the address.
 */
public class Contact extends TNFixedData {

	/**
	 * Java runs these initializers after the super constructor has received the schema; they are
	 * declared in the same order as the schema rows, so a new column needs its index and its row
	 * at the same position.
	 */
	private final int PARTNERID_IDX = nextID();
	private final int CONTACTID_IDX = nextID();
	private final int SURNAME_IDX = nextID();
	private final int GIVENNAME_IDX = nextID();
	private final int TYPE_IDX = nextID();
	private final int TYPENAME_IDX = nextID();
	private final int ROLE_IDX = nextID();
	private final int EMAIL_IDX = nextID();
	private final int TELNO_IDX = nextID();
	private final int TELEXT_IDX = nextID();
	private final int FAXNO_IDX = nextID();
	private final int PAGERNO_IDX = nextID();
	private final int SEQNO_IDX = nextID();
	private final int ADDRESS_IDX = nextID();

	/**
	 * Builds a new array on every call, so each instance gets its own rows; the type and sequence
	 * number start at zero and every other value starts at null.
	 */
	public static Object[][] ContactSchema() {
		return new Object[][] {
			{Constants.FLD_CONT_PARTNERID, null},
			{Constants.FLD_CONT_CONTACTID, null},
			{Constants.FLD_CONT_SURNAME, null},
			{Constants.FLD_CONT_GIVENNAME, null},
			{Constants.FLD_CONT_TYPE, Short.valueOf((short) 0)},
			{Constants.FLD_CONT_NAME_OF_TYPE, null},
			{Constants.FLD_CONT_ROLE, null},
			{Constants.FLD_CONT_EMAIL, null},
			{Constants.FLD_CONT_TELNO, null},
			{Constants.FLD_CONT_TELEXT, null},
			{Constants.FLD_CONT_FAXNO, null},
			{Constants.FLD_CONT_PAGERNO, null},
			{Constants.FLD_CONT_SEQNO, Short.valueOf((short) 0)},
			{Constants.GRP_ADDRESS, null},
		};
	}

	public Contact() {
		super(ContactSchema());
	}

	public String getPartnerID() { return (String) get(PARTNERID_IDX); }
	public String getContactID() { return (String) get(CONTACTID_IDX); }
	public String getSurname() { return (String) get(SURNAME_IDX); }
	public String getGivenName() { return (String) get(GIVENNAME_IDX); }
	/**
	 * Works from the text of the stored value: a Short 3 and a string "3" both give 3, while a
	 * null value becomes "null" and parseShort throws NumberFormatException.
	 */
	public short getType() { return Short.parseShort(String.valueOf(get(TYPE_IDX))); }
	public String getRole() { return (String) get(ROLE_IDX); }
	public String getEmail() { return (String) get(EMAIL_IDX); }
	public String getTelNo() { return (String) get(TELNO_IDX); }
	public String getTelExt() { return (String) get(TELEXT_IDX); }
	public String getFaxNo() { return (String) get(FAXNO_IDX); }
	public String getPagerNo() { return (String) get(PAGERNO_IDX); }
	/**
	 * Same parsing as getType, so a fresh Contact returns the schema default 0.
	 */
	public short getSeqNo() { return Short.parseShort(String.valueOf(get(SEQNO_IDX))); }
	/**
	 * Returns null until setAddress is called, since the schema gives the address no default.
	 */
	public Address getAddress() { return (Address) get(ADDRESS_IDX); }

	public void setPartnerID(String id) { set(PARTNERID_IDX, id); }
	public void setContactID(String id) { set(CONTACTID_IDX, id); }
	public void setSurname(String surname) { set(SURNAME_IDX, surname); }
	public void setGivenName(String givenName) { set(GIVENNAME_IDX, givenName); }
	public void setType(short type) { set(TYPE_IDX, Short.valueOf(type)); }
	public void setTypeName(String typeName) { set(TYPENAME_IDX, typeName); }
	public void setRole(String role) { set(ROLE_IDX, role); }
	public void setEmail(String email) { set(EMAIL_IDX, email); }
	public void setTelNo(String telNo) { set(TELNO_IDX, telNo); }
	public void setTelExt(String telExt) { set(TELEXT_IDX, telExt); }
	public void setFaxNo(String faxNo) { set(FAXNO_IDX, faxNo); }
	public void setPagerNo(String pagerNo) { set(PAGERNO_IDX, pagerNo); }
	public void setSeqNo(short seqNo) { set(SEQNO_IDX, Short.valueOf(seqNo)); }
	public void setAddress(Address addr) { set(ADDRESS_IDX, addr); }
}
