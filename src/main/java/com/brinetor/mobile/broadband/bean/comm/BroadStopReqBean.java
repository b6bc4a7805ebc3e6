/*
 * One request covers both stopping and changing the planned stop. BbSpeedUpActivity sends et as
 * "-1" for an immediate stop, or as the dialog time with ":00" appended. All six fields are added
 * to the public parameters.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 停止提速或修改预约停止时间：et 为 "-1" 立即停止，否则为 "yyyy-MM-dd HH:mm:ss" 的预约停止时间。
 */
public class BroadStopReqBean extends BaseRequestBean {
	private String num;
	private String uid;
	private String un;
	private String mod;
	private String osv;
	/**
	 * Either "-1" or a full date-time with seconds, as described above.
	 */
	private String et;

	private final String funcation = "/womthr/bro_stopBandSpeed.cst";

	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = this.getPubParams();
		params.add("num", num);
		params.add("uid", uid);
		params.add("un", un);
		params.add("mod", mod);
		params.add("osv", osv);
		params.add("et", et);
		return params;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public void setEt(String et) {
		this.et = et;
	}
}
