/*
 * Parses a status response into display-ready values. The constructor reads the keys tr, has, eot,
 * mtr, re and isr from the base class's parsed JSON. It keeps only the part before the first "#"
 * in tr, mtr and re, trims the end of eot, converts re to a double and normalises isr to "0" or
 * "1". isSubscribeSpeed then tests that normalised flag.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

public class BroadStateModel extends BaseResponseBean {
	private String totalRemainTime;// 剩余降速时间
	private String broadStateCode;// 宽带状态
	private double speedValue;// 当前速度
	private String endTime;// 到期时间
	private String maxSpeedTime;// 最大速度剩余时间
	private String isSubscribeSpeed;// 是否订购了提速包

	public BroadStateModel(String jsonStr) {
		super(jsonStr);
		JSONObject root = this.getJson();
		// optString returns "" for a missing key. A value with no "#" is kept whole, while "30#60"
		// keeps "30".
		this.setTotalRemainTime(root.optString("tr").split("#")[0]);// 剩余降速时间
		this.setBroadStateCode(root.optString("has"));// 宽带状态
		String et = root.optString("eot");
		if (!StringUtils.isEmpty(et)) {
			// Drops the last three characters, so a 19-character value becomes 16 characters;
			// empty values skip the cut.
			et = et.substring(0, et.length() - 3);
		}
		this.setEndTime(et);// 到期时间
		this.setMaxSpeedTime(root.optString("mtr").split("#")[0]);// 最大速度剩余时间
		this.setSpeedValue(StringUtils.String2Double(root.optString("re").split("#")[0]));// 当前速度
		String isSubScr = root.optString("isr");
		// 只有 "1" 表示已订购，其余均视为未订购
		if ("0".equals(isSubScr))
			isSubScr = "0";
		else
			isSubScr = "1".equals(isSubScr) ? "1" : "0";
		this.setIsSubscribeSpeed(isSubScr);
	}

	public String getBroadStateCode() {
		return broadStateCode;
	}

	public void setBroadStateCode(String broadStateCode) {
		this.broadStateCode = broadStateCode;
	}

	public double getSpeedValue() {
		return speedValue;
	}

	public void setSpeedValue(double speedValue) {
		this.speedValue = speedValue;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTotalRemainTime() {
		return totalRemainTime;
	}

	public void setTotalRemainTime(String totalRemainTime) {
		this.totalRemainTime = totalRemainTime;
	}

	public String getMaxSpeedTime() {
		return maxSpeedTime;
	}

	public void setMaxSpeedTime(String maxSpeedTime) {
		this.maxSpeedTime = maxSpeedTime;
	}

	public String getIsSubscribeSpeed() {
		return isSubscribeSpeed;
	}

	public void setIsSubscribeSpeed(String isSubscribeSpeed) {
		this.isSubscribeSpeed = isSubscribeSpeed;
	}

	public boolean isSubscribeSpeed() {
		return "1".equals(isSubscribeSpeed);
	}

}
