/*
 * Parses a package-order answer: the base class takes the JSON text and supplies getJson, then the
 * constructor copies the before and after values as strings. The fields are fixed once the bean is
 * built.
 */
package com.brinetor.mobile.business.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

/**
 * Answer to a package order: besides stt/msg, xfe package price (元), syo/syt remaining MB before/after,
 * rjo/rjt daily average MB before/after, hfo/hft fee before/after. Missing keys give "".
 */
public class FlowConDuctResBean extends BaseResponseBean {
	private String xfe;
	private String syo;
	private String syt;
	private String rjo;
	private String rjt;
	private String hfo;
	private String hft;

	public FlowConDuctResBean(String jsonStr) {
		super(jsonStr);
		// optString returns "" for missing keys and gives numbers as their text, so 5.5 becomes
		// "5.5".
		JSONObject json = getJson();
		xfe = json.optString("xfe");
		syo = json.optString("syo");
		syt = json.optString("syt");
		rjo = json.optString("rjo");
		rjt = json.optString("rjt");
		hfo = json.optString("hfo");
		hft = json.optString("hft");
	}

	public String getXfe() {
		return xfe;
	}

	public String getSyo() {
		return syo;
	}

	public String getSyt() {
		return syt;
	}

	public String getRjo() {
		return rjo;
	}

	public String getRjt() {
		return rjt;
	}

	public String getHfo() {
		return hfo;
	}

	public String getHft() {
		return hft;
	}
}
