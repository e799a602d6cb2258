/*
 * Routes every map request to a DefaultServiceMapperDataHolder kept per tenant and stage, creating
 * one on first use, so each context gets its own set of maps behind the shared interface.
 */
package com.wm.app.tn.util.impl;

import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Map;

class ICServiceMapperDataHolder implements ServiceMapperDataHolder {
    private final ICTenantStageDataHolder<ServiceMapperDataHolder> tenantStageHolder = new ICTenantStageDataHolder<>();

    /**
     * Seeds a holder for whatever tenant and stage is current during construction, which is the
     * DEFAULT key when either ID is empty.
     */
    public ICServiceMapperDataHolder() {
        tenantStageHolder.putIfAbsent(new DefaultServiceMapperDataHolder());
    }

    private ServiceMapperDataHolder getICServiceMapperDataHolder() {
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        }
        // If another caller stored a holder first, putIfAbsent returns that one and the new
        // instance is dropped.
        return tenantStageHolder.putIfAbsent(new DefaultServiceMapperDataHolder());
    }

    @Override
    public Map<String, String> getDupCheckSvcDoctypeMap() {
        return getICServiceMapperDataHolder().getDupCheckSvcDoctypeMap();
    }

    @Override
    public Map<RoutingRule, String> getDupCheckSvcRuleMap() {
        return getICServiceMapperDataHolder().getDupCheckSvcRuleMap();
    }

    @Override
    public Map<String, String[]> getAttrXformSvcMap() {
        return getICServiceMapperDataHolder().getAttrXformSvcMap();
    }

    @Override
    public Map<String, String> getCustomDeliverySvcRuleMap() {
        return getICServiceMapperDataHolder().getCustomDeliverySvcRuleMap();
    }

    @Override
    public Map<String, String> getCustomDeliveryMethodRuleMap() {
        return getICServiceMapperDataHolder().getCustomDeliveryMethodRuleMap();
    }
}
