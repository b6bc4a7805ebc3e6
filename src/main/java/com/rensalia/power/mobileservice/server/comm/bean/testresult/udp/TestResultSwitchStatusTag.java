/*
 * Phone switch-state record with a fixed tag: a 4-byte time followed by seven single bytes, 11
 * value bytes and 17 in all.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.udp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机开关状态。V: phoneTime int(秒) | testType byte(0 空闲,1 http,2 ping,3 ftp) | wifiOpen byte |
 * wifiConnected byte | airplane byte | gpsOpen byte | callState byte | networkType byte
 */
public class TestResultSwitchStatusTag extends Tlv {
	public static final short TAG = 0x0135;

	private int phoneTime;
	private byte testType;
	private byte wifiOpen;
	private byte wifiConnected;
	private byte airplane;
	private byte gpsOpen;
	private byte callState;
	private byte networkType;

	public TestResultSwitchStatusTag() {
		t = TAG;
	}

	public void setPhoneTime(int v) { phoneTime = v; }
	/**
	 * The int setters keep only the low 8 bits, so 300 is stored and written as 44.
	 */
	public void setTestType(int v) { testType = (byte) v; }
	/**
	 * Each boolean goes out as 1 or 0.
	 */
	public void setWifiOpen(boolean v) { wifiOpen = (byte) (v ? 1 : 0); }
	public void setWifiConnected(boolean v) { wifiConnected = (byte) (v ? 1 : 0); }
	public void setAirplane(boolean v) { airplane = (byte) (v ? 1 : 0); }
	public void setGpsOpen(boolean v) { gpsOpen = (byte) (v ? 1 : 0); }
	public void setCallState(int v) { callState = (byte) v; }
	public void setNetworkType(int v) { networkType = (byte) v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// The order must match the receiver: time, test type, the four switches, call state, then
		// network type.
		out.writeInt(phoneTime);
		out.writeByte(testType);
		out.writeByte(wifiOpen);
		out.writeByte(wifiConnected);
		out.writeByte(airplane);
		out.writeByte(gpsOpen);
		out.writeByte(callState);
		out.writeByte(networkType);
	}
}
