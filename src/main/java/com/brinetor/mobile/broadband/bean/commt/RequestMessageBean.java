/*
 * Adds a message to a fault report, sending phoneNumber as "ph", subNumber as "subPh" and message
 * as "msg" on top of the public parameters.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 补充信息: appends a message to the open fault report.
 */
public class RequestMessageBean extends BaseRequestBean {
	public static final String TAG = "/womthr/bro_addFaultMsg.cst";
	public String phoneNumber;
	public String subNumber;
	public String message;

	@Override
	public String getRequestTag() {
		return TAG;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("ph", phoneNumber);
		params.add("subPh", subNumber);
		params.add("msg", message);
		return params;
	}
}
