// Stand-in for the API Gateway server whose REST interface com.zallador.app.tn.apigateway calls
// (under /rest/apigateway, optionally followed by a version such as /v102), JSON in and out: a small
// HTTP server on the loopback port of a remote server alias (config/remote.cnf), keeping in memory
// the APIs, policies and policy actions posted to it, the applications, their links to APIs, and a
// transactional event for each call an application makes through /gateway/<apiName>/<apiVersion>/...
// with its API key (header x-Gateway-APIKey; 404 for an unknown API, 401 for a key not linked to it).
//   GET  is/serverinfo -> {version} (setting apigateway.version, default 10.7.0.0)
//   POST search {types [API|APPLICATION], scope [{attributeName (dotted path), keyword (regular
//        expression)}], condition AND|OR, from, size, sortByField, sortOrder} -> {api|application [...]}
//        (whole objects: responseFields are not applied)
//   POST apis | policies | policyActions (201); GET apis/<id> -> {apiResponse {api, gatewayEndPoints}},
//        with format=swagger|raml its apiDefinition; GET apis/<id>/applications -> {applications}
//   GET  policies?policyIds=a,b -> {policy}, policyActions?policyActionIds= -> {policyAction}
//   POST applications (gets an id and an API key, 201); DELETE applications?ids= (204, 404 unknown);
//        GET applications/<id> -> {applications [it]}; GET applications/<id>/apis -> {apiIDs};
//        POST applications/<id>/apis {apiIDs} (201, 400 for an unknown API); DELETE ...?apiIDs=a,b (204)
//   GET  transactionalEvents/_search | _count ?applicationId, apiId, apiName (regular expression),
//        fromDate, toDate (UTC yyyy-MM-dd HH:mm:ss), from, size -> {transaction [...]} | {count}
package com.zallador.apigateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataJSONCoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class APIGatewayServer {

	private static HttpServer server;
	/**
	 * Assets, links and events live only in these maps, so they are lost when the JVM stops,
	 * whereas API Gateway persists them.
	 */
	private static final Map<String, Map<String, IData>> store = new ConcurrentHashMap<String, Map<String, IData>>();
	/** application ID to the IDs of its APIs */
	private static final Map<String, Set<String>> links = new ConcurrentHashMap<String, Set<String>>();
	private static final List<IData> events = new CopyOnWriteArrayList<IData>();

	private static final class Reply {
		final int status;
		final byte[] body;

		Reply(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Starts the gateway on the loopback address, at the port of the remote server alias. */
	public static synchronized void start(String alias) throws Exception {
		if (server != null)
			return;
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "alias", alias);
		IData values = (IData) ValuesEmulator.get(Service.doInvoke("wm.server.remote", "getAliasValues", in), "aliasValues");
		if (values == null)
			throw new IOException("Remote server alias " + alias + " is not defined");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), (Integer) ValuesEmulator.get(values, "port")), 0);
		server.createContext("/", APIGatewayServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Runs the gateway at the port of the alias args[0] (default apigateway) until stopped. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "apigateway");
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			Map<String, String> q = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
				q.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), "UTF-8"), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
			byte[] bytes = ex.getRequestBody().readAllBytes();
			IData in = bytes.length == 0 ? IDataFactory.create() : new IDataJSONCoder().decodeFromBytes(bytes);
			if (path.startsWith("/gateway/"))
				r = call(ex, path.substring(9).split("/", 3), bytes.length);
			else if (path.startsWith("/rest/apigateway/"))
				r = rest(method, path.substring(17).replaceFirst("^v\\d+/", "").split("/"), q, in);
			else
				r = new Reply(404, null);
		} catch (Exception e) {
			r = json(400, "errorDetails", e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(r.status, r.body == null ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (r.body != null)
				out.write(r.body);
		}
	}

	private static Reply rest(String m, String[] p, Map<String, String> q, IData in) throws Exception {
		Map<String, IData> coll = coll(p[0]);
		IData item = p.length > 1 ? coll.get(p[1]) : null;
		if (m.equals("GET") && String.join("/", p).equals("is/serverinfo"))
			return json(200, "version", System.getProperty("apigateway.version", "10.7.0.0"));
		if (m.equals("POST") && p[0].equals("search"))
			return search(in);
		if (m.equals("POST") && p.length == 1)
			return create(p[0], coll, in);
		if (m.equals("GET") && p.length == 1 && (p[0].equals("policies") || p[0].equals("policyActions"))) {
			String ids = q.getOrDefault(p[0].equals("policies") ? "policyIds" : "policyActionIds", "");
			return json(200, p[0].equals("policies") ? "policy" : "policyAction",
					Arrays.stream(ids.split(",")).map(coll::get).filter(o -> o != null).toArray(IData[]::new));
		}
		if (m.equals("GET") && p[0].equals("transactionalEvents") && p.length == 2)
			return usage(p[1], q);
		if (m.equals("DELETE") && p.length == 1 && p[0].equals("applications")) {
			List<String> ids = Arrays.asList(q.getOrDefault("ids", "").split(","));
			if (!coll.keySet().containsAll(ids))
				return json(404, "errorDetails", "Application not found");
			ids.forEach(id -> links.remove(coll.remove(id) == null ? "" : id));
			return new Reply(204, null);
		}
		if (item == null || !(p[0].equals("apis") || p[0].equals("applications")))
			return json(404, "errorDetails", "Not found: " + String.join("/", p));
		if (p[0].equals("apis")) {
			if (p.length == 3)
				return json(200, "applications", links.entrySet().stream().filter(e -> e.getValue().contains(p[1]))
						.map(e -> coll("applications").get(e.getKey())).toArray(IData[]::new));
			if (q.containsKey("format")) {
				IData definition = (IData) ValuesEmulator.get(item, "apiDefinition");
				return new Reply(200, new IDataJSONCoder().encodeToBytes(definition == null ? IDataFactory.create() : definition));
			}
			IData response = IDataFactory.create();
			ValuesEmulator.put(response, "api", item);
			// The endpoint here is always the loopback address with this stub's own port.
			ValuesEmulator.put(response, "gatewayEndPoints", new String[] { "http://127.0.0.1:" + server.getAddress().getPort()
					+ "/gateway/" + ValuesEmulator.getString(item, "apiName") + "/" + ValuesEmulator.getString(item, "apiVersion") });
			return json(200, "apiResponse", response);
		}
		if (p.length == 2)
			return json(200, "applications", new IData[] { item });
		Set<String> apis = links.get(p[1]);
		if (m.equals("GET"))
			return json(200, "apiIDs", apis.toArray(new String[0]));
		List<String> ids = m.equals("POST") ? Arrays.asList(ValuesEmulator.getStringArray(in, "apiIDs"))
				: Arrays.asList(q.getOrDefault("apiIDs", "").split(","));
		if (!coll("apis").keySet().containsAll(ids))
			return json(400, "errorDetails", "Unknown API among " + ids);
		if (m.equals("POST"))
			apis.addAll(ids);
		else
			apis.removeAll(ids);
		return m.equals("POST") ? json(201, "apiIDs", apis.toArray(new String[0])) : new Reply(204, null);
	}

	private static Map<String, IData> coll(String kind) {
		return store.computeIfAbsent(kind, k -> new ConcurrentHashMap<String, IData>());
	}

	private static Reply create(String kind, Map<String, IData> coll, IData in) throws IOException {
		String id = ValuesEmulator.getString(in, "id");
		if (id == null)
			ValuesEmulator.put(in, "id", id = UUID.randomUUID().toString());
		if (kind.equals("apis")) {
			for (Object[] d : new Object[][] { { "isActive", Boolean.TRUE }, { "type", "REST" }, { "systemVersion", 1L } })
				if (ValuesEmulator.get(in, (String) d[0]) == null)
					ValuesEmulator.put(in, (String) d[0], d[1]);
		} else if (kind.equals("applications")) {
			IData credentials = IDataFactory.create(), tokens = IDataFactory.create();
			ValuesEmulator.put(credentials, "apiAccessKey", UUID.randomUUID().toString());
			ValuesEmulator.put(tokens, "apiAccessKey_credentials", credentials);
			ValuesEmulator.put(in, "accessTokens", tokens);
			Object[] identifiers = (Object[]) ValuesEmulator.get(in, "identifiers");
			for (Object o : identifiers == null ? new Object[0] : identifiers) {
				IData named = IDataFactory.create();
				ValuesEmulator.put(named, "name", ValuesEmulator.get((IData) o, "name"));
				ValuesEmulator.put(named, "values", ValuesEmulator.get((IData) o, "value"));
				ValuesEmulator.put((IData) o, "namedValues", new IData[] { named });
			}
			links.put(id, new LinkedHashSet<String>());
		}
		coll.put(id, in);
		if (kind.equals("applications"))
			return new Reply(201, new IDataJSONCoder().encodeToBytes(in));
		IData response = IDataFactory.create();
		ValuesEmulator.put(response, "api", in);
		return kind.equals("apis") ? json(201, "apiResponse", response) : json(201, kind.equals("policies") ? "policy" : "policyAction", in);
	}

	private static Reply search(IData in) throws IOException {
		IData out = IDataFactory.create();
		IData[] scope = (IData[]) ValuesEmulator.get(in, "scope");
		List<IData> fields = scope == null ? new ArrayList<IData>() : Arrays.asList(scope);
		boolean and = "AND".equalsIgnoreCase(ValuesEmulator.getString(in, "condition"));
		String sortBy = ValuesEmulator.getString(in, "sortByField");
		Comparator<IData> order = Comparator.comparing(o -> String.valueOf(values(o, sortBy == null ? "id" : sortBy)));
		if ("DESC".equalsIgnoreCase(ValuesEmulator.getString(in, "sortOrder")))
			order = order.reversed();
		for (String type : ValuesEmulator.getStringArray(in, "types")) {
			String kind = type.equalsIgnoreCase("API") ? "apis" : "applications";
			Stream<IData> found = coll(kind).values().stream()
					.filter(o -> fields.isEmpty() || (and ? fields.stream().allMatch(f -> matches(o, f)) : fields.stream().anyMatch(f -> matches(o, f))))
					.sorted(order).skip(number(in, "from", 0));
			ValuesEmulator.put(out, kind.equals("apis") ? "api" : "application", found.limit(number(in, "size", Integer.MAX_VALUE)).toArray(IData[]::new));
		}
		return new Reply(200, new IDataJSONCoder().encodeToBytes(out));
	}

	private static boolean matches(IData o, IData field) {
		Pattern keyword = Pattern.compile(ValuesEmulator.getString(field, "keyword"));
		return values(o, ValuesEmulator.getString(field, "attributeName")).stream().anyMatch(v -> keyword.matcher(v).matches());
	}

	/** The values at the dotted path, through arrays. */
	private static List<String> values(Object node, String path) {
		List<String> out = new ArrayList<String>();
		if (node instanceof Object[])
			for (Object o : (Object[]) node)
				out.addAll(values(o, path));
		else if (path.isEmpty() && node != null)
			out.add(String.valueOf(node));
		else if (node instanceof IData)
			out.addAll(values(ValuesEmulator.get((IData) node, path.replaceFirst("\\..*", "")), path.contains(".") ? path.replaceFirst("^[^.]*\\.", "") : ""));
		return out;
	}

	private static int number(IData in, String key, int dflt) {
		Object v = ValuesEmulator.get(in, key);
		return v instanceof Number && ((Number) v).intValue() >= 0 ? ((Number) v).intValue() : dflt;
	}

	/** A call of an API by an application: recorded as a transactional event. */
	private static Reply call(HttpExchange ex, String[] p, long size) throws IOException {
		long start = System.currentTimeMillis();
		// No request is forwarded to a native API here, unlike a real gateway. A matched call
		// always records responseCode "200", status SUCCESS and providerTime 0. It then answers
		// with {"api": apiName} instead of a backend response.
		IData api = coll("apis").values().stream()
				.filter(a -> p.length > 1 && p[0].equals(ValuesEmulator.getString(a, "apiName")) && p[1].equals(ValuesEmulator.getString(a, "apiVersion")))
				.findFirst().orElse(null);
		if (api == null)
			return json(404, "errorDetails", "API not found");
		String key = String.valueOf(ex.getRequestHeaders().getFirst("x-Gateway-APIKey"));
		String apiId = ValuesEmulator.getString(api, "id");
		IData app = coll("applications").values().stream()
				.filter(a -> values(a, "accessTokens.apiAccessKey_credentials.apiAccessKey").contains(key)
						&& links.get(ValuesEmulator.getString(a, "id")).contains(apiId))
				.findFirst().orElse(null);
		if (app == null)
			return json(401, "errorDetails", "No application of that key may call the API");
		IData event = IDataFactory.create();
		Object[][] fields = { { "creationDate", start }, { "apiName", p[0] }, { "apiVersion", p[1] }, { "apiId", apiId },
				{ "applicationName", ValuesEmulator.get(app, "name") }, { "applicationId", ValuesEmulator.get(app, "id") },
				{ "operationName", "/" + (p.length > 2 ? p[2] : "") }, { "httpMethod", ex.getRequestMethod() }, { "responseCode", "200" },
				{ "status", "SUCCESS" }, { "providerTime", 0L }, { "totalTime", System.currentTimeMillis() - start }, { "totalDataSize", size } };
		for (Object[] f : fields)
			ValuesEmulator.put(event, (String) f[0], f[1]);
		events.add(event);
		return json(200, "api", p[0]);
	}

	private static Reply usage(String what, Map<String, String> q) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long from = q.containsKey("fromDate") ? format.parse(q.get("fromDate")).getTime() : 0;
		long to = q.containsKey("toDate") ? format.parse(q.get("toDate")).getTime() : Long.MAX_VALUE;
		Pattern name = Pattern.compile(q.getOrDefault("apiName", ".*"));
		List<IData> found = events.stream().filter(e -> {
			long at = (Long) ValuesEmulator.get(e, "creationDate");
			return at >= from && at <= to && name.matcher(ValuesEmulator.getString(e, "apiName")).matches()
					&& (!q.containsKey("apiId") || q.get("apiId").equals(ValuesEmulator.getString(e, "apiId")))
					&& (!q.containsKey("applicationId") || q.get("applicationId").equals(ValuesEmulator.getString(e, "applicationId")));
		}).collect(Collectors.toList());
		if (what.equals("_count"))
			return json(200, "count", (long) found.size());
		int skip = Integer.parseInt(q.getOrDefault("from", "0")), size = Integer.parseInt(q.getOrDefault("size", "-1"));
		return json(200, "transaction", found.stream().skip(Math.max(skip, 0)).limit(size < 0 ? Long.MAX_VALUE : size).toArray(IData[]::new));
	}

	private static Reply json(int status, String key, Object value) throws IOException {
		IData out = IDataFactory.create();
		ValuesEmulator.put(out, key, value);
		return new Reply(status, new IDataJSONCoder().encodeToBytes(out));
	}
}
