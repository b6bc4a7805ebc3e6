/*
 * One throughput row of a command. Samples and averages share this table and are told apart by
 * type. TestDBUtils.getFtpTestData returns a command's rows in insertion order. dataId stays null
 * until the row is created.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** FTP(HTTP 上下行)测速采样；type 1 下载采样, 2 上传采样, 3 下载平均, 4 上传平均，速率 Kbps */
public class FtpTestData {
	@DatabaseField(generatedId = true)
	private Integer dataId;
	/** 命令 id */
	@DatabaseField(index = true)
	private int id;
	/**
	 * Readers must filter on this field, because one command's list mixes per-sample rows (types 1
	 * and 2) with averages (types 3 and 4).
	 */
	@DatabaseField
	private int type;
	@DatabaseField
	private double nicDownSpeed;
	@DatabaseField
	private double nicUpSpeed;
	@DatabaseField
	private double appSpeed;
	@DatabaseField
	private long testTime;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public double getNicDownSpeed() { return nicDownSpeed; }
	public void setNicDownSpeed(double v) { this.nicDownSpeed = v; }
	public double getNicUpSpeed() { return nicUpSpeed; }
	public void setNicUpSpeed(double v) { this.nicUpSpeed = v; }
	public double getAppSpeed() { return appSpeed; }
	public void setAppSpeed(double appSpeed) { this.appSpeed = appSpeed; }
	public long getTestTime() { return testTime; }
	public void setTestTime(long testTime) { this.testTime = testTime; }
}
