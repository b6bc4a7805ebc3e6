/*
 * Builds the flow query request: the shared parameters plus the number, sent to the path in tag.
 */
package com.brinetor.mobile.business.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the number's total and used flow and the package catalogue (answer: FlowQueryResBean).
 */
public class FlowQueryReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/flow_query.cst";
	private String num;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	@Override
	public RequestParameters getParams() {
		// num is read here, so setNum must be called first.
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}
}
