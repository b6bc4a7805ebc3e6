/*
 * Request bean for the wobei balance and one month of records; the phone number and page are set
 * through setters and sent next to the shared public parameters.
 */
package com.brinetor.mobile.wom.points.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Asks for the wobei balance and the records of one month: page 1 = this month, 2 = last month, 3 = the month
 * before (answer: MyPointsListResBean).
 */
public class MyPointsListReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/points_myPointsList.cst";
	private String phoneNum;
	private int page;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		// The phone number goes out under the key "num", as in the other requests; page stays 0
		// unless setPage is called.
		params.add("num", phoneNum);
		params.add("page", page);
		return params;
	}
}
