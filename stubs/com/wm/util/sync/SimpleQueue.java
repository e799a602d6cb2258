// Stand-in for the Integration Server's com.wm.util.sync.SimpleQueue: a FIFO queue whose deq waits for an item
// and whose enq waits while the queue holds its maximum.
package com.wm.util.sync;

import java.util.ArrayDeque;

public class SimpleQueue {

	private final ArrayDeque<Object> items = new ArrayDeque<>();
	private int max = Integer.MAX_VALUE;

	public synchronized void setMax(int max) {
		this.max = max;
		notifyAll();
	}

	public synchronized int length() {
		return items.size();
	}

	public synchronized void enq(Object o) throws InterruptedException {
		while (items.size() >= max) {
			wait();
		}
		items.addLast(o);
		notifyAll();
	}

	/** Takes the oldest item, waiting until there is one. */
	public synchronized Object deq() throws InterruptedException {
		while (items.isEmpty()) {
			wait();
		}
		Object o = items.removeFirst();
		notifyAll();
		return o;
	}
}
