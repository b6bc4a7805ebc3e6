/*
 * Stand-in for the app's backend (see BackendServer): the requests of tasks, sign-in, hot activities, inviting friends,
 * traffic cameras and videos. State under "tasks", "signin", "hotacti", "invite", "traffic" and "video" in backend.json;
 * the Wobei that sign-in and task prizes give go to the user's balance of the home menu (AccountRoutes.wobei).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ModulesRoutes {

	private static final int TASK_PAGE = 10;

	static void register(BackendServer server) {
		registerTasks(server);
		registerSignIn(server);
		registerHotActivities(server);
		registerInvite(server);
		registerTraffic(server);
		registerVideo(server);
	}

	/** The user's entry under key of an area's "users", created empty when absent. */
	static JSONObject userOf(BackendServer.Call call, String area) throws Exception {
		JSONObject users = call.data.getJSONObject(area).optJSONObject("users");
		if (users == null) {
			users = new JSONObject();
			call.data.getJSONObject(area).put("users", users);
		}
		if (!users.has(call.param("num"))) {
			users.put(call.param("num"), new JSONObject());
		}
		return users.getJSONObject(call.param("num"));
	}

	// ---- tasks: a task's steps are done by clicks (click log "cl"), web visits or the app's screens -------------

	private static void registerTasks(BackendServer server) {
		server.route("/womthr/task_mainTaskSrp.cst", call -> {
			JSONArray tks = new JSONArray();
			JSONArray tasks = call.data.getJSONObject("tasks").getJSONArray("list");
			for (int i = 0; i < tasks.length(); i++) {
				tks.put(taskItem(call, tasks.getJSONObject(i)));
			}
			return BackendServer.ok().put("tks", tks).put("cou", claimable(call));
		});
		server.route("/womthr/task_mainTaskBtnSrp.cst", call -> {
			String tids = applyClickLog(call, call.param("cl"));
			return BackendServer.ok().put("tids", tids).put("cou", claimable(call));
		});
		server.route("/womthr/task_allList.cst", call -> taskPage(call, false));
		server.route("/womthr/task_gainedlist.cst", call -> taskPage(call, true));
		server.route("/womthr/task_steplist.cst", call -> {
			JSONObject task = task(call);
			if (task == null) {
				return BackendServer.fail("该任务不存在");
			}
			applyClickLog(call, call.param("cl"));
			JSONObject progress = progress(call, task);
			JSONArray pris = new JSONArray();
			JSONArray prizes = task.getJSONArray("prizes");
			for (int i = 0; i < prizes.length(); i++) {
				pris.put(new JSONObject().put("pname", prizes.getJSONObject(i).getString("pname"))
						.put("pget", progress.optInt("got") > 0 ? 1 : 0));
			}
			JSONArray sts = new JSONArray();
			JSONArray steps = task.getJSONArray("steps");
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = new JSONObject(steps.getJSONObject(i).toString());
				step.put("fnum", progress.getJSONObject("fnum").optInt(step.getString("sid")));
				sts.put(step);
			}
			return BackendServer.ok().put("btns", task.optString("btns")).put("pris", pris).put("sts", sts);
		});
		server.route("/womthr/task_trunfinish.cst", call -> {
			JSONObject task = task(call);
			JSONObject step = task == null ? null : step(task, call.param("sid"));
			if (step == null) {
				return BackendServer.fail("该任务步骤不存在");
			}
			if (!"1".equals(call.param("st"))) {
				addSteps(progress(call, task), step, 1);
			}
			return BackendServer.ok();
		});
		server.route("/womthr/task_getaward.cst", call -> {
			JSONObject task = task(call);
			if (task == null) {
				return BackendServer.fail("该任务不存在");
			}
			JSONObject progress = progress(call, task);
			if (!done(task, progress)) {
				return BackendServer.fail("请完成全部活动步骤");
			}
			if (state(task, progress) == 1) {
				return BackendServer.fail("您已领取过该任务的奖励");
			}
			JSONArray aws = new JSONArray();
			JSONArray prizes = task.getJSONArray("prizes");
			for (int i = 0; i < prizes.length(); i++) {
				JSONObject prize = prizes.getJSONObject(i);
				int wb = prize.optInt("wb");
				if (wb > 0) {
					AccountRoutes.wobei(call, call.param("num"), wb, "任务奖励：" + task.getString("title"));
				}
				aws.put(new JSONObject().put("asuc", true).put("acon", prize.getString("pname")));
			}
			progress.put("got", progress.optInt("got") + 1);
			if (task.optInt("isrepeat") == 1) {
				progress.put("fnum", new JSONObject());
			}
			return BackendServer.ok().put("aws", aws);
		});
	}

	private static JSONObject taskPage(BackendServer.Call call, boolean received) throws Exception {
		JSONArray tasks = call.data.getJSONObject("tasks").getJSONArray("list");
		JSONArray all = new JSONArray();
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			JSONObject progress = progress(call, task);
			if (received ? progress.optInt("got") > 0 : state(task, progress) == 0) {
				all.put(taskItem(call, task));
			}
		}
		int page = Math.max(1, Integer.parseInt(call.param("idx").isEmpty() ? "1" : call.param("idx")));
		JSONArray tks = new JSONArray();
		for (int i = (page - 1) * TASK_PAGE; i < all.length() && i < page * TASK_PAGE; i++) {
			tks.put(all.get(i));
		}
		String empty = received ? "您还没有领取过任务奖励" : "暂时没有待做任务";
		return BackendServer.ok().put("msg", all.length() == 0 ? empty : "").put("tks", tks)
				.put("lpn", page * TASK_PAGE >= all.length());
	}

	/** A task as the lists send it: the job keys and the user's state (1 = reward received, 0 = to do). */
	private static JSONObject taskItem(BackendServer.Call call, JSONObject task) throws Exception {
		JSONObject item = new JSONObject();
		for (String key : new String[] { "tid", "title", "detailTitle", "isrepeat", "md", "st", "et", "btns" }) {
			item.put(key, task.opt(key));
		}
		return item.put("sta", state(task, progress(call, task)));
	}

	private static int state(JSONObject task, JSONObject progress) {
		return progress.optInt("got") > 0 && task.optInt("isrepeat") != 1 ? 1 : 0;
	}

	private static boolean done(JSONObject task, JSONObject progress) throws Exception {
		JSONArray steps = task.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			if (progress.getJSONObject("fnum").optInt(step.getString("sid")) < step.getInt("mnum")) {
				return false;
			}
		}
		return true;
	}

	/** The number of tasks whose steps are all done and whose reward can be received. */
	private static int claimable(BackendServer.Call call) throws Exception {
		JSONArray tasks = call.data.getJSONObject("tasks").getJSONArray("list");
		int count = 0;
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject progress = progress(call, tasks.getJSONObject(i));
			if (state(tasks.getJSONObject(i), progress) == 0 && done(tasks.getJSONObject(i), progress)) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject task(BackendServer.Call call) throws Exception {
		return find(call.data.getJSONObject("tasks").getJSONArray("list"), "tid", call.param("tid"));
	}

	private static JSONObject step(JSONObject task, String sid) throws Exception {
		return find(task.getJSONArray("steps"), "sid", sid);
	}

	static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).optString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user's progress of a task: "fnum" {stepId: count}, "got" (times the reward was received). */
	private static JSONObject progress(BackendServer.Call call, JSONObject task) throws Exception {
		JSONObject user = userOf(call, "tasks");
		String tid = task.getString("tid");
		if (!user.has(tid)) {
			user.put(tid, new JSONObject());
		}
		JSONObject progress = user.getJSONObject(tid);
		if (!progress.has("fnum")) {
			progress.put("fnum", new JSONObject());
		}
		return progress;
	}

	private static void addSteps(JSONObject progress, JSONObject step, int n) throws Exception {
		JSONObject fnum = progress.getJSONObject("fnum");
		String sid = step.getString("sid");
		fnum.put(sid, Math.min(step.getInt("mnum"), fnum.optInt(sid) + n));
	}

	/**
	 * Counts the clicks of a click log, "<ms>/<tid>-<stepId>,<n>;<stepId>,<n>" (several joined by '|'), into the
	 * steps of tasks still to do. Returns the ids of the tasks whose clicks were counted, comma separated.
	 */
	private static String applyClickLog(BackendServer.Call call, String cl) throws Exception {
		StringBuilder tids = new StringBuilder();
		for (String log : cl.split("\\|")) {
			int slash = log.indexOf('/');
			int dash = log.indexOf('-', slash + 1);
			if (slash < 0 || dash < 0) {
				continue;
			}
			JSONObject task = find(call.data.getJSONObject("tasks").getJSONArray("list"), "tid", log.substring(slash + 1, dash));
			if (task == null || state(task, progress(call, task)) == 1) {
				continue;
			}
			for (String part : log.substring(dash + 1).split(";")) {
				String[] count = part.split(",");
				JSONObject step = count.length == 2 ? step(task, count[0]) : null;
				if (step != null) {
					addSteps(progress(call, task), step, Integer.parseInt(count[1].trim()));
				}
			}
			tids.append(tids.length() > 0 ? "," : "").append(task.getString("tid"));
		}
		return tids.toString();
	}

	// ---- sign-in: the signed days of each user and the Wobei they give -------------------------------------

	private static void registerSignIn(BackendServer server) {
		server.route("/womthr/sign_checkIsSign.cst", call -> BackendServer.ok().put("issign", signedToday(call) ? 1 : 2));
		server.route("/womthr/sign_signMain.cst", call -> {
			JSONObject signin = call.data.getJSONObject("signin");
			if (!signin.optString("url").isEmpty()) {
				return BackendServer.ok().put("type", 0).put("url", signin.getString("url"));
			}
			return signState(call).put("warn", signin.optString("warn")).put("issign", signedToday(call) ? 1 : 2)
					.put("type", 1);
		});
		server.route("/womthr/sign_signIn.cst", call -> {
			if (signedToday(call)) {
				return BackendServer.fail("您今天已经签到过了");
			}
			JSONObject signin = call.data.getJSONObject("signin");
			JSONObject user = userOf(call, "signin");
			call.list(user, "days").put(today());
			int day = monthDays(call);
			boolean gift = contains(signin.getJSONArray("gifts"), day);
			int award = gift ? signin.getInt("giftAward") : signin.getInt("award");
			AccountRoutes.wobei(call, call.param("num"), award, "签到奖励");
			return signState(call).put("aw", String.valueOf(award));
		});
	}

	private static JSONObject signState(BackendServer.Call call) throws Exception {
		JSONObject signin = call.data.getJSONObject("signin");
		int days = monthDays(call);
		return BackendServer.ok().put("tparr", signin.getJSONArray("gifts")).put("hsc", days)
				.put("nwb", String.valueOf(AccountRoutes.menuFigures(call, call.param("num")).optInt("points")))
				.put("tip", "本月已签到" + days + "天");
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	private static boolean signedToday(BackendServer.Call call) throws Exception {
		JSONArray days = call.list(userOf(call, "signin"), "days");
		return days.length() > 0 && today().equals(days.getString(days.length() - 1));
	}

	/** The days signed in this month. */
	private static int monthDays(BackendServer.Call call) throws Exception {
		JSONArray days = call.list(userOf(call, "signin"), "days");
		String month = today().substring(0, 8);
		int count = 0;
		for (int i = 0; i < days.length(); i++) {
			if (days.getString(i).startsWith(month)) {
				count++;
			}
		}
		return count;
	}

	private static boolean contains(JSONArray list, int value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	// ---- hot activities and their praise ---------------------------------------------------------------------

	private static void registerHotActivities(BackendServer server) {
		server.route("/womthr/hotacti_hotActivitiesList.cst", call -> {
			JSONArray all = call.data.getJSONObject("hotacti").getJSONArray("list");
			JSONArray praised = call.list(userOf(call, "hotacti"), "praised");
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject acti = new JSONObject(all.getJSONObject(i).toString());
				acti.put("nu", String.valueOf(acti.getInt("nu")));
				acti.put("iz", contains(praised, acti.getString("aid")));
				list.put(acti);
			}
			return BackendServer.ok().put("msg", list.length() == 0 ? "暂时没有热门活动" : "").put("list", list);
		});
		server.route("/womthr/hotacti_hotActiPraise.cst", call -> {
			JSONObject acti = find(call.data.getJSONObject("hotacti").getJSONArray("list"), "aid", call.param("aid"));
			if (acti == null) {
				return BackendServer.fail("该活动不存在");
			}
			JSONArray praised = call.list(userOf(call, "hotacti"), "praised");
			if (contains(praised, acti.getString("aid"))) {
				return BackendServer.fail("您已经赞过这个活动咯！");
			}
			praised.put(acti.getString("aid"));
			acti.put("nu", acti.getInt("nu") + 1);
			return BackendServer.ok();
		});
	}

	private static boolean contains(JSONArray list, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getString(i))) {
				return true;
			}
		}
		return false;
	}

	// ---- inviting friends: the invitation texts and the friends each user brought ---------------------------

	private static void registerInvite(BackendServer server) {
		server.route("/womthr/invite_inviteMain.cst", call -> {
			JSONObject invite = call.data.getJSONObject("invite");
			int hasps = userOf(call, "invite").optInt("hasps");
			int wb = invite.getInt("wb");
			return BackendServer.ok().put("tip", invite.getString("tip")).put("ps", invite.getString("ps"))
					.put("wb", String.valueOf(wb)).put("hasps", hasps)
					.put("sucm", hasps > 0 ? invite.getString("sucm") : invite.getString("nosucm"))
					.put("haswb", String.valueOf(hasps / Math.max(1, invite.getInt("ps")) * wb))
					.put("surl", invite.getString("surl") + "?inviter=" + call.param("num"));
		});
	}

	// ---- traffic cameras: districts, their roads and cameras, each user's platform login and collection ---------

	private static final int TRAFFIC_PAGE = 20;

	/** Page pn (1-based, 20 a page) of list under key, with "lpn" true on the last page. */
	private static JSONObject page(BackendServer.Call call, JSONArray list, String key) throws Exception {
		int pn = Math.max(1, Integer.parseInt(call.param("pn").isEmpty() ? "1" : call.param("pn")));
		JSONArray items = new JSONArray();
		for (int i = (pn - 1) * TRAFFIC_PAGE; i < list.length() && i < pn * TRAFFIC_PAGE; i++) {
			items.put(list.get(i));
		}
		return BackendServer.ok().put(key, items).put("lpn", pn * TRAFFIC_PAGE >= list.length());
	}

	private static JSONObject trafficUser(BackendServer.Call call) throws Exception {
		return call.param("num").isEmpty() ? null : userOf(call, "traffic");
	}

	private static void registerTraffic(BackendServer server) {
		server.route("/womthr/traffic_queryArea.cst", call -> page(call, call.data.getJSONObject("traffic").getJSONArray("areas"), "areas"));
		server.route("/womthr/traffic_queryRoadbyArea.cst", call -> {
			JSONArray roads = call.data.getJSONObject("traffic").getJSONObject("roads").optJSONArray(call.param("area"));
			if (roads == null) {
				return BackendServer.fail("该区域暂无路况视频");
			}
			return page(call, roads, "roads");
		});
		server.route("/womthr/traffic_getNamePass.cst", call -> {
			JSONObject user = trafficUser(call);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			if (!user.has("un")) {
				user.put("un", "wt" + call.param("num")).put("pass", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
			}
			return BackendServer.ok().put("un", user.getString("un")).put("pass", user.getString("pass"));
		});
		server.route("/womthr/traffic_myCameraList.cst", call -> {
			JSONObject user = trafficUser(call);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			if (user.optBoolean("outage")) {
				// a collection server that is down: the app's network-error path
				return BackendServer.fail("服务暂不可用").put("httpStatus", 503);
			}
			return page(call, call.list(user, "cameras"), "cameras");
		});
		server.route("/womthr/traffic_getFlag.cst", call -> {
			JSONObject user = trafficUser(call);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			return BackendServer.ok().put("flag", find(call.list(user, "cameras"), "cId", call.param("cId")) != null ? 1 : 0);
		});
		server.route("/womthr/traffic_myCamera.cst", call -> {
			JSONObject user = trafficUser(call);
			if (user == null) {
				return BackendServer.fail("请先登录");
			}
			JSONArray cameras = call.list(user, "cameras");
			JSONObject had = find(cameras, "cId", call.param("cId"));
			if ("1".equals(call.param("flag"))) {
				if (call.param("cId").isEmpty() || call.param("cn").isEmpty()) {
					return BackendServer.fail("摄像头信息不完整");
				}
				if (had == null) {
					JSONObject camera = new JSONObject();
					for (String key : new String[] { "cId", "cn", "area", "road", "chnl" }) {
						camera.put(key, call.param(key));
					}
					cameras.put(camera);
				}
				return BackendServer.ok().put("msg", "收藏成功");
			}
			for (int i = cameras.length() - 1; i >= 0; i--) {
				if (cameras.getJSONObject(i).optString("cId").equals(call.param("cId"))) {
					cameras.remove(i);
				}
			}
			return BackendServer.ok().put("msg", "已取消收藏");
		});
	}

	// ---- videos: the video apps, ordered when the user holds the data package of the same code ----------------

	private static void registerVideo(BackendServer server) {
		server.route("/womthr/video_videoMain.cst", call -> {
			JSONObject video = call.data.getJSONObject("video");
			JSONObject account = call.data.optJSONObject("account");
			JSONObject user = account == null ? null : account.getJSONObject("users").optJSONObject(call.param("num"));
			JSONObject packages = user == null ? null : user.optJSONObject("packages");
			JSONArray list = new JSONArray();
			JSONArray all = video.getJSONArray("list");
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = new JSONObject(all.getJSONObject(i).toString());
				JSONObject pack = packages == null ? null : packages.optJSONObject(item.getString("code"));
				item.put("order", pack != null && pack.optInt("pb", 1) > 1 ? "1" : "0");
				list.put(item);
			}
			return BackendServer.ok().put("bImg", video.optString("bImg")).put("list", list);
		});
	}
}
