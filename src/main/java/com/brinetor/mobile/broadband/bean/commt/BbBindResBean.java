/*
 * Reads bt, an and un from the response. optInt gives 0 for a missing bt, which reads as not
 * bound, and optString replaces the "" defaults.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

/**
 * 绑定请求返回。bt: 0 未绑定, 3 宽带无提速账号, 其他 已绑定(an/un)。
 */
public class BbBindResBean extends BaseResponseBean {
	public int bt;
	public String an = "";
	public String un = "";

	public BbBindResBean(String json) {
		super(json);
		JSONObject jo = getJson();
		bt = jo.optInt("bt");
		an = jo.optString("an");
		un = jo.optString("un");
	}
}
