/*
 * Plain public-field holder for a job, Serializable with a fixed serialVersionUID; btns keeps its
 * packed string form, which this class does not parse.
 */
package com.brinetor.mobile.job.model;

import java.io.Serializable;

/**
 * 任务。btns 形如 "stepId-btnId,btnId;次数,间隔小时|..."。
 */
public class Job implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String detailTitle;
	public String md;
	public int state;
	public int isrepeat;
	public long startTime;
	public long endTime;
	public String btns;
}
