/*
 * Plain holder for one job prize; isGet is an int flag rather than a boolean.
 */
package com.brinetor.mobile.job.model;

/**
 * 任务奖品；isGet 为是否已领取。
 */
public class Prize {
	public int isGet;
	public String name;

	public Prize() {
	}
}
