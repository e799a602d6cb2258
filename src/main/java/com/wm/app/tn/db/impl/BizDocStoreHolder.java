/*
 * Holds two mutable string sets, routing statuses and user statuses, exposed through getters and
 * setters.
 */
package com.wm.app.tn.db.impl;

import java.util.Set;

public interface BizDocStoreHolder {
	
	public Set<String> getRoutingStatusList();

	public void setRoutingStatusList(Set<String> routingStatusList) ;

	public Set<String> getUserStatusList() ;

	public void setUserStatusList(Set<String> userStatusList) ;

}
