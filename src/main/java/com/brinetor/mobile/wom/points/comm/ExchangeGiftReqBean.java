/*
 * Request bean for a gift exchange: the caller fills num and gid, and getParams then adds both to
 * the shared public parameters sent to the fixed path.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Exchanges gift gid of an activity for wobei of number num (answer: success and msg only).
 */
public class ExchangeGiftReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_exchangeGift.cst";
	public String num;
	public String gid;

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("gid", gid);
		return params;
	}
}
