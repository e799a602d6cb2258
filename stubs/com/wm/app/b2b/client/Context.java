// Stand-in for the Integration Server's com.wm.app.b2b.client.Context: a client connection to a
// remote server. A service is invoked by an HTTP(S) POST to /invoke/<folder>/<service>, the pipeline
// encoded with IDataBinCoder (mode 1) or IDataXMLCoder (mode 2) and the answer decoded the same way.
package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataXMLCoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Context {

	private static final int DEFAULT_PORT = 5555;
	private static final int TIMEOUT = 30000;

	private final IDataCoder coder;
	private final String contentType;
	private boolean secure;
	private String server;
	private String user;
	private String password;

	/** mode 1: binary pipelines, mode 2: XML pipelines. */
	public Context(int mode) {
		this.coder = mode == 2 ? new IDataXMLCoder() : new IDataBinCoder();
		this.contentType = mode == 2 ? "text/xml" : "application/x-wmidatabin";
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/** Connects to "host[:port]" (port 5555 when none is given) as the given user. */
	public void connect(String server, String user, String password) throws ServiceException {
		String host = server;
		int port = DEFAULT_PORT;
		int colon = server.lastIndexOf(':');
		if (colon > 0 && server.indexOf(']', colon) < 0) {
			host = server.substring(0, colon);
			port = Integer.parseInt(server.substring(colon + 1));
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host.replace("[", "").replace("]", ""), port), TIMEOUT);
		} catch (IOException e) {
			throw new ServiceException("Cannot connect to " + server + ": " + e.getMessage(), e);
		}
		this.server = host + ":" + port;
		this.user = user;
		this.password = password;
	}

	public IData invoke(String ifc, String svc, IData input) throws ServiceException {
		if (server == null) {
			throw new ServiceException("Not connected");
		}
		try {
			URL url = new URL((secure ? "https://" : "http://") + server + "/invoke/" + ifc + "/" + svc);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			con.setRequestProperty("Accept", contentType);
			if (user != null) {
				String auth = user + ":" + (password == null ? "" : password);
				con.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = con.getOutputStream()) {
				coder.encode(out, input == null ? IDataFactory.create() : input);
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(ifc + ":" + svc + " on " + server + ": HTTP " + status + " "
						+ con.getResponseMessage());
			}
			try (InputStream res = con.getInputStream()) {
				return coder.decode(res);
			}
		} catch (IOException e) {
			throw new ServiceException(ifc + ":" + svc + " on " + server + ": " + e.getMessage(), e);
		}
	}

	public void disconnect() {
		server = null;
		user = null;
		password = null;
	}
}
