package com.wm.app.tn.route.impl;

import com.wm.app.tn.route.RoutingRuleList;

import java.util.Map;

/**
 * Access to routing rule data: the rule list, the id and name lookup maps, and the lock that
 * guards the list.
 */
public interface RoutingRuleDataHolder {
    /**
     * get the list of routing rules
     */
    RoutingRuleList getLIST();

    /**
     * set the list of routing rules
     */
    void setLIST(RoutingRuleList lIST);


    /**
     * get IdMap I.e routing rule ids
     */
    Map<String, Integer> getIdMap();


    /**
     * getNameMap, I.e routing rule names
     */
    Map<String, Integer> getNameMap();


    /**
     * get the lock guarding the list
     */
    Object getLIST_LOCK();
}
