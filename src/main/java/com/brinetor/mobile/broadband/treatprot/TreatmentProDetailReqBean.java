/*
 * Builds the order detail query: the common parameters from getPubParams plus type and oi, sent to
 * the path that getRequestTag returns.
 */
package com.brinetor.mobile.broadband.treatprot;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TreatmentProDetailReqBean extends BaseRequestBean{

	public static final String tag="/womthr/bro_queryOrderDetail.cst";
	@Override
	public String getRequestTag() {
		return tag;
	}
	public int type;
	public String oi;
	

	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("type", type);
		params.add("oi", oi);
		return params;
	}
	
}
