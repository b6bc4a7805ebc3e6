package com.brinetor.mobile.wom.module.infriends.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 邀请好友: invite texts and the user's invitation counts.
 */
public class InviteFriendsReqBean extends BaseRequestBean {

	public String num;

	@Override
	public String getRequestTag() {
		return "/womthr/invite_inviteMain.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", num);
		return params;
	}
}
