/*
 * Carries the inputs of the task step-list request, all set through the one constructor. getParams
 * adds them to the shared parameters from getPubParams under short keys: jobId as "tid", startTime
 * as "st", clickLog as "cl" and type as "tt", while phoneNumber, md and sta go as "num", "md" and
 * "sta".
 */
package com.brinetor.mobile.wom.module.job.bean;

import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 任务详情接口
 */
public class JobDetailRequestBean extends BaseRequestBean {
	
	public String phoneNumber;
	public String jobId;
	/**
	 * The sole constructor always overwrites this default of 0.
	 */
	public int type = 0;
	public String md;
	
	public int sta;
	
	// 点击标识
	public String clickLog;
	
	public long startTime;

	public JobDetailRequestBean(String phoneNumber, String jobId, long startTime, String clickLog, int type, String md,int sta) {
		super();
		this.phoneNumber = phoneNumber;
		this.jobId = jobId;
		this.clickLog = clickLog;
		this.startTime = startTime;
		this.type = type;
		this.md = md;
		this.sta = sta;
	}
	

	@Override
    public String getRequestTag() {
		return "/womthr/task_steplist.cst";
	}

	@Override
	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		params.add("num", phoneNumber);
		params.add("tid", jobId);
		params.add("st", startTime);
		params.add("cl", clickLog);
		params.add("tt", type);
		params.add("md", md);
		params.add("sta", sta);
		return params;
	}

}
