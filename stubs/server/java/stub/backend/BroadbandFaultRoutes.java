/*
 * Stand-in for the app's backend (see BackendServer): broadband fault reports and progress queries. State under
 * "broadbandFault" in backend.json: the broadband types "types" and fault types "faults" offered in a report, per
 * broadband account in "accounts" its address kind tp and the holder's id number, the fault reports "reports" (each
 * an order of type 1 with its steps) and the install and relocation orders "orders" (type 2). The holder's name and
 * address come from the broadband accounts (BroadbandRoutes, "broadband").
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BroadbandFaultRoutes {

	static void register(BackendServer server) {
		server.route("/womthr/bro_queryFaultInfo.cst", BroadbandFaultRoutes::faultInfo);
		server.route("/womthr/bro_registerFault.cst", BroadbandFaultRoutes::registerFault);
		server.route("/womthr/bro_addFaultMsg.cst", BroadbandFaultRoutes::addMessage);
		server.route("/womthr/bro_queryOrderList.cst", BroadbandFaultRoutes::orderList);
		server.route("/womthr/bro_queryOrderDetail.cst", BroadbandFaultRoutes::orderDetail);
	}

	private static JSONObject state(BackendServer.Call call) throws Exception {
		return call.data.getJSONObject("broadbandFault");
	}

	/** The broadband account's record (holder, address) kept by the broadband services area, or null. */
	private static JSONObject baseInfo(BackendServer.Call call, String account) {
		JSONObject broadband = call.data.optJSONObject("broadband");
		JSONObject accounts = broadband == null ? null : broadband.optJSONObject("accounts");
		return accounts == null ? null : accounts.optJSONObject(account);
	}

	/** This area's record of the account (tp, idno), or null for an account nobody knows. */
	private static JSONObject faultAccount(BackendServer.Call call, String account) throws Exception {
		JSONObject own = state(call).getJSONObject("accounts").optJSONObject(account);
		if (own == null && baseInfo(call, account) != null) {
			own = new JSONObject().put("tp", 1);
		}
		return own;
	}

	/** The account's report that is still being processed, or null. */
	private static JSONObject openReport(BackendServer.Call call, String account) throws Exception {
		JSONArray reports = call.list(state(call), "reports");
		for (int i = 0; i < reports.length(); i++) {
			JSONObject r = reports.getJSONObject(i);
			if (r.getString("subsNum").equals(account) && "0".equals(r.getString("os"))) {
				return r;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** The account's fault state: who and where, the open report (st 3) or the form's lists (st 2). */
	private static JSONObject faultInfo(BackendServer.Call call) throws Exception {
		String account = call.param("subsNum");
		JSONObject own = faultAccount(call, account);
		if (own == null) {
			return BackendServer.fail("未查询到宽带账号" + account + "的信息");
		}
		JSONObject base = baseInfo(call, account);
		if (base == null) {
			base = own;
		}
		int cid = base.optInt("cid");
		String name = base.optString("name");
		String addr = base.optString("addr");
		int tp = own.optInt("tp", 1);
		boolean hasAddr = tp == 1 ? cid != 0 && !name.isEmpty() : !addr.isEmpty();
		JSONObject state = state(call);
		JSONObject answer = BackendServer.ok().put("tp", tp).put("hasaddr", hasAddr ? 1 : 0).put("name", name)
				.put("cid", cid).put("addr", addr).put("det", base.optString("det"))
				.put("lf", state.getJSONArray("types")).put("lbt", state.getJSONArray("faults"));
		JSONObject report = openReport(call, account);
		if (report == null) {
			return answer.put("st", 2).put("ct", "");
		}
		return answer.put("st", 3).put("addr", report.getString("addr")).put("ct", report.getString("ct"))
				.put("tel", report.getString("tel")).put("fd", report.getString("fd"))
				.put("sd", report.getString("sd")).put("dc", report.getString("dc"))
				.put("btype", report.getString("btype"));
	}

	/** Opens a report for the account; a resend while one is open answers with that one. */
	private static JSONObject registerFault(BackendServer.Call call) throws Exception {
		String account = call.param("subsNum");
		if (faultAccount(call, account) == null) {
			return BackendServer.fail("未查询到宽带账号" + account + "的信息");
		}
		JSONObject report = openReport(call, account);
		if (report == null) {
			String tel = call.param("tel");
			if (!tel.matches("1\\d{10}")) {
				return BackendServer.fail("请输入正确的联系电话");
			}
			if (call.param("addr").trim().isEmpty()) {
				return BackendServer.fail("请输入宽带安装地址");
			}
			JSONObject state = state(call);
			int bt = Integer.parseInt(call.param("bt").isEmpty() ? "-1" : call.param("bt"));
			String btype = null;
			JSONArray types = state.getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				if (types.getJSONObject(i).getInt("bt") == bt) {
					btype = types.getJSONObject(i).getString("btn");
				}
			}
			String fd = null;
			JSONArray faults = state.getJSONArray("faults");
			for (int i = 0; i < faults.length() && fd == null; i++) {
				JSONArray fcl = faults.getJSONObject(i).getJSONArray("fcl");
				for (int j = 0; j < fcl.length(); j++) {
					if (fcl.getJSONObject(j).getInt("bt") == bt && fcl.getJSONObject(j).getString("fc").equals(call.param("fc"))) {
						fd = faults.getJSONObject(i).getString("fd");
					}
				}
			}
			if (btype == null || fd == null) {
				return BackendServer.fail("请选择宽带类型和故障类型");
			}
			JSONArray reports = call.list(state, "reports");
			String ct = now();
			String oi = "GZ" + ct.substring(0, 10).replace("-", "") + String.format(Locale.US, "%03d", reports.length() + 1);
			report = new JSONObject().put("oi", oi).put("cn", "宽带修障").put("subsNum", account).put("tel", tel)
					.put("un", call.param("un")).put("addr", call.param("addr").trim()).put("bt", bt).put("btype", btype)
					.put("fc", call.param("fc")).put("fd", fd).put("dc", call.param("dc")).put("ct", ct)
					.put("sd", "已受理，等待处理").put("os", "0")
					.put("steps", new JSONArray().put(new JSONObject().put("con", "您的报障已受理，工单号" + oi).put("dt", ct)));
			reports.put(report);
		}
		return BackendServer.ok().put("ct", report.getString("ct")).put("sd", report.getString("sd"))
				.put("oi", report.getString("oi"));
	}

	/** Adds a supplementary message to the account's open report, as a step of its order. */
	private static JSONObject addMessage(BackendServer.Call call) throws Exception {
		JSONObject report = openReport(call, call.param("subPh"));
		if (report == null) {
			return BackendServer.fail("该宽带账号没有正在处理的报障");
		}
		if (call.param("msg").trim().isEmpty()) {
			return BackendServer.fail("补充信息不能为空!");
		}
		String ct = now();
		report.getJSONArray("steps").put(new JSONObject().put("con", "用户补充信息：" + call.param("msg")).put("dt", ct));
		return BackendServer.ok().put("ct", ct);
	}

	/** Orders of a type: 1 the fault reports, 2 the install and relocation orders. */
	private static JSONArray orders(BackendServer.Call call, String type) throws Exception {
		return call.list(state(call), "1".equals(type) ? "reports" : "orders");
	}

	/** The order's steps, newest first. */
	private static List<JSONObject> steps(JSONObject order) throws Exception {
		List<JSONObject> steps = new ArrayList<>();
		JSONArray s = order.getJSONArray("steps");
		for (int i = s.length() - 1; i >= 0; i--) {
			steps.add(s.getJSONObject(i));
		}
		return steps;
	}

	/** Finds the orders whose order number (qt 1), id number (2), contact phone (3) or account (4) is qn. */
	private static JSONObject orderList(BackendServer.Call call) throws Exception {
		String qt = call.param("qt");
		String qn = call.param("qn").trim();
		if (qn.isEmpty()) {
			return BackendServer.fail("请输入查询号码");
		}
		JSONArray orders = orders(call, call.param("type"));
		JSONArray ols = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			String key;
			switch (qt) {
			case "1":
				key = o.getString("oi");
				break;
			case "2":
				JSONObject acc = state(call).getJSONObject("accounts").optJSONObject(o.getString("subsNum"));
				key = o.has("idno") ? o.getString("idno") : acc == null ? "" : acc.optString("idno");
				break;
			case "3":
				key = o.getString("tel");
				break;
			case "4":
				key = o.getString("subsNum");
				break;
			default:
				return BackendServer.fail("查询类型错误");
			}
			if (qn.equalsIgnoreCase(key)) {
				JSONObject last = steps(o).get(0);
				ols.put(new JSONObject().put("oi", o.getString("oi")).put("cn", o.getString("cn"))
						.put("os", o.getString("os")).put("con", last.getString("con")).put("dt", last.getString("dt")));
			}
		}
		if (ols.length() == 0) {
			return BackendServer.fail("未查询到相关订单，请核对查询号码");
		}
		return BackendServer.ok().put("tip", "共查询到" + ols.length() + "条订单，点击订单查看处理详情").put("ols", ols);
	}

	/** The steps of order oi of the type, newest first. */
	private static JSONObject orderDetail(BackendServer.Call call) throws Exception {
		JSONArray orders = orders(call, call.param("type"));
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getString("oi").equals(call.param("oi"))) {
				return BackendServer.ok().put("oi", o.getString("oi")).put("ot", o.getString("cn"))
						.put("os", o.getString("os")).put("tis", new JSONArray(steps(o)));
			}
		}
		return BackendServer.fail("未查询到订单" + call.param("oi"));
	}
}
