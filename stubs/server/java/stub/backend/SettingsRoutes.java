/*
 * Stand-in for the app's backend (see BackendServer): the settings area's requests. Feedback and its conversation
 * (state "feedback": number -> [{ty 1 reply / 2 user, con, time, om, read}]), the message center ("msgCenter": number ->
 * [{mid, tit, con, time, ib, isr}]), the version check ("appVersion": channel or "default" -> {ver, file, tit, des,
 * lev}), the heartbeat ("heartbeat": number -> [params]) and the share texts ("shareMsg": {user, list, spwd}).
 * The update package is served by a second small HTTP server (setting wom.stub.files.port, else the backend's port + 1)
 * from stubs/server/files.
 */
package stub.backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SettingsRoutes {

	static final int FILES_PORT = Integer.getInteger("wom.stub.files.port", BackendServer.PORT + 1);
	static final File FILES = new File(BackendServer.DATA.getParentFile(), "files");
	private static HttpServer files;

	static void register(BackendServer server) {
		serveFiles();
		server.openRoute("/womthr/feedback_addFeedback.cst", call -> {
			if (call.param("con").trim().isEmpty()) {
				return BackendServer.fail("请输入反馈意见");
			}
			JSONObject item = new JSONObject().put("ty", 2).put("con", call.param("con")).put("time", now())
					.put("om", call.param("om")).put("read", true);
			call.list(owner(call.data, "feedback"), call.param("num")).put(item);
			return BackendServer.ok().put("msg", "感谢您的反馈，我们会尽快处理");
		});
		server.route("/womthr/feedback_getList.cst", call -> {
			JSONArray list = call.list(owner(call.data, "feedback"), call.param("num"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				item.put("read", true);
				out.put(new JSONObject().put("ty", item.getInt("ty")).put("con", item.getString("con"))
						.put("time", item.optString("time")));
			}
			return BackendServer.ok().put("list", out);
		});
		server.route("/womthr/feedback_getMark.cst", call -> {
			JSONArray list = call.list(owner(call.data, "feedback"), call.param("num"));
			String flag = "1";
			for (int i = 0; i < list.length(); i++) {
				if (!list.getJSONObject(i).optBoolean("read", true)) {
					flag = "0";
				}
			}
			return BackendServer.ok().put("flag", flag);
		});
		server.route("/womthr/msg_getList.cst", call -> {
			JSONArray list = call.list(owner(call.data, "msgCenter"), call.param("num"));
			JSONArray out = new JSONArray();
			for (int i = list.length() - 1; i >= 0; i--) {
				JSONObject m = list.getJSONObject(i);
				out.put(new JSONObject().put("mid", m.getString("mid")).put("tit", m.optString("tit"))
						.put("time", m.optString("time")).put("isr", m.optInt("isr")).put("ib", m.optInt("ib")));
			}
			return BackendServer.ok().put("list", out);
		});
		server.route("/womthr/msg_getDetail.cst", call -> {
			JSONArray list = call.list(owner(call.data, "msgCenter"), call.param("num"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				if (m.getString("mid").equals(call.param("mid"))) {
					m.put("isr", 1);
					return BackendServer.ok().put("tit", m.optString("tit")).put("con", m.optString("con"))
							.put("time", m.optString("time"));
				}
			}
			return BackendServer.fail("该消息不存在或已删除");
		});
		server.openRoute("/womthr/login_updateVers.cst", call -> {
			JSONObject versions = owner(call.data, "appVersion");
			JSONObject v = versions.optJSONObject(call.param("chl"));
			if (v == null) {
				v = versions.optJSONObject("default");
			}
			if (v == null) {
				return BackendServer.fail("暂无版本信息");
			}
			boolean newer = !v.getString("ver").equals(call.param("wver"));
			return BackendServer.ok().put("msg", newer ? "发现新版本" + v.getString("ver") : "当前已是最新版本")
					.put("ver", v.getString("ver")).put("url", "http://127.0.0.1:" + FILES_PORT + "/" + v.optString("file"))
					.put("tit", v.optString("tit")).put("des", v.optString("des")).put("lev", v.optString("lev"));
		});
		server.route("/womthr/login_addHeartInfo.cst", call -> {
			JSONObject beat = new JSONObject(call.params);
			beat.remove("tk");
			call.list(owner(call.data, "heartbeat"), call.param("num")).put(beat);
			return BackendServer.ok();
		});
		server.openRoute("/womthr/main_getShareMsg.cst", call -> {
			JSONObject share = owner(call.data, "shareMsg");
			return BackendServer.ok().put("user", share.optString("user")).put("list", call.list(share, "list"))
					.put("spwd", share.optString("spwd"));
		});
	}

	/** The object under key in the state, created when absent. */
	static JSONObject owner(JSONObject data, String key) throws Exception {
		if (!data.has(key)) {
			data.put(key, new JSONObject());
		}
		return data.getJSONObject(key);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Serves the files of stubs/server/files by name on 127.0.0.1:FILES_PORT (GET), 404 for any other name. */
	private static synchronized void serveFiles() {
		if (files != null) {
			return;
		}
		try {
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", FILES_PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("file stand-in can't start on " + FILES_PORT, e);
		}
		files.createContext("/", ex -> {
			File file = new File(FILES, ex.getRequestURI().getPath().replaceAll("^/+", ""));
			boolean found = file.isFile() && file.getParentFile().equals(FILES);
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
					: java.net.URLConnection.guessContentTypeFromName(file.getName());
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		files.start();
	}
}
