// Stand-in for webMethods Optimize's com.webmethods.common.mapi.Event: a monitoring event (event
// type, time and attributes) sent to Optimize.
package com.webmethods.common.mapi;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {

	private String eventType;
	private long time;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** Copies the attributes. */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = new LinkedHashMap<String, String>(attributes);
	}

	public String toString() {
		return "Event[" + eventType + " @" + time + " " + attributes + "]";
	}
}
