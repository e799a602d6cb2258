// Stand-in for webMethods Optimize's com.webmethods.common.mapi.IMonitorDataCollector: takes the
// monitoring events to send to Optimize.
package com.webmethods.common.mapi;

import com.webmethods.optimize.management.intf.IEventCallback;

public interface IMonitorDataCollector {

	/** Takes the event (the callback has nothing to be told here). */
	void addEvent(Event event, IEventCallback callback);
}
