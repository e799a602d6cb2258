// Stand-in for the Integration Server's com.wm.app.b2b.server.Group: a group of UserManager's store.
package com.wm.app.b2b.server;

import java.util.Vector;

public class Group {

	private final Vector<String> members = new Vector<String>();

	Group() {
	}

	/** The names of the members, in the order they joined. */
	public Vector<String> membershipNames() {
		return new Vector<String>(members);
	}

	void addMember(String name) {
		if (!members.contains(name)) {
			members.add(name);
		}
	}

	void removeMember(String name) {
		members.remove(name);
	}
}
