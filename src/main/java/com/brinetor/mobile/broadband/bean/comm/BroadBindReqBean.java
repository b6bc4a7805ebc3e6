/*
 * Request that binds a speed-up account to a broadband account and password. Callers fill the
 * fields through setters before queuing the request; unset fields stay null. getParams adds num,
 * un, pwd, uid, mod and osv to the shared public parameters.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 提速账号(uid)绑定宽带账号(un/pwd)的请求。
 */
public class BroadBindReqBean extends BaseRequestBean {
	private String num;
	private String un;// 宽带账号
	private String pwd;// 宽带密码
	private String uid;// 提速账号id
	private String mod;
	private String osv;

	/**
	 * The server path, returned as this request's tag.
	 */
	private final String funcation = "/womthr/bro_bindBand.cst";

	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = this.getPubParams();
		params.add("num", num);
		params.add("un", un);
		params.add("pwd", pwd);
		params.add("uid", uid);
		params.add("mod", mod);
		params.add("osv", osv);
		return params;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}
}
