/*
 * Builds the like request for one hot activity: getParams adds the phone number as "num" and the
 * liked item's aid as "aid" to the shared parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 点赞的接口请求
 */
public class DZRequestBean extends BaseRequestBean {
	public String phoneNumber;
	public String aid;

	@Override
    public String getRequestTag() {
		return "/womthr/hotacti_hotActiPraise.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNumber);
		params.add("aid", aid);
		return params;
	}
}
