/*
 * Reads the four fields once in the constructor from the JSON object that BaseResponseBean holds;
 * optString turns missing keys into empty strings, and the getters only return what the
 * constructor stored.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

/**
 * This month's charges (rtName label, rt value) and the balance (overName label, over value). Missing keys give "".
 */
public class BillBalanceResBean extends BaseResponseBean {
	private String rtName;
	private String rt;
	private String overName;
	private String over;

	public BillBalanceResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		rtName = json.optString("rtName");
		rt = json.optString("rt");
		overName = json.optString("overName");
		over = json.optString("over");
	}

	public String getRtName() {
		return rtName;
	}

	public String getRt() {
		return rt;
	}

	public String getOverName() {
		return overName;
	}

	public String getOver() {
		return over;
	}
}
