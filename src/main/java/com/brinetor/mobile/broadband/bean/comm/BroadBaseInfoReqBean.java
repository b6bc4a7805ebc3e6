/*
 * Request for bro_saveBroadbandInfo.cst; callers write the four public fields directly, and
 * getParams copies them into the shared parameters.
 */
package com.brinetor.mobile.broadband.bean.comm;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

public class BroadBaseInfoReqBean extends BaseRequestBean {
	public String subsNum;
	public String name;
	public String detail;
	public int cid;
	public final String funcation="/womthr/bro_saveBroadbandInfo.cst";
	
	@Override
	public String getRequestTag() {
		return funcation;
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params=this.getPubParams();
		params.add("subsNum", subsNum);
		params.add("name", name);
		params.add("detail", detail);
		// cid is an int, so a caller that never sets it sends 0.
		params.add("cid", cid);
		return params;
	}

}
