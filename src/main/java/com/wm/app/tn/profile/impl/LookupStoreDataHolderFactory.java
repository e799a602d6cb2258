/*
 * Picks a LookupStoreDataHolder implementation from the server install mode.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.manage.ServerManager;

public class LookupStoreDataHolderFactory {

    private LookupStoreDataHolderFactory(){
    }

    /**
     * DEFAULT gets a DefaultLookupStoreDataHolder; any other mode, including null, gets
     * ICLookupStoreDataHolder, and no instance is reused between calls.
     */
    public static LookupStoreDataHolder getLookupStoreDataHolder(ServerManager.InstallMode installMode) {
        if(installMode == ServerManager.InstallMode.DEFAULT){
            return new DefaultLookupStoreDataHolder();
        } else {
            return new ICLookupStoreDataHolder();
        }
    }
}
