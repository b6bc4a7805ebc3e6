/*
 * Builds the request sent when an ad task opens its web page: getParams adds the phone number as
 * "num", the step id as "sid", the task id as "tid", spid as "spid" and st as "st" to the shared
 * parameters from getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 当点击广告任务时调用该接口
 */
public class OpenWebsiteRequestBean extends BaseRequestBean {
	public String phoneNumber;
	public String sid, tid, spid;
	public int st;

	/**
	 * 广告任务打开网页发起获得金额请求。
	 * 
	 * @param phoneNumber
	 * @param spid
	 * @param sid
	 *            步骤ID
	 * @param tid
	 *            任务ID
	 * @param st
	 */
	public OpenWebsiteRequestBean(String phoneNumber, String spid, String sid, String tid, int st) {
		// The constructor takes spid before sid and tid, unlike the field order, so callers must
		// pass them in that order.
		this.phoneNumber = phoneNumber;
		this.spid = spid;
		this.sid = sid;
		this.tid = tid;
		this.st = st;
	}

	@Override
    public String getRequestTag() {
		return "/womthr/task_trunfinish.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNumber);
		params.add("sid", sid);
		params.add("tid", tid);
		params.add("spid", spid);
		params.add("st", st);
		return params;
	}

}
