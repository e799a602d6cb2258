package com.wm.app.tn.doc;

/**
 * Error raised by a document type while recognizing a document, creating its
 * envelope or rebuilding its pipeline.
 */
public class BizDocTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	public BizDocTypeException(String msg) {
		super(msg);
	}

	public BizDocTypeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
