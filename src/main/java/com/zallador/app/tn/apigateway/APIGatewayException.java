/*
 * Gateway error carrying a TNMessage next to its text. The facility, error code and arguments are
 * either formatted through SystemLog2.clientFormat or taken from an existing message. The getters
 * read from that message.
 */
package com.zallador.app.tn.apigateway;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.err.WrappedException;

public class APIGatewayException extends WrappedException {

	private static final long serialVersionUID = -7423377665412438828L;

	private final TNMessage error;
	
	public APIGatewayException(int facilityCode, int errorCode, String ... args) {
		super(SystemLog2.clientFormat(facilityCode, errorCode, args));
		this.error = new TNMessage(facilityCode, errorCode, args);
	}
	
	public APIGatewayException(TNMessage errorMessage) {
		super(errorMessage.getMessage());
		this.error = errorMessage;
	}
	
	public int getFacilityCode() {
		return error.getFacilityCode();
	}
	
	/**
	 * The error code is the message's minor code.
	 */
	public int getErrorCode() {
		return error.getMinor();
	}

	public String getErrorMessage() {
		return error.getMessage();
	}

}
