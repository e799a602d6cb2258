/*
 * Implements ProfileDictionaryDataHolder by delegating each getter to a
 * DefaultProfileDictionaryDataHolder held in an ICTenantStageDataHolder. The constructor seeds
 * one, and each later call resolves it again.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Hashtable;
import java.util.Map;

class ICProfileDictionaryDataHolder implements ProfileDictionaryDataHolder {

    private final ICTenantStageDataHolder<ProfileDictionaryDataHolder> tenantStageHolder = new ICTenantStageDataHolder<ProfileDictionaryDataHolder>();

    public ICProfileDictionaryDataHolder() {
        tenantStageHolder.putIfAbsent(new DefaultProfileDictionaryDataHolder());
    }

    /**
     * Uses the existing stored holder when isICDataExist is true; otherwise stores a new empty
     * dictionary holder and returns the instance from putIfAbsent, so the maps returned in that
     * case start empty.
     */
    private ProfileDictionaryDataHolder getICProfileDictionaryDataHolder() {
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        } else {
            return tenantStageHolder.putIfAbsent(new DefaultProfileDictionaryDataHolder());
        }
    }

    /**
     * Returns the stored holder's live map, so writes go straight into it.
     */
    @Override
    public Map<String, ProfileFieldMetaData> getPfmds() {
        return getICProfileDictionaryDataHolder().getPfmds();
    }

    @Override
    public Hashtable<String, String> getStds() {
        return getICProfileDictionaryDataHolder().getStds();
    }

    @Override
    public Hashtable<String, String> getExts() {
        return getICProfileDictionaryDataHolder().getExts();
    }

    @Override
    public Hashtable<String, String> getExtsname() {
        return getICProfileDictionaryDataHolder().getExtsname();
    }
}
