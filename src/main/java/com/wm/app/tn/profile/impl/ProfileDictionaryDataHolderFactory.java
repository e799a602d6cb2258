/*
 * Picks a ProfileDictionaryDataHolder implementation from the server install mode.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.manage.ServerManager;

public class ProfileDictionaryDataHolderFactory {

    private ProfileDictionaryDataHolderFactory(){
    }

    /**
     * Only DEFAULT yields DefaultProfileDictionaryDataHolder; every other value, including null,
     * yields ICProfileDictionaryDataHolder, newly built on each call.
     */
    public static ProfileDictionaryDataHolder getProfileDictionaryDataHolder(ServerManager.InstallMode installMode) {
        if(installMode == ServerManager.InstallMode.DEFAULT){
            return new DefaultProfileDictionaryDataHolder();
        } else {
            return new ICProfileDictionaryDataHolder();
        }
    }
}
