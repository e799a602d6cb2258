/*
 * Forwards every RoutingRuleDataHolder call to a DefaultRoutingRuleDataHolder kept in an
 * ICTenantStageDataHolder. The constructor seeds one holder up front. Each accessor looks the
 * holder up again before forwarding, so a list, map or lock it returns belongs to whichever holder
 * was current at that call.
 */
package com.wm.app.tn.route.impl;

import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Map;

class ICRoutingRuleDataHolder implements RoutingRuleDataHolder {
    private final ICTenantStageDataHolder<RoutingRuleDataHolder> tenantStageHolder = new ICTenantStageDataHolder<RoutingRuleDataHolder>();

    public ICRoutingRuleDataHolder(){
        tenantStageHolder.putIfAbsent(new DefaultRoutingRuleDataHolder());
    }

    // returns the holder of the current tenant stage, creating one if none exists yet
    private RoutingRuleDataHolder getICRoutingRuleDataHolder(){
        if(tenantStageHolder.isICDataExist()){
            return tenantStageHolder.get();
        }
        return tenantStageHolder.putIfAbsent(new DefaultRoutingRuleDataHolder());
    }



    @Override
    public RoutingRuleList getLIST() {
        return getICRoutingRuleDataHolder().getLIST();
    }

    @Override
    public void setLIST(RoutingRuleList lIST) {
        getICRoutingRuleDataHolder().setLIST(lIST);
    }

    @Override
    public Map<String, Integer> getIdMap() {
        return getICRoutingRuleDataHolder().getIdMap();
    }

    @Override
    public Map<String, Integer> getNameMap() {
        return getICRoutingRuleDataHolder().getNameMap();
    }

    @Override
    public Object getLIST_LOCK() {
        // The lock and the list come from separate lookups, so they match only if the same holder
        // is current for both calls.
        return getICRoutingRuleDataHolder().getLIST_LOCK();
    }

}
