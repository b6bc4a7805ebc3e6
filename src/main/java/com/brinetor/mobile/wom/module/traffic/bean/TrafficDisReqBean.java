/*
 * Builds the paged traffic_queryArea request and adds the page number to the common parameters
 * from getPubParams.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 分页对象
 *
 */
public class TrafficDisReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_queryArea.cst";
	
	public int page;
	
	@Override
	public String getRequestTag() {
		return tag;
	}
	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		// The page travels under the key pn, and it is 0 when the field was never set.
		params.add("pn", page);
		return params;
	}

}
