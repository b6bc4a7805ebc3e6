/*
 * Feedback submission request. The setters fill five fields, and getParams appends them under
 * short keys to the common parameters from getPubParams, for the path returned by getRequestTag.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 意见反馈提交请求; otherMessage = "系统版本,应用版本,机型,机型,运营商"
 */
public class FeedbackReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/feedback_addFeedback.cst";

	private String phoneNum;
	private String type;
	private String title;
	private String content;
	private String otherMessage;

	public String getRequestTag() {
		return tag;
	}

	public RequestParameters getParams() {
		// Fields that were never set are still passed to add, as null.
		RequestParameters params = getPubParams();
		params.add("num", phoneNum);
		params.add("type", type);
		params.add("title", title);
		params.add("con", content);
		params.add("om", otherMessage);
		return params;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOtherMessage(String otherMessage) {
		this.otherMessage = otherMessage;
	}
}
