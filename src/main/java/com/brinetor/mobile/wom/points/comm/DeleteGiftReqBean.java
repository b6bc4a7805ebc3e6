/*
 * Request bean whose public fields num and fn are set by the caller before getParams copies them
 * into the request, next to the shared public parameters.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Deletes gift fn of number num (answer: success and msg only).
 */
public class DeleteGiftReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_deleteGift.cst";
	public String num;
	public String fn;

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("fn", fn);
		return params;
	}
}
