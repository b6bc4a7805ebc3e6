/*
 * Holds the ten fields of a bro_checkLogin.cst request. Callers set each one through its setter,
 * then getRequestTag returns the endpoint path and getParams appends all ten, in declaration
 * order, to the shared parameters from getPubParams.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class BroadLoginReqBean extends BaseRequestBean {
	private String num;
	private String ud;
	private String ps;
	/**
	 * sx and sy are ints, so if never set they are sent as 0 rather than left out.
	 */
	private int sx;
	private int sy;
	private String tp;
	private String mod;
	private String osv;
	private String ma;
	private String pt;
	/**
	 * Fixed endpoint path for this request, shared by every instance.
	 */
	private final String funcation = "/womthr/bro_checkLogin.cst";

	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		// The shared parameters come first and the login fields are added after them; each field
		// is passed to add even when it is still null.
		RequestParameters params = this.getPubParams();
		params.add("num", getNum());
		params.add("ud", getUd());
		params.add("ps", getPs());
		params.add("sx", getSx());
		params.add("sy", getSy());
		params.add("tp", getTp());
		params.add("mod", getMod());
		params.add("osv", getOsv());
		params.add("ma", getMa());
		params.add("pt", getPt());

		return params;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUd() {
		return ud;
	}

	public void setUd(String ud) {
		this.ud = ud;
	}

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public int getSx() {
		return sx;
	}

	public void setSx(int sx) {
		this.sx = sx;
	}

	public int getSy() {
		return sy;
	}

	public void setSy(int sy) {
		this.sy = sy;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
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

	public String getMa() {
		return ma;
	}

	public void setMa(String ma) {
		this.ma = ma;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

}
