/*
 * Runs remote calls through remote-server aliases against a JDK HttpServer on loopback. The server
 * replies with JSON giving the request method, the query string, the decoded Basic credentials and
 * the request body, or {} when the body is empty. It answers 404 for paths under /rest/missing.
 * Two aliases are written with ClusterSyncUtilTest.addAliases: one at this server and one at a
 * port with no listener. end stops the server and restores remote.cnf.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.TNTest;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.net.HTTPMethod;
import com.zallador.app.tn.util.ws.IWebService;
import com.zallador.app.tn.util.ws.RestProvider;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Remote calls through remote-server aliases: HttpConnection, ISRemoteServer, RestService. */
class HttpConnectionTest {

	private static HttpServer server;
	private static String remoteCnf;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// a REST server on loopback: echoes the method, query, user and JSON body; 404 under /rest/missing
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/rest/", ex -> {
			// substring(6) drops the "Basic " prefix before the Base64 decode, leaving user:pass.
			String auth = new String(Base64.getDecoder().decode(
					ex.getRequestHeaders().getFirst("Authorization").substring(6)), StandardCharsets.UTF_8);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body is spliced in unquoted, so it must already be JSON; the test reads it back
			// as a nested document under "got".
			byte[] out = ("{\"method\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + ex.getRequestURI().getQuery()
					+ "\",\"auth\":\"" + auth + "\",\"got\":" + (body.isEmpty() ? "{}" : body) + "}")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			// The length sent is the byte count of the UTF-8 reply, which is what the body stream
			// then writes.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/rest/missing") ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		try (ServerSocket s = new ServerSocket(0)) {
			remoteCnf = ClusterSyncUtilTest.addAliases("miscRest", server.getAddress().getPort(), "restUser", "restPass",
					"miscRestDown", s.getLocalPort(), "restUser", "restPass");
		}
	}

	@AfterAll
	static void end() throws Exception {
		server.stop(0);
		ClusterSyncUtilTest.restore(remoteCnf);
	}

	@Test
	void restCallThroughAlias() throws Exception {
		// The alias supplies host, port and credentials; the credentials are expected to arrive as
		// Basic authentication, echoed as restUser:restPass.
		IWebService svc = RestProvider.createInstance("miscRest").getService("/rest/orders", HTTPMethod.POST);
		svc.setResponseType(IWebService.ResponseType.IDATA);
		// Request parameters go into the query string, echoed back as q=1.
		svc.setRequestParameters(Map.of("q", "1"));
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "order", "A-17");
		// With ResponseType.IDATA the JSON reply is parsed into an IData.
		IData out = (IData) svc.invoke(in);
		assertEquals("POST", ValuesEmulator.getString(out, "method"));
		assertEquals("q=1", ValuesEmulator.getString(out, "query"));
		assertEquals("restUser:restPass", ValuesEmulator.getString(out, "auth"));
		assertEquals("A-17", ValuesEmulator.getString((IData) ValuesEmulator.get(out, "got"), "order"));
	}

	@Test
	void failedRemoteCalls() throws Exception {
		// A null alias and an unknown alias are both expected to raise ServiceException.
		assertThrows(ServiceException.class, () -> ISRemoteServer.getServerConfig(null));
		assertThrows(ServiceException.class, () -> RestProvider.createInstance("miscNoSuchAlias"));

		IWebService missing = RestProvider.createInstance("miscRest").getService("/rest/missing", HTTPMethod.GET);
		// The validator turns any status but 200 into a ServiceException built from status and
		// reason, here "404 Not Found".
		missing.setStatusValidator((status, msg) -> {
			if (status != 200)
				throw new ServiceException(status + " " + msg);
		});
		assertEquals("404 Not Found", assertThrows(ServiceException.class, missing::invoke).getMessage());

		// A known alias whose port has no listener: the connection failure is expected to come out
		// as a ServiceException.
		HttpConnection down = new HttpConnection(ISRemoteServer.getServerConfig("miscRestDown"));
		down.setMethod(HTTPMethod.GET);
		down.setURLPath("/rest/orders");
		assertThrows(ServiceException.class, down::invoke);
	}
}
