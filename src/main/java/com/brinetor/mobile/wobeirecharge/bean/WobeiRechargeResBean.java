/*
 * Reads tips and rno from a recharge response after the base class parses it; absent keys yield
 * empty strings.
 */
package com.brinetor.mobile.wobeirecharge.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

public class WobeiRechargeResBean extends BaseResponseBean{
	
	public String tips;
	public String rno;

	public WobeiRechargeResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jo=getJson();
		tips=jo.optString("tips");
		rno=jo.optString("rno");
	}

}
