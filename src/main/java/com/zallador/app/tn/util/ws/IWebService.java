/*
 * Defines how a remote web service is called: set input, request parameters, response type and an
 * optional status check, then invoke. The Java type of the result follows the chosen ResponseType.
 */
package com.zallador.app.tn.util.ws;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.util.LoadAs;
import com.wm.data.IData;

import java.util.Map;

public interface IWebService {

	public enum ResponseType {

		/**
		 * IDATA loads the body as bytes because the JSON is parsed into IData afterwards.
		 */
		BYTES(LoadAs.BYTES), STREAM(LoadAs.STREAM), IDATA(LoadAs.BYTES);

		private final LoadAs value;

		private ResponseType(final LoadAs value) {
			this.value = value;
		}

		public LoadAs getValue() {
			return value;
		}
	}

	Object invoke() throws ServiceException;

	Object invoke(final IData input) throws ServiceException;

	void setInputData(final IData input) throws ServiceException;

	void setResponseType(final ResponseType responseType);

	void setStatusValidator(final StatusValidator validator);

	void setRequestParameters(final Map<String, String> requestParams);
}
