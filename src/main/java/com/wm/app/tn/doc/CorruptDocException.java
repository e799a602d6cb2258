package com.wm.app.tn.doc;

/**
 * A document that cannot be recognized because its content is corrupt.
 * Carries an envelope (of the unknown type) holding the content and the errors
 * found, so that the document can still be saved.
 */
public class CorruptDocException extends BizDocTypeException {
	private static final long serialVersionUID = 1L;

	private transient BizDocEnvelope envelope;

	public CorruptDocException(String msg, Exception e) {
		super(msg, e);
	}

	/** @return the envelope holding the corrupt document */
	public BizDocEnvelope getEnvelope() {
		return envelope;
	}

	public void setEnvelope(BizDocEnvelope env) {
		envelope = env;
	}
}
