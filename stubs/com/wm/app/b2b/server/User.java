// Stand-in for the Integration Server's com.wm.app.b2b.server.User: a user of UserManager's store.
package com.wm.app.b2b.server;

public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** True when the user belongs to the administrators group. */
	public boolean isAdministrator() {
		return UserManager.getAdminGroup().membershipNames().contains(name);
	}
}
