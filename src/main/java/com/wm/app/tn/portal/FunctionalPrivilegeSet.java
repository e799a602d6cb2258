/*
 * Defines the Trading Networks functional privileges as string keys and turns a caller's list of
 * granted keys into the boolean flags kept by PermissionSet, where a flag's position in
 * allPermissions is its only link to a key. The static block fixes that order once when the class
 * loads. It picks a 23-key list when RoleBasedAccess.isEDIInstalled() is true and a 22-key list
 * without MANAGE_EDI_CONTROL_NUMBER otherwise, so every instance and getOrderedKeys share one
 * array. Two lazily built static maps turn a key into a display name: getPermissionName gives
 * localized text from SystemLog2, and getFPPermissionNameForImport gives fixed English text.
 */
package com.wm.app.tn.portal;

import com.wm.app.tn.err.SystemLog2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Users or Roles are granted or restricted access to Functional Privileges.
 * This class provides utility methods to manage functional privileges.
 * 
 */
public class FunctionalPrivilegeSet extends PermissionSet implements Serializable {

  /**
   * Creates a set with every privilege off. Sizing by allPermissions.length works because the
   * static block has already run at class load, before any constructor can be called.
   */
  public FunctionalPrivilegeSet() {
    super(allPermissions.length);
  }

  /**
   * Marks each key of allPermissions that also appears in the given array. Unknown strings and
   * duplicates are ignored, null leaves all flags off, and PermissionSet sorts the caller's array
   * in place for its binary search. For example, {"unknown", "fp_sql"} sets only the flag at index
   * 5, the position of SHOW_SQL.
   */
  public FunctionalPrivilegeSet(String[] permissionSet) {
    super(allPermissions.length, allPermissions, permissionSet);
  }

  /**
   * Following are functional privilege names which act as map keys. Each key
   * maps to its localized name through getPermissionName.
   */
  public static final String MANAGE_PUBLIC_QUEUES = "fp_queue";
  public static final String MANAGE_PROFILE_GROUPS = "fp_groups";
  public static final String DELETE_PARTNER_PROFILE = "fp_dprof";
  public static final String MANAGE_EXTENDED_PROFILE_FIELDS = "fp_mepf";
  public static final String ADD_EXTERNAL_ID_TYPES = "fp_aeidt";
  public static final String SHOW_SQL = "fp_sql";
  public static final String MANAGE_TNBAM_CONFIGURATION = "fp_tnbamConf";
  public static final String SHOW_USERPREF = "fp_tn_userpref";
  public static final String EDIT_USERPREF = "fp_edit_tn_userpref";
  public static final String SHOW_TN_PROPERTIES = "fp_view_tn_props";
  public static final String EDIT_TN_PROPERTIES = "fp_edit_tn_props";
  public static final String EDIT_TRANSACTION_SETTINGS = "fp_edit_ta_settings";
  public static final String VIEW_TRANSACTION_SETTINGS = "fp_view_ta_settings";
  public static final String CERTIFICATE_QUERY = "fp_certquery";
  public static final String MANAGE_ARCHIVAL_SETTING = "fp_archival";
  public static final String MANAGE_DELIVERY_SETTINGS = "fp_delivery";
  public static final String SUBMIT_DOC_TO_TN = "fp_submit_doc";
  public static final String MANAGE_TNDATA_EXPORTIMPORT = "fp_tndata_expimp";
  public static final String ADMINISTRING_PARTNER_ONBOARDING = "fp_prtn_adminonb";
  public static final String USER_PARTNER_ONBOARDING = "fp_prtn_useronb";
  public static final String MANAGE_EDI_CONTROL_NUMBER = "fp_manage_edi_cn";
  /**
   * Lookups compare whole strings with equals, so this key works without the prefix the other keys
   * share.
   */
  public static final String VIEW_API_USAGE = "api_usage";

  /**
   * Cache from key to localized name, built on the first getPermissionName call and then kept for
   * the life of the class, so the text is fixed at that first call.
   */
  private static HashMap<String, String> functionalPrivilegeMap = null;
  /**
   * Separate cache from key to English name, built on the first getFPPermissionNameForImport call,
   * so using one lookup never builds the other map.
   */
  private static HashMap<String, String> fpFunctionalPrivilegeMap = null;

  /**
   * All functional privileges. Functional privileges are users' permissions to
   * manage Trading Networks.
   */
  public static String[] allPermissions = null;
  static {
    if(RoleBasedAccess.isEDIInstalled()) {
      // Here MANAGE_EDI_CONTROL_NUMBER sits between SUBMIT_DOC_TO_TN and
      // MANAGE_TNDATA_EXPORTIMPORT, so every later key moves one place: MANAGE_TNDATA_EXPORTIMPORT
      // is index 17 here and 16 in the other list. Flags stored by position therefore mean
      // different keys under the two lists. A key left out of a list gets index -1 from getIndex,
      // so getPermission or setPermission on it throws ArrayIndexOutOfBoundsException.
      allPermissions = new String[] { MANAGE_PUBLIC_QUEUES, MANAGE_PROFILE_GROUPS, DELETE_PARTNER_PROFILE,
                      MANAGE_EXTENDED_PROFILE_FIELDS, ADD_EXTERNAL_ID_TYPES, SHOW_SQL, MANAGE_TNBAM_CONFIGURATION,
                      SHOW_USERPREF, EDIT_USERPREF, SHOW_TN_PROPERTIES, EDIT_TN_PROPERTIES, CERTIFICATE_QUERY,
                      MANAGE_ARCHIVAL_SETTING, MANAGE_DELIVERY_SETTINGS, ProfilePermissionSet.CREATE_PROFILES,
                      SUBMIT_DOC_TO_TN, MANAGE_EDI_CONTROL_NUMBER, MANAGE_TNDATA_EXPORTIMPORT,
                      ADMINISTRING_PARTNER_ONBOARDING, USER_PARTNER_ONBOARDING, EDIT_TRANSACTION_SETTINGS,VIEW_TRANSACTION_SETTINGS,VIEW_API_USAGE};
    } 
    else {
      // ProfilePermissionSet.CREATE_PROFILES is a compile-time String constant, so naming it here
      // does not trigger that class's own static initializer.
      allPermissions = new String[] { MANAGE_PUBLIC_QUEUES, MANAGE_PROFILE_GROUPS, DELETE_PARTNER_PROFILE,
                      MANAGE_EXTENDED_PROFILE_FIELDS, ADD_EXTERNAL_ID_TYPES, SHOW_SQL, MANAGE_TNBAM_CONFIGURATION,
                      SHOW_USERPREF, EDIT_USERPREF, SHOW_TN_PROPERTIES, EDIT_TN_PROPERTIES, CERTIFICATE_QUERY,
                      MANAGE_ARCHIVAL_SETTING, MANAGE_DELIVERY_SETTINGS, ProfilePermissionSet.CREATE_PROFILES,
                      SUBMIT_DOC_TO_TN, MANAGE_TNDATA_EXPORTIMPORT, ADMINISTRING_PARTNER_ONBOARDING,
                      USER_PARTNER_ONBOARDING, EDIT_TRANSACTION_SETTINGS, VIEW_TRANSACTION_SETTINGS, VIEW_API_USAGE };
    }
  }

  /**
   * get value of the keys in order.
   */
  public String[] getOrderedKeys() {
    // Returns the shared static array itself, which PermissionSet uses for every index lookup, so
    // writing into the returned array changes the key order for all instances.
    return allPermissions;
  }

  /**
   * Builds the map from each functional privilege to its localized name.
   */
  private static void forceRefreshFunctionalPrivilegeMap() {
    // Replaces any previous map with a new one holding all 23 keys. It includes
    // MANAGE_EDI_CONTROL_NUMBER even without EDI, so a name lookup does not depend on which
    // allPermissions list was chosen.
    functionalPrivilegeMap = new HashMap<String, String>();
    functionalPrivilegeMap.put(MANAGE_PUBLIC_QUEUES,
        SystemLog2.clientFormat(2, 1113, null));
    functionalPrivilegeMap.put(MANAGE_PROFILE_GROUPS,
        SystemLog2.clientFormat(2, 1114, null));

    functionalPrivilegeMap.put(DELETE_PARTNER_PROFILE,
        SystemLog2.clientFormat(2, 1116, null));
    functionalPrivilegeMap.put(MANAGE_EXTENDED_PROFILE_FIELDS,
        SystemLog2.clientFormat(2, 1117,
            null));
    functionalPrivilegeMap.put(ADD_EXTERNAL_ID_TYPES,
        SystemLog2.clientFormat(2, 1118, null));
    functionalPrivilegeMap.put(SHOW_SQL,
        SystemLog2.clientFormat(2, 1119, null));
    functionalPrivilegeMap.put(MANAGE_TNBAM_CONFIGURATION,
        SystemLog2.clientFormat(2, 1120,
            null));

    functionalPrivilegeMap.put(SHOW_USERPREF,
        SystemLog2.clientFormat(2, 1121, null));

    functionalPrivilegeMap.put(EDIT_USERPREF,
        SystemLog2.clientFormat(2, 1122, null));

    functionalPrivilegeMap.put(SHOW_TN_PROPERTIES,
        SystemLog2.clientFormat(2, 1123, null));

    functionalPrivilegeMap.put(EDIT_TN_PROPERTIES,
        SystemLog2.clientFormat(2, 1124, null));

    functionalPrivilegeMap.put(CERTIFICATE_QUERY,
        SystemLog2.clientFormat(2, 1125, null));

    // This profile permission key is also a functional privilege. ProfilePermissionSet maps it to
    // the same message 1115, so both classes return the same name for it.
    functionalPrivilegeMap.put(ProfilePermissionSet.CREATE_PROFILES,
        SystemLog2.clientFormat(2, 1115, null));

    functionalPrivilegeMap.put(MANAGE_ARCHIVAL_SETTING,
        SystemLog2.clientFormat(2, 1135, null));

    functionalPrivilegeMap.put(MANAGE_DELIVERY_SETTINGS,
        SystemLog2.clientFormat(2, 1141, null));

    functionalPrivilegeMap.put(SUBMIT_DOC_TO_TN,
        SystemLog2.clientFormat(2, 1136, null));
    functionalPrivilegeMap.put(MANAGE_EDI_CONTROL_NUMBER,
        SystemLog2.clientFormat(2, 1137, null));

    functionalPrivilegeMap.put(MANAGE_TNDATA_EXPORTIMPORT,
        SystemLog2.clientFormat(2, 1178, null));

    functionalPrivilegeMap.put(ADMINISTRING_PARTNER_ONBOARDING,
        SystemLog2.clientFormat(2, 1164,
            null));

    functionalPrivilegeMap.put(USER_PARTNER_ONBOARDING,
        SystemLog2.clientFormat(2, 1165, null));
    functionalPrivilegeMap.put(VIEW_TRANSACTION_SETTINGS,
        SystemLog2.clientFormat(2, 26019, null));

    functionalPrivilegeMap.put(EDIT_TRANSACTION_SETTINGS,
        SystemLog2.clientFormat(2, 26020, null));

    functionalPrivilegeMap.put(VIEW_API_USAGE,
        SystemLog2.clientFormat(2, 26053, null));
    
  }

  /**
   * Builds the English map over the same 23 keys as the localized map, so any key that one map
   * resolves is resolved by the other. Its text is the same in every locale.
   */
  private static void forceRefreshFPFunctionalPrivilegeMap() {
    fpFunctionalPrivilegeMap = new HashMap<String, String>();
    fpFunctionalPrivilegeMap.put(MANAGE_PUBLIC_QUEUES, "Manage Public Queues");
    fpFunctionalPrivilegeMap.put(MANAGE_PROFILE_GROUPS, "Manage Profile Groups");

    fpFunctionalPrivilegeMap.put(DELETE_PARTNER_PROFILE, "Delete Partner Profile");
    fpFunctionalPrivilegeMap.put(MANAGE_EXTENDED_PROFILE_FIELDS, "Manage Extended Profile Fields");
    fpFunctionalPrivilegeMap.put(ADD_EXTERNAL_ID_TYPES, "Add External ID Types");
    fpFunctionalPrivilegeMap.put(SHOW_SQL, "Show SQL");
    fpFunctionalPrivilegeMap.put(MANAGE_TNBAM_CONFIGURATION, "Manage TN BAM Configuration");

    fpFunctionalPrivilegeMap.put(SHOW_USERPREF, "Show User Preferences");

    fpFunctionalPrivilegeMap.put(EDIT_USERPREF, "Edit User Preferences");

    fpFunctionalPrivilegeMap.put(SHOW_TN_PROPERTIES, "Show B2B Properties");

    fpFunctionalPrivilegeMap.put(EDIT_TN_PROPERTIES, "Edit B2B Properties");

    fpFunctionalPrivilegeMap.put(CERTIFICATE_QUERY, "Certificate Query");

    fpFunctionalPrivilegeMap.put(ProfilePermissionSet.CREATE_PROFILES, "Create Partner Profile");

    fpFunctionalPrivilegeMap.put(MANAGE_ARCHIVAL_SETTING, "Manage Archival Services");

    fpFunctionalPrivilegeMap.put(MANAGE_DELIVERY_SETTINGS, "Manage Delivery Services");

    fpFunctionalPrivilegeMap.put(SUBMIT_DOC_TO_TN, "Submit Document to Trading Networks Server");
    fpFunctionalPrivilegeMap.put(MANAGE_EDI_CONTROL_NUMBER, "Manage EDI Control Number Sequences");
    fpFunctionalPrivilegeMap.put(MANAGE_TNDATA_EXPORTIMPORT, "Manage Export Import");
    fpFunctionalPrivilegeMap.put(ADMINISTRING_PARTNER_ONBOARDING, "Administering Partner Onboarding");
    fpFunctionalPrivilegeMap.put(USER_PARTNER_ONBOARDING, "Partner Onboarding - non admin user access");
    fpFunctionalPrivilegeMap.put(VIEW_TRANSACTION_SETTINGS, "View Transaction Settings");
    fpFunctionalPrivilegeMap.put(EDIT_TRANSACTION_SETTINGS, "Edit Transaction Settings");
    fpFunctionalPrivilegeMap.put(VIEW_API_USAGE, "View API Usage");
    
  }


  /**
   * Builds the localized map on first use, then returns the name for the key. It returns null for
   * a key not in the map, including null.
   */
  public static String getPermissionName(String functionalPrivilegeName) {
    if (functionalPrivilegeMap == null) {
      forceRefreshFunctionalPrivilegeMap();
    }

    return functionalPrivilegeMap.get(functionalPrivilegeName);
  }

  /** Return the fixed English functional privilege name used for import */
  public static String getFPPermissionNameForImport(String functionalPrivilegeName) {
    // Builds the English map on first use, then returns its entry, or null for an unknown or null
    // key.
    if (fpFunctionalPrivilegeMap == null) {
      forceRefreshFPFunctionalPrivilegeMap();
    }

    return fpFunctionalPrivilegeMap.get(functionalPrivilegeName);
  }

}
