package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the plan ranking shown to the number (answer: MealTopResBean).
 */
public class MealTopReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/meal_top.cst";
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
