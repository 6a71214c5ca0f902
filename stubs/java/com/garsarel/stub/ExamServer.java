/*
 * Keeps one HttpServer per JVM, made by start, whose single context passes every exchange to serve
 * on a cached thread pool; handlers join it through route, openRoute and routeWithId. serve
 * answers 503 while down is set, sends saved media files, takes the first route whose method (or
 * X-HTTP-Method-Override) and path fit, reads the body into a Call, and looks the sessionid cookie
 * up in the session map. Handlers run one at a time under the server's lock; replies lacking
 * errcode or errmsg get 0 and an empty string, and an ApiError is sent as an error reply with HTTP
 * 200.
 */
package com.garsarel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's exam server, which can't be had here: a small working server on this
 * machine that answers every URL the app's Network calls, in the JSON its beans describe, from
 * the data files in stubs/resources/stub/ and what the requests send. It keeps its state in memory.
 * Tests start it in-process; `java ... com.garsarel.stub.ExamServer [port]` starts it alone.
 * Replies are JSON objects with errcode 0 on success; a request without a valid session gets
 * errcode 10000, and one without any session cookie HTTP 403, as the app expects of its server.
 */
public class ExamServer {

	public static final int ERROR_SESSION = 10000;
	private static ExamServer instance;

	private final HttpServer http;
	private final String host;
	final Gson gson = new Gson();
	final File mediaDir;
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	public final AccountApi account;
	public final ExercisesApi exercises;
	public final InterviewApi interview;
	/** While set, the server is out of reach: each request is answered 503, as by a gateway before it. */
	public volatile boolean down;

	interface Handler {
		JsonObject handle(Call call) throws ApiError;
	}

	private static class Route {
		String method;
		String path;
		boolean withId;
		boolean open;
		Handler handler;
	}

	/** An error answered as {errcode, errmsg}. */
	static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its path id, query, JSON body or form fields and files, and its user. */
	static class Call {
		String method;
		String path;
		int id;
		Map<String, String> query = new HashMap<>();
		JsonObject body = new JsonObject();
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		JsonObject user;
		String session;
		String setCookie;

		String param(String name) {
			if (query.containsKey(name)) return query.get(name);
			if (fields.containsKey(name)) return fields.get(name);
			JsonElement value = body.get(name);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		}

		int intParam(String name, int fallback) {
			String value = param(name);
			return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
		}

		String required(String name) throws ApiError {
			String value = param(name);
			if (value == null || value.isEmpty()) throw new ApiError(1000001, "缺少参数 " + name);
			return value;
		}
	}

	/**
	 * The server for this JVM on 127.0.0.1:port, started on the first call.
	 */
	public static synchronized ExamServer start(int port) throws IOException {
		if (instance == null) {
			instance = new ExamServer(port);
		}
		return instance;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("stand-in exam server on " + instance.host);
	}

	private ExamServer(int port) throws IOException {
		mediaDir = Files.createTempDirectory("stub-media").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		host = "http://127.0.0.1:" + port + "/";
		http.createContext("/", this::serve);
		// each exchange on its own thread, so a slow client does not hold up the others
		http.setExecutor(Executors.newCachedThreadPool());
		account = new AccountApi(this);
		exercises = new ExercisesApi(this);
		interview = new InterviewApi(this);
		http.start();
	}

	/** The data file stubs/resources/stub/NAME. */
	static JsonObject load(String name) {
		return JsonParser.parseReader(new InputStreamReader(
				ExamServer.class.getResourceAsStream("/stub/" + name), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The server's address, as NetworkUtils.HOST. */
	public String host() {
		return host;
	}

	void route(String method, String path, Handler handler) {
		route(method, path, false, handler);
	}

	/**
	 * A route open to a caller without a session.
	 */
	void openRoute(String method, String path, Handler handler) {
		route(method, path, false, handler).open = true;
	}

	/**
	 * A route whose path goes on with an id, as path + id + "/".
	 */
	void routeWithId(String method, String path, Handler handler) {
		route(method, path, true, handler);
	}

	private Route route(String method, String path, boolean withId, Handler handler) {
		Route route = new Route();
		route.method = method;
		route.path = path;
		route.withId = withId;
		route.handler = handler;
		routes.add(route);
		return route;
	}

	/** Signs the user in: a new session for it, sent back as the sessionid cookie. */
	void signIn(Call call, JsonObject user) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, user.get("id").getAsInt());
		call.setCookie = "sessionid=" + session + "; Path=/";
	}

	void signOut(String session) {
		if (session != null) sessions.remove(session);
	}

	/** The absolute URL of a file that the server serves under media/. */
	String saveMedia(String folder, String name, byte[] content) throws ApiError {
		File dir = new File(mediaDir, folder);
		dir.mkdirs();
		try {
			Files.write(new File(dir, name).toPath(), content);
		} catch (IOException e) {
			throw new ApiError(1000003, "保存文件失败");
		}
		return host + "media/" + folder + "/" + name;
	}

	JsonObject ok() {
		return new JsonObject();
	}

	/** A reply {errcode, errmsg, data: value}. */
	JsonObject ok(JsonElement value) {
		JsonObject reply = new JsonObject();
		reply.add("data", value);
		return reply;
	}

	static int nextId(JsonArray items) {
		int id = 0;
		for (JsonElement item : items) {
			id = Math.max(id, item.getAsJsonObject().get("id").getAsInt());
		}
		return id + 1;
	}

	static JsonObject byId(JsonArray items, int id) {
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
		}
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		try {
			if (down) {
				send(exchange, 503, error(503, "service unavailable"), null);
				return;
			}
			Call call = new Call();
			call.method = exchange.getRequestMethod();
			String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			if (override != null) call.method = override;
			call.path = exchange.getRequestURI().getPath();
			parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
			if (call.path.startsWith("/media/")) {
				sendFile(exchange, new File(mediaDir, call.path.substring("/media/".length())));
				return;
			}
			Route route = find(call);
			if (route == null) {
				send(exchange, 404, error(404, "no such url: " + call.method + " " + call.path), null);
				return;
			}
			readBody(exchange, call);
			String session = session(exchange);
			call.session = session;
			Integer userId = session == null ? null : sessions.get(session);
			if (userId != null) call.user = account.user(userId);
			JsonObject reply;
			try {
				if (session == null && !route.open) {
					send(exchange, 403, error(403, "session没有返回"), null);
					return;
				}
				if (call.user == null && !route.open) throw new ApiError(ERROR_SESSION, "请重新登录");
				synchronized (this) {
					reply = route.handler.handle(call);
				}
				if (reply == null) reply = ok();
				if (!reply.has("errcode")) reply.addProperty("errcode", 0);
				if (!reply.has("errmsg")) reply.addProperty("errmsg", "");
			} catch (ApiError e) {
				reply = error(e.code, e.getMessage());
			}
			if (Boolean.getBoolean("host.print")) {
				System.out.println("  (server: " + call.method + " " + call.path + " -> " + reply + ")");
			}
			send(exchange, 200, reply, call.setCookie);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, error(500, String.valueOf(e)), null);
		}
	}

	private Route find(Call call) {
		for (Route route : routes) {
			if (!route.method.equals(call.method)) continue;
			if (!route.withId && route.path.equals(call.path)) return route;
			if (route.withId && call.path.startsWith(route.path)) {
				String rest = call.path.substring(route.path.length());
				if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
				if (rest.matches("\\d+")) {
					call.id = Integer.parseInt(rest);
					return route;
				}
			}
		}
		return null;
	}

	private static JsonObject error(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", code);
		reply.addProperty("errmsg", message);
		return reply;
	}

	private static String session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies == null) return null;
		for (String header : cookies) {
			for (String cookie : header.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith("sessionid=") && cookie.length() > "sessionid=".length()) {
					return cookie.substring("sessionid=".length());
				}
			}
		}
		return null;
	}

	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void readBody(HttpExchange exchange, Call call) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) return;
		if (type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0], call.fields, call.files);
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), call.fields);
		} else {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) call.body = json.getAsJsonObject();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, JsonObject reply, String cookie) throws IOException {
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (cookie != null) exchange.getResponseHeaders().set("Set-Cookie", cookie);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, error(404, "no such file"), null);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
