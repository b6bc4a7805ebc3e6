/*
 * Builds the paged traffic_queryRoadbyArea request, sending page under the key pn together with
 * the area name and the common parameters.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TrafficRoadReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_queryRoadbyArea.cst";
	
	public String area;
	public int page;
	
	@Override
	public String getRequestTag() {
		return tag;
	}
	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("pn", page);
		params.add("area", area);
		return params;
	}

}
