/*
 * Turns a login response into a bean. The constructor hands the raw JSON text to the base class,
 * takes the parsed object back through getJson and copies fourteen keys into string fields through
 * their setters. Every value is read with optString, so a missing key becomes an empty string
 * instead of null or an exception. The setters are public, so callers can overwrite a parsed value
 * afterwards.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

public class BroadLoginResBean extends BaseResponseBean {
	private String pn;
	private String an;
	private String ad;
	private String ads;
	private String un;
	private String has;
	private String re;
	private String eot;
	private String tr;
	private String mtr;
	private String bind;
	private String uid;
	private String jurl;
	private String isr;

	public BroadLoginResBean(String jsonStr) {
		super(jsonStr);

		// rootJo comes from the base class, which received jsonStr in super; each key below fills
		// the field of the same name.
		JSONObject rootJo = getJson();
		// Numbers or booleans in the response are kept in string form, because optString converts
		// non-string values.
		this.setAd(rootJo.optString("ad"));
		this.setAds(rootJo.optString("ads"));
		this.setUn(rootJo.optString("un"));
		this.setHas(rootJo.optString("has"));
		this.setRe(rootJo.optString("re"));
		this.setEot(rootJo.optString("eot"));
		this.setTr(rootJo.optString("tr"));
		this.setMtr(rootJo.optString("mtr"));
		this.setBind(rootJo.optString("bind"));
		this.setUid(rootJo.optString("uid"));
		this.setJurl(rootJo.optString("jurl"));
		this.setIsr(rootJo.optString("isr"));
		this.setPn(rootJo.optString("pn"));
		this.setAn(rootJo.optString("an"));

	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getAn() {
		return an;
	}

	public void setAn(String an) {
		this.an = an;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getAds() {
		return ads;
	}

	public void setAds(String ads) {
		this.ads = ads;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getHas() {
		return has;
	}

	public void setHas(String has) {
		this.has = has;
	}

	public String getRe() {
		return re;
	}

	public void setRe(String re) {
		this.re = re;
	}

	public String getEot() {
		return eot;
	}

	public void setEot(String eot) {
		this.eot = eot;
	}

	public String getTr() {
		return tr;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	public String getMtr() {
		return mtr;
	}

	public void setMtr(String mtr) {
		this.mtr = mtr;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getJurl() {
		return jurl;
	}

	public void setJurl(String jurl) {
		this.jurl = jurl;
	}

	public String getIsr() {
		return isr;
	}

	public void setIsr(String isr) {
		this.isr = isr;
	}

}
