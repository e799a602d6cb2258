/*
 * Keeps static lookup tables that map document type names or routing rules to the names of
 * services for duplicate checking, attribute transformation and custom delivery. All tables live
 * in one data holder, chosen by the server's install mode when the class is initialized. Each
 * setter ignores a null key, removes the entry when the service value is null (or empty for arrays
 * and strings), and otherwise replaces it. Each getter reads the matching table directly, so a
 * value is visible to getters as soon as its setter returns.
 */
package com.wm.app.tn.util;

import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.util.impl.ServiceMapperDataHolder;
import com.wm.app.tn.util.impl.ServiceMapperDataHolderFactory;

public class ServiceMapper {
	
	/**
	 * Assigned once in the static initializer, so every setter and getter in this class reads and
	 * writes the same holder's maps.
	 */
	private static ServiceMapperDataHolder serviceMapperDataHolder;
	
	static {
		serviceMapperDataHolder = ServiceMapperDataHolderFactory.getServiceMapperDataHolder(ServerManager.getInstallMode());
	}
	
	public static void setDupCheckMapping(String typeName, String svcName) {
		if (typeName == null)
			return;
		
		if (svcName == null){
			serviceMapperDataHolder.getDupCheckSvcDoctypeMap().remove(typeName);
		} else {
			serviceMapperDataHolder.getDupCheckSvcDoctypeMap().put(typeName, svcName);
		}
	}

	/**
	 * Keyed by the RoutingRule object itself, so getDupCheckMapping(RoutingRule) finds the value
	 * only for a rule equal to this one under the map's key equality.
	 */
	public static void setDupCheckMapping(RoutingRule rule) {
		if (rule == null)
			return;
		
		String svcName = rule.getPreRoutingFlags().getDupCheckSvc();
		
		if (svcName == null) {
			serviceMapperDataHolder.getDupCheckSvcRuleMap().remove(rule);
		} else {
			serviceMapperDataHolder.getDupCheckSvcRuleMap().put(rule, svcName);
		}
	}

	/**
	 * Both a null array and a zero-length array clear the entry, so an empty list of transform
	 * services is never stored.
	 */
	public static void setAttribTransformMapping(String typeName, String[] svcName) {
		if (typeName == null)
			return;
		
		if ((svcName == null) || (svcName.length == 0)){
			serviceMapperDataHolder.getAttrXformSvcMap().remove(typeName);
		} else {
			serviceMapperDataHolder.getAttrXformSvcMap().put(typeName, svcName);
		}
	}
	
	/**
	 * Keyed by the rule's name, not its ID, so rules sharing a name share one entry. The rule is
	 * dereferenced before the name check, so it must not be null.
	 */
	public static void setCustomDeliveryMethod(RoutingRule rule) {
		String typeName = rule.getName();
		String svcName  = rule.getSendTo();
		
		if (typeName == null)
			return;
		
		if ((svcName == null) || (svcName.length() == 0)) {
			serviceMapperDataHolder.getCustomDeliveryMethodRuleMap().remove(typeName);
		} else {
			serviceMapperDataHolder.getCustomDeliveryMethodRuleMap().put(typeName, svcName);
		}
	}
	
	/**
	 * Same keying by rule name as the delivery-method setter, but the service name goes into a
	 * separate map read by getCustomDeliveryServiceMapping.
	 */
	public static void setCustomDeliveryService(RoutingRule rule) {
		String typeName = rule.getName();
		String svcName  = rule.getServiceName();
		
		if (typeName == null)
			return;
		
		if ((svcName == null) || (svcName.length() == 0)) {
			serviceMapperDataHolder.getCustomDeliverySvcRuleMap().remove(typeName);
		} else {
			serviceMapperDataHolder.getCustomDeliverySvcRuleMap().put(typeName, svcName);
		}
	}

	public static void setCustomDeliveryService(Profile profile) {

	}

	public static String getDupCheckMapping(String typeName) {
		return serviceMapperDataHolder.getDupCheckSvcDoctypeMap().get(typeName);
	}
	
	public static String getDupCheckMapping(RoutingRule rule) {
		return serviceMapperDataHolder.getDupCheckSvcRuleMap().get(rule);
	}
	
	public static String[] getAttribTransformMapping (String typeName) {
		return serviceMapperDataHolder.getAttrXformSvcMap().get(typeName);
	}

	public static String getCustomDeliveryServiceMapping(RoutingRule rule) {
		String typeName = rule.getName();
		return serviceMapperDataHolder.getCustomDeliverySvcRuleMap().get(typeName);
	}
	
	public static String getDeliveryMethodMapping(RoutingRule rule) {
		String typeName = rule.getName();
		return serviceMapperDataHolder.getCustomDeliveryMethodRuleMap().get(typeName);
	}

	public static String getCustomDeliverySvcMapping(Profile profile) {
		return null;
	}
}
