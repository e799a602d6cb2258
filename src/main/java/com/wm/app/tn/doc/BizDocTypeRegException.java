package com.wm.app.tn.doc;

/**
 * Error raised by the document type registry.
 */
public class BizDocTypeRegException extends Exception {
	private static final long serialVersionUID = 1L;

	public BizDocTypeRegException(String msg) {
		super(msg);
	}
}
