// Stand-in for the Integration Server's com.wm.lang.ns.NSName: the name of a service, "folder.sub:service".
package com.wm.lang.ns;

public class NSName {

	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	/** A name from its full form "interface:node". */
	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	/** A name from its interface (folder) and node (service) parts. */
	public static NSName create(String ifc, String node) {
		return new NSName(ifc + ":" + node);
	}

	public String getFullName() {
		return fullName;
	}

	public String toString() {
		return fullName;
	}

	public boolean equals(Object o) {
		return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
	}

	public int hashCode() {
		return fullName.hashCode();
	}
}
