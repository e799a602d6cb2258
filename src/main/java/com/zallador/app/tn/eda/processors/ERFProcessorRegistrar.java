/*
 * Subscribes or unsubscribes the registry's event types with the event routing service, unless the
 * tn.eda.events.enable property turns this off. For each type, it calls the routing service once
 * per enabled processor until one call succeeds, naming the same receiving service every time. It
 * logs the outcome per type.
 */
package com.zallador.app.tn.eda.processors;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.Set;

public final class ERFProcessorRegistrar {

	/**
	 * Read once at class load; only the exact text true, after trimming, enables it, and an unset
	 * property counts as true.
	 */
	private static String isDashboardingEnable = System.getProperty("tn.eda.events.enable","true").trim();
	private static void action(boolean subscribe) {
		if (!"true".equals(isDashboardingEnable)) {
			return;
		}
		Map<String, Set<AbstractTNERFProcessor>> map = EDAEventSubscriptionRegistry.getSubscriptionRegistry();
		NSName svc = subscribe ? NSName.create("pub.event.routing:subscribe") : NSName.create("pub.event.routing:unsubscribe") ;
		for (String key : map.keySet() ) {
			Set<AbstractTNERFProcessor> set = map.get(key);
			
			for (AbstractTNERFProcessor processor : set) {
				// Disabled processors are skipped, so a type with none enabled gets no call at
				// all.
				if (processor.call()) {
					IData input = IDataFactory.create();
					ValuesEmulator.put(input, "eventTypeName", key);
					ValuesEmulator.put(input, "serviceName", "wm.tn.portal.eda:receive");
					try {
						Service.doInvoke(svc, input);
						if (subscribe) {
							SystemLog2.log(3,
								SystemLog2.clientFormat(2, 25000, key));
							break;
						} else {
							SystemLog2.log(3,
									SystemLog2.clientFormat(2, 25001, key));
							break;
						}
						
					} catch (Exception e) {
						if (subscribe) {
							SystemLog2.log(1,
								SystemLog2.clientFormat(2, 25002, key));
							continue;
						} else {
							SystemLog2.log(1,
									SystemLog2.clientFormat(2, 25003, key));
						}
					}
				}
			}
		}
	}
	
	public static void registerEventProcessors() throws Throwable {
		action(true);
	}

    public static void unregisterEventProcessors() throws Throwable {
		action(false);
    }

}
