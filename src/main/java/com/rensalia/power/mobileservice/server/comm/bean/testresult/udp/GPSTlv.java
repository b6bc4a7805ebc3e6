/*
 * Location record whose tag is fixed by both constructors. The value is 33 bytes (a flag, three
 * doubles and two floats), 39 bytes in all.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.udp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/** 位置。V: valid byte(1 有定位) | longitude double | latitude double | altitude double | speed float | accuracy float */
public class GPSTlv extends Tlv {
	public static final short TAG = 0x0134;

	private boolean valid;
	private double longitude;
	private double latitude;
	private double altitude;
	private float speed;
	private float accuracy;

	/**
	 * A record built this way has valid 0 and all-zero fields, which marks it as having no fix.
	 */
	public GPSTlv() {
		t = TAG;
	}

	public GPSTlv(double longitude, double latitude, double altitude, float speed, float accuracy) {
		this();
		this.valid = true;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.speed = speed;
		this.accuracy = accuracy;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// Longitude goes on the wire before latitude, the same order as the constructor's
		// arguments.
		out.writeByte(valid ? 1 : 0);
		out.writeDouble(longitude);
		out.writeDouble(latitude);
		out.writeDouble(altitude);
		out.writeFloat(speed);
		out.writeFloat(accuracy);
	}
}
