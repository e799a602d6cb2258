// Stand-in for the Integration Server's com.zallador.net.IPAddressUtil: host and port as one
// address, with an IPv6 literal in brackets.
package com.zallador.net;

public class IPAddressUtil {

	/** "host:port", "[v6-address]:port"; the host alone when the port is null or empty. */
	public static String concatHostAndPortString(String host, String port) {
		String h = host.indexOf(':') >= 0 && !host.startsWith("[") ? "[" + host + "]" : host;
		return port == null || port.isEmpty() ? h : h + ":" + port;
	}
}
