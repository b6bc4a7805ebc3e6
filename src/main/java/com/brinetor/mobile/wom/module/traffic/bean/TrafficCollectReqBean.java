/*
 * Builds the traffic_myCamera request from a camera's num, area, road, chnl, cId and cn plus an
 * integer flag, on top of the common parameters. Every field is read when getParams runs, so all
 * must be assigned before that call.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TrafficCollectReqBean extends BaseRequestBean {
	
	private final String tag = "/womthr/traffic_myCamera.cst";
	
	public String num;
	public String area;
	public String road;
	public String chnl;
	public String cId;
	public String cn;
	public int flag;
	
	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("area", area);
		params.add("road", road);
		params.add("chnl", chnl);
		params.add("cId", cId);
		params.add("cn", cn);
		params.add("flag", flag);
		return params;
	}

}
