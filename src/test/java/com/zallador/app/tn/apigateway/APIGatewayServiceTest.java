/*
 * Runs APIGatewayService against an in-process gateway server reached through the "apigateway"
 * alias. The gateway starts on a free port, and two APIs, Orders and Invoices, are created over
 * its REST interface before all tests. The first test links those APIs to the test partner,
 * directly and through a profile group, and reads them back. It then calls Orders with the
 * partner's access key, finds that call in the usage search, and unlinks the APIs. The system
 * property naming the alias is what makes the gateway count as configured; the second test checks
 * refusals by their error codes.
 */
package com.zallador.app.tn.apigateway;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.Lookup;
import com.wm.app.tn.profile.ProfileStore;
import com.zallador.apigateway.APIGatewayServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class APIGatewayServiceTest {

	private static final String ORDERS = "apigw-test-orders", INVOICES = "apigw-test-invoices";

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// The alias port in remote.cnf is replaced by a free one before the gateway starts on it;
		// http later reads the same port back from the file.
		Path aliases = Server.getHomeDir().toPath().resolve("config/remote.cnf");
		try (ServerSocket free = new ServerSocket(0)) {
			Files.writeString(aliases, Files.readString(aliases).replaceAll("apigateway.port=\\d+", "apigateway.port=" + free.getLocalPort()));
		}
		APIGatewayServer.start("apigateway");
		// Names the alias APIGatewayService uses to reach the gateway; stop clears it again.
		System.setProperty(APIGatewayConstants.API_GATEWAY_SERVER_ALIAS_CONST, "apigateway");
		http("POST", "/rest/apigateway/apis", null, "{\"id\":\"" + ORDERS + "\",\"apiName\":\"Orders\",\"apiVersion\":\"1\"}");
		http("POST", "/rest/apigateway/apis", null, "{\"id\":\"" + INVOICES + "\",\"apiName\":\"Invoices\",\"apiVersion\":\"1\"}");
	}

	@AfterAll
	static void stop() {
		System.clearProperty(APIGatewayConstants.API_GATEWAY_SERVER_ALIAS_CONST);
		APIGatewayServer.stop();
	}

	/**
	 * Sends one request to the gateway and returns only its status code; a null json sends no body
	 * and a null key sends no API key header.
	 */
	private static int http(String method, String path, String key, String json) throws Exception {
		Properties aliases = new Properties();
		try (InputStream in = new FileInputStream(new File(Server.getHomeDir(), "config/remote.cnf"))) {
			aliases.load(in);
		}
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + aliases.getProperty("apigateway.port") + path))
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		if (key != null)
			b.header("x-Gateway-APIKey", key);
		return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).statusCode();
	}

	private static List<String> names(List<APIDocument> apis) {
		// Keeps list order, so the assertions compare names in the order returned.
		return apis.stream().map(APIDocument::getApiName).collect(Collectors.toList());
	}

	@Test
	void partnersAndGroupsAreLinkedToAPIsAndTheirUsageIsRead() throws Exception {
		String partner = TNTest.partner();
		String group = Lookup.addProfileGroup(null, "APIGatewayTestGroup");
		ProfileStore.addProfileGroup(partner, group);
		try {
			// Invoices is expected before Orders, and the comparison is order-sensitive.
			assertEquals(List.of("Invoices", "Orders"), names(APIGatewayService.listAPI(null)));
			assertEquals(List.of("Swagger", "RAML"), APIGatewayService.getAPIDetails(ORDERS).getSpecifications().stream()
					.map(APISpecification::getTypeName).collect(Collectors.toList()));
			APIGatewayService.addAPIsToPartner(List.of(ORDERS), partner);
			assertEquals(List.of("Orders"), names(APIGatewayService.getAPIsForPartner(partner)));
			// The group's list is expected to include Orders, linked only to its member partner;
			// later the partner's list still shows Invoices, linked only through the group.
			APIGatewayService.addAPIsToPartnerGroup(List.of(INVOICES), group);
			assertEquals(List.of("Invoices", "Orders"), names(APIGatewayService.getAPIsForPartnerGroup(group)));
			// getPartnerAssociation maps the linked member's partner ID to its display name.
			assertEquals("Partner One", APIGatewayService.getPartnerAssociation(group, INVOICES).get(partner));

			// The key belongs to the partner's application on the gateway; the call made with it
			// is what the usage search must count, as exactly one.
			String key = APIGatewayService.getAccessToken(partner).getAccessKeyCredentials().getApiAccessKey();
			assertEquals(200, http("GET", "/gateway/Orders/1/items", key, null));
			APIInvocationSearchDocument search = new APIInvocationSearchDocument();
			search.setPartnerID(partner);
			// The search window is one minute either side of now, as epoch milliseconds in
			// strings.
			search.setFromDate(String.valueOf(System.currentTimeMillis() - 60000));
			search.setToDate(String.valueOf(System.currentTimeMillis() + 60000));
			APIInvocationResult usage = APIGatewayService.listAPIInvocations(search);
			assertEquals(1, usage.getTotalCount());
			APIInvocation call = usage.getInvocationList().get(0);
			assertEquals("Orders", call.getApiName());
			assertEquals("Partner One", call.getPartnerName());

			APIGatewayService.deleteAPIsFromPartner(List.of(ORDERS), partner);
			assertEquals(List.of("Invoices"), names(APIGatewayService.getAPIsForPartner(partner)));
			APIGatewayService.deleteAPIsFromPartnerGroup(List.of(INVOICES), group);
			assertEquals(List.of(), APIGatewayService.getAPIsForPartnerGroup(group));
		} finally {
			// Removes the partner's gateway application and its group membership, whatever failed.
			APIGatewayService.deletePartnerApplication(partner);
			ProfileStore.deleteProfileGroup(partner, group);
		}
	}

	/**
	 * Returns the error code of the APIGatewayException that the call must throw.
	 */
	private static int refusal(org.junit.jupiter.api.function.Executable call) {
		return assertThrows(APIGatewayException.class, call).getErrorCode();
	}

	@Test
	void aGatewayThatCannotServeIsRefused() throws Exception {
		String partner = TNTest.partner();
		// Unlinking an API that is not linked gives 26043; linking an unknown API gives 26042.
		assertEquals(26043, refusal(() -> APIGatewayService.deleteAPIsFromPartner(List.of(ORDERS), partner)));
		assertEquals(26042, refusal(() -> APIGatewayService.addAPIsToPartner(List.of("no-such-api"), partner)));
		APIGatewayService.deletePartnerApplication(partner);
		try {
			System.setProperty("apigateway.version", "10.2.0.0");
			assertEquals(2, APIGatewayService.listAPI(null).size());
			System.setProperty("apigateway.version", "10.0.1");
			assertEquals(26055, refusal(() -> APIGatewayService.listAPI(null)));
		} finally {
			System.clearProperty("apigateway.version");
		}
		// Without the alias property the gateway counts as not configured and calls fail with
		// 26022; the finally block puts the property back for later tests.
		System.clearProperty(APIGatewayConstants.API_GATEWAY_SERVER_ALIAS_CONST);
		try {
			assertFalse(APIGatewayService.isAPIGatewayConfigured());
			assertEquals(26022, refusal(() -> APIGatewayService.listAPI(null)));
		} finally {
			System.setProperty(APIGatewayConstants.API_GATEWAY_SERVER_ALIAS_CONST, "apigateway");
		}
	}
}
