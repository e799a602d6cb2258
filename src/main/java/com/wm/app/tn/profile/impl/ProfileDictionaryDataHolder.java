/*
 * Contract for the profile dictionary: field metadata by string key plus three string-to-string
 * tables.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.profile.ProfileFieldMetaData;

import java.util.Hashtable;
import java.util.Map;

public interface ProfileDictionaryDataHolder {

    Map<String, ProfileFieldMetaData> getPfmds();

    Hashtable<String, String> getStds();

    Hashtable<String, String> getExts();

    Hashtable<String, String> getExtsname();
}
