package com.brinetor.mobile.wom.feedback.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 反馈是否有未读回复; 返回 success, flag ("0" = 有新回复)
 */
public class FeedbackMarkReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/feedback_getMark.cst";

	private String num;

	public String getRequestTag() {
		return tag;
	}

	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
