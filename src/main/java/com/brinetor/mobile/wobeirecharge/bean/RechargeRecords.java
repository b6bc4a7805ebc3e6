/*
 * One recharge record; Serializable so it can travel inside RechargeRecordsResBean in an Intent
 * bundle.
 */
package com.brinetor.mobile.wobeirecharge.bean;

import java.io.Serializable;

public class RechargeRecords implements Serializable {
	public String rtel;
	public String rcode;
	public String rtime;
	public String status;
	public String rno;
}
