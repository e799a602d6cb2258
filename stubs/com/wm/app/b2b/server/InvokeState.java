// Stand-in for the Integration Server's com.wm.app.b2b.server.InvokeState: the state of the
// invoking thread (current user, session, tenant and stage, and the HTTP response that the host's
// pub.flow:setResponse sets). Each thread gets its own on first use; a thread started from another
// one starts with a copy of its creator's.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.nio.charset.StandardCharsets;

public class InvokeState {

	private static final InheritableThreadLocal<InvokeState> CURRENT = new InheritableThreadLocal<InvokeState>() {
		@Override
		protected InvokeState childValue(InvokeState parent) {
			return parent == null ? null : parent.copy();
		}
	};

	private User user;
	private Session session;
	private String tenantID;
	private String stageID;
	private boolean checkAccess = true;
	byte[] response;
	String responseType;

	/** The calling thread's state, created on first use. */
	public static InvokeState getCurrentState() {
		InvokeState s = CURRENT.get();
		return s != null ? s : create();
	}

	/** Makes a new state, with a new session and no user, the calling thread's. */
	public static InvokeState create() {
		InvokeState s = new InvokeState();
		s.session = new Session(Thread.currentThread().getName());
		CURRENT.set(s);
		return s;
	}

	/** A copy for work handed to another thread: the same user, session, tenant and stage. */
	InvokeState copy() {
		InvokeState s = new InvokeState();
		s.user = user;
		s.session = session;
		s.tenantID = tenantID;
		s.stageID = stageID;
		s.checkAccess = checkAccess;
		return s;
	}

	/** Runs the target with the given state as the calling thread's, then puts the previous one back. */
	static void runWith(InvokeState state, Runnable target) {
		InvokeState previous = CURRENT.get();
		CURRENT.set(state);
		try {
			target.run();
		} finally {
			CURRENT.set(previous);
		}
	}

	/** pub.flow:setResponse: "responseString" (UTF-8) with its "contentType" is the HTTP answer of the current invoke. */
	static IData setResponse(IData pipeline) {
		InvokeState s = getCurrentState();
		s.response = ValuesEmulator.getString(pipeline, "responseString").getBytes(StandardCharsets.UTF_8);
		s.responseType = ValuesEmulator.getString(pipeline, "contentType");
		return pipeline;
	}

	public static User getCurrentUser() {
		return getCurrentState().user;
	}

	public static void setCurrentUser(User user) {
		getCurrentState().user = user;
	}

	public static Session getCurrentSession() {
		return getCurrentState().session;
	}

	public static void setCurrentSession(Session session) {
		getCurrentState().session = session;
	}

	/** Sets the user of the current session. */
	public static void setSessionUser(User user) {
		getCurrentSession().setUser(user);
	}

	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public String getStageID() {
		return stageID;
	}

	public void setStageID(String stageID) {
		this.stageID = stageID;
	}

	/** Whether the thread's next invocations check the caller's access (the stand-in keeps no ACLs). */
	public void setCheckAccess(boolean checkAccess) {
		this.checkAccess = checkAccess;
	}
}
