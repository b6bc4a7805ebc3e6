/*
 * Builds the paged traffic_myCameraList request, sending page under the key pn together with num
 * and the common parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TrafficMyCollectReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_myCameraList.cst";
	
	public String num;
	public int page;
	
	@Override
	public String getRequestTag() {
		return tag;
	}
	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("pn", page);
		params.add("num", num);
		return params;
	}
	
}
