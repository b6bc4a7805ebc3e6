package com.brinetor.mobile.wom.module.infriends.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * tip holds "@PERSON" then "@WOBEI" (replaced by ps and wb); sucm holds "@HASPERSON" when hasps
 * is above 0; haswb is the WoBei already earned; surl the link that is shared.
 */
public class InviteFriendsResBean extends BaseResponseBean implements Serializable {

	public String tip;
	public String ps;
	public String wb;
	public int hasps;
	public String sucm;
	public String haswb;
	public String surl;

	public InviteFriendsResBean(String jsonStr) {
		super(jsonStr);
		JSONObject jo = getJson();
		tip = jo.optString("tip");
		ps = jo.optString("ps");
		wb = jo.optString("wb");
		hasps = jo.optInt("hasps");
		sucm = jo.optString("sucm");
		haswb = jo.optString("haswb");
		surl = jo.optString("surl");
	}
}
