/*
 * Parses a response through the base class and copies "uid" out. optString yields "" when the key
 * is missing.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

/**
 * 开通提速账号的返回，uid 为新账号id。
 */
public class BroadNewAccResBean extends BaseResponseBean {
	private String uid;

	public BroadNewAccResBean(String jsonStr) {
		super(jsonStr);
		uid = getJson().optString("uid");
	}

	public String getUid() {
		return uid;
	}
}
