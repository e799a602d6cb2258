package com.wm.app.tn.err;

import com.wm.app.b2b.server.ServiceException;

/**
 * A service error with a message for the client, optionally caused by
 * another exception; context can be put in front of the message.
 */
public class EXMLException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private String info;

	public EXMLException(String msg, Throwable cause) {
		super(msg);
		if (cause != null)
			initCause(cause);
	}

	/**
	 * Creates the exception from message code of the facility's bundle
	 * (see SystemLog2), with detail and action text appended when not empty.
	 */
	public static EXMLException fromResource(int facility, String code, String detail, String action,
			String[] args, Throwable cause) {
		StringBuilder msg = new StringBuilder(SystemLog2.clientFormat(facility, Integer.parseInt(code), (Object[]) args));
		if (detail != null && detail.length() > 0)
			msg.append(' ').append(detail);
		if (action != null && action.length() > 0)
			msg.append(' ').append(action);
		return new EXMLException(msg.toString(), cause);
	}

	/** Puts info in front of the message; returns this exception. */
	public EXMLException prependInfo(String info) {
		this.info = this.info == null ? info : info + " " + this.info;
		return this;
	}

	@Override
	public String getMessage() {
		return info == null ? super.getMessage() : info + " " + super.getMessage();
	}
}
