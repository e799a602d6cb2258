// Stand-in for webMethods Deployer's com.zallador.deployer.common.persistence.PersistenceException:
// a failure to keep or read deployed artifacts.
package com.zallador.deployer.common.persistence;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
