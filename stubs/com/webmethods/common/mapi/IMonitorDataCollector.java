// Stand-in for webMethods Optimize's com.webmethods.common.mapi.IMonitorDataCollector: takes the
// monitoring events to send to Optimize (here they are only recorded).
package com.webmethods.common.mapi;

import com.webmethods.optimize.management.intf.IEventCallback;

import java.util.List;

public interface IMonitorDataCollector {

	/** Records the event (the callback has nothing to be told here). */
	void addEvent(Event event, IEventCallback callback);

	/** The events recorded so far, oldest first. */
	List<Event> getEvents();
}
