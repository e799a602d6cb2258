/*
 * Picks the JdbcPoolManager by install mode: CLOUD gets the tenant and stage keyed
 * ICJdbcPoolManager, and any other mode, including null, gets DefaultJdbcPoolManager.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.tn.db.JdbcPoolManager;
import com.wm.app.tn.manage.ServerManager;

public final class JdbcPoolManagerFactory {

    private JdbcPoolManagerFactory() {
    }

    public static JdbcPoolManager create(ServerManager.InstallMode mode) {
        if (mode == ServerManager.InstallMode.CLOUD) {
            return new ICJdbcPoolManager();
        } else {
            return new DefaultJdbcPoolManager();
        }
    }

}
