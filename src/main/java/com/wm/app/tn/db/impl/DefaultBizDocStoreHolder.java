/*
 * Default holder that keeps routing and user statuses in two HashSets, both empty at construction.
 * The getters return the live sets, so callers' additions are visible to everyone, and the setters
 * replace the references outright.
 */
package com.wm.app.tn.db.impl;

import java.util.HashSet;
import java.util.Set;

class DefaultBizDocStoreHolder implements BizDocStoreHolder {
	
	private Set<String> routingStatusList;

	private Set<String> userStatusList;

	DefaultBizDocStoreHolder(){
		
		routingStatusList = new HashSet<String>();
		userStatusList = new HashSet<String>();
	}

	public Set<String> getRoutingStatusList() {
		return routingStatusList;
	}

	public void setRoutingStatusList(Set<String> routingStatusList) {
		this.routingStatusList = routingStatusList;
	}

	public Set<String> getUserStatusList() {
		return userStatusList;
	}

	public void setUserStatusList(Set<String> userStatusList) {
		this.userStatusList = userStatusList;
	}

}
