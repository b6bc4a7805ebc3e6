/*
 * Stand-in for the app's backend server, which can't be had. An HTTP server on 127.0.0.1 that reads each request as
 * HttpTools sends it (every value DES-encrypted in the query, "hsey" the FNV hash of the encrypted values), routes it by
 * its request tag, and answers from its state: stubs/server/backend.json, read at start and changed by the requests.
 * Each area adds its requests with route(tag, handler).
 */
package stub.backend;

import com.brinetor.mobile.utils.HashAlgorithms;
import com.brinetor.mobile.wom.http.DESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * start() builds the single instance: it loads the state, binds the HTTP server and lets each area
 * register its handlers, all sharing one JSON state object. Every request passes through handle,
 * which turns any exception into a failure answer, and then through answer, which decodes and
 * checks the parameters, finds the route and applies the session check before calling the handler.
 * answer, reset and data are synchronized on the instance, so handlers run one at a time and can
 * change the state in place.
 */
public class BackendServer {

	/** The address the app is pointed at (the same setting as Configs.SERVER_URL); its port is this server's. */
	public static final String URL = System.getProperty("wom.server.url", "http://127.0.0.1:43613");
	/**
	 * A URL without an explicit port gives -1, which InetSocketAddress rejects.
	 */
	public static final int PORT = java.net.URI.create(URL).getPort();
	/**
	 * A relative path resolves against the process's working directory.
	 */
	static final File DATA = new File(System.getProperty("wom.stub.data", "stubs/server/backend.json"));

	/** One request: its decrypted parameters and the server's state. */
	public static class Call {
		public final String tag;
		public final Map<String, String> params;
		public final JSONObject data;

		Call(String tag, Map<String, String> params, JSONObject data) {
			this.tag = tag;
			this.params = params;
			this.data = data;
		}

		public String param(String key) {
			String v = params.get(key);
			// An absent parameter reads as an empty string, never null.
			return v == null ? "" : v;
		}

		/** The account of the request's number ("num"), or null. */
		public JSONObject user() {
			// Login accounts are keyed by number under data.users; AccountRoutes keeps its account
			// figures under account.users instead.
			return data.optJSONObject("users").optJSONObject(param("num"));
		}

		/** The list under key in the state, created when absent. */
		public JSONArray list(JSONObject owner, String key) throws Exception {
			// The new array is stored in owner before it is returned, so appending to the result
			// changes the state.
			if (!owner.has(key)) {
				owner.put(key, new JSONArray());
			}
			return owner.getJSONArray(key);
		}
	}

	public interface Route {
		JSONObject answer(Call call) throws Exception;
	}

	private static BackendServer instance;
	private final HttpServer http;
	/**
	 * One handler per tag; registering a tag again replaces its handler.
	 */
	private final Map<String, Route> routes = new HashMap<>();
	/** Tags answered without a session check (login and what a logged-out user may ask). */
	private final Set<String> open = new HashSet<>();
	private final DESUtils des = new DESUtils("DESKEY00");
	private JSONObject data;

	private BackendServer() throws IOException {
		// The state is loaded before the server starts listening, so data is never null when a
		// request arrives.
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
		CoreRoutes.register(this);
		ModulesRoutes.register(this);
		SettingsRoutes.register(this);
		AccountRoutes.register(this);
		BroadbandFaultRoutes.register(this);
		BroadbandRoutes.register(this);
		RedbagRoutes.register(this);
	}

	/** Starts the server once (it answers on 127.0.0.1 at the port of wom.server.url) and returns it. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				// Wraps a failed bind, e.g. a port already in use, as an unchecked exception.
				throw new IllegalStateException("backend stand-in can't start", e);
			}
		}
		return instance;
	}

	/** Reads the state again from the data file. */
	public synchronized void reset() {
		try {
			// Replaces the whole state object, discarding every change that earlier requests made.
			data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + DATA, e);
		}
	}

	public synchronized JSONObject data() {
		return data;
	}

	public void route(String tag, Route route) {
		routes.put(tag, route);
	}

	public void openRoute(String tag, Route route) {
		routes.put(tag, route);
		open.add(tag);
	}

	private void handle(HttpExchange ex) throws IOException {
		String tag = ex.getRequestURI().getPath();
		JSONObject answer;
		try {
			answer = answer(tag, ex.getRequestURI().getRawQuery());
		} catch (Exception e) {
			// Handler exceptions become success false with the exception text, sent with status
			// 200.
			answer = fail(e.toString());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The status follows httpStatus when a handler set it, 200 otherwise; the field is still
		// sent in the body.
		ex.sendResponseHeaders(answer.optInt("httpStatus", 200), body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized JSONObject answer(String tag, String query) throws Exception {
		// Pairs without a name before "=" are dropped, and a repeated name keeps its last value.
		Map<String, String> raw = new TreeMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					raw.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		// hsey is taken out before the join, so it is not part of its own hash input.
		String hsey = raw.remove("hsey");
		String[] keys = raw.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		StringBuilder joined = new StringBuilder();
		Map<String, String> params = new HashMap<>();
		for (String key : keys) {
			String value = raw.get(key);
			// The hash input is the still-encrypted values, joined in ascending key order with no
			// separator; e.g. keys num and tk give the encrypted num followed by the encrypted tk.
			joined.append(value);
			// os and ect stay unencrypted but are still part of the hash input.
			boolean plain = "os".equals(key) || "ect".equals(key);
			params.put(key, plain ? value : des.decryptStr(value));
		}
		// hsey is itself encrypted: it is decrypted and compared with the decimal text of
		// FNVHash1, and a missing hsey fails the same way.
		if (hsey == null || !String.valueOf(HashAlgorithms.FNVHash1(joined.toString())).equals(des.decryptStr(hsey))) {
			return fail("参数校验失败");
		}
		// Checks run in this order: signature, then unknown tag (404), then session, so a bad
		// signature on an unknown tag reports the signature failure.
		Route route = routes.get(tag);
		if (route == null) {
			JSONObject notFound = fail("未知请求: " + tag);
			notFound.put("httpStatus", 404);
			return notFound;
		}
		Call call = new Call(tag, params, data);
		JSONObject user = call.user();
		// The session is checked only when num names a known login account; an absent or unknown
		// num reaches the handler, which decides for itself. stt 1 marks the expired-login answer.
		if (!open.contains(tag) && user != null && !call.param("tk").equals(user.optString("token"))) {
			return new JSONObject().put("stt", 1).put("success", false).put("msg", "您的登录已失效，请重新登录");
		}
		return route.answer(call);
	}

	/**
	 * msg starts empty, and handlers add their own fields with put.
	 */
	public static JSONObject ok() throws Exception {
		return new JSONObject().put("success", true).put("msg", "");
	}

	/**
	 * put's checked JSONException is wrapped, so fail can be called from catch blocks and lambdas
	 * without declaring it.
	 */
	public static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("success", false).put("msg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
