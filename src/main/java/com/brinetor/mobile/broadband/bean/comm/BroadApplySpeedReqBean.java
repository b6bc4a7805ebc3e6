/*
 * Builds the request for the bro_applyBandSpeed.cst endpoint. Callers fill the fields through the
 * setters, then getRequestTag supplies the path and getParams merges the shared public parameters
 * with seven of this bean's fields.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class BroadApplySpeedReqBean extends BaseRequestBean {
	private String uid;
	private String un;
	private String mod;
	private String osv;
	private double band;
	private String num;
	private int st;
	/**
	 * Endpoint path returned by getRequestTag; it is final, so every instance targets the same
	 * path.
	 */
	private final String funcation = "/womthr/bro_applyBandSpeed.cst";

	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		// Starts from getPubParams so the shared parameters go with the call; fields never set are
		// passed as they stand, null for the strings and 0 for band and st.
		RequestParameters params = getPubParams();
		params.add("band", getBand());
		params.add("st", getSt());
		params.add("uid", getUid());
		params.add("un", getUn());
		params.add("mod", getMod());
		params.add("osv", getOsv());
		params.add("num", getNum());
		return params;
	}

	public double getBand() {
		return band;
	}

	public void setBand(double band) {
		this.band = band;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getOsv() {
		return osv;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
