/*
 * Parses the plan-query answer once, in the constructor, into fields that the getters then return
 * unchanged; the base class supplies the parsed JSON through getJson. Every scalar is read with an
 * opt call, so a missing key gives an empty string, false or 0, except the balance, which defaults
 * to "0". The flow items and the business groups become lists of string maps whose keys are the
 * JSON keys themselves.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan of a number. Keys: pmsg, url (business hall), sd (bill detail offered), un user name, me plan name,
 * pu balance; totals/used: ct/cn call minutes, ft/fn flow MB, st/sn SMS, mt/mn MMS; fl:[{a name, b remaining,
 * c total}] flow items; bl:[{hd head, cl:[{pn, ti}]}] ordered businesses by group.
 */
public class MealResBean extends BaseResponseBean {
	public String pmsg;
	public boolean sd;
	/** One list of {pn, ti} maps per entry of headList, same order; never null. */
	public List<List<Map<String, String>>> allContentList = new ArrayList<List<Map<String, String>>>();

	private String url;
	private String userName;
	private String me;
	private String pu;
	private int totalCallMin, calledMin, totalFlowMb, flowedMb, totalSmsNum, smsedNum, totalMMSNum, mmsedNum;
	private List<Map<String, String>> flowList = new ArrayList<Map<String, String>>();
	private List<String> headList = new ArrayList<String>();

	public MealResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		pmsg = json.optString("pmsg");
		sd = json.optBoolean("sd");
		url = json.optString("url");
		userName = json.optString("un");
		me = json.optString("me");
		// A missing balance reads as "0" rather than an empty string, so callers always get a
		// number-shaped value.
		pu = json.optString("pu", "0");
		totalCallMin = json.optInt("ct");
		calledMin = json.optInt("cn");
		totalFlowMb = json.optInt("ft");
		flowedMb = json.optInt("fn");
		totalSmsNum = json.optInt("st");
		smsedNum = json.optInt("sn");
		totalMMSNum = json.optInt("mt");
		mmsedNum = json.optInt("mn");
		JSONArray fl = json.optJSONArray("fl");
		// A missing fl leaves flowList empty, and non-object entries are skipped, so a list index
		// need not match the JSON index.
		if (fl != null) {
			for (int i = 0; i < fl.length(); i++) {
				JSONObject obj = fl.optJSONObject(i);
				if (obj != null) {
					flowList.add(toMap(obj, "a", "b", "c"));
				}
			}
		}
		JSONArray bl = json.optJSONArray("bl");
		if (bl != null) {
			for (int i = 0; i < bl.length(); i++) {
				JSONObject group = bl.optJSONObject(i);
				if (group == null) {
					continue;
				}
				// Each group gets its own content list even when cl is missing, so every head has
				// a matching entry, possibly empty.
				List<Map<String, String>> content = new ArrayList<Map<String, String>>();
				JSONArray cl = group.optJSONArray("cl");
				if (cl != null) {
					for (int j = 0; j < cl.length(); j++) {
						JSONObject obj = cl.optJSONObject(j);
						if (obj != null) {
							content.add(toMap(obj, "pn", "ti"));
						}
					}
				}
				// The head and the content list are appended together, which keeps index i of
				// headList matching index i of allContentList, and a non-object group adds to
				// neither; for example bl [{hd:"A",cl:[…]}, 5, {hd:"B"}] gives heads A, B with
				// content lists […] and [].
				headList.add(group.optString("hd"));
				allContentList.add(content);
			}
		}
	}

	/**
	 * Copies only the named keys, each through optString, so an absent key maps to an empty string
	 * rather than being left out, and extra JSON keys are dropped.
	 */
	private static Map<String, String> toMap(JSONObject obj, String... keys) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			map.put(key, obj.optString(key));
		}
		return map;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getMe() {
		return me;
	}

	/** Balance in 元, as the server sends it (e.g. "35.2"). */
	public String getPu() {
		return pu;
	}

	public int getTotalCallMin() {
		return totalCallMin;
	}

	public int getCalledMin() {
		return calledMin;
	}

	public int getTotalFlowMb() {
		return totalFlowMb;
	}

	public int getFlowedMb() {
		return flowedMb;
	}

	public int getTotalSmsNum() {
		return totalSmsNum;
	}

	public int getSmsedNum() {
		return smsedNum;
	}

	public int getTotalMMSNum() {
		return totalMMSNum;
	}

	public int getMmsedNum() {
		return mmsedNum;
	}

	/** Never null. */
	public List<Map<String, String>> getFlowList() {
		return flowList;
	}

	public List<String> getHeadList() {
		return headList;
	}
}
