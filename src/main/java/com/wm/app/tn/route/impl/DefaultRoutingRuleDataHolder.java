/*
 * Holds one set of routing rule data in plain fields: a replaceable rule list, two concurrent maps
 * keyed by String for ids and names, and a fixed lock object for the list. Getters return the live
 * objects, not copies.
 */
package com.wm.app.tn.route.impl;

import com.wm.app.tn.route.RoutingRuleList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DefaultRoutingRuleDataHolder implements RoutingRuleDataHolder {
    /**
     * Not final, unlike the other fields, because setLIST swaps it.
     */
    private RoutingRuleList                  LIST      = new RoutingRuleList(); // list of routing rules
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, Integer>       idMap     = new ConcurrentHashMap<String, Integer>();  // routing rule ids
    private final Map<String, Integer>       nameMap   = new ConcurrentHashMap<String, Integer>();  // routing rule names

    /**
     * Final, so every caller gets the same monitor for this holder's lifetime.
     */
    private final Object LIST_LOCK = new Object();  // lock guarding LIST


    @Override
    public RoutingRuleList getLIST() {
        return LIST;
    }

    @Override
    public void setLIST(RoutingRuleList lIST) {
        // Only swaps the reference; idMap and nameMap are not cleared or rebuilt here.
        LIST = lIST;
    }

    @Override
    public Map<String, Integer> getIdMap() {
        return idMap;
    }

    @Override
    public Map<String, Integer> getNameMap() {
        return nameMap;
    }

    @Override
    public Object getLIST_LOCK() {
        return LIST_LOCK;
    }



}
