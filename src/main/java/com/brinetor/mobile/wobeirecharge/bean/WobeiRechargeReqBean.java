/*
 * Request that submits a recharge: the wire keys differ from the field names, with rechargeNum
 * sent as rnum and kh as rcode, alongside num and the shared parameters.
 */
package com.brinetor.mobile.wobeirecharge.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class WobeiRechargeReqBean extends BaseRequestBean{
	
	private final String tag = "/womthr/wbrec_recharge.cst";
	public String num;
	public String rechargeNum;
	public String kh;
	
	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("rnum", rechargeNum);
		params.add("rcode", kh);
		return params;
	}

}
