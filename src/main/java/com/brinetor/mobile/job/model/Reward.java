/*
 * Plain holder for the result of a reward claim: a success flag plus a message.
 */
package com.brinetor.mobile.job.model;

/**
 * 领奖结果。
 */
public class Reward {
	public boolean isSuccess;
	public String msg;

	public Reward() {
	}
}
