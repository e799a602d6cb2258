// Stand-in for the Integration Server's com.wm.app.b2b.server.User: a user of UserManager's store,
// with the password that the HTTP port (HttpListener) checks.
package com.wm.app.b2b.server;

public class User {

	private final String name;
	private volatile String password;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void setPassword(String password) {
		this.password = password;
	}

	/** True when the password is the user's (a user without one has none that fits). */
	boolean checkPassword(String password) {
		return this.password != null && this.password.equals(password);
	}

	/** True when the user belongs to the administrators group. */
	public boolean isAdministrator() {
		return UserManager.getAdminGroup().membershipNames().contains(name);
	}
}
