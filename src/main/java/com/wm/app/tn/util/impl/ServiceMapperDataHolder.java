/*
 * Declares the five lookup maps a holder must supply; implementations decide whether they are
 * shared or held per tenant and stage.
 */
package com.wm.app.tn.util.impl;

import com.wm.app.tn.route.RoutingRule;

import java.util.Map;

public interface ServiceMapperDataHolder {
    Map<String, String> getDupCheckSvcDoctypeMap();
    Map<RoutingRule, String> getDupCheckSvcRuleMap();
    Map<String, String[]> getAttrXformSvcMap();
    Map<String, String> getCustomDeliverySvcRuleMap();
    Map<String, String> getCustomDeliveryMethodRuleMap();
}
