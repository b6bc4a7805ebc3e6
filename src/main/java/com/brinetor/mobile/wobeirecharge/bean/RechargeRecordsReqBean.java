/*
 * Request for one page of recharge records: getRequestTag returns the records path, and getParams
 * adds num and page to the shared parameters from getPubParams.
 */
package com.brinetor.mobile.wobeirecharge.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class RechargeRecordsReqBean extends BaseRequestBean{
	private final String tag="/womthr/wbrec_rechargeList.cst";
	public String num;
	public int page;
	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params=getPubParams();
		params.add("num", num);
		params.add("page", page);
		return params;
	}
	
}
