/*
 * Request for this month's charges and balance: getParams adds num to the common parameters from
 * getPubParams. num must be set before getParams is called, because the bean does not check it.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for this month's charges and the balance of the number (answer: BillBalanceResBean).
 * The tag is a constant, so MyMealActivity can cancel a pending request by it.
 */
public class BillBalanceReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/meal_billBalance.cst";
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
		params.add("num", num);
		return params;
	}
}
