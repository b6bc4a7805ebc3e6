/*
 * Plain public-field holder for one job step, with no logic and no checks.
 */
package com.brinetor.mobile.job.model;

/**
 * 任务步骤。
 */
public class Step {
	public String name;
	public String msg;
	public String spid;
	public String sid;
	public String url;
	public int oType;
	public int pType;
	public int tType;
	public int nn;
	public int fNumber;
	public int mNumber;

	public Step() {
	}
}
