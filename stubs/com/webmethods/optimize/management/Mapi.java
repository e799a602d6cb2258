// Stand-in for webMethods Optimize's com.webmethods.optimize.management.Mapi: the monitoring API
// over the JMS provider at a URL. There is no Optimize here: its collector records the events in
// memory, one record per provider URL.
package com.webmethods.optimize.management;

import com.webmethods.common.mapi.Event;
import com.webmethods.common.mapi.IMonitorDataCollector;
import com.webmethods.optimize.management.intf.IEventCallback;

import java.util.ArrayList;
import java.util.List;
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
		return COLLECTORS.computeIfAbsent(providerUrl, u -> new IMonitorDataCollector() {
			private final List<Event> events = new ArrayList<Event>();

			public void addEvent(Event event, IEventCallback callback) {
				synchronized (events) {
					events.add(event);
				}
			}

			public List<Event> getEvents() {
				synchronized (events) {
					return new ArrayList<Event>(events);
				}
			}
		});
	}
}
