package com.wm.app.tn.db.impl;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.data.IData;

/**
 * Static entry points for tenant pools. Each acts only when Datastore's pool manager is an
 * ICJdbcPoolManager, which JdbcPoolManagerFactory creates in CLOUD mode. Otherwise it returns
 * false, or null for pool info.
 */
public final class ICJdbcPoolOps {

    private ICJdbcPoolOps() {
    }

    /**
     * Add tenant Jdbc pool for provided tenantId and stageId. Always create a new pool
     * and overrides old pool
     * 
     * @param tenantId
     * @param stageId
     * @throws DatastoreException
     */
    public static boolean registerTenantJdbcPool(String tenantId, String stageId)
            throws DatastoreException {
        if (Datastore.getJdbcPoolManager() instanceof ICJdbcPoolManager) {
            ICJdbcPoolManager jdbcPoolManager = (ICJdbcPoolManager) Datastore
                    .getJdbcPoolManager();
            // Returns false without creating a pool when either id is empty. A failed creation
            // throws DatastoreException.
            return jdbcPoolManager.addTenantJdbcPool(tenantId, stageId);
        }
        return false;
    }

    /**
     * Remove tenant Jdbc pool for provided tenantId and stageId.
     * 
     * @param tenantId
     * @param stageId
     */
    public static boolean deregisterTenantJdbcPool(String tenantId, String stageId) {
        if (Datastore.getJdbcPoolManager() instanceof ICJdbcPoolManager) {
            ICJdbcPoolManager jdbcPoolManager = (ICJdbcPoolManager) Datastore
                    .getJdbcPoolManager();
            return jdbcPoolManager.removeTenantJdbcPool(tenantId, stageId);
        }
        return false;
    }

    /**
     * Checks if a tenant specific SQL connection pool is registered.
     * 
     * @param tenantId
     * @param stageId
     */
    public static boolean isTenantJdbcPoolRegistered(String tenantId, String stageId) {
        if (Datastore.getJdbcPoolManager() instanceof ICJdbcPoolManager) {
            ICJdbcPoolManager jdbcPoolManager = (ICJdbcPoolManager) Datastore
                    .getJdbcPoolManager();
            return jdbcPoolManager.isJdbcPoolAdded(tenantId, stageId);
        }
        return false;
    }

    /**
     * @param tenantId
     * @param stageId
     * @return stats information for tenant/stage id
     */
    public static IData getPoolInfoByTenantId(String tenantId, String stageId) {
        if (Datastore.getJdbcPoolManager() instanceof ICJdbcPoolManager) {
            ICJdbcPoolManager jdbcPoolManager = (ICJdbcPoolManager) Datastore
                    .getJdbcPoolManager();
            // An unregistered pair still returns stats, with status "Inactive".
            return jdbcPoolManager.getPoolInfo(tenantId, stageId);
        }
        return null;
    }
}
