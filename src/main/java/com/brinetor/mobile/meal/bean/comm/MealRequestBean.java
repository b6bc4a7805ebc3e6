/*
 * Builds the plan-query request from the shared public parameters from getPubParams plus the
 * number given to setNum, always under the same tag.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the number's plan: name, balance, call/flow/SMS/MMS usage, ordered businesses (answer: MealResBean).
 * The tag is a constant, so MyMealActivity can cancel a pending request by it.
 */
public class MealRequestBean extends BaseRequestBean {
	private static final String tag = "/womthr/meal_query.cst";
	private String num;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		// setNum must be called before getParams, because num is read only here and nothing else
		// supplies it.
		params.add("num", num);
		return params;
	}
}
