/*
 * Drive-test sample row: a generated dataId key, an indexed command id, signal, cell and position
 * fields, and a test time. It has no accessors.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 路测采样（表 dtdata） */
public class DtData {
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
	private double longitude;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private long testTime;
}
