/*
 * Holds the test parameters as a single row whose key is always ROW_ID. DBUtil reads the row by
 * that key and saves with createOrUpdate, so each save overwrites the same row instead of adding
 * one. Numeric fields default to 0 and the two FTP strings to null until a saved row is read back.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 测试参数（单行，id 固定为 1）；时长单位秒，心跳间隔单位分钟 */
public class ConfigsData {
	public static final int ROW_ID = 1;
	/**
	 * Set to ROW_ID from the start so that a freshly built object already targets the single row.
	 * Changing it would create a second row, and getConfigsData never reads that row.
	 */
	@DatabaseField(id = true)
	private int id = ROW_ID;
	@DatabaseField
	private int idleCount;
	@DatabaseField
	private int pingTestCount;
	@DatabaseField
	private int httpTestCount;
	@DatabaseField
	private int ftpTestUpCount;
	@DatabaseField
	private int ftpTestDownCount;
	@DatabaseField
	private int userLevel;
	@DatabaseField
	private int interval1;
	@DatabaseField
	private int interval2;
	@DatabaseField
	private int interval3;
	@DatabaseField
	private int maxNormalTestCount;
	@DatabaseField
	private int maxSpecialTestCount;
	/**
	 * Unlike the numeric columns, cmsFtpUser and cmsFtpPwd can be null when the row was saved
	 * without them.
	 */
	@DatabaseField
	private String cmsFtpUser;
	@DatabaseField
	private String cmsFtpPwd;

	public int getIdleCount() { return idleCount; }
	public void setIdleCount(int v) { idleCount = v; }
	public int getPingTestCount() { return pingTestCount; }
	public void setPingTestCount(int v) { pingTestCount = v; }
	public int getHttpTestCount() { return httpTestCount; }
	public void setHttpTestCount(int v) { httpTestCount = v; }
	public int getFtpTestUpCount() { return ftpTestUpCount; }
	public void setFtpTestUpCount(int v) { ftpTestUpCount = v; }
	public int getFtpTestDownCount() { return ftpTestDownCount; }
	public void setFtpTestDownCount(int v) { ftpTestDownCount = v; }
	public int getUserLevel() { return userLevel; }
	public void setUserLevel(int v) { userLevel = v; }
	public int getInterval1() { return interval1; }
	public void setInterval1(int v) { interval1 = v; }
	public int getInterval2() { return interval2; }
	public void setInterval2(int v) { interval2 = v; }
	public int getInterval3() { return interval3; }
	public void setInterval3(int v) { interval3 = v; }
	public int getMaxNormalTestCount() { return maxNormalTestCount; }
	public void setMaxNormalTestCount(int v) { maxNormalTestCount = v; }
	public int getMaxSpecialTestCount() { return maxSpecialTestCount; }
	public void setMaxSpecialTestCount(int v) { maxSpecialTestCount = v; }
	public String getCmsFtpUser() { return cmsFtpUser; }
	public void setCmsFtpUser(String v) { cmsFtpUser = v; }
	public String getCmsFtpPwd() { return cmsFtpPwd; }
	public void setCmsFtpPwd(String v) { cmsFtpPwd = v; }
}
