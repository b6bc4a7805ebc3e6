/*
 * Reads every field of one gift's detail from the answer JSON in the constructor, using optString
 * and optInt so that missing keys become empty strings or 0.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Detail of one gift; travels to VirtualCardActivity as a Serializable extra. Keys = field names; strings are
 * never null. state 2 = the gift may not be deleted.
 */
public class GiftInfoResBean extends BaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String exchangePoints;
	public String peri;
	public String exchangeTime;
	public String fn;
	public String giftDescr;
	public String cno;
	public String cpwd;
	public int state;

	public GiftInfoResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		name = json.optString("name");
		exchangePoints = json.optString("exchangePoints");
		peri = json.optString("peri");
		exchangeTime = json.optString("exchangeTime");
		fn = json.optString("fn");
		giftDescr = json.optString("giftDescr");
		cno = json.optString("cno");
		cpwd = json.optString("cpwd");
		// A missing or non-numeric state reads as 0, which is not the value 2 that blocks
		// deletion.
		state = json.optInt("state");
	}
}
