/*
 * Implements BizDocStoreHolder by forwarding the routing and user status sets to an inner holder
 * kept in an ICTenantStageDataHolder, with a new DefaultBizDocStoreHolder used when none is
 * stored. The inner holder is looked up again on every call, so these methods keep no state of
 * their own.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Set;

/**
 * ICBizDocStoreHolder delegates to the BizDocStoreHolder of the current tenant and stage.
 *
 */
class ICBizDocStoreHolder implements BizDocStoreHolder {

    private final ICTenantStageDataHolder<BizDocStoreHolder> tenantStageHolder;

    /**
     * Initialize with default holder.
     */
    public ICBizDocStoreHolder() {
        tenantStageHolder = new ICTenantStageDataHolder<BizDocStoreHolder>();
        tenantStageHolder.putIfAbsent(new DefaultBizDocStoreHolder());
    }

    /**
     * Uses get only when isICDataExist reports stored data. Otherwise it offers a fresh default
     * through putIfAbsent and returns whatever that call returns, so no separate registration step
     * is needed before the delegating methods run.
     */
    private BizDocStoreHolder getICBizDocHolder() {
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();           
        } else { 
            return tenantStageHolder.putIfAbsent(new DefaultBizDocStoreHolder());
        }            
    }

    @Override
    public Set<String> getRoutingStatusList() {
        return getICBizDocHolder().getRoutingStatusList();
    }

    @Override
    public void setRoutingStatusList(Set<String> routingStatusList) {
        getICBizDocHolder().setRoutingStatusList(routingStatusList);
    }

    @Override
    public Set<String> getUserStatusList() {
        return getICBizDocHolder().getUserStatusList();
    }

    @Override
    public void setUserStatusList(Set<String> userStatusList) {
        getICBizDocHolder().setUserStatusList(userStatusList);
    }
}
