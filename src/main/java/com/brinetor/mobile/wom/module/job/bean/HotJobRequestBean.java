/*
 * Builds the request for the hot activity list: getParams adds the phone number as "num" and the
 * channel value as "ch" to the shared parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 热门活动接口请求
 */
public class HotJobRequestBean extends BaseRequestBean {
	public String phoneNumber;
	public String ch;

	@Override
    public String getRequestTag() {
		return "/womthr/hotacti_hotActivitiesList.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNumber);
		params.add("ch", ch);
		return params;
	}
}
