/*
 * Defines the permissions a user can hold on a partner profile and stores them as PermissionSet
 * flags ordered by allPermissions. The static block picks a 19-key list with
 * EDIT_EDI_CONTROL_NUMBER when RoleBasedAccess.isEDIInstalled() is true and an 18-key list without
 * it otherwise, and the constructors size the flag array from that choice. getPermissionName turns
 * a key into localized text through a map built on first use and then cached.
 */
package com.wm.app.tn.portal;

import com.wm.app.tn.err.SystemLog2;

import java.util.HashMap;

/**
 * This class provides utility methods to manage profile permissions.
 */
public class ProfilePermissionSet extends PermissionSet {

  public static final String VIEW_PROFILE = "vprof";
  public static final String VIEW_API = "VAPI";
  public static final String EDIT_API = "EAPI";
  public static final String EDIT_PROFILE_SUMMARY = "EPS";
  public static final String EDIT_EXTERNAL_IDS = "EEXID";
  public static final String EDIT_CONTACTS = "ECont";
  public static final String EDIT_ADDRESSES = "EA";
  public static final String VIEW_DELIVERY_SETTINGS = "VDS";
  public static final String EDIT_DELIVERY_SETTINGS = "EDS";
  public static final String VIEW_EXTENDED_FIELDS = "VEF";
  public static final String EDIT_EXTENDED_FIELDS = "EEF";
  public static final String VIEW_PROFILE_GROUP_MEMBERSHIP = "VPGM";
  public static final String EDIT_PROFILE_GROUP_MEMBERSHIP = "EPGM";
  public static final String VIEW_USERS = "VU";
  public static final String EDIT_USERS = "EU";
  public static final String VIEW_CERTIFICATES = "VC";
  public static final String EDIT_CERTIFICATES = "ECert";
  public static final String VIEW_CONTACTS = "VCont";
  public static final String CREATE_PROFILES = "cprof";
  public static final String EDIT_EDI_CONTROL_NUMBER = "EDI_ECN";

  /**
   * All flags start off. The length comes from the list chosen by the static block, which has run
   * before any constructor.
   */
  public ProfilePermissionSet() {
    super(allPermissions.length);
  }

  /**
   * Sets each key of allPermissions that appears in the array. Null leaves all flags off, unknown
   * strings are ignored, and the caller's array is sorted in place. For example, {"EAPI", "vprof"}
   * sets index 0 and index 18 with EDI, or index 0 and index 17 without it.
   */
  public ProfilePermissionSet(String[] permissionSet) {
    super(allPermissions.length, allPermissions, permissionSet);
  }

  /**
   * Cache from key to localized name, built on the first getPermissionName call and never rebuilt
   * afterwards.
   */
  private static HashMap<String, String> profilePermissionMap = null;

  /**
   * All partner profile permissions to access a partner profile and its
   * associated properties.
   */
  public static String[] allPermissions = null;

  static {
    if(RoleBasedAccess.isEDIInstalled()) {
      // EDIT_EDI_CONTROL_NUMBER comes just before VIEW_API here, so VIEW_API and EDIT_API sit one
      // place later than in the non-EDI list, and stored flags for them only line up under the
      // same list.
      allPermissions = new String[] { VIEW_PROFILE, CREATE_PROFILES, EDIT_PROFILE_SUMMARY, EDIT_EXTERNAL_IDS,
                      EDIT_ADDRESSES, EDIT_PROFILE_GROUP_MEMBERSHIP, VIEW_CONTACTS, EDIT_CONTACTS, VIEW_DELIVERY_SETTINGS,
                      EDIT_DELIVERY_SETTINGS, VIEW_EXTENDED_FIELDS, EDIT_EXTENDED_FIELDS, VIEW_USERS, EDIT_USERS,
                      VIEW_CERTIFICATES, EDIT_CERTIFICATES, EDIT_EDI_CONTROL_NUMBER, VIEW_API, EDIT_API };
    } else {
      allPermissions = new String[] { VIEW_PROFILE, CREATE_PROFILES, EDIT_PROFILE_SUMMARY, EDIT_EXTERNAL_IDS,
                      EDIT_ADDRESSES, EDIT_PROFILE_GROUP_MEMBERSHIP, VIEW_CONTACTS, EDIT_CONTACTS, VIEW_DELIVERY_SETTINGS,
                      EDIT_DELIVERY_SETTINGS, VIEW_EXTENDED_FIELDS, EDIT_EXTENDED_FIELDS, VIEW_USERS, EDIT_USERS,
                      VIEW_CERTIFICATES, EDIT_CERTIFICATES, VIEW_API, EDIT_API };
    }
  }

  /**
   * get value of the keys in order.
   */
  public String[] getOrderedKeys() {
    // Returns the shared static array itself, which PermissionSet uses to find each key's flag
    // index.
    return allPermissions;
  }

  /**
   * Fills all 19 keys, including EDIT_EDI_CONTROL_NUMBER when EDI is absent, so names resolve
   * whichever list is in use. CREATE_PROFILES gets message 1115, the same one
   * FunctionalPrivilegeSet uses for it.
   */
  private static void forceRefreshProfilePermissionMap() {
    profilePermissionMap = new HashMap<String, String>();
    profilePermissionMap.put(VIEW_PROFILE,
        SystemLog2.clientFormat(2, 1098, null));
    profilePermissionMap.put(EDIT_PROFILE_SUMMARY,
        SystemLog2.clientFormat(2, 1099, null));
    profilePermissionMap.put(EDIT_EXTERNAL_IDS,
        SystemLog2.clientFormat(2, 1100, null));
    profilePermissionMap.put(EDIT_ADDRESSES,
        SystemLog2.clientFormat(2, 1101, null));
    profilePermissionMap.put(EDIT_PROFILE_GROUP_MEMBERSHIP,
        SystemLog2.clientFormat(2, 1102, null));
    profilePermissionMap.put(VIEW_CONTACTS,
        SystemLog2.clientFormat(2, 1103, null));
    profilePermissionMap.put(EDIT_CONTACTS,
        SystemLog2.clientFormat(2, 1104, null));
    profilePermissionMap.put(VIEW_DELIVERY_SETTINGS,
        SystemLog2.clientFormat(2, 1105, null));
    profilePermissionMap.put(EDIT_DELIVERY_SETTINGS,
        SystemLog2.clientFormat(2, 1106, null));
    profilePermissionMap.put(VIEW_EXTENDED_FIELDS,
        SystemLog2.clientFormat(2, 1107, null));
    profilePermissionMap.put(EDIT_EXTENDED_FIELDS,
        SystemLog2.clientFormat(2, 1108, null));
    profilePermissionMap.put(VIEW_USERS,
        SystemLog2.clientFormat(2, 1109, null));
    profilePermissionMap.put(EDIT_USERS,
        SystemLog2.clientFormat(2, 1110, null));
    profilePermissionMap.put(VIEW_CERTIFICATES,
        SystemLog2.clientFormat(2, 1111, null));
    profilePermissionMap.put(EDIT_CERTIFICATES,
        SystemLog2.clientFormat(2, 1112, null));
    profilePermissionMap.put(CREATE_PROFILES,
        SystemLog2.clientFormat(2, 1115, null));
    profilePermissionMap.put(EDIT_EDI_CONTROL_NUMBER,
        SystemLog2.clientFormat(2, 1139, null));
    profilePermissionMap.put(VIEW_API,
        SystemLog2.clientFormat(2, 1182, null));
    profilePermissionMap.put(EDIT_API,
        SystemLog2.clientFormat(2, 1183, null));
    }

  /**
   * Get the localized String for permission
   * 
   * @param permission
   * @return String - name of permission
   */
  public static String getPermissionName(String permission) {
    // Builds the map on first use. Afterwards a key missing from it, or null, gives null.
    if (profilePermissionMap == null) {
      forceRefreshProfilePermissionMap();
    }

    return profilePermissionMap.get(permission);
  }

}
