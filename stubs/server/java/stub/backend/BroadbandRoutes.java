/*
 * Stand-in for the app's backend (see BackendServer): broadband login, binding, speed-up accounts, speed-up and base info.
 * State "broadband": accounts (broadband account -> {pwd, name holder, pn product, ed expiry, phone bound to it or "",
 * uid of its speed-up account or "", st/pro fault state, cid county, det detail, addr full address}), speed (uid ->
 * {ud account, pwd, tel, an broadband account or "", hours left unbooked, has "2" speeding / "4" idle, eot booked stop,
 * isr "1" when a stop is booked, re speed}), newAccountHours, cities [{ctid, ctn, pid}], counties [{ctid, conid, conn}].
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

final class BroadbandRoutes {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final long HOUR = 3600000L;

	static void register(BackendServer server) {
		server.route("/womthr/bro_checkLogin.cst", BroadbandRoutes::login);
		server.route("/womthr/bro_bindBroadband.cst", BroadbandRoutes::bindPhone);
		server.route("/womthr/bro_bindBand.cst", BroadbandRoutes::bindSpeed);
		server.route("/womthr/bro_dredge.cst", BroadbandRoutes::newSpeedAccount);
		server.route("/womthr/bro_queryBandSpeed.cst", call -> {
			JSONObject sp = speedOf(call);
			if (sp == null) {
				return BackendServer.fail("未找到提速账号，请重新登录");
			}
			return state(sp, BackendServer.ok()).put("st", format(System.currentTimeMillis()));
		});
		server.route("/womthr/bro_applyBandSpeed.cst", BroadbandRoutes::apply);
		server.route("/womthr/bro_stopBandSpeed.cst", BroadbandRoutes::stop);
		server.route("/womthr/bro_saveBroadbandInfo.cst", BroadbandRoutes::saveBaseInfo);
		server.openRoute("/womthr/bro_getScCityCountyInfo.cst", call -> BackendServer.ok()
				.put("cityl", bb(call).getJSONArray("cities")).put("conl", bb(call).getJSONArray("counties")));
	}

	static JSONObject bb(BackendServer.Call call) {
		return call.data.optJSONObject("broadband");
	}

	/** opty 1: phone + service password; 2: speed-up account + password; 3: broadband account + password. */
	static JSONObject login(BackendServer.Call call) throws Exception {
		JSONObject accounts = bb(call).getJSONObject("accounts");
		String ud = call.param("ud");
		String ps = call.param("ps");
		switch (call.param("opty")) {
		case "1": {
			JSONObject user = call.data.getJSONObject("users").optJSONObject(ud);
			if (user == null || !user.optString("pwd").equals(ps)) {
				return BackendServer.fail("手机号码或服务密码错误");
			}
			String an = boundTo(accounts, ud);
			JSONObject answer = an == null ? BackendServer.ok().put("bind", "0") : account(call, an).put("bind", "1");
			return answer.put("ud", ud);
		}
		case "2": {
			String uid = speedUid(call, ud);
			JSONObject sp = uid == null ? null : bb(call).getJSONObject("speed").getJSONObject(uid);
			if (sp == null || !sp.optString("pwd").equals(ps)) {
				return BackendServer.fail("提速账号或密码错误");
			}
			if (sp.optString("an").isEmpty()) {
				// 老提速用户，尚未绑定宽带
				return state(sp, BackendServer.ok()).put("bind", "2").put("uid", uid).put("ud", ud);
			}
			return account(call, sp.getString("an")).put("bind", "1").put("ud", ud);
		}
		case "3": {
			JSONObject acc = accounts.optJSONObject(ud);
			if (acc == null || !acc.optString("pwd").equals(ps)) {
				return BackendServer.fail("宽带账号或密码错误");
			}
			return account(call, ud).put("bind", acc.optString("uid").isEmpty() ? "0" : "1").put("ud", ud);
		}
		default:
			return BackendServer.fail("不支持的登录方式");
		}
	}

	/** The login answer for a broadband account: its card, its fault state and its speed-up state. */
	static JSONObject account(BackendServer.Call call, String an) throws Exception {
		JSONObject acc = bb(call).getJSONObject("accounts").getJSONObject(an);
		JSONObject answer = BackendServer.ok().put("an", an).put("pn", acc.optString("pn"))
				.put("un", acc.optString("name")).put("ed", acc.optString("ed")).put("addr", acc.optString("addr"))
				.put("st", acc.optInt("st")).put("pro", acc.optString("pro")).put("uid", acc.optString("uid"))
				.put("ad", "").put("jurl", "");
		JSONObject sp = bb(call).getJSONObject("speed").optJSONObject(acc.optString("uid"));
		return sp == null ? answer : state(sp, answer);
	}

	/** Phone <-> broadband binding. op 0 asks, 1 binds (an + password in un), 2 unbinds. */
	static JSONObject bindPhone(BackendServer.Call call) throws Exception {
		JSONObject accounts = bb(call).getJSONObject("accounts");
		String num = call.param("num");
		String bound = boundTo(accounts, num);
		switch (call.param("op")) {
		case "0":
			if (bound == null) {
				return BackendServer.ok().put("bt", 0);
			}
			return BackendServer.ok().put("bt", 1).put("an", bound)
					.put("un", accounts.getJSONObject(bound).optString("name"));
		case "1": {
			String an = call.param("an");
			JSONObject acc = accounts.optJSONObject(an);
			if (acc == null || !acc.optString("pwd").equals(call.param("un"))) {
				return BackendServer.fail("宽带账号或密码错误").put("bt", 0);
			}
			if (acc.optString("uid").isEmpty()) {
				return BackendServer.fail("该宽带未绑定提速账号").put("bt", 3);
			}
			if (!acc.optString("phone").isEmpty() && !acc.optString("phone").equals(num)) {
				return BackendServer.fail("该宽带账号已被其他号码绑定").put("bt", 0);
			}
			if (bound != null) {
				accounts.getJSONObject(bound).put("phone", "");
			}
			acc.put("phone", num);
			return BackendServer.ok().put("bt", 1).put("an", an).put("un", acc.optString("name")).put("msg", "绑定成功");
		}
		case "2":
			if (bound == null || !bound.equals(call.param("an"))) {
				return BackendServer.fail("当前号码未绑定该宽带账号");
			}
			accounts.getJSONObject(bound).put("phone", "");
			return BackendServer.ok().put("bt", 0).put("msg", "已取消绑定");
		default:
			return BackendServer.fail("不支持的操作");
		}
	}

	/** Links speed-up account uid to broadband account un (checked with pwd). */
	static JSONObject bindSpeed(BackendServer.Call call) throws Exception {
		JSONObject acc = bb(call).getJSONObject("accounts").optJSONObject(call.param("un"));
		if (acc == null || !acc.optString("pwd").equals(call.param("pwd"))) {
			return BackendServer.fail("宽带账号或密码错误");
		}
		String uid = call.param("uid");
		JSONObject sp = bb(call).getJSONObject("speed").optJSONObject(uid);
		if (sp == null) {
			return BackendServer.fail("提速账号不存在，请重新登录");
		}
		if (!acc.optString("uid").isEmpty() && !acc.optString("uid").equals(uid)
				|| !sp.optString("an").isEmpty() && !sp.optString("an").equals(call.param("un"))) {
			return BackendServer.fail("该宽带或提速账号已绑定其他账号");
		}
		acc.put("uid", uid);
		sp.put("an", call.param("un"));
		return BackendServer.ok().put("msg", "宽带账号绑定成功");
	}

	static JSONObject newSpeedAccount(BackendServer.Call call) throws Exception {
		JSONObject speed = bb(call).getJSONObject("speed");
		String ud = call.param("un");
		if (ud.length() < 6 || ud.length() > 16 || call.param("pwd").length() < 6 || call.param("pwd").length() > 16) {
			return BackendServer.fail("账号和密码须为6到16位");
		}
		if (speedUid(call, ud) != null) {
			return BackendServer.fail("该提速账号已存在");
		}
		int n = 1001 + speed.length();
		while (speed.has("sp" + n)) {
			n++;
		}
		String uid = "sp" + n;
		speed.put(uid, new JSONObject().put("ud", ud).put("pwd", call.param("pwd")).put("tel", call.param("tel"))
				.put("an", "").put("hours", bb(call).optInt("newAccountHours")).put("has", "4").put("eot", "")
				.put("isr", "0").put("re", "20"));
		return BackendServer.ok().put("uid", uid).put("msg", "开通成功");
	}

	static JSONObject apply(BackendServer.Call call) throws Exception {
		JSONObject sp = speedOf(call);
		if (sp == null) {
			return BackendServer.fail("未找到提速账号，请重新登录");
		}
		settle(sp);
		if ("2".equals(sp.optString("has"))) {
			return BackendServer.fail("您的宽带正在提速中");
		}
		int hours = Integer.parseInt(call.param("st"));
		if (hours < 1 || hours > sp.optInt("hours")) {
			return BackendServer.fail("提速时间不足，请到PC端进行充值");
		}
		sp.put("hours", sp.optInt("hours") - hours).put("has", "2").put("isr", "1")
				.put("eot", format(System.currentTimeMillis() + hours * HOUR));
		return BackendServer.ok().put("msg", "提速成功");
	}

	/** et "-1" stops now (the unused booked hours go back); a time moves the booked stop. */
	static JSONObject stop(BackendServer.Call call) throws Exception {
		JSONObject sp = speedOf(call);
		if (sp == null) {
			return BackendServer.fail("未找到提速账号，请重新登录");
		}
		settle(sp);
		if (!"2".equals(sp.optString("has"))) {
			return BackendServer.fail("您的宽带当前未在提速");
		}
		int booked = booked(sp);
		if ("-1".equals(call.param("et"))) {
			sp.put("hours", sp.optInt("hours") + booked).put("has", "4").put("isr", "0").put("eot", "");
			return BackendServer.ok().put("msg", "已停止提速");
		}
		long end = new SimpleDateFormat(TIME).parse(call.param("et")).getTime();
		long now = System.currentTimeMillis();
		int wanted = (int) ((end - now + HOUR - 1) / HOUR);
		if (end <= now || wanted - booked > sp.optInt("hours")) {
			return BackendServer.fail("预约停止时间超出可用提速时间");
		}
		sp.put("hours", sp.optInt("hours") - (wanted - booked)).put("eot", format(end)).put("isr", "1");
		return BackendServer.ok().put("msg", "修改成功");
	}

	/** Base info of account subsNum: holder name, county and detail; answers the full address. */
	static JSONObject saveBaseInfo(BackendServer.Call call) throws Exception {
		JSONObject acc = bb(call).getJSONObject("accounts").optJSONObject(call.param("subsNum"));
		if (acc == null) {
			return BackendServer.fail("宽带账号不存在");
		}
		int cid = Integer.parseInt(call.param("cid"));
		JSONObject county = find(bb(call).getJSONArray("counties"), "conid", cid);
		JSONObject city = county == null ? null : find(bb(call).getJSONArray("cities"), "ctid", county.getInt("ctid"));
		if (city == null || call.param("name").trim().isEmpty() || call.param("detail").trim().isEmpty()) {
			return BackendServer.fail("请完善宽带基本信息！");
		}
		String addr = city.getString("ctn") + county.getString("conn") + call.param("detail");
		acc.put("name", call.param("name")).put("cid", cid).put("det", call.param("detail")).put("addr", addr);
		return BackendServer.ok().put("addr", addr);
	}

	// ---- helpers ----

	private static JSONObject find(JSONArray list, String key, int value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optInt(key) == value) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The broadband account bound to phone num, or null. */
	private static String boundTo(JSONObject accounts, String num) throws Exception {
		for (Iterator<String> it = accounts.keys(); it.hasNext();) {
			String an = it.next();
			if (!num.isEmpty() && num.equals(accounts.getJSONObject(an).optString("phone"))) {
				return an;
			}
		}
		return null;
	}

	private static String speedUid(BackendServer.Call call, String ud) throws Exception {
		JSONObject speed = bb(call).getJSONObject("speed");
		for (Iterator<String> it = speed.keys(); it.hasNext();) {
			String uid = it.next();
			if (speed.getJSONObject(uid).optString("ud").equals(ud)) {
				return uid;
			}
		}
		return null;
	}

	/** The speed-up account of a request: by uid, else the one of broadband account un. */
	private static JSONObject speedOf(BackendServer.Call call) throws Exception {
		JSONObject speed = bb(call).getJSONObject("speed");
		String uid = call.param("uid");
		if (uid.isEmpty()) {
			JSONObject acc = bb(call).getJSONObject("accounts").optJSONObject(call.param("un"));
			uid = acc == null ? "" : acc.optString("uid");
		}
		return speed.optJSONObject(uid);
	}

	/** A speed-up whose booked stop has passed is over. */
	private static void settle(JSONObject sp) throws Exception {
		if ("2".equals(sp.optString("has")) && booked(sp) <= 0) {
			sp.put("has", "4").put("isr", "0").put("eot", "");
		}
	}

	/** Whole hours (rounded up) left until the booked stop. */
	private static int booked(JSONObject sp) throws Exception {
		if (!"2".equals(sp.optString("has")) || sp.optString("eot").isEmpty()) {
			return 0;
		}
		long left = new SimpleDateFormat(TIME).parse(sp.getString("eot")).getTime() - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + HOUR - 1) / HOUR);
	}

	/** Speed-up state as the app reads it: has, tr "N小时", mtr, re, isr, eot. */
	private static JSONObject state(JSONObject sp, JSONObject out) throws Exception {
		settle(sp);
		int total = sp.optInt("hours") + booked(sp);
		boolean speeding = "2".equals(sp.optString("has"));
		return out.put("has", sp.optString("has")).put("tr", total + "小时").put("mtr", String.valueOf(total))
				.put("re", sp.optString("re")).put("isr", speeding ? sp.optString("isr") : "0")
				.put("eot", speeding ? sp.optString("eot") : "");
	}

	private static String format(long time) {
		return new SimpleDateFormat(TIME).format(new Date(time));
	}
}
