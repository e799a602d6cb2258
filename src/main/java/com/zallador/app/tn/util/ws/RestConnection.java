/*
 * Wraps an HTTP connection preset for JSON requests and responses. Before invoke, the input IData
 * is serialised to JSON bytes; after invoke, the raw output bytes are parsed back into an IData
 * document. An IOException in either direction becomes a ServiceException.
 */
package com.zallador.app.tn.util.ws;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.data.ServerConfig;
import com.wm.app.tn.util.HttpConnection;
import com.wm.app.tn.util.IDataUtilExtension;
import com.wm.app.tn.util.LoadAs;
import com.wm.app.tn.util.MimeType;
import com.wm.data.IData;

import java.io.IOException;

public final class RestConnection extends HttpConnection {

	private IData responseData;

	/**
	 * Package-private; RestProvider.getConnection creates it from the provider's server config.
	 */
	RestConnection(ServerConfig config) {
		super(config);
		init();
	}

	private void init() {
		super.setContentType(MimeType.JSON);
		super.setAccept(MimeType.JSON);
		super.setLoadAs(LoadAs.BYTES);
	}

	public void setInputData(final IData input) throws ServiceException {
		// A null input returns early and leaves any input bytes set earlier in place.
		if (null == input) {
			return;
		}
		byte[] bytes = null;
		try {
			bytes = IDataUtilExtension.convertDocumentToJSONBytes(input);
		} catch (IOException ioe) {
			throw new ServiceException(ioe);
		}
		super.setInputBytes(bytes);
	}

	@Override
	public void invoke() throws ServiceException {
		responseData = null;
		super.invoke();
	}

	public IData getResponseData() throws ServiceException {
		if (null != responseData) {
			return responseData;
		}
		byte[] bytes = super.getOutputBytes();
		try {
			return IDataUtilExtension.extractDocumentFromJSONBytes(bytes);
		} catch (IOException ioe) {
			throw new ServiceException(ioe);
		}
	}
}
