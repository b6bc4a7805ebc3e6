/*
 * Request bean for the user's gift list; num and type are public string fields copied into the
 * shared public parameters, so type is sent as text such as "1" or "2".
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the gifts of number num; type 1 = all, 2 = unused only (answer: PointsListResBean.myGiftList).
 */
public class MyGiftsListReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_myGiftList.cst";
	public String num;
	public String type;

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("type", type);
		return params;
	}
}
