/*
 * Reads addr from the parsed JSON response; optString gives an empty string when the key is
 * absent.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

public class BroadBaseInfoResBean extends BaseResponseBean {
	public String addr;
	public BroadBaseInfoResBean(String jsonStr) {
		super(jsonStr);
		addr=this.getJson().optString("addr");
	}

}
