/*
 * Turns the mime services' error codes into ServiceExceptions: each method parses the code as a
 * decimal message number, formats that message for the client with the given facility and
 * arguments, and always throws, so no call returns normally.
 */
package com.wm.app.tn.mime;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;

/**
 * MimeDataUtil raises the errors of the mime services as ServiceExceptions
 * with the messages of the given facility (DocumentMsgRes for 1).
 */
public final class MimeDataUtil
{
	public static void throwException(int facility, String code)
			throws ServiceException {
		// A code that is not a decimal number makes parseInt throw NumberFormatException instead
		// of a ServiceException.
		throw new ServiceException(SystemLog2.clientFormat(facility,
				Integer.parseInt(code)));
	}

	public static void throwException(int facility, String code, String[] args)
			throws ServiceException {
		throw new ServiceException(SystemLog2.clientFormat(facility,
				Integer.parseInt(code), (Object[]) args));
	}

	public static void wrapException(Exception e, int facility, String code)
			throws ServiceException {
		wrap(e, SystemLog2.clientFormat(facility, Integer.parseInt(code)));
	}

	public static void wrapException(Exception e, int facility, String code,
			String[] args) throws ServiceException {
		wrap(e, SystemLog2.clientFormat(facility, Integer.parseInt(code),
				(Object[]) args));
	}

	private static void wrap(Exception e, String message)
			throws ServiceException {
		// The text reads as the formatted message, ": ", then the message of e; the cause is kept
		// so the trace shows where e began.
		ServiceException se = new ServiceException(message + ": "
				+ SystemLog2.getMessage(e));
		se.initCause(e);
		throw se;
	}
}
