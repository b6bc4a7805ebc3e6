/*
 * Builds the unsubscribe request: the shared parameters plus num and the product code, sent to the
 * path in tag.
 */
package com.brinetor.mobile.business.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Unsubscribes the package whose product code is code, from next month (answer: success and msg only).
 */
public class FlowUnConDuctReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/flow_unConduct.cst";
	private String num;
	private String code;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		// The product code goes under the key "code", whereas the order request sends it as "vd".
		params.add("code", code);
		return params;
	}
}
