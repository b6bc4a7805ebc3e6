/*
 * Request bean for an activity's gift list: getParams adds the public fields num and aid to the
 * shared public parameters, and getRequestTag gives the fixed path.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the gifts of activity aid (answer: PointsListResBean.giftList).
 */
public class ActiGiftListReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_actiGiftList.cst";
	public String num;
	public String aid;

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("aid", aid);
		return params;
	}
}
