/*
 * Picks the holder by install mode: DEFAULT gets one plain set of maps, any other mode a
 * per-tenant-and-stage holder, and each call builds a new one.
 */
package com.wm.app.tn.util.impl;

import com.wm.app.tn.manage.ServerManager;

public class ServiceMapperDataHolderFactory {
    private ServiceMapperDataHolderFactory(){}

    public static ServiceMapperDataHolder getServiceMapperDataHolder(ServerManager.InstallMode mode) {
        if (mode == ServerManager.InstallMode.DEFAULT) {
            return new DefaultServiceMapperDataHolder();
        }
        return new ICServiceMapperDataHolder();
    }
}
