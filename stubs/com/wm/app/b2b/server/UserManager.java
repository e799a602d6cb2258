// Stand-in for the Integration Server's com.wm.app.b2b.server.UserManager: an in-memory user store
// that starts with the user "Administrator" (password "manage"), the first member of the administrators
// group; the host's service wm.server.access:userAdd adds a user ("username", "password").
package com.wm.app.b2b.server;

import com.wm.data.ValuesEmulator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {

	private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
	private static final Group ADMINS = new Group();

	static {
		ADMINS.addMember(addUser("Administrator").getName());
		getUser("Administrator").setPassword("manage");
	}

	static void register() {
		Service.register("wm.server.access:userAdd", pipeline -> {
			addUser(ValuesEmulator.getString(pipeline, "username")).setPassword(ValuesEmulator.getString(pipeline, "password"));
			return pipeline;
		});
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
