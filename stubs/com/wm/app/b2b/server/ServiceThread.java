// Stand-in for the Integration Server's com.wm.app.b2b.server.ServiceThread: a service invoked on
// a ThreadManager thread (Service.doThreadInvoke); getIData waits for its output.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class ServiceThread implements Runnable {

	private final String serviceName;
	private final IData input;
	private final CompletableFuture<IData> result = new CompletableFuture<IData>();

	ServiceThread(String serviceName, IData input) {
		this.serviceName = serviceName;
		this.input = input;
	}

	public void run() {
		try {
			result.complete(Service.invoke(serviceName, input));
		} catch (Throwable t) {
			result.completeExceptionally(t);
		}
	}

	/** Waits for the service to end and returns its output; its failure is thrown as a ServiceException. */
	public IData getIData() throws ServiceException {
		try {
			return result.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceException(e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw cause instanceof ServiceException ? (ServiceException) cause : new ServiceException(cause);
		}
	}
}
