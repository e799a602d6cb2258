// Stand-in for the Integration Server's com.wm.app.repo.RepositoryException: a failure of the
// server's repository.
package com.wm.app.repo;

public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;
}
