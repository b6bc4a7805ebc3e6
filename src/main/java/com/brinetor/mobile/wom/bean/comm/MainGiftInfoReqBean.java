/*
 * Request for the side-panel counts. getParams adds the phone number under num to the common
 * parameters, and getRequestTag returns the server path.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 侧边栏奖品数、沃贝数请求
 */
public class MainGiftInfoReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/main_getGiftInfo.cst";

	private String phoneNum;// 手机号

	public String getRequestTag() {
		return tag;
	}

	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNum);
		return params;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
