/*
 * One heartbeat record. Its generated id is the value that CellData rows store in their own id
 * column to point back to it.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 心跳记录；state 0 未上报，1 已上报；时间为秒 */
public class HeartData {
	/**
	 * This is a primitive int, so OrmLite treats 0 as not yet assigned and generates the key on
	 * create. There is no setter, because the value comes from the database.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int serialNumber;
	@DatabaseField
	private int heartbeatType;
	@DatabaseField
	private int startTime;
	@DatabaseField
	private int endTime;
	/**
	 * Only 0 and 1 are meaningful, but any int is stored as given.
	 */
	@DatabaseField
	private int state;
	@DatabaseField
	private int battery;
	@DatabaseField
	private int networkType;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;

	public int getId() { return id; }
	public int getSerialNumber() { return serialNumber; }
	public void setSerialNumber(int v) { serialNumber = v; }
	public int getHeartbeatType() { return heartbeatType; }
	public void setHeartbeatType(int v) { heartbeatType = v; }
	public int getStartTime() { return startTime; }
	public void setStartTime(int v) { startTime = v; }
	public int getEndTime() { return endTime; }
	public void setEndTime(int v) { endTime = v; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getBattery() { return battery; }
	public void setBattery(int v) { battery = v; }
	public int getNetworkType() { return networkType; }
	public void setNetworkType(int v) { networkType = v; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double v) { latitude = v; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double v) { longitude = v; }
}
