// Stand-in for the Integration Server's com.wm.app.b2b.server.ThreadManager: the server's thread
// pool. A target runs with a copy of the submitting thread's InvokeState.
package com.wm.app.b2b.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {

	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ThreadManager-" + COUNT.incrementAndGet());
		t.setDaemon(true);
		return t;
	});

	public static void runTarget(Runnable target) {
		InvokeState state = InvokeState.getCurrentState().copy();
		POOL.execute(() -> InvokeState.runWith(state, target));
	}
}
