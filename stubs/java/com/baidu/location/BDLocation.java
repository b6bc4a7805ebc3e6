/* Stand-in for the Baidu location SDK: one fix, built from an android.location.Location. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;
	private final double altitude;
	private final long time;
	private String addrStr;

	public BDLocation(Location l) {
		latitude = l.getLatitude();
		longitude = l.getLongitude();
		radius = l.getAccuracy();
		speed = l.getSpeed();
		altitude = l.getAltitude();
		time = l.getTime();
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public float getSpeed() { return speed; }
	public double getAltitude() { return altitude; }
	long getTime() { return time; }

	public boolean hasAddr() {
		return addrStr != null && addrStr.length() > 0;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
