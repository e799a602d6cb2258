// Stand-in for the Integration Server's com.wm.app.b2b.server.ServerThread: a server thread; it
// starts with a copy of its creator's InvokeState (user, session, tenant, stage).
package com.wm.app.b2b.server;

public class ServerThread extends Thread {

	private final InvokeState state = InvokeState.getCurrentState().copy();

	public ServerThread(Runnable target) {
		super(target);
	}

	@Override
	public void run() {
		InvokeState.runWith(state, super::run);
	}
}
