/*
 * Builds the request for the video page: the shared public parameters plus the user's number num,
 * sent to the path returned by getRequestTag.
 */
package com.brinetor.mobile.wom.module.video.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 沃视界: the banner and the video apps with the user's order state.
 */
public class WoVideoRequest extends BaseRequestBean {

	private String num;

	public void setNum(String num) {
		this.num = num;
	}

	@Override
	public String getRequestTag() {
		return "/womthr/video_videoMain.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}
}
