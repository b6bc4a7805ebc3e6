/*
 * Request for the home module list. getParams adds num to the common parameters; if setPhoneNum is
 * never called, num is passed to add as null.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 首页模块列表请求 (未登录时 num 为空)
 */
public class ModuleListReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/main_getBtns.cst";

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
