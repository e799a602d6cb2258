// Stand-in for the Integration Server's event routing services pub.event.routing:subscribe,
// unsubscribe and send, in-process: a sent event goes at once, on the sending thread, to every
// service subscribed to its event type (the event's evt:Header/evt:Type), each invoked with the
// pipeline {eventTypeName, event}; a subscriber's failure goes to the server log, not to the sender.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

final class EventRouting {

	/** event type name to the names of its subscribed services */
	private static final Map<String, Set<String>> subscribers = new ConcurrentHashMap<String, Set<String>>();

	static void register() {
		Service.register("pub.event.routing:subscribe", p -> {
			subscribers.computeIfAbsent(required(p, "eventTypeName"), k -> new CopyOnWriteArraySet<String>())
					.add(required(p, "serviceName"));
			return p;
		});
		Service.register("pub.event.routing:unsubscribe", p -> {
			subscribers.getOrDefault(required(p, "eventTypeName"), Set.of()).remove(required(p, "serviceName"));
			return p;
		});
		Service.register("pub.event.routing:send", p -> {
			IData event = (IData) ValuesEmulator.get(p, "event");
			IData header = event == null ? null : (IData) ValuesEmulator.get(event, "evt:Header");
			String type = header == null ? null : ValuesEmulator.getString(header, "evt:Type");
			if (type == null)
				throw new ServiceException("pub.event.routing:send: the event has no evt:Header/evt:Type");
			for (String service : subscribers.getOrDefault(type, Set.of())) {
				IData in = IDataFactory.create();
				ValuesEmulator.put(in, "eventTypeName", type);
				ValuesEmulator.put(in, "event", event);
				try {
					Service.invoke(service, in);
				} catch (Exception e) {
					ServerAPI.logError(e);
				}
			}
			return p;
		});
	}

	private static String required(IData pipeline, String key) throws ServiceException {
		String value = ValuesEmulator.getString(pipeline, key);
		if (value == null)
			throw new ServiceException("\"" + key + "\" is required");
		return value;
	}
}
