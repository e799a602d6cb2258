/*
 * Picks an EnterpriseHolder implementation from the server install mode.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.manage.ServerManager;

public class EnterpriseHolderFactory {

    private EnterpriseHolderFactory(){
    }

    /**
     * Only DEFAULT yields DefaultEnterpriseHolder; every other mode, and null, yields
     * ICEnterpriseHolder, and each call builds a new instance.
     */
    public static EnterpriseHolder getEnterpriseHolder(ServerManager.InstallMode installMode) {
        if(installMode == ServerManager.InstallMode.DEFAULT){
            return new DefaultEnterpriseHolder();
        } else {
            return new ICEnterpriseHolder();
        }
    }
}
