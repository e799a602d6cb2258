// Stand-in for the Integration Server's primary HTTP port: a listener on the loopback address (port:
// setting watt.server.port, default 0 = any free port) that runs the services posted to
// /invoke/<folder>/<service>, the pipeline in IDataBinCoder form (IDataXMLCoder for text/xml or
// application/xml), as client.Context sends it, or any other XML document (text/xml or
// application/xml) parsed into the pipeline's "node", as the known user that basic authentication
// names; it answers the response that the service set (pub.flow:setResponse) with its content type,
// else the output pipeline in the same form, 401 for an unknown user and 500 when the service fails.
package com.wm.app.b2b.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;

public class HttpListener {

	private static HttpServer server;

	static synchronized void start() throws IOException {
		// Without watt.server.port this binds any free port, unlike the Integration Server, whose
		// primary port defaults to 5555; getPort() gives the port actually chosen.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.getInteger("watt.server.port", 0)), 0);
		server.createContext("/invoke/", HttpListener::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "HttpListener");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The port the listener is bound to. */
	public static synchronized int getPort() {
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			User user = null;
			if (auth != null && auth.startsWith("Basic ")) {
				String cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				user = UserManager.getUser(cred.substring(0, Math.max(cred.indexOf(':'), 0)));
				if (user != null && !user.checkPassword(cred.substring(cred.indexOf(':') + 1)))
					user = null; // a wrong password: 401 as for an unknown user
			}
			if (user == null) {
				send(ex, 401, "text/plain", "Unknown user".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			IDataCoder coder = type != null && (type.startsWith("text/xml") || type.startsWith("application/xml")) ? new IDataXMLCoder() : new IDataBinCoder();
			byte[] body = ex.getRequestBody().readAllBytes();
			IData in = IDataFactory.create();
			if (coder instanceof IDataXMLCoder && !new String(body, StandardCharsets.ISO_8859_1).contains("<IDataXMLCoder"))
				ValuesEmulator.put(in, "node", new Document(new ByteArrayInputStream(body)));
			else
				in = coder.decode(new ByteArrayInputStream(body));
			String path = ex.getRequestURI().getPath().substring("/invoke/".length());
			int slash = path.lastIndexOf('/');
			InvokeState state = InvokeState.create();
			InvokeState.setCurrentUser(user);
			InvokeState.setSessionUser(user);
			IData out = Service.invoke(path.substring(0, slash) + ":" + path.substring(slash + 1), in);
			if (state.response != null)
				send(ex, 200, state.responseType, state.response);
			else
				send(ex, 200, coder instanceof IDataXMLCoder ? "text/xml" : "application/x-wmidatabin", coder.encodeToBytes(out));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
