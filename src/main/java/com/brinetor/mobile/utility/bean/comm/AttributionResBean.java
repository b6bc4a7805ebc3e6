package com.brinetor.mobile.utility.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

/**
 * A number's home: attribution (province and city), simType (card type), areaCode, zipCode. Missing keys give "".
 */
public class AttributionResBean extends BaseResponseBean {
	private String attribution;
	private String simType;
	private String areaCode;
	private String zipCode;

	public AttributionResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		attribution = json.optString("attribution");
		simType = json.optString("simType");
		areaCode = json.optString("areaCode");
		zipCode = json.optString("zipCode");
	}

	public String getAttribution() {
		return attribution;
	}

	public String getSimType() {
		return simType;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getZipCode() {
		return zipCode;
	}
}
