/*
 * Builds the password-check request: the shared parameters from getPubParams plus num and pwd,
 * sent to the path in tag.
 */
package com.brinetor.mobile.business.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * Checks the service password of the number (answer: success and msg only).
 */
public class CheckPwdReqBean extends BaseRequestBean {
	private static final String tag = "/womthr/flow_checkPwd.cst";
	private String num;
	private String pwd;

	@Override
	public String getRequestTag() {
		return tag;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public RequestParameters getParams() {
		// num and pwd are read when this runs, so both setters must be called first.
		RequestParameters params = getPubParams();
		params.add("num", num);
		params.add("pwd", pwd);
		return params;
	}
}
