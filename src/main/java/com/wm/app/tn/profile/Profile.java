package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A complete partner profile: the corporation, its contacts, delivery methods,
 * external IDs, profile groups and the Integration Server users mapped to it.
 * The keys are the profile group names of {@link Constants}.
 */
public class Profile extends TNFixedData {

	private final int CORP_IDX = nextID();
	private final int CONTACTS_IDX = nextID();
	private final int DESTS_IDX = nextID();
	private final int IDS_IDX = nextID();
	private final int GROUPS_IDX = nextID();
	private final int USERS_IDX = nextID();

	public static Object[][] ProfileSchema() {
		return new Object[][] {
			{Constants.GRP_CORPORATE, null},
			{Constants.GRP_CONTACT, new Contact[0]},
			{Constants.GRP_CONNECTIONS, new Destination[0]},
			{Constants.GRP_IDS, new ID[0]},
			{Constants.GRP_GROUPS, null},
			{Constants.GRP_USERS, null},
		};
	}

	public Profile() {
		super(ProfileSchema());
	}

	public Corporation getCorporation() { return (Corporation) get(CORP_IDX); }
	public void setCorporation(Corporation corp) { set(CORP_IDX, corp); }

	/** The display name of the corporation, or null when there is none. */
	public String getDisplayName() {
		Corporation corp = getCorporation();
		return corp == null ? null : corp.getDisplayName();
	}

	public Enumeration getContacts() { return getContactVector().elements(); }
	public Vector getContactVector() { return toVector(CONTACTS_IDX); }
	public void setContacts(Vector contacts) { set(CONTACTS_IDX, contacts == null ? new Contact[0] : contacts.toArray(new Contact[0])); }

	public Enumeration getDestinations() { return getDestinationVector().elements(); }
	public Vector getDestinationVector() { return toVector(DESTS_IDX); }
	public void setDestinations(Vector dests) { set(DESTS_IDX, dests == null ? new Destination[0] : dests.toArray(new Destination[0])); }

	public Enumeration getExternalIDs() { return getExternalIDVector().elements(); }
	public Vector getExternalIDVector() { return toVector(IDS_IDX); }
	public void setExternalIDs(Vector ids) { set(IDS_IDX, ids == null ? new ID[0] : ids.toArray(new ID[0])); }

	/** The IDs of the profile groups the partner belongs to. */
	public Enumeration<String> getProfileGroups() { return toVector(GROUPS_IDX).elements(); }
	/** The IDs of the profile groups the partner belongs to, or null when it belongs to none. */
	public Vector getProfileGroupVector() { return get(GROUPS_IDX) == null ? null : toVector(GROUPS_IDX); }
	public void setProfileGroups(String[] groups) { set(GROUPS_IDX, groups); }

	public void setUsers(String[] users) { set(USERS_IDX, users); }

	private Vector toVector(int idx) {
		Object[] a = (Object[]) get(idx);
		return a == null ? new Vector() : new Vector(Arrays.asList(a));
	}
}
