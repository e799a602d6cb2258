package com.wm.app.tn.portal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class PermissionSet implements Serializable {

  protected PermissionSet(int setSize) {
    permissionSet = new boolean[setSize];
  }

  /**
   * A null list becomes an empty array, which produces the same all-false set as passing null to
   * the array constructor.
   */
  private static String[] listToArray(java.util.List<String> list) {
    String[] retval = null;

    if (list != null) {
      retval = new String[list.size()];
      list.toArray(retval);
    }
    else {
      retval = new String[0];
    }

    return retval;
  }

  /**
   * 
   * 
   * @param permissions
   *          List of Strings representing permissions the user has.
   */
  protected PermissionSet(int setSize, String[] orderedKeys, List<String> permissions) {
    this(setSize, orderedKeys, listToArray(permissions));
  }

  /**
   * Overloaded constructor to take in a String array instead of
   * List of String
   * 
   * @param permissions
   *          Array of Strings representing permissions the user has.
   */
  protected PermissionSet(int setSize, String[] orderedKeys, String[] permissions) {
    this(setSize);

    // binarySearch needs a sorted array, and this sort reorders the caller's array in place. A
    // null element makes the sort throw. Unknown or duplicate keys set no extra flag. orderedKeys
    // must not be longer than setSize.
    if (permissions != null) {
      Arrays.sort(permissions);

      for (int i = 0; i < orderedKeys.length; i++) {
        int result = Arrays.binarySearch(permissions, orderedKeys[i]);
        if (result >= 0) {
          permissionSet[i] = true;
        }
      }
    }
  }

  /**
   * get the boolean state of a particular permission.
   * 
   * @param whichPermission
   *          the permission key to query.
   */
  public boolean getPermission(String whichPermission) {
    // An unknown key gives index -1, and this access then throws ArrayIndexOutOfBoundsException.
    // setPermission behaves the same way.
    return permissionSet[getIndex(whichPermission)];
  }

  /**
   * Sets the boolean state of a permission.
   * 
   * @param whichPermission
   *          permission key to modify.
   * @param enabled
   *          turn permissions on or off.
   */
  public void setPermission(String whichPermission, boolean enabled) {
    permissionSet[getIndex(whichPermission)] = enabled;
  }

  /**
   * Add the string representation of the user permissions to a list of
   * strings.
   * 
   * @param allPermission
   *          list to augment. All of the current contents of this list will be
   *          left intact.
   */
  public void addPermissionsToList(List<String> allPermission) {
    String[] allPermissions = getOrderedKeys();

    // Keys come out in getOrderedKeys order, not the order they were supplied. Existing list
    // entries are not checked for duplicates.
    for (int i = 0; i < permissionSet.length; i++) {
      if (permissionSet[i]) {
        allPermission.add(allPermissions[i]);
      }
    }
  }

  /**
   * Get the list of permissions as a String array
   * 
   * @return String[] representing all the permissions in this permission set.
   */
  public String[] getPermissions() {
    List<String> list = new LinkedList<String>();
    addPermissionsToList(list);
    String[] retval = new String[list.size()];
    list.toArray(retval);

    return retval;
  }

  protected int getIndex(String value) {
    int retval = -1;

    String[] allPermissions = getOrderedKeys();

    // This is a linear, case-sensitive search that takes the first match and returns -1 when
    // nothing matches.
    for (int i = 0; i < allPermissions.length; i++) {
      if (allPermissions[i].equals(value)) {
        retval = i;
        break;
      }
    }

    return retval;
  }

  public abstract String[] getOrderedKeys();

  /**
   * Flag i belongs to getOrderedKeys()[i].
   */
  boolean[] permissionSet;
}
