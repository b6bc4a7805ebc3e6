/*
 * Stand-in for the app's backend (see BackendServer): the red packets' requests (red_*.cst). State "redbag":
 * "gifts" (the catalogue: rgl for Unicom numbers, frl for other networks, texts) and "packets" ([{rid, num sender,
 * gnum recipient, gid, name, type, sent, valid, state 0 unclaimed / 1 claimed, opened, paid}]). A packet past its
 * "valid" time and not claimed is expired. The Wobei paid and won change the user's balance (AccountRoutes.wobei).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RedbagRoutes {

	static final int PAGE = 10;
	static final long VALID_MS = 7L * 24 * 3600 * 1000;
	/** Number prefixes of the carrier's own network (China Unicom). */
	static final String[] UNICOM = { "130", "131", "132", "145", "146", "155", "156", "166", "167", "171", "175",
			"176", "185", "186", "196" };

	static void register(BackendServer server) {
		route(server, "/womthr/red_getRedUsefulNum.cst", call -> {
			JSONObject red = state(call);
			return BackendServer.ok().put("no", unclaimed(red, call.param("num")).size());
		});
		route(server, "/womthr/red_getRedGiftList.cst", call -> {
			JSONObject gifts = state(call).getJSONObject("gifts");
			JSONObject out = BackendServer.ok();
			for (String key : new String[] { "dp", "dname", "ddesc", "sure", "surefree" }) {
				out.put(key, gifts.optString(key));
			}
			return out.put("rgl", catalogue(gifts.getJSONArray("rgl"))).put("frl", catalogue(gifts.getJSONArray("frl")));
		});
		route(server, "/womthr/red_checkNum.cst", RedbagRoutes::classify);
		route(server, "/womthr/red_sendRed.cst", call -> {
			JSONObject red = state(call);
			JSONObject check = classify(call);
			int type = check.optInt("type");
			if (!check.optBoolean("success") || type == 1) {
				return BackendServer.fail(check.optString("msg"));
			}
			JSONObject gift = find(red.getJSONObject("gifts").getJSONArray(type == 4 ? "frl" : "rgl"), "id",
					Integer.parseInt(call.param("gid")));
			if (gift == null) {
				return BackendServer.fail("该礼品不能赠送给这个号码");
			}
			int cost = gift.optInt("isf") == 1 ? 0 : gift.optInt("wbn");
			int balance = AccountRoutes.menuFigures(call, call.param("num")).optInt("points");
			if (balance < cost) {
				return BackendServer.fail("您的沃贝不足（剩余" + balance + "沃贝），无法赠送" + gift.getString("name"));
			}
			if (cost > 0) {
				AccountRoutes.wobei(call, call.param("num"), -cost, "赠送红包：" + gift.getString("name"));
			}
			JSONArray packets = call.list(red, "packets");
			int rid = 1000;
			for (int i = 0; i < packets.length(); i++) {
				rid = Math.max(rid, packets.getJSONObject(i).getInt("rid"));
			}
			long now = System.currentTimeMillis();
			JSONObject packet = new JSONObject().put("rid", rid + 1).put("num", call.param("num"))
					.put("gnum", call.param("gnum").trim()).put("gid", gift.getInt("id")).put("name", gift.getString("name"))
					.put("type", type).put("sent", time(now)).put("valid", time(now + VALID_MS)).put("state", 0)
					.put("opened", "").put("paid", cost);
			packets.put(packet);
			return BackendServer.ok().put("msg", "红包已送出！赶快分享给好友吧！")
					.put("time", packet.getString("valid").substring(0, 10)).put("tp", cost > 0 ? 1 : 0);
		});
		route(server, "/womthr/red_getRedUnusedList.cst", call -> {
			JSONArray rgl = new JSONArray();
			for (JSONObject p : unclaimed(state(call), call.param("num"))) {
				rgl.put(new JSONObject().put("id", p.getInt("rid")).put("name", p.getString("name"))
						.put("st", "有效期至 " + p.getString("valid")).put("sta", "未领取").put("stel", p.getString("num")));
			}
			return BackendServer.ok().put("rgl", rgl).put("dp", "暂时没有可以领取的红包哦~");
		});
		route(server, "/womthr/red_openRed.cst", call -> {
			JSONObject red = state(call);
			JSONObject p = find(call.list(red, "packets"), "rid", Integer.parseInt(call.param("rid")));
			if (p == null || !p.getString("gnum").equals(call.param("num"))) {
				return BackendServer.fail("没有找到这个红包");
			}
			if (p.getInt("state") == 1) {
				return BackendServer.fail("这个红包已经领取过了");
			}
			long now = System.currentTimeMillis();
			if (expired(p, now)) {
				return BackendServer.fail("这个红包已过期");
			}
			p.put("state", 1).put("opened", time(now));
			JSONObject gift = gift(red, p.getInt("gid"));
			if (gift != null && gift.optInt("gwb") > 0) {
				AccountRoutes.wobei(call, call.param("num"), gift.optInt("gwb"), "领取红包：" + gift.getString("name"));
			}
			return BackendServer.ok().put("msg", "领取成功");
		});
		route(server, "/womthr/red_getRedUsedList.cst", call -> {
			JSONObject red = state(call);
			int year = year(call);
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject p : packets(red)) {
				if (p.getString("gnum").equals(call.param("num")) && p.getInt("state") == 1
						&& p.getString("opened").startsWith(year + "-")) {
					mine.add(p);
				}
			}
			JSONArray rgl = new JSONArray();
			for (JSONObject p : page(mine, call)) {
				rgl.put(new JSONObject().put("id", p.getInt("rid")).put("name", p.getString("name"))
						.put("st", p.getString("opened")).put("sta", "已领取").put("stel", p.getString("num")));
			}
			return paged(mine, call, year).put("rgl", rgl).put("sno", mine.size() + "个红包已领取");
		});
		route(server, "/womthr/red_sendRedList.cst", call -> {
			JSONObject red = state(call);
			int year = year(call);
			long now = System.currentTimeMillis();
			List<JSONObject> mine = new ArrayList<>();
			int paid = 0;
			for (JSONObject p : packets(red)) {
				if (p.getString("num").equals(call.param("num")) && p.getString("sent").startsWith(year + "-")) {
					mine.add(p);
					paid += p.optInt("paid");
				}
			}
			JSONArray srl = new JSONArray();
			for (JSONObject p : page(mine, call)) {
				boolean waiting = p.getInt("state") == 0 && !expired(p, now);
				String sta = p.getInt("state") == 1 ? "已领取" : waiting ? "未领取" : "已过期";
				srl.put(new JSONObject().put("id", p.getInt("rid")).put("name", p.getString("name"))
						.put("gtel", p.getString("gnum")).put("st", p.getString("sent")).put("sta", sta)
						.put("ac", waiting ? 1 : 0).put("acm", waiting ? "我给你发了一个" + p.getString("name")
								+ "，请在" + p.getString("valid") + "前登录沃助手领取哦！" : null));
			}
			return paged(mine, call, year).put("srl", srl)
					.put("sno", mine.size() + "个红包已送出，共花费" + paid + "沃贝");
		});
	}

	/** A route with a session check that also refuses a number without an account. */
	private static void route(BackendServer server, String tag, BackendServer.Route route) {
		server.route(tag, call -> call.user() == null ? BackendServer.fail("请先登录") : route.answer(call));
	}

	private static JSONObject state(BackendServer.Call call) throws Exception {
		return call.data.getJSONObject("redbag");
	}

	/** red_checkNum's answer for gnum: 1 refused, 2 an app user of the network, 3 of the network, 4 another network. */
	private static JSONObject classify(BackendServer.Call call) throws Exception {
		String gnum = call.param("gnum").trim();
		if (!gnum.matches("1\\d{10}")) {
			return BackendServer.fail("请输入正确的11位手机号码");
		}
		if (gnum.equals(call.param("num"))) {
			return BackendServer.ok().put("type", 1).put("msg", "不能给自己发红包哦");
		}
		boolean ours = false;
		for (String prefix : UNICOM) {
			ours |= gnum.startsWith(prefix);
		}
		if (!ours) {
			return BackendServer.ok().put("type", 4).put("msg", "对方不是联通号码，只能赠送体验红包");
		}
		if (call.data.getJSONObject("users").has(gnum)) {
			return BackendServer.ok().put("type", 2).put("msg", "对方是沃助手用户，红包将直接送达");
		}
		return BackendServer.ok().put("type", 3).put("msg", "对方还不是沃助手用户，登录沃助手后即可领取");
	}

	private static JSONArray catalogue(JSONArray gifts) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			out.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
					.put("desc", g.optString("desc")).put("wbn", g.optInt("wbn")).put("isf", g.optInt("isf"))
					.put("nstr", g.optString("nstr")));
		}
		return out;
	}

	private static JSONObject gift(JSONObject red, int gid) throws Exception {
		JSONObject gifts = red.getJSONObject("gifts");
		JSONObject g = find(gifts.getJSONArray("rgl"), "id", gid);
		return g != null ? g : find(gifts.getJSONArray("frl"), "id", gid);
	}

	private static JSONObject find(JSONArray list, String key, int value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optInt(key, -1) == value) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** All packets, newest first. */
	private static List<JSONObject> packets(JSONObject red) throws Exception {
		List<JSONObject> all = new ArrayList<>();
		JSONArray packets = red.optJSONArray("packets");
		for (int i = packets == null ? -1 : packets.length() - 1; i >= 0; i--) {
			all.add(packets.getJSONObject(i));
		}
		return all;
	}

	/** The packets num may still claim. */
	private static List<JSONObject> unclaimed(JSONObject red, String num) throws Exception {
		long now = System.currentTimeMillis();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : packets(red)) {
			if (p.getString("gnum").equals(num) && p.getInt("state") == 0 && !expired(p, now)) {
				out.add(p);
			}
		}
		return out;
	}

	private static boolean expired(JSONObject p, long now) throws Exception {
		return p.getString("valid").compareTo(time(now)) < 0;
	}

	private static int year(BackendServer.Call call) {
		String y = call.param("year");
		return y.isEmpty() ? Integer.parseInt(time(System.currentTimeMillis()).substring(0, 4)) : Integer.parseInt(y);
	}

	private static int pageNo(BackendServer.Call call) {
		String p = call.param("page");
		return p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
	}

	private static List<JSONObject> page(List<JSONObject> all, BackendServer.Call call) {
		int from = Math.min(all.size(), (pageNo(call) - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static JSONObject paged(List<JSONObject> all, BackendServer.Call call, int year) throws Exception {
		return BackendServer.ok().put("year", year).put("isend", pageNo(call) * PAGE >= all.size() ? 1 : 0);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
