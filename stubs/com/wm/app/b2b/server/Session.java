// Stand-in for the Integration Server's com.wm.app.b2b.server.Session: a client session with its
// user and the values services keep in it between calls.
package com.wm.app.b2b.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Session {

	private final String sessionID;
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	private volatile User user;

	/** A new session; its id starts with the given name. */
	public Session(String name) {
		this.sessionID = name + "-" + UUID.randomUUID().toString().replace("-", "");
	}

	public String getSessionID() {
		return sessionID;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
