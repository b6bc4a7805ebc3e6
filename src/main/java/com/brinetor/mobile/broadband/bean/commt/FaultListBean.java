/*
 * Fault-status query. The constructor sets both fields, and getParams sends the phone as "pno" and
 * the account as "subsNum". TAG also serves as the request tag.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 查询宽带报障状态: the logged-in phone ("" when not logged in) and the broadband account.
 */
public class FaultListBean extends BaseRequestBean {
	/**
	 * Public, so callers can match this request by its tag.
	 */
	public static final String TAG = "/womthr/bro_queryFaultInfo.cst";
	public String pno;
	public String account;

	public FaultListBean(String pno, String account) {
		this.pno = pno;
		this.account = account;
	}

	@Override
	public String getRequestTag() {
		return TAG;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("pno", pno);
		params.add("subsNum", account);
		return params;
	}
}
