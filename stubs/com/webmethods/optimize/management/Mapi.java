// Stand-in for webMethods Optimize's com.webmethods.optimize.management.Mapi: the monitoring API
// over the JMS provider at a URL. There is no Optimize here: its collector takes the events and
// drops them, one collector per provider URL.
package com.webmethods.optimize.management;

import com.webmethods.common.mapi.IMonitorDataCollector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Mapi {

	private static final Map<String, IMonitorDataCollector> COLLECTORS = new ConcurrentHashMap<String, IMonitorDataCollector>();

	private final String providerUrl;

	public Mapi(String providerUrl) {
		this.providerUrl = providerUrl == null ? "" : providerUrl;
	}

	/** The data collector of this provider URL. */
	public IMonitorDataCollector getMonitorDC() {
		return COLLECTORS.computeIfAbsent(providerUrl, u -> (event, callback) -> {
		});
	}
}
