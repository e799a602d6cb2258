// Stand-in for the Integration Server's com.wm.passman.PasswordManagerException: a failure of the password store.
package com.wm.passman;

public class PasswordManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
