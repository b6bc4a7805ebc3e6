/*
 * Carries a caller-supplied server path and number, both fixed at construction. getRequestTag
 * returns the path and getParams adds num to the common parameters, so one class serves every such
 * path.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * A request whose only own parameter is the number (num), for the tags that take nothing else.
 */
public class NumReqBean extends BaseRequestBean {
	private final String tag;
	private final String num;

	public NumReqBean(String tag, String num) {
		this.tag = tag;
		this.num = num;
	}

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}
}
