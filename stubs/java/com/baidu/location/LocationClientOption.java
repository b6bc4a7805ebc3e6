/* Stand-in for the Baidu location SDK: request options (provider choice, interval, address wish). */
package com.baidu.location;

public class LocationClientOption {
	int priority;
	boolean openGps;
	String coorType = "gcj02";
	String addrType = "";
	int scanSpan;

	public void setPriority(int priority) { this.priority = priority; }
	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
	/** Coordinates are passed through as the platform gives them (WGS84); no datum shift is made. */
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setAddrType(String addrType) { this.addrType = addrType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
