/*
 * Reads un and pass from the response JSON; optString gives an empty string for a missing key, not
 * null.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

public class TrafficNamePassResBean extends BaseResponseBean {
	
	public String un;
	public String pass;

	public TrafficNamePassResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jb = getJson();
		un = jb.optString("un");
		pass = jb.optString("pass");
	}
}
