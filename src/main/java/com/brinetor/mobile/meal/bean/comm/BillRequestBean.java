/*
 * Builds the request for one month's bill lines: num and time (yyyyMM) are both added to the
 * common parameters from getPubParams. Neither is checked, so set both before getParams is called.
 */
package com.brinetor.mobile.meal.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the bill lines of the number for one month, time = yyyyMM (answer: BillResBean).
 */
public class BillRequestBean extends BaseRequestBean {
	private static final String tag = "/womthr/meal_bill.cst";
	private String num;
	private String time;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("time", time);
		return params;
	}
}
