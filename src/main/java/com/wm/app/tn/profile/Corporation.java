/*
 * Holds the corporate part of a partner profile, the Partner columns followed by the Remote
 * delivery columns and the address array, as one fixed set of named values built from
 * CorporationSchema. Typed getters and setters map each value to its index, and the inherited get
 * and set do the storage. Flags are read back through a text parse, and numbers through
 * String.valueOf and the matching parse method, so either boxed values or their string forms can
 * be read. The display name is derived from the corporation and org unit names rather than stored.
 */
package com.wm.app.tn.profile;

import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.TNFixedData;

/**
 * The corporate part of a partner profile: the Partner row, the Remote
 * (delivery) settings and the corporate addresses. The keys are the Partner and
 * Remote columns (see {@link Constants}); "Address" holds the addresses.
 */
public class Corporation extends TNFixedData {

	/**
	 * These initializers run after the super constructor has taken the schema and are declared in
	 * the same order as its rows, Partner columns first, then Remote columns, then the addresses;
	 * an added column needs its index and its schema row at matching positions.
	 */
	private final int PARTNERID_IDX = nextID();
	private final int NAME_IDX = nextID();
	private final int ORGUNIT_IDX = nextID();
	private final int DELETED_IDX = nextID();
	private final int TYPE_IDX = nextID();
	private final int STATUS_IDX = nextID();
	private final int SELF_IDX = nextID();
	private final int VERSION_IDX = nextID();
	private final int B2BCOM_IDX = nextID();
	private final int LOCALE_IDX = nextID();
	private final int ROUTINGOFF_IDX = nextID();
	private final int SUBSTATUS_IDX = nextID();
	private final int REMSTATUS_IDX = nextID();
	private final int CERT_IDX = nextID();
	private final int CACERT_IDX = nextID();
	private final int PRIVKEY_IDX = nextID();
	private final int PROTOCOL_IDX = nextID();
	private final int POLLFREQ_IDX = nextID();
	private final int RETRIES_IDX = nextID();
	private final int WAIT_IDX = nextID();
	private final int POLLPROTO_IDX = nextID();
	private final int FACTOR_IDX = nextID();
	private final int QUEUE_IDX = nextID();
	private final int ADDRESSES_IDX = nextID();

	/**
	 * Returns a new array on each call; flags start false, the status starts active, numbers start
	 * at zero except the retry factor at 1, and the rest start null.
	 */
	public static Object[][] CorporationSchema() {
		return new Object[][] {
			{Constants.FLD_CORP_ID, null},
			{Constants.FLD_CORP_NAME, null},
			{Constants.FLD_CORP_ORGUNIT, null},
			{Constants.FLD_CORP_DELETED, Boolean.FALSE},
			{Constants.FLD_CORP_TYPE, null},
			{Constants.FLD_CORP_STATUS, Constants.PARTNER_STATUS_ACTIVE},
			{Constants.FLD_CORP_SELF, Boolean.FALSE},
			{Constants.FLD_CORP_VERSION, null},
			{Constants.FLD_CORP_B2BCOM, Boolean.FALSE},
			{Constants.FLD_CORP_PREFLOCALE, null},
			{Constants.FLD_CORP_ROUTINGOFF, Boolean.FALSE},
			{Constants.FLD_CORP_SUBSTATUS, null},
			{Constants.FLD_REMOTE_STATUS, null},
			{Constants.FLD_REMOTE_CERT, null},
			{Constants.FLD_REMOTE_CACERT, null},
			{Constants.FLD_REMOTE_PRIVKEY, null},
			{Constants.FLD_REMOTE_PROTOCOL, null},
			{Constants.FLD_REMOTE_POLLFREQ, Float.valueOf(0f)},
			{Constants.FLD_REMOTE_DELMAXRETRY, Short.valueOf((short) 0)},
			{Constants.FLD_REMOTE_DELRETRYWAIT, Integer.valueOf(0)},
			{Constants.FLD_REMOTE_POLLPROTO, null},
			{Constants.FLD_REMOTE_RETRYFACTOR, Integer.valueOf(1)},
			{Constants.FLD_REMOTE_QUEUE, null},
			{Constants.GRP_ADDRESS, null},
		};
	}

	public Corporation() {
		super(CorporationSchema());
	}

	/** "CorporationName (OrgUnitName)", or the corporation name alone when there is no org unit. */
	public static String getDisplayName(String corpName, String orgUnitName) {
		// A null, empty or all-blank org unit gives the corporation name alone: ("Acme", "  ")
		// gives "Acme", while ("Acme", "Sales") gives "Acme (Sales)"; corpName itself may be null
		// and is then returned as is.
		if (orgUnitName == null || orgUnitName.trim().length() == 0)
			return corpName;
		return I18NUtil.concat(corpName, " (", orgUnitName, ")");
	}

	/**
	 * Computed from the current names on each call, so it follows later calls to
	 * setCorporationName or setOrgUnitName.
	 */
	public String getDisplayName() { return getDisplayName(getCorporationName(), getOrgUnitName()); }

	public String getPartnerID() { return (String) get(PARTNERID_IDX); }
	public String getCorporationName() { return (String) get(NAME_IDX); }
	public String getOrgUnitName() { return (String) get(ORGUNIT_IDX); }
	public boolean isDeleted() { return bool(DELETED_IDX); }
	public String getPartnerType() { return (String) get(TYPE_IDX); }
	public String getStatus() { return (String) get(STATUS_IDX); }
	public boolean isSelf() { return bool(SELF_IDX); }
	public String getTNVersion() { return (String) get(VERSION_IDX); }
	public boolean isB2BcomMember() { return bool(B2BCOM_IDX); }
	public String getPreferredLocaleString() { return (String) get(LOCALE_IDX); }
	public boolean isRoutingOff() { return bool(ROUTINGOFF_IDX); }
	public String getSubstatus() { return (String) get(SUBSTATUS_IDX); }
	public String getRemoteStatus() { return (String) get(REMSTATUS_IDX); }
	public String getCertificate() { return (String) get(CERT_IDX); }
	public String getCACertificate() { return (String) get(CACERT_IDX); }
	public String getPrivateKey() { return (String) get(PRIVKEY_IDX); }
	public String getPreferredProtocol() { return (String) get(PROTOCOL_IDX); }
	/**
	 * A fresh instance returns 0.0 from the schema default; a null value becomes the text "null",
	 * and Float.parseFloat throws NumberFormatException.
	 */
	public float getPollingFrequency() { return Float.parseFloat(String.valueOf(get(POLLFREQ_IDX))); }
	public short getDeliveryRetries() { return Short.parseShort(String.valueOf(get(RETRIES_IDX))); }
	public int getDeliveryWait() { return Integer.parseInt(String.valueOf(get(WAIT_IDX))); }
	public String getPollingProtocol() { return (String) get(POLLPROTO_IDX); }
	/**
	 * Defaults to 1, unlike the other numeric delivery settings, which default to 0; the same null
	 * rule as the other numeric getters applies.
	 */
	public int getRetryFactor() { return Integer.parseInt(String.valueOf(get(FACTOR_IDX))); }
	public String getDeliveryQueue() { return (String) get(QUEUE_IDX); }
	/**
	 * Returns whatever array was last passed to setAddresses, or null, since the schema gives the
	 * addresses no default.
	 */
	public Address[] getAddresses() { return (Address[]) get(ADDRESSES_IDX); }

	/**
	 * Parses the text of the stored value, so a missing value reads as false instead of failing:
	 * Boolean.TRUE and "TRUE" give true, while null (text "null") and "yes" give false.
	 */
	private boolean bool(int idx) {
		return Boolean.parseBoolean(String.valueOf(get(idx)));
	}

	public void setPartnerID(String id) { set(PARTNERID_IDX, id); }
	public void setCorporationName(String name) { set(NAME_IDX, name); }
	public void setOrgUnitName(String name) { set(ORGUNIT_IDX, name); }
	public void setDeleted(boolean deleted) { set(DELETED_IDX, Boolean.valueOf(deleted)); }
	public void setPartnerType(String type) { set(TYPE_IDX, type); }
	public void setStatus(String status) { set(STATUS_IDX, status); }
	public void setSelf(boolean self) { set(SELF_IDX, Boolean.valueOf(self)); }
	public void setTNVersion(String version) { set(VERSION_IDX, version); }
	public void setB2BcomMember(boolean member) { set(B2BCOM_IDX, Boolean.valueOf(member)); }
	public void setPreferredLocaleString(String locale) { set(LOCALE_IDX, locale); }
	public void setRoutingOff(boolean off) { set(ROUTINGOFF_IDX, Boolean.valueOf(off)); }
	public void setSubstatus(String substatus) { set(SUBSTATUS_IDX, substatus); }
	public void setRemoteStatus(String status) { set(REMSTATUS_IDX, status); }
	public void setCertificate(String cert) { set(CERT_IDX, cert); }
	public void setCACertificate(String cert) { set(CACERT_IDX, cert); }
	public void setPrivateKey(String key) { set(PRIVKEY_IDX, key); }
	public void setPreferredProtocol(String protocol) { set(PROTOCOL_IDX, protocol); }
	public void setPollingFrequency(float freq) { set(POLLFREQ_IDX, Float.valueOf(freq)); }
	public void setDeliveryRetries(short retries) { set(RETRIES_IDX, Short.valueOf(retries)); }
	public void setDeliveryWait(int wait) { set(WAIT_IDX, Integer.valueOf(wait)); }
	public void setPollingProtocol(String protocol) { set(POLLPROTO_IDX, protocol); }
	public void setRetryFactor(int factor) { set(FACTOR_IDX, Integer.valueOf(factor)); }
	public void setDeliveryQueue(String queue) { set(QUEUE_IDX, queue); }
	/**
	 * Stores the array reference it is given; a later change to that array's elements shows
	 * through getAddresses.
	 */
	public void setAddresses(Address[] addrs) { set(ADDRESSES_IDX, addrs); }
}
