/*
 * Builds the traffic_getFlag request by adding num and cId to the common parameters from
 * getPubParams; both fields are read when getParams runs, so set them first.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TrafficCollectFlagReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_getFlag.cst";
	
	public String num;
	public String cId;
	
	@Override
	public String getRequestTag() {
		return tag;
	}
	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("cId", cId);
		return params;
	}

}
