package com.brinetor.mobile.utility.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Looks up where a mobile number belongs (answer: AttributionResBean). The number is sent as num.
 */
public class AttributionReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/tool_attribution.cst";
	private String phoneNum;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNum);
		return params;
	}
}
