/*
 * Idle-period sample row: a generated dataId key, an indexed command id, cell, signal and
 * interface throughput fields, and a test time. It has no accessors.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 空闲采样（表 idledata） */
public class IdleData {
	@DatabaseField(generatedId = true)
	private Integer dataId;
	/** 命令 id */
	@DatabaseField(index = true)
	private int id;
	@DatabaseField
	private int rssi;
	@DatabaseField
	private int cid;
	@DatabaseField
	private int lac;
	@DatabaseField
	private double nicUpSpeed;
	@DatabaseField
	private double nicDownSpeed;
	@DatabaseField
	private long testTime;
}
