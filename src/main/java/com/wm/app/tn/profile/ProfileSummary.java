/*
 * Holds a condensed form of a partner profile as a fixed set of named values built from
 * ProfileSummarySchema. The Corporation constructor copies identity, status, flags and delivery
 * settings out of a Corporation once, and the display name is stored as computed then. Later
 * changes to that Corporation are not reflected, and callers update status, substatus, remote
 * status, deletion, routing and groups through the setters. isActive combines the deletion flag
 * and the status.
 */
package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * The summary of a partner profile that the profile store caches: identity,
 * status, delivery settings and profile groups.
 */
public class ProfileSummary extends TNFixedData {

	/**
	 * Declared in the same order as the schema rows and assigned after the super constructor runs;
	 * a new value needs its index and its row at matching positions.
	 */
	private final int ID_IDX = nextID();
	private final int DISPNAME_IDX = nextID();
	private final int NAME_IDX = nextID();
	private final int ORGUNIT_IDX = nextID();
	private final int TYPE_IDX = nextID();
	private final int STATUS_IDX = nextID();
	private final int SUBSTATUS_IDX = nextID();
	private final int REMSTATUS_IDX = nextID();
	private final int SELF_IDX = nextID();
	private final int DELETED_IDX = nextID();
	private final int ROUTINGOFF_IDX = nextID();
	private final int PROTOCOL_IDX = nextID();
	private final int RETRIES_IDX = nextID();
	private final int WAIT_IDX = nextID();
	private final int FACTOR_IDX = nextID();
	private final int GROUPS_IDX = nextID();

	/**
	 * A new array on each call; the delivery retries and wait are kept as Integer and Long here,
	 * wider than the Short and Integer that Corporation keeps.
	 */
	public static Object[][] ProfileSummarySchema() {
		return new Object[][] {
			{"ProfileID", null},
			{"DisplayName", null},
			{Constants.FLD_CORP_NAME, null},
			{Constants.FLD_CORP_ORGUNIT, null},
			{Constants.FLD_CORP_TYPE, null},
			{Constants.FLD_CORP_STATUS, null},
			{Constants.FLD_CORP_SUBSTATUS, null},
			{Constants.FLD_REMOTE_STATUS, null},
			{Constants.FLD_CORP_SELF, Boolean.FALSE},
			{Constants.FLD_CORP_DELETED, Boolean.FALSE},
			{Constants.FLD_CORP_ROUTINGOFF, Boolean.FALSE},
			{Constants.FLD_REMOTE_PROTOCOL, null},
			{Constants.FLD_REMOTE_DELMAXRETRY, Integer.valueOf(0)},
			{Constants.FLD_REMOTE_DELRETRYWAIT, Long.valueOf(0)},
			{Constants.FLD_REMOTE_RETRYFACTOR, Integer.valueOf(1)},
			{Constants.GRP_GROUPS, null},
		};
	}

	public ProfileSummary() {
		super(ProfileSummarySchema());
	}

	/** The summary of the given corporation. */
	public ProfileSummary(Corporation corp) {
		// Fills the schema defaults first, then overwrites them from corp; a null corp fails with
		// NullPointerException at the first getter call, and the profile groups stay null because
		// a Corporation holds none.
		this();
		set(ID_IDX, corp.getPartnerID());
		set(DISPNAME_IDX, corp.getDisplayName());
		set(NAME_IDX, corp.getCorporationName());
		set(ORGUNIT_IDX, corp.getOrgUnitName());
		set(TYPE_IDX, corp.getPartnerType());
		setStatus(corp.getStatus());
		setSubstatus(corp.getSubstatus());
		setRemoteStatus(corp.getRemoteStatus());
		set(SELF_IDX, Boolean.valueOf(corp.isSelf()));
		setDeleted(corp.isDeleted());
		// Boxes the flag because setRoutingOffStatus takes a Boolean rather than a boolean.
		setRoutingOffStatus(Boolean.valueOf(corp.isRoutingOff()));
		set(PROTOCOL_IDX, corp.getPreferredProtocol());
		set(RETRIES_IDX, Integer.valueOf(corp.getDeliveryRetries()));
		set(WAIT_IDX, Long.valueOf(corp.getDeliveryWait()));
		set(FACTOR_IDX, Integer.valueOf(corp.getRetryFactor()));
	}

	public String getProfileID() { return (String) get(ID_IDX); }
	public String getDisplayName() { return (String) get(DISPNAME_IDX); }
	public String getCorporationName() { return (String) get(NAME_IDX); }
	public String getOrgUnitName() { return (String) get(ORGUNIT_IDX); }
	public String getType() { return (String) get(TYPE_IDX); }
	public String getStatus() { return (String) get(STATUS_IDX); }
	public boolean isSelf() { return Boolean.parseBoolean(String.valueOf(get(SELF_IDX))); }
	public boolean isDeleted() { return Boolean.parseBoolean(String.valueOf(get(DELETED_IDX))); }
	public String getPreferredProtocol() { return (String) get(PROTOCOL_IDX); }
	public int getDeliveryRetries() { return Integer.parseInt(String.valueOf(get(RETRIES_IDX))); }
	/**
	 * A stored Long 30 gives 30; a null value becomes the text "null" and Long.parseLong throws
	 * NumberFormatException.
	 */
	public long getDeliveryWait() { return Long.parseLong(String.valueOf(get(WAIT_IDX))); }
	public int getRetryFactor() { return Integer.parseInt(String.valueOf(get(FACTOR_IDX))); }
	/**
	 * Null until setProfileGroups is called, since neither the schema nor the Corporation
	 * constructor supplies groups.
	 */
	public String[] getProfileGroups() { return (String[]) get(GROUPS_IDX); }

	/** True for a partner that is not deleted and has the status "Active". */
	public boolean isActive() {
		// Calls equals on the constant, so a null status gives false; the match is case-sensitive,
		// and a deleted partner is never active whatever its status.
		return !isDeleted() && Constants.PARTNER_STATUS_ACTIVE.equals(getStatus());
	}

	public void setStatus(String status) { set(STATUS_IDX, status); }
	public void setSubstatus(String substatus) { set(SUBSTATUS_IDX, substatus); }
	public void setRemoteStatus(String status) { set(REMSTATUS_IDX, status); }
	public void setDeleted(boolean deleted) { set(DELETED_IDX, Boolean.valueOf(deleted)); }
	/**
	 * Stores the Boolean as given, so null is kept as null.
	 */
	public void setRoutingOffStatus(Boolean off) { set(ROUTINGOFF_IDX, off); }
	public void setProfileGroups(String[] groups) { set(GROUPS_IDX, groups); }
}
