/*
 * Login request whose public fields callers fill directly. For the phone route,
 * WomAccountLoginActivity sets ud, ps, opty 1 and tp 1, then BbUtils fills the rest. getParams
 * sends all eleven fields; int fields left unset go out as 0.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 宽带登录请求。opty: 1 手机号+服务密码, 2 提速(3G)账号, 3 宽带账号; tp: 认证类型。
 * sx/sy/mod/osv/ma/pt/appid 由 BbUtils.addOtherParameters 填写。
 */
public class BbLoginReqBean extends BaseRequestBean {
	public String ud;
	public String ps;
	public int opty;
	public int tp;
	public int sx;
	public int sy;
	public String mod;
	public String osv;
	public String ma;
	public String pt;
	public String appid;

	private static final String FUNCTION = "/womthr/bro_checkLogin.cst";

	@Override
	public String getRequestTag() {
		return FUNCTION;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = this.getPubParams();
		params.add("ud", ud);
		params.add("ps", ps);
		params.add("opty", opty);
		params.add("tp", tp);
		params.add("sx", sx);
		params.add("sy", sy);
		params.add("mod", mod);
		params.add("osv", osv);
		params.add("ma", ma);
		params.add("pt", pt);
		params.add("appid", appid);
		return params;
	}
}
