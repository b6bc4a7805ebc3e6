/*
 * Builds the traffic_getNamePass request, adding num to the common parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TrafficNamePassReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_getNamePass.cst";
	
	public String num;
	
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
