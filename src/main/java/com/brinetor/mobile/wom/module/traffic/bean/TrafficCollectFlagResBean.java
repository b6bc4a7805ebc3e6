/*
 * Reads the integer flag from the response JSON; optInt yields 0 when the key is missing or not
 * numeric.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

public class TrafficCollectFlagResBean extends BaseResponseBean {
	
	public int flag;
	
	public TrafficCollectFlagResBean(String jsonStr) {
		super(jsonStr);
		flag = getJson().optInt("flag");
	}
}
