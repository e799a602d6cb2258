/*
 * Picks the holder from the install mode: DEFAULT gets a DefaultRoutingRuleDataHolder, while any
 * other value, null included, gets an ICRoutingRuleDataHolder. Each call builds a new instance.
 */
package com.wm.app.tn.route.impl;

import com.wm.app.tn.manage.ServerManager;

public class RoutingRuleDataHolderFactory {
    private RoutingRuleDataHolderFactory(){}

    public static RoutingRuleDataHolder getRoutingRuleDataHolder(final ServerManager.InstallMode installMode){
        if (installMode == ServerManager.InstallMode.DEFAULT) {
            return new DefaultRoutingRuleDataHolder();
        } else
            return new ICRoutingRuleDataHolder();
    }
}
