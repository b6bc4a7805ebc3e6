/*
 * Builds the package-order request: the shared parameters plus the number and the product code vd,
 * sent to the path in tag.
 */
package com.brinetor.mobile.business.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Orders the package whose product code is vd (answer: FlowConDuctResBean).
 */
public class FlowConDuctReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/flow_conduct.cst";
	private String num;
	private String vd;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setVd(String vd) {
		this.vd = vd;
	}

	@Override
	public RequestParameters getParams() {
		// Both fields are read when this runs, so the setters must be called first.
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("vd", vd);
		return params;
	}
}
