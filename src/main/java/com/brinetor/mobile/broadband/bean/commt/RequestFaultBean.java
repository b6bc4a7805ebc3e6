/*
 * Fault registration. getParams maps each field to a short key: tel, fc, subsNum, addr, bt, un and
 * dc. brandType is the only int and goes out as bt; an unset brandType is sent as 0.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 故障登记: registers a fault report for a broadband account.
 */
public class RequestFaultBean extends BaseRequestBean {
	public static final String TAG = "/womthr/bro_registerFault.cst";
	public String phoneNumber;
	public String fautCode;
	public String account;
	public String address;
	public int brandType;
	public String userName;
	public String faultPhenomenon;

	@Override
	public String getRequestTag() {
		return TAG;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("tel", phoneNumber);
		params.add("fc", fautCode);
		params.add("subsNum", account);
		params.add("addr", address);
		params.add("bt", brandType);
		params.add("un", userName);
		params.add("dc", faultPhenomenon);
		return params;
	}
}
