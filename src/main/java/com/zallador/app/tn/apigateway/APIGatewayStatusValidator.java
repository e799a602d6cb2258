/*
 * Decides whether an HTTP status from a gateway REST call is acceptable. Callers register the
 * statuses that count as success and, optionally, specific statuses mapped to their own error
 * messages. Any other status is logged with detail and turned into the validator's global error,
 * or into the generic 26029 when none was given.
 */
package com.zallador.app.tn.apigateway;

import com.zallador.app.tn.util.ws.StatusValidator;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;

import java.util.ArrayList;
import java.util.List;

public class APIGatewayStatusValidator implements StatusValidator {
	
	/**
	 * Status 401 is logged as 26028 instead of the generic status message.
	 */
	private static final int ACCESS_DENIED_STATUS_CODE = 401; //HttpURLConnection.HTTP_UNAUTHORIZED

	private final List<Integer> validStatusList = new ArrayList<Integer>();	
	private final List<InvalidStatus> invalidStatusList = new ArrayList<InvalidStatus>(); 
	/**
	 * Null for validators built with getInstance(); then unexpected statuses end in 26029.
	 */
	private final TNMessage globalError;	
	
	private APIGatewayStatusValidator () {
		globalError = null;
	}	
	
	private APIGatewayStatusValidator (int facilityCode,int errorNumber,String ... args) {
		globalError = new TNMessage(facilityCode,errorNumber,args);
	}
	
	public static APIGatewayStatusValidator getInstance(){
		return new APIGatewayStatusValidator();
	}
	
	public static APIGatewayStatusValidator getInstance(int facilityCode,int errorNumber,String ... args){
		return new APIGatewayStatusValidator(facilityCode,errorNumber,args);
	}
	
	public void addValidStatus(int status) {
		validStatusList.add(status);
	}
	
	public void addInvalidStatus(int status,int facilityCode,int errorNumber,String ... args) {
		InvalidStatus invalidStatus = new InvalidStatus(status,facilityCode,errorNumber,args);
		invalidStatusList.add(invalidStatus);
	}
	
	/**
	 * For example, a 404 registered through addInvalidStatus(404,2,26038,id) throws 26038 without
	 * logging. A 500 on a validator built with getInstance(2,26051) logs 26027 with "500" and the
	 * message, then throws 26051.
	 */
	@Override
	public void validate(int status,String message) throws ServiceException {		
		if ( validStatusList.contains(status) ) {
			return;
		}	
		
		// A probe whose equality depends on the status alone, so indexOf finds the first entry
		// registered for that code; when a code is registered twice, the first message wins.
		InvalidStatus tempStatus = new InvalidStatus(status);
		int index = invalidStatusList.indexOf(tempStatus);
		if ( -1 < index ) {
			InvalidStatus invalidStatus = invalidStatusList.get(index);
			throw new APIGatewayException(invalidStatus.getErrorMessage());			
		}	
		
		TNMessage errMsg = new TNMessage(2,
		                                 26027,
                                         Integer.toString(status),
                                         message);
		if ( ACCESS_DENIED_STATUS_CODE == status ) {
			errMsg = new TNMessage(2,
					               26028);
		}
		SystemLog2.logError(new APIGatewayException(errMsg));
		if ( null != globalError ){
			throw new APIGatewayException(globalError);
		}
		
		throw new APIGatewayException(2,
		                              26029);		
	}
	
	/**
	 * hashCode and equals both use only status, which keeps them consistent for the indexOf
	 * lookup.
	 */
	private class InvalidStatus {
		private final int status;
		private final TNMessage error;
		
		InvalidStatus(int status){
			this.status = status;
			// The message here is never thrown; this constructor only builds lookup probes.
			this.error = new TNMessage(-1,0);	
		}
		InvalidStatus(int status,int facilityCode,int errorNumber,String ... args){
			this.status = status;			
			this.error = new TNMessage(facilityCode,errorNumber,args);			
		}
		private int getFacilityCode() {
			return error.getFacilityCode();
		}
		private int getErrorNumber() {
			return error.getMinor();
		}
		private TNMessage getErrorMessage() {
			return error;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + status;
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			InvalidStatus other = (InvalidStatus) obj;
			return other.status == status;			
		}		
    }
}
