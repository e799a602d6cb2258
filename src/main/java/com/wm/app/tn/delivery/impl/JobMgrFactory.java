/*
 * Hands out one shared JobMgr, rebuilding it when missing or not enabled; DEFAULT install mode
 * gets a JobMgrImpl, any other mode an ICJobMgrDeligator.
 */
package com.wm.app.tn.delivery.impl;

import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.manage.ServerManager;

/**
 * Factory class for JobMgr implementations. This class creates appropriate JobMgr instance based on 
 * Server Install mode.
 *
 */
public final class JobMgrFactory {

    private JobMgrFactory() {}

    private static volatile JobMgr registry;

    public static JobMgr getJobMgr(ServerManager.InstallMode installMode) throws DeliveryException {
        // Rechecked under the lock so concurrent callers build only one replacement; volatile
        // publishes the new reference to readers outside the lock.
        if (registry == null || !registry.enabled()) {
            synchronized (JobMgrFactory.class) {
                if (registry == null || !registry.enabled()) {
                    if (installMode == ServerManager.InstallMode.DEFAULT) {
                        registry = new JobMgrImpl();
                    } else {
                        registry = new ICJobMgrDeligator();
                    }
                }
            }
        }
        return registry;
    }
}
