/*
 * State query built by BbSpeedUpActivity, which also hands it to SpeedUpDialog. un carries the
 * broadband account an and uid the speed-up account id. The response is read by BroadStateModel.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 查询提速状态的请求，返回由 BroadStateModel 解析。
 */
public class BroadStateReqBean extends BaseRequestBean {
	private String num;
	private String un;// 宽带账号
	private String uid;// 提速账号id
	private String mod;
	private String osv;

	/**
	 * The server path, returned as this request's tag.
	 */
	private final String funcation = "/womthr/bro_queryBandSpeed.cst";

	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = this.getPubParams();
		params.add("num", num);
		params.add("un", un);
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
