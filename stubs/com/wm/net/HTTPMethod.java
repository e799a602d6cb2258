// Stand-in for the Integration Server's com.wm.net.HTTPMethod: the HTTP methods, by the lower-case name pub.client:http takes.
package com.wm.net;

public enum HTTPMethod {
	GET, POST, PUT, DELETE;

	/** The method's name as pub.client:http expects it ("get", "post", ...). */
	public String getName() {
		return name().toLowerCase();
	}
}
