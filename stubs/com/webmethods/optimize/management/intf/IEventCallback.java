// Stand-in for webMethods Optimize's com.webmethods.optimize.management.intf.IEventCallback: the
// callback handed with each event to an IMonitorDataCollector. TN calls nothing on it and the
// stand-in collector only records events, so it has no members here.
package com.webmethods.optimize.management.intf;

public interface IEventCallback {
}
