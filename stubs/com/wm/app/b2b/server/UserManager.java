// Stand-in for the Integration Server's com.wm.app.b2b.server.UserManager: an in-memory user store
// that starts with the user "Administrator", the first member of the administrators group.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {

	private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
	private static final Group ADMINS = new Group();

	static {
		ADMINS.addMember(addUser("Administrator").getName());
	}

	/** Adds a user (or returns the existing one of that name). */
	public static User addUser(String name) {
		return USERS.computeIfAbsent(name, User::new);
	}

	/** The user of that name, or null. */
	public static User getUser(String name) {
		return name == null ? null : USERS.get(name);
	}

	public static void deleteUser(String name) {
		USERS.remove(name);
		ADMINS.removeMember(name);
	}

	public static Group getAdminGroup() {
		return ADMINS;
	}
}
