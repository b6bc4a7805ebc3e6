/*
 * One ping of a command. Rows are keyed by a generated dataId and grouped by the indexed command
 * id; TestDBUtils.getPingTestData returns them in insertion order.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 单次 ping 结果；delay 毫秒，负数表示丢包 */
public class PingTestData {
	@DatabaseField(generatedId = true)
	private Integer dataId;
	/** 命令 id */
	@DatabaseField(index = true)
	private int id;
	@DatabaseField
	private int num;
	@DatabaseField
	private int pingTimes;
	/**
	 * Starts at -1, so a row saved without a measured delay counts as a lost packet.
	 */
	@DatabaseField
	private int delay = -1;
	@DatabaseField
	private long testTime;
	@DatabaseField
	private String target;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getNum() { return num; }
	public void setNum(int num) { this.num = num; }
	public int getPingTimes() { return pingTimes; }
	public void setPingTimes(int pingTimes) { this.pingTimes = pingTimes; }
	public int getDelay() { return delay; }
	public void setDelay(int delay) { this.delay = delay; }
	public long getTestTime() { return testTime; }
	public void setTestTime(long testTime) { this.testTime = testTime; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
}
