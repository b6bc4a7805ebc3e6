/*
 * Builds the order list query: the common parameters from getPubParams plus type, qt and qn, sent
 * to the list path that getRequestTag returns.
 */
package com.brinetor.mobile.broadband.treatprot;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class TreatmentProReqBean extends BaseRequestBean{

	public static final String tag="/womthr/bro_queryOrderList.cst";
	@Override
	public String getRequestTag() {
		return tag;
	}
	public int type;
	public String qt;
	public String qn;

	
	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("type", type);
		params.add("qt", qt);
		params.add("qn", qn);
		return params;
	}
	
}
