/*
 * Signal, cell and location snapshot for one test phase of a command, saved through
 * TestDBUtils.insertSignalDataToDB. One command can hold several rows, told apart by dataType.
 * dataId stays null until the row is created.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 各测试阶段的信号与位置；dataType 0 空闲, 1 ping, 2 http, 3 ftp, 4 全程 */
public class SignalData {
	@DatabaseField(generatedId = true)
	private Integer dataId;
	/** 命令 id */
	@DatabaseField(index = true)
	private int id;
	@DatabaseField
	private int dataType;
	@DatabaseField
	private int lac;
	@DatabaseField
	private int cid;
	@DatabaseField
	private int rssi;
	/**
	 * startTime and endTime bound the phase that the values describe. They are stored as given and
	 * not checked for order.
	 */
	@DatabaseField
	private long startTime;
	@DatabaseField
	private long endTime;
	/**
	 * Stored as an int flag exactly as set; nothing here restricts it to particular values.
	 */
	@DatabaseField
	private int isCorrect;
	@DatabaseField
	private double longitude;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private float accuracy;
	@DatabaseField
	private float speed;
	@DatabaseField
	private double altitude;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getDataType() { return dataType; }
	public void setDataType(int dataType) { this.dataType = dataType; }
	public int getLac() { return lac; }
	public void setLac(int lac) { this.lac = lac; }
	public int getCid() { return cid; }
	public void setCid(int cid) { this.cid = cid; }
	public int getRssi() { return rssi; }
	public void setRssi(int rssi) { this.rssi = rssi; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public int getIsCorrect() { return isCorrect; }
	public void setIsCorrect(int isCorrect) { this.isCorrect = isCorrect; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public float getAccuracy() { return accuracy; }
	public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public double getAltitude() { return altitude; }
	public void setAltitude(double altitude) { this.altitude = altitude; }
}
