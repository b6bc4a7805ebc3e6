package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the wobei activities (answer: PointsListResBean.actiList).
 */
public class ActiListReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_actiList.cst";
	public String num;

	@Override
	public String getRequestTag() {
		return tag;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}
}
