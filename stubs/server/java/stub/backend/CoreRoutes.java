/*
 * Stand-in for the app's backend (see BackendServer): the core area's requests. Login ("users"), and under "main":
 * the home ads ("ads": [{ui image file, oi, url, tp, il, mt}], "ism", "isa"), the module grid ("btns"), the start-up
 * ad ("startAd": {duration, img1, img2}), and per number ("accounts": number -> {pm minutes, ps SMS, pf MB, cr balance,
 * gifts, points, pop: id of a message-center entry to pop up once}). Image files are served by the file stand-in of
 * SettingsRoutes (stubs/server/files). Unread news are read from the message center ("msgCenter", SettingsRoutes).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

final class CoreRoutes {

	static void register(BackendServer server) {
		server.openRoute("/womthr/login_login.cst", call -> {
			JSONObject user = call.user();
			if (user == null) {
				return BackendServer.fail("该号码不是本网用户").put("flag", 1);
			}
			if (!user.optString("pwd").equals(call.param("pwd"))) {
				return BackendServer.fail("服务密码错误，请重新输入或重置服务密码").put("flag", 0);
			}
			user.put("token", UUID.randomUUID().toString().replace("-", ""));
			return BackendServer.ok().put("flag", 1).put("tk", user.getString("token"))
					.put("un", user.optString("name")).put("ut", user.optString("type"));
		});
		// Balance strip and ads: the ads for everyone, the figures for a logged-in number (num "" when logged out).
		server.route("/womthr/main_getRemind.cst", call -> {
			JSONObject main = main(call);
			JSONArray ads = new JSONArray();
			JSONArray stored = call.list(main, "ads");
			for (int i = 0; i < stored.length(); i++) {
				JSONObject ad = new JSONObject(stored.getJSONObject(i).toString());
				ads.put(ad.put("ui", file(ad.optString("ui"))));
			}
			JSONObject answer = BackendServer.ok().put("aimg", ads).put("ism", main.optInt("ism"))
					.put("isa", main.optInt("isa"));
			JSONObject account = account(call);
			if (account != null) {
				answer.put("pm", account.optInt("pm", -1)).put("ps", account.optInt("ps", -1))
						.put("pf", account.optInt("pf", -1)).put("cr", account.optString("cr"));
			}
			return answer;
		});
		server.route("/womthr/main_getBtns.cst", call -> BackendServer.ok().put("btns", call.list(main(call), "btns")));
		server.route("/womthr/main_getGiftInfo.cst", call -> {
			JSONObject account = account(call);
			if (account == null) {
				return BackendServer.fail("该号码不是本网用户");
			}
			return BackendServer.ok().put("gnum", account.optInt("gifts")).put("pnum", account.optInt("points"));
		});
		// Unread messages of the message center; the message marked "pop" is popped up once.
		server.route("/womthr/main_getNews.cst", call -> {
			JSONObject account = account(call);
			if (account == null) {
				return BackendServer.fail("该号码不是本网用户");
			}
			JSONObject center = call.data.optJSONObject("msgCenter");
			JSONArray messages = center == null ? null : center.optJSONArray(call.param("num"));
			JSONObject answer = BackendServer.ok().put("isn", 0).put("isd", 0);
			for (int i = 0; messages != null && i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.optInt("isr") == 0) {
					answer.put("isn", 1);
				}
				if (m.optString("mid").equals(account.optString("pop"))) {
					answer.put("isd", 1).put("tit", m.optString("tit")).put("con", m.optString("con"))
							.put("mid", m.optString("mid")).put("ib", m.optInt("ib"));
				}
			}
			account.remove("pop");
			return answer;
		});
		// Start-up ad (DataInitService): two images and how long they show, and the server's time.
		server.openRoute("/womthr/main_getStartAd.cst", call -> {
			JSONObject ad = main(call).optJSONObject("startAd");
			JSONObject answer = new JSONObject().put("st", System.currentTimeMillis());
			if (ad == null) {
				return answer.put("success", false).put("msg", "暂无广告");
			}
			return answer.put("success", true).put("msg", "").put("duration", ad.optLong("duration", 3000))
					.put("img1", file(ad.optString("img1"))).put("img2", file(ad.optString("img2")));
		});
	}

	private static JSONObject main(BackendServer.Call call) throws Exception {
		if (!call.data.has("main")) {
			call.data.put("main", new JSONObject());
		}
		return call.data.getJSONObject("main");
	}

	/** The figures of the request's number when it is an account, else null. */
	private static JSONObject account(BackendServer.Call call) throws Exception {
		if (call.user() == null) {
			return null;
		}
		JSONObject accounts = main(call).optJSONObject("accounts");
		if (accounts == null) {
			accounts = new JSONObject();
			main(call).put("accounts", accounts);
		}
		if (!accounts.has(call.param("num"))) {
			accounts.put(call.param("num"), new JSONObject());
		}
		return accounts.getJSONObject(call.param("num"));
	}

	/** The address of a file of stubs/server/files on the file stand-in; "" stays "". */
	private static String file(String name) {
		return name.isEmpty() ? "" : "http://127.0.0.1:" + SettingsRoutes.FILES_PORT + "/" + name;
	}
}
