// Stand-in for the Integration Server's com.wm.app.b2b.server.ServiceException: the failure of a service.
package com.wm.app.b2b.server;

public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
