// Stand-in for the Integration Server's com.wm.app.b2b.client.ServiceException: the failure of a
// remote call made through Context.
package com.wm.app.b2b.client;

public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
