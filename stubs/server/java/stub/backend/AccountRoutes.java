/*
 * Stand-in for the app's backend (see BackendServer): the account area's requests (plan, bills and balance, data
 * packages). State under "account" in backend.json: the plan catalogue "plans", the data package catalogue
 * "flowPackages", and per number in "users": plan, usage, balance, this month's charges, package states, past bills.
 * Under "points": the Wobei activities and their gifts ("actis"), recharge cards ("cards"), and per number in "users":
 * gifts, Wobei records, recharge records. The Wobei balance and the unused-gift count are those of the home screen's
 * menu: main.accounts[number].points and .gifts (CoreRoutes). Under "tools": the number segment table.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers the account area's handlers on BackendServer, each wrapped so that a tag named in
 * account.outage answers 503 before the handler runs. Handlers read and change the shared JSON
 * state in place through Call.data, so a change (a package ordered, Wobei spent, a card used)
 * shows in later answers until BackendServer.reset reloads the file. Flow, plan and bill answers
 * derive their figures from the plan catalogue plus each user's package states. Wobei changes
 * always go through wobei(), which moves the menu balance and appends a record, and every change
 * to a gift list ends with countGifts so the menu's unused count stays in step.
 */
final class AccountRoutes {

	/**
	 * The five groups use distinct tags; BackendServer keeps one Route per tag, so a repeated tag
	 * would replace the earlier handler.
	 */
	static void register(BackendServer server) {
		registerFlow(server);
		registerMeal(server);
		registerPoints(server);
		registerRecharge(server);
		registerTools(server);
	}

	/**
	 * Registers a route of the area; a tag listed in account.outage answers HTTP 503, as a server that is down
	 * (the app's network-error path).
	 */
	private static void route(BackendServer server, String tag, BackendServer.Route route) {
		// The outage list is read on every call, not at registration, so a test can edit the state
		// to make a route fail and later clear it again.
		server.route(tag, call -> {
			JSONArray outage = account(call).optJSONArray("outage");
			for (int i = 0; outage != null && i < outage.length(); i++) {
				if (tag.equals(outage.optString(i))) {
					// BackendServer.handle uses httpStatus as the response status; the field also
					// stays in the JSON body.
					return BackendServer.fail("服务暂不可用").put("httpStatus", 503);
				}
			}
			return route.answer(call);
		});
	}

	/**
	 * With no account object in the state, getJSONObject throws, and handle turns that into a
	 * failure answer carrying the exception text.
	 */
	static JSONObject account(BackendServer.Call call) throws Exception {
		return call.data.getJSONObject("account");
	}

	/** The number's account entry, or null for an unknown number. */
	static JSONObject accountUser(BackendServer.Call call) throws Exception {
		// The users map must exist; a number with no entry gives null rather than throwing.
		return account(call).getJSONObject("users").optJSONObject(call.param("num"));
	}

	/**
	 * Uses the same pattern as TIME, so the times stored here can be parsed back by monthsAgo and
	 * sorted as text.
	 */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String money(double value) {
		// Locale.US keeps the decimal point a dot; e.g. 12.5 gives "12.50".
		return String.format(Locale.US, "%.2f", value);
	}

	// ---- data packages: a package's state pb is 1 orderable, 2 ordered (may be unsubscribed), 3 ends next month ----

	/** pb of package pd for the user: its stored state, 1 when never ordered. */
	private static int state(JSONObject user, String pd) throws Exception {
		JSONObject p = user.getJSONObject("packages").optJSONObject(pd);
		// An entry without pb, such as that of a tp "2" package, which only counts orders, also
		// reads as 1, so such a package stays orderable.
		return p == null ? 1 : p.optInt("pb", 1);
	}

	/** MB the package adds for the user this month (tp "2" counts every order). */
	private static int packageMb(JSONObject user, JSONObject pack) throws Exception {
		JSONObject p = user.getJSONObject("packages").optJSONObject(pack.getString("pd"));
		if (p == null) {
			return 0;
		}
		// e.g. mb 500: a tp "2" package ordered 3 times gives 1500; any other package gives 500 at
		// pb 2 or 3 (one that ends next month still counts this month) and 0 at pb 1.
		return pack.getInt("mb") * ("2".equals(pack.optString("tp")) ? p.optInt("count") : (p.optInt("pb") > 1 ? 1 : 0));
	}

	private static JSONObject plan(BackendServer.Call call, JSONObject user) throws Exception {
		JSONArray plans = account(call).getJSONArray("plans");
		for (int i = 0; i < plans.length(); i++) {
			// Plans are matched by name (me), and the first catalogue entry with that name wins.
			if (plans.getJSONObject(i).getString("me").equals(user.getString("plan"))) {
				return plans.getJSONObject(i);
			}
		}
		// A user whose plan is missing from the catalogue fails the whole request through handle's
		// catch.
		throw new IllegalStateException("no plan " + user.getString("plan"));
	}

	/** Total flow MB: the plan's and the packages'. */
	private static int totalFlow(BackendServer.Call call, JSONObject user) throws Exception {
		// e.g. a plan with ft 1024 plus one ordered 500 MB package gives 1524.
		int total = plan(call, user).getInt("ft");
		JSONArray packs = account(call).getJSONArray("flowPackages");
		for (int i = 0; i < packs.length(); i++) {
			total += packageMb(user, packs.getJSONObject(i));
		}
		return total;
	}

	/**
	 * Unknown codes give null; callers answer that case with a failure.
	 */
	private static JSONObject pack(BackendServer.Call call, String pd) throws Exception {
		JSONArray packs = account(call).getJSONArray("flowPackages");
		for (int i = 0; i < packs.length(); i++) {
			if (packs.getJSONObject(i).getString("pd").equals(pd)) {
				return packs.getJSONObject(i);
			}
		}
		return null;
	}

	private static void registerFlow(BackendServer server) {
		route(server, "/womthr/flow_query.cst", call -> {
			JSONObject user = accountUser(call);
			if (user == null) {
				return BackendServer.fail("未查询到该号码的流量信息");
			}
			int ft = totalFlow(call, user);
			int fn = user.getInt("fn");
			JSONArray vas = new JSONArray();
			JSONArray packs = account(call).getJSONArray("flowPackages");
			for (int i = 0; i < packs.length(); i++) {
				JSONObject p = packs.getJSONObject(i);
				// Every catalogue package is listed, each with this user's state pb, including
				// packages that were never ordered.
				vas.put(new JSONObject().put("pd", p.getString("pd")).put("pn", p.getString("pn")).put("pm", p.getString("pm"))
						.put("pb", state(user, p.getString("pd"))).put("pp", p.getInt("pp")).put("pc", p.getString("pc"))
						.put("tp", p.getString("tp")));
			}
			// Warns once usage reaches 80%, using integers: e.g. ft 1000 and fn 800 give 8000 >=
			// 8000 and "80%", while fn 999 gives 99 because the division truncates. With ft 0 any
			// fn passes the test, so the percentage is fixed at 100 instead of dividing by zero.
			String tc = fn * 10 >= ft * 8 ? "您本月流量已使用" + (ft == 0 ? 100 : fn * 100 / ft) + "%，建议办理流量包"
					: "本月流量充足，可放心使用";
			return BackendServer.ok().put("ft", ft).put("fn", fn).put("tc", tc).put("vas", vas);
		});
		route(server, "/womthr/flow_checkPwd.cst", call -> {
			// Checks the login account in data.users, not the account entry; an unknown number
			// fails just as a wrong password does.
			JSONObject user = call.user();
			if (user == null || !user.optString("pwd").equals(call.param("pwd"))) {
				return BackendServer.fail("服务密码错误，请重新输入");
			}
			return BackendServer.ok();
		});
		route(server, "/womthr/flow_conduct.cst", call -> {
			JSONObject user = accountUser(call);
			// The package code arrives as vd here, but as code in flow_unConduct.
			JSONObject pack = pack(call, call.param("vd"));
			if (user == null || pack == null) {
				return BackendServer.fail("该流量包不存在");
			}
			// Packages at pb 2 or 3 cannot be ordered again; a tp "2" package never gets a pb, so
			// it passes this check every time.
			if (state(user, pack.getString("pd")) != 1) {
				return BackendServer.fail("您已办理过" + pack.getString("pn"));
			}
			// tp "0" packages exclude one another: any tp "0" package at pb 2 or 3 blocks ordering
			// another.
			if ("0".equals(pack.getString("tp"))) {
				JSONArray packs = account(call).getJSONArray("flowPackages");
				for (int i = 0; i < packs.length(); i++) {
					JSONObject other = packs.getJSONObject(i);
					if ("0".equals(other.getString("tp")) && state(user, other.getString("pd")) > 1) {
						return BackendServer.fail("您已办理了" + other.getString("pn") + "，不能重复办理其他流量包");
					}
				}
			}
			double balance = user.getDouble("balance");
			int price = pack.getInt("pp");
			// The int price is compared with the double balance, so a balance exactly equal to the
			// price is enough.
			if (balance < price) {
				return BackendServer.fail("您的账户余额不足，请先充值");
			}
			// Must be taken before the package entry changes, because totalFlow reads the same
			// packages map.
			int ftBefore = totalFlow(call, user);
			JSONObject p = user.getJSONObject("packages").optJSONObject(pack.getString("pd"));
			if (p == null) {
				p = new JSONObject();
				user.getJSONObject("packages").put(pack.getString("pd"), p);
			}
			// The time is shown next to the package in meal_query's list of flow packages.
			p.put("time", now());
			if ("2".equals(pack.getString("tp"))) {
				p.put("count", p.optInt("count") + 1);
			} else {
				p.put("pb", 2);
			}
			user.put("balance", balance - price);
			// The charge line feeds the monthly total that meal_billBalance reports.
			call.list(user, "charges").put(new JSONObject().put("fn", pack.getString("pn")).put("ob", price));
			// Days left in the month, today included; e.g. on day 28 of a 30-day month, 30 - 28 +
			// 1 = 3. The value is at least 1, so the divisions below are defined.
			int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
					- Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;
			// syo and syt are the MB left before and after ordering; rjo and rjt split the same
			// figures per remaining day with integer division, e.g. 1000 MB over 3 days gives 333.
			int before = ftBefore - user.getInt("fn");
			int after = totalFlow(call, user) - user.getInt("fn");
			return BackendServer.ok().put("msg", "您已成功办理" + pack.getString("pn") + "，立即生效")
					.put("xfe", String.valueOf(price)).put("syo", String.valueOf(before)).put("syt", String.valueOf(after))
					.put("rjo", String.valueOf(before / days)).put("rjt", String.valueOf(after / days))
					.put("hfo", money(balance)).put("hft", money(balance - price));
		});
		route(server, "/womthr/flow_unConduct.cst", call -> {
			JSONObject user = accountUser(call);
			JSONObject pack = pack(call, call.param("code"));
			// Only pb 2 can be unsubscribed, so a tp "2" package, which never reaches pb 2, cannot
			// be unsubscribed at all.
			if (user == null || pack == null || state(user, pack.getString("pd")) != 2) {
				return BackendServer.fail("您未办理该流量包，无法退订");
			}
			// At pb 3 the package still counts toward this month's flow, because packageMb counts
			// pb > 1, yet it can no longer be ordered or unsubscribed.
			user.getJSONObject("packages").getJSONObject(pack.getString("pd")).put("pb", 3);
			return BackendServer.ok().put("msg", "您已成功退订" + pack.getString("pn") + "，次月生效");
		});
	}

	// ---- plan, balance and bills ----

	private static double charges(JSONObject user) throws Exception {
		// A user with no charges list gives 0.
		double sum = 0;
		JSONArray lines = user.optJSONArray("charges");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			sum += lines.getJSONObject(i).getDouble("ob");
		}
		return sum;
	}

	private static void registerMeal(BackendServer server) {
		route(server, "/womthr/meal_query.cst", call -> {
			JSONObject user = accountUser(call);
			if (user == null) {
				return BackendServer.fail("未查询到该号码的套餐信息");
			}
			JSONObject plan = plan(call, user);
			JSONArray fl = new JSONArray();
			int used = user.getInt("fn");
			List<Object[]> parts = new ArrayList<>();
			// Usage is consumed part by part in this order: the plan's flow first, then each
			// ordered package in catalogue order.
			parts.add(new Object[] {"套餐内流量", plan.getInt("ft")});
			JSONArray group = new JSONArray();
			JSONArray packs = account(call).getJSONArray("flowPackages");
			for (int i = 0; i < packs.length(); i++) {
				JSONObject pack = packs.getJSONObject(i);
				int mb = packageMb(user, pack);
				if (mb > 0) {
					parts.add(new Object[] {pack.getString("pn"), mb});
					// A positive mb means the user has an entry for this package, so getJSONObject
					// does not throw here.
					String time = user.getJSONObject("packages").getJSONObject(pack.getString("pd")).optString("time");
					group.put(new JSONObject().put("pn", pack.getString("pn")).put("ti", time));
				}
			}
			// e.g. a 1000 MB plan, one 500 MB package and fn 1200: the plan shows 0MB of 1000MB
			// and the package 300MB of 500MB. Usage beyond the total leaves every part at 0MB.
			for (Object[] part : parts) {
				int total = (Integer) part[1];
				int take = Math.min(total, used);
				used -= take;
				fl.put(new JSONObject().put("a", part[0]).put("b", (total - take) + "MB").put("c", total + "MB"));
			}
			// Parsing the stored services list from its text builds a new array, so appending the
			// package group leaves the stored state unchanged.
			JSONArray bl = new JSONArray(user.optJSONArray("services") == null ? "[]" : user.getJSONArray("services").toString());
			if (group.length() > 0) {
				bl.put(new JSONObject().put("hd", "流量包").put("cl", group));
			}
			// un is the login account's name; an unknown login gives an empty name.
			JSONObject login = call.user();
			return BackendServer.ok().put("pmsg", plan.optString("pmsg")).put("sd", plan.optBoolean("sd"))
					.put("url", BackendServer.URL + plan.optString("hall")).put("un", login == null ? "" : login.optString("name"))
					.put("me", plan.getString("me")).put("pu", money(user.getDouble("balance")))
					.put("ct", plan.getInt("ct")).put("cn", user.getInt("cn")).put("ft", totalFlow(call, user))
					.put("fn", user.getInt("fn")).put("st", plan.getInt("st")).put("sn", user.getInt("sn"))
					.put("mt", plan.getInt("mt")).put("mn", user.getInt("mn")).put("fl", fl).put("bl", bl);
		});
		route(server, "/womthr/meal_billBalance.cst", call -> {
			JSONObject user = accountUser(call);
			if (user == null) {
				return BackendServer.fail("未查询到该号码的账户信息");
			}
			return BackendServer.ok().put("rtName", "本月已产生话费").put("rt", money(charges(user)) + "元")
					.put("overName", "账户余额").put("over", money(user.getDouble("balance")) + "元");
		});
		route(server, "/womthr/meal_bill.cst", call -> {
			JSONObject user = accountUser(call);
			// time must be yyyyMM; a missing or malformed value makes parse throw, and handle
			// turns that into a failure answer.
			Date month = new SimpleDateFormat("yyyyMM", Locale.CHINA).parse(call.param("time"));
			Calendar then = Calendar.getInstance();
			then.setTime(month);
			Calendar now = Calendar.getInstance();
			// Months back from now, as in monthsAgo; e.g. asking in the third month for the
			// twelfth month of the year before gives 12 + 2 - 11 = 3 (Calendar months count from
			// 0), so bills["3"] is read. A future month gives a negative key and so no bill.
			int ago = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
			JSONArray lines = user == null ? null : user.getJSONObject("bills").optJSONArray(String.valueOf(ago));
			if (lines == null || lines.length() == 0) {
				return BackendServer.fail("您查询的月份暂无账单");
			}
			double sum = 0;
			JSONArray list = new JSONArray();
			for (int i = 0; i < lines.length(); i++) {
				sum += lines.getJSONObject(i).getDouble("ob");
				list.put(new JSONObject().put("in", 1).put("fn", lines.getJSONObject(i).getString("fn"))
						.put("ob", money(lines.getJSONObject(i).getDouble("ob")) + "元"));
			}
			// The total line (in 0) goes first, followed by the itemised lines (in 1) in stored
			// order, which is why the lines are gathered before the answer is built.
			JSONArray answer = new JSONArray().put(new JSONObject().put("in", 0).put("fn", "账单合计").put("ob", money(sum) + "元"));
			for (int i = 0; i < list.length(); i++) {
				answer.put(list.get(i));
			}
			return BackendServer.ok().put("list", answer);
		});
		route(server, "/womthr/meal_top.cst", call -> {
			List<JSONObject> plans = new ArrayList<>();
			JSONArray all = account(call).getJSONArray("plans");
			for (int i = 0; i < all.length(); i++) {
				plans.add(all.getJSONObject(i));
			}
			// Most-used plans come first; List.sort is stable, so plans with equal counts keep
			// their catalogue order.
			plans.sort((a, b) -> b.optInt("users") - a.optInt("users"));
			JSONArray list = new JSONArray();
			for (JSONObject p : plans) {
				list.put(p.getString("me") + "：月费" + p.getInt("fee") + "元，通话" + p.getInt("ct") + "分钟，流量" + p.getInt("ft")
						+ "MB，" + p.getInt("users") + "人在用");
			}
			return BackendServer.ok().put("list", list);
		});
	}

	// ---- Wobei, gifts and activities ----

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	static JSONObject points(BackendServer.Call call) throws Exception {
		return call.data.getJSONObject("points");
	}

	/** The points entry of a number (gifts, records, recharges), created empty when absent. */
	static JSONObject pointsUser(BackendServer.Call call, String num) throws Exception {
		// The entry is stored on first use, so even read-only routes add the number under
		// points.users.
		JSONObject users = points(call).getJSONObject("users");
		if (!users.has(num)) {
			users.put(num, new JSONObject());
		}
		return users.getJSONObject(num);
	}

	/** The home screen's figures of a number (CoreRoutes' main.accounts), created empty when absent. */
	static JSONObject menuFigures(BackendServer.Call call, String num) throws Exception {
		// Each missing level (main, accounts, the number) is created and stored, so the returned
		// object is always part of the state.
		JSONObject main = call.data.optJSONObject("main");
		if (main == null) {
			main = new JSONObject();
			call.data.put("main", main);
		}
		if (!main.has("accounts")) {
			main.put("accounts", new JSONObject());
		}
		if (!main.getJSONObject("accounts").has(num)) {
			main.getJSONObject("accounts").put(num, new JSONObject());
		}
		return main.getJSONObject("accounts").getJSONObject(num);
	}

	/** Adds a Wobei record of num and changes its balance by count. */
	static void wobei(BackendServer.Call call, String num, int count, String content) throws Exception {
		JSONObject figures = menuFigures(call, num);
		// A negative count subtracts; the balance is not checked here, so spending callers such as
		// points_exchangeGift check it first.
		figures.put("points", figures.optInt("points") + count);
		// type 2 marks income and 1 spending; e.g. count -300 gives type 1 and "-300", 50 gives
		// type 2 and "+50", and 0 counts as income.
		call.list(pointsUser(call, num), "records").put(new JSONObject().put("type", count >= 0 ? 2 : 1)
				.put("content", content).put("count", (count >= 0 ? "+" : "") + count).put("time", now()));
	}

	/** Keeps the menu's unused-gift count equal to the gifts of state 1. */
	private static void countGifts(BackendServer.Call call, String num) throws Exception {
		JSONArray gifts = call.list(pointsUser(call, num), "gifts");
		int unused = 0;
		for (int i = 0; i < gifts.length(); i++) {
			// The count is rebuilt from the whole list each time rather than adjusted, so it
			// cannot drift after adds or deletes.
			unused += gifts.getJSONObject(i).optInt("state") == 1 ? 1 : 0;
		}
		menuFigures(call, num).put("gifts", unused);
	}

	/** Months from the record's time to now (a stored record may give "ago" months and "at" day-time instead). */
	private static int monthsAgo(JSONObject record) throws Exception {
		if (!record.has("time")) {
			// Records written by wobei always carry time; only records stored in the data file may
			// use ago and at.
			return record.getInt("ago");
		}
		Calendar then = Calendar.getInstance();
		then.setTime(TIME.parse(record.getString("time")));
		Calendar now = Calendar.getInstance();
		// e.g. a record from the eleventh month of last year, read in the second month, gives 12 +
		// 1 - 10 = 3.
		return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
	}

	private static String timeOf(JSONObject record) throws Exception {
		if (record.has("time")) {
			return record.getString("time");
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -record.getInt("ago"));
		// e.g. ago 1 and at "15 09:30:00" give the previous month's "yyyy-MM-" followed by "15
		// 09:30:00", a string that sorts alongside real times.
		return new SimpleDateFormat("yyyy-MM-", Locale.CHINA).format(c.getTime()) + record.getString("at");
	}

	/** Activity state: 10 not started, 11 running, 12 ended. */
	private static int actiState(JSONObject acti) throws Exception {
		long now = System.currentTimeMillis();
		if (now < TIME.parse(acti.getString("startTime")).getTime()) {
			return 10;
		}
		// Exactly at endTime the activity still counts as running (11); it becomes 12 only after
		// that.
		return now > TIME.parse(acti.getString("endTime")).getTime() ? 12 : 11;
	}

	/**
	 * Returns {activity, gift} for the first gift with this id across all activities, or null when
	 * none matches.
	 */
	private static JSONObject[] findGift(BackendServer.Call call, String gid) throws Exception {
		JSONArray actis = points(call).getJSONArray("actis");
		for (int i = 0; i < actis.length(); i++) {
			JSONArray gifts = actis.getJSONObject(i).getJSONArray("gifts");
			for (int j = 0; j < gifts.length(); j++) {
				if (gifts.getJSONObject(j).getString("id").equals(gid)) {
					return new JSONObject[] {actis.getJSONObject(i), gifts.getJSONObject(j)};
				}
			}
		}
		return null;
	}

	/**
	 * Index of the user's gift with serial fn, or -1 when there is none.
	 */
	private static int findUserGift(JSONArray gifts, String fn) throws Exception {
		for (int i = 0; i < gifts.length(); i++) {
			if (gifts.getJSONObject(i).getString("fn").equals(fn)) {
				return i;
			}
		}
		return -1;
	}

	private static void registerPoints(BackendServer server) {
		route(server, "/womthr/points_myPointsList.cst", call -> {
			// A non-numeric page throws and becomes a failure answer; page 1 is the current month,
			// 2 the month before, and 3 the month before that.
			int page = Integer.parseInt(call.param("page"));
			if (page < 1 || page > 3) {
				return BackendServer.fail("仅可查询最近三个月的沃贝收支记录");
			}
			JSONArray records = call.list(pointsUser(call, call.param("num")), "records");
			List<JSONObject> month = new ArrayList<>();
			for (int i = 0; i < records.length(); i++) {
				if (monthsAgo(records.getJSONObject(i)) == page - 1) {
					month.add(records.getJSONObject(i));
				}
			}
			// Newest first by comparing the time strings, whose yyyy-MM-dd HH:mm:ss layout puts
			// text order and time order in step; the comparator cannot throw checked exceptions,
			// so parse errors are wrapped.
			month.sort((a, b) -> {
				try {
					return timeOf(b).compareTo(timeOf(a));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			JSONArray list = new JSONArray();
			for (JSONObject r : month) {
				list.put(new JSONObject().put("type", r.getInt("type")).put("content", r.getString("content"))
						.put("time", timeOf(r)).put("count", r.getString("count")));
			}
			// allCount is the menu's balance, not a sum of the listed records.
			return BackendServer.ok().put("allCount", String.valueOf(menuFigures(call, call.param("num")).optInt("points")))
					.put("list", list);
		});
		route(server, "/womthr/points_actiList.cst", call -> {
			JSONArray list = new JSONArray();
			JSONArray actis = points(call).getJSONArray("actis");
			for (int i = 0; i < actis.length(); i++) {
				JSONObject a = actis.getJSONObject(i);
				// The state is computed from the clock on every request, so an activity moves from
				// 10 to 11 to 12 without any change to the stored data.
				list.put(new JSONObject().put("id", a.getString("id")).put("addr", a.optString("addr")).put("name", a.getString("name"))
						.put("state", actiState(a)).put("startTime", a.getString("startTime")).put("note", a.optString("note")));
			}
			return BackendServer.ok().put("list", list);
		});
		route(server, "/womthr/points_actiGiftList.cst", call -> {
			JSONArray actis = points(call).getJSONArray("actis");
			for (int i = 0; i < actis.length(); i++) {
				JSONObject a = actis.getJSONObject(i);
				if (a.getString("id").equals(call.param("aid"))) {
					JSONArray list = new JSONArray();
					for (int j = 0; j < a.getJSONArray("gifts").length(); j++) {
						JSONObject g = a.getJSONArray("gifts").getJSONObject(j);
						// countdown is the whole seconds left until the gift's stime, and 0 once
						// that time has passed; e.g. 90500 ms left gives 90.
						long wait = TIME.parse(g.getString("stime")).getTime() - System.currentTimeMillis();
						list.put(new JSONObject().put("id", g.getString("id")).put("img", g.optString("img"))
								.put("name", g.getString("name")).put("points", g.getInt("points"))
								.put("countdown", Math.max(0, wait / 1000)).put("stime", g.getString("stime")));
					}
					return BackendServer.ok().put("list", list);
				}
			}
			return BackendServer.fail("该活动不存在");
		});
		route(server, "/womthr/points_exchangeGift.cst", call -> {
			String num = call.param("num");
			JSONObject[] found = findGift(call, call.param("gid"));
			if (found == null) {
				return BackendServer.fail("该礼品不存在");
			}
			JSONObject gift = found[1];
			// A gift can be exchanged only while its activity is running (11) and after its own
			// stime has come.
			if (actiState(found[0]) != 11 || TIME.parse(gift.getString("stime")).getTime() > System.currentTimeMillis()) {
				return BackendServer.fail("该礼品当前不可兑换");
			}
			// A gift with no stock field counts as 0 and is reported as exchanged out.
			if (gift.optInt("stock") <= 0) {
				return BackendServer.fail("该礼品已兑完");
			}
			int price = gift.getInt("points");
			if (menuFigures(call, num).optInt("points") < price) {
				return BackendServer.fail("您的沃贝不足，兑换该礼品需要" + price + "沃贝");
			}
			// All checks come before any change, so a failed request leaves stock, balance and
			// serial untouched.
			gift.put("stock", gift.getInt("stock") - 1);
			wobei(call, num, -price, "兑换" + gift.getString("name"));
			// Serials start at 1000 and are shared by all numbers, so fn values such as G1000 and
			// G1001 are unique across users.
			int serial = points(call).optInt("nextFn", 1000);
			points(call).put("nextFn", serial + 1);
			String fn = "G" + serial;
			// For card gifts, cno is num from its eighth character on (the last four digits of an
			// 11-digit number) plus the serial, and cpwd is a six-digit figure from 100000 to
			// 999999 derived from the hash of num + fn, so the same exchange always gives the same
			// password.
			boolean card = gift.optBoolean("card");
			call.list(pointsUser(call, num), "gifts").put(new JSONObject().put("fn", fn).put("imgUrl", gift.optString("img"))
					.put("name", gift.getString("name")).put("state", 1).put("time", now()).put("exchangePoints", price)
					.put("peri", gift.optString("peri")).put("giftDescr", gift.optString("descr"))
					.put("cno", card ? "WK" + num.substring(7) + serial : "")
					.put("cpwd", card ? String.valueOf(Math.abs((num + fn).hashCode()) % 900000 + 100000) : ""));
			countGifts(call, num);
			return BackendServer.ok().put("msg", "恭喜您成功兑换" + gift.getString("name"));
		});
		route(server, "/womthr/points_myGiftList.cst", call -> {
			JSONArray gifts = call.list(pointsUser(call, call.param("num")), "gifts");
			JSONArray list = new JSONArray();
			// Walks backwards so the newest gifts come first; type "2" keeps only unused gifts
			// (state 1), and any other type lists all of them.
			for (int i = gifts.length() - 1; i >= 0; i--) {
				JSONObject g = gifts.getJSONObject(i);
				if (!"2".equals(call.param("type")) || g.getInt("state") == 1) {
					list.put(new JSONObject().put("fn", g.getString("fn")).put("imgUrl", g.optString("imgUrl"))
							.put("name", g.getString("name")).put("state", g.getInt("state")).put("time", g.getString("time")));
				}
			}
			return BackendServer.ok().put("list", list);
		});
		route(server, "/womthr/points_giftInfo.cst", call -> {
			JSONArray gifts = call.list(pointsUser(call, call.param("num")), "gifts");
			int i = findUserGift(gifts, call.param("fn"));
			if (i < 0) {
				return BackendServer.fail("该礼品不存在");
			}
			JSONObject g = gifts.getJSONObject(i);
			return BackendServer.ok().put("name", g.getString("name")).put("exchangePoints", String.valueOf(g.getInt("exchangePoints")))
					.put("peri", g.optString("peri")).put("exchangeTime", g.getString("time")).put("fn", g.getString("fn"))
					.put("giftDescr", g.optString("giftDescr")).put("cno", g.optString("cno")).put("cpwd", g.optString("cpwd"))
					.put("state", g.getInt("state"));
		});
		route(server, "/womthr/points_deleteGift.cst", call -> {
			JSONArray gifts = call.list(pointsUser(call, call.param("num")), "gifts");
			int i = findUserGift(gifts, call.param("fn"));
			if (i < 0) {
				return BackendServer.fail("该礼品不存在");
			}
			// Gifts in state 2 are kept; gifts in any other state can be deleted, after which the
			// unused count is rebuilt.
			if (gifts.getJSONObject(i).getInt("state") == 2) {
				return BackendServer.fail("该礼品不能删除");
			}
			gifts.remove(i);
			countGifts(call, call.param("num"));
			return BackendServer.ok().put("msg", "礼品已删除");
		});
	}

	// ---- Wobei recharge cards ----

	private static final int RECORDS_PAGE = 10;

	private static void registerRecharge(BackendServer server) {
		route(server, "/womthr/wbrec_recharge.cst", call -> {
			String rnum = call.param("rnum");
			// The card code is trimmed both for the lookup and for the stored record; a card can
			// be used once, as usedBy marks it.
			JSONObject card = points(call).getJSONObject("cards").optJSONObject(call.param("rcode").trim());
			if (card == null) {
				return BackendServer.fail("充值卡号无效，请核对后重新输入");
			}
			if (card.has("usedBy")) {
				return BackendServer.fail("该充值卡已被使用");
			}
			// rnum must be a login account in data.users and can differ from the requesting num:
			// the Wobei go to rnum, while the recharge record goes into num's list.
			if (call.data.getJSONObject("users").optJSONObject(rnum) == null) {
				return BackendServer.fail("充值号码不是本网用户，请核对后重新输入");
			}
			int count = card.getInt("wobei");
			card.put("usedBy", rnum).put("usedAt", now());
			wobei(call, rnum, count, "沃贝卡充值");
			call.list(pointsUser(call, call.param("num")), "recharges").put(new JSONObject().put("rcode", call.param("rcode").trim())
					.put("rno", count + "沃贝").put("rtel", rnum).put("rtime", now()).put("status", "充值成功"));
			return BackendServer.ok().put("msg", "充值号码：" + rnum).put("tips", "充值成功").put("rno", "获得沃贝：" + count);
		});
		route(server, "/womthr/wbrec_rechargeList.cst", call -> {
			JSONArray all = call.list(pointsUser(call, call.param("num")), "recharges");
			// Pages below 1 are read as 1.
			int page = Math.max(1, Integer.parseInt(call.param("page")));
			JSONArray rl = new JSONArray();
			// Pages count back from the newest record; e.g. with 23 records, page 1 gives indices
			// 22 to 13 with isend 0, page 2 gives 12 to 3, and page 3 gives 2 to 0 with isend 1.
			int from = all.length() - 1 - (page - 1) * RECORDS_PAGE;
			for (int i = from; i >= 0 && i > from - RECORDS_PAGE; i--) {
				rl.put(all.getJSONObject(i));
			}
			int isend = from - RECORDS_PAGE < 0 ? 1 : 0;
			return BackendServer.ok().put("msg", all.length() == 0 ? "您还没有沃贝充值记录" : "").put("isend", isend).put("rl", rl);
		});
	}

	// ---- tools ----

	private static void registerTools(BackendServer server) {
		route(server, "/womthr/tool_attribution.cst", call -> {
			String num = call.param("num");
			JSONObject tools = call.data.getJSONObject("tools");
			// Only an 11-digit number is looked up, by its first seven digits; any other length
			// fails as an unknown segment does.
			JSONObject segment = num.length() == 11 ? tools.getJSONObject("segments").optJSONObject(num.substring(0, 7)) : null;
			if (segment == null) {
				return BackendServer.fail("未查询到该号码的归属地信息");
			}
			// The type is looked up by the first three digits, and a fixed label is given when the
			// prefix is not in the table.
			return BackendServer.ok().put("attribution", segment.getString("attribution"))
					.put("simType", tools.getJSONObject("types").optString(num.substring(0, 3), "未知"))
					.put("areaCode", segment.getString("areaCode")).put("zipCode", segment.getString("zipCode"));
		});
	}
}
