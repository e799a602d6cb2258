// Stand-in for the Integration Server's com.wm.util.sync.CountingSemaphore: a counting semaphore whose count
// (the signals available) can be raised or lowered at run time.
package com.wm.util.sync;

public class CountingSemaphore {

	private int count;

	public CountingSemaphore(int count) {
		this.count = count;
	}

	/** Waits for a signal and takes it. */
	public synchronized void semWait() throws InterruptedException {
		while (count <= 0) {
			wait();
		}
		count--;
	}

	/** Gives a signal back. */
	public synchronized void semSignal() {
		count++;
		notifyAll();
	}

	/** Adds n signals (n may be negative). */
	public synchronized void semIncrBy(int n) {
		count += n;
		notifyAll();
	}

	public synchronized int getSignalCount() {
		return count;
	}
}
