/*
 * In-memory store of profile field metadata keyed by string, plus three string-to-string tables
 * named stds, exts and extsname. Each getter returns the live table, so callers read and write it
 * directly.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.profile.ProfileFieldMetaData;

import java.util.Hashtable;
import java.util.Map;

class DefaultProfileDictionaryDataHolder implements ProfileDictionaryDataHolder {

    /**
     * Declared as Map but built as a Hashtable, so a null key or value passed to put throws
     * NullPointerException.
     */
    private final Map<String, ProfileFieldMetaData> pfmds = new Hashtable<String, ProfileFieldMetaData>();
    private final Hashtable<String, String> stds = new Hashtable<String, String>();
    private final Hashtable<String, String> exts = new Hashtable<String, String>();
    private final Hashtable<String, String> extsname = new Hashtable<String, String>();
    @Override
    public Map<String, ProfileFieldMetaData> getPfmds() {
        return pfmds;
    }

    @Override
    public Hashtable<String, String> getStds() {
        return stds;
    }

    @Override
    public Hashtable<String, String> getExts() {
        return exts;
    }

    @Override
    public Hashtable<String, String> getExtsname() {
        return extsname;
    }
}
