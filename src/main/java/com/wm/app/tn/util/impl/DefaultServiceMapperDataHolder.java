/*
 * Holds five concurrent lookup maps and hands out the live map objects, so callers read and change
 * the shared contents directly rather than copies.
 */
package com.wm.app.tn.util.impl;

import com.wm.app.tn.route.RoutingRule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DefaultServiceMapperDataHolder implements ServiceMapperDataHolder {
    /**
     * Keys and values in these maps can't be null, since ConcurrentHashMap rejects them.
     */
    private final Map<String, String> dupCheckSvcDoctypeMap = new ConcurrentHashMap<>();
    /**
     * Keyed by RoutingRule, so lookups depend on its equals and hashCode.
     */
    private final Map<RoutingRule, String> dupCheckSvcRuleMap = new ConcurrentHashMap<>();
    private final Map<String, String[]> attrXformSvcMap = new ConcurrentHashMap<>();
    private final Map<String, String> customDeliverySvcRuleMap = new ConcurrentHashMap<>();
    private final Map<String, String> customDeliveryMethodRuleMap = new ConcurrentHashMap<>();

    @Override
    public Map<String, String> getDupCheckSvcDoctypeMap() {
        return dupCheckSvcDoctypeMap;
    }

    @Override
    public Map<RoutingRule, String> getDupCheckSvcRuleMap() {
        return dupCheckSvcRuleMap;
    }

    @Override
    public Map<String, String[]> getAttrXformSvcMap() {
        return attrXformSvcMap;
    }

    @Override
    public Map<String, String> getCustomDeliverySvcRuleMap() {
        return customDeliverySvcRuleMap;
    }

    @Override
    public Map<String, String> getCustomDeliveryMethodRuleMap() {
        return customDeliveryMethodRuleMap;
    }
}
