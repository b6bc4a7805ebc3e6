/*
 * One HTTP page test of a command. Rows are grouped by the indexed id column, and num and times
 * are stored as given.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 单次 HTTP 页面测试结果；速率 Kbps，responseTime 毫秒（-1 失败） */
public class HttpTestData {
	@DatabaseField(generatedId = true)
	private Integer dataId;
	/** 命令 id */
	@DatabaseField(index = true)
	private int id;
	@DatabaseField
	private int num;
	@DatabaseField
	private int times;
	@DatabaseField
	private double downSpeed;
	@DatabaseField
	private double nicDownSpeed;
	@DatabaseField
	private double nicUpSpeed;
	/**
	 * Starts at -1, so a row saved without setResponseTime reads as a failure rather than as a 0
	 * ms response.
	 */
	@DatabaseField
	private int responseTime = -1;
	@DatabaseField
	private long size;
	@DatabaseField
	private int success;
	@DatabaseField
	private long testTime;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getNum() { return num; }
	public void setNum(int num) { this.num = num; }
	public int getTimes() { return times; }
	public void setTimes(int times) { this.times = times; }
	public double getDownSpeed() { return downSpeed; }
	public void setDownSpeed(double v) { this.downSpeed = v; }
	public double getNicDownSpeed() { return nicDownSpeed; }
	public void setNicDownSpeed(double v) { this.nicDownSpeed = v; }
	public double getNicUpSpeed() { return nicUpSpeed; }
	public void setNicUpSpeed(double v) { this.nicUpSpeed = v; }
	public int getResponseTime() { return responseTime; }
	public void setResponseTime(int v) { this.responseTime = v; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public int getSuccess() { return success; }
	public void setSuccess(int success) { this.success = success; }
	public long getTestTime() { return testTime; }
	public void setTestTime(long testTime) { this.testTime = testTime; }
}
