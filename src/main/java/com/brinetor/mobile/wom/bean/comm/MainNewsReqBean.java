/*
 * Request for home-page notices. getParams adds the phone number under num to the common
 * parameters, and getRequestTag returns the server path.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 首页消息提醒请求
 */
public class MainNewsReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/main_getNews.cst";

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
