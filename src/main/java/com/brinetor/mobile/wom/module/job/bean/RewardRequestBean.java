/*
 * Builds the award-claim request: the constructor stores the phone number, task id, rp and md, and
 * getParams sends them as "num", "tid", "rp" and "md" after the shared parameters from
 * getPubParams.
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 领取奖励请求。
 */
public class RewardRequestBean extends BaseRequestBean {
	public String phoneNumber;
	public String tid;
	public int rp;
	public String md;

	/**
	 * 奖励领取
	 * 
	 * @param phoneNumber
	 * @param tid
	 * @param rp
	 * @param md
	 */
	public RewardRequestBean(String phoneNumber, String tid, int rp, String md) {
		this.phoneNumber = phoneNumber;
		this.tid = tid;
		this.rp = rp;
		this.md = md;
	}

	@Override
    public String getRequestTag() {
		return "/womthr/task_getaward.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNumber);
		params.add("tid", tid);
		params.add("rp", rp);
		params.add("md", md);
		return params;
	}

}
