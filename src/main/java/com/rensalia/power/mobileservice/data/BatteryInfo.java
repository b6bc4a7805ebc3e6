/*
 * Mutable holder for the fields of the latest battery broadcast. Values are stored as given;
 * nothing here scales batteryLevel against batteryScale or checks ranges, so readers must do any
 * percentage arithmetic themselves.
 */
package com.rensalia.power.mobileservice.data;

/** 最近一次电池广播的内容 */
public class BatteryInfo {
	private int batteryLevel;
	private int batteryHealth;
	private int batteryPlugged;
	private int batteryScale;
	private int batteryStatus;

	public int getBatteryLevel() { return batteryLevel; }
	public void setBatteryLevel(int v) { batteryLevel = v; }
	public int getBatteryHealth() { return batteryHealth; }
	public void setBatteryHealth(int v) { batteryHealth = v; }
	public int getBatteryPlugged() { return batteryPlugged; }
	public void setBatteryPlugged(int v) { batteryPlugged = v; }
	public int getBatteryScale() { return batteryScale; }
	public void setBatteryScale(int v) { batteryScale = v; }
	public int getBatteryStatus() { return batteryStatus; }
	public void setBatteryStatus(int v) { batteryStatus = v; }
}
