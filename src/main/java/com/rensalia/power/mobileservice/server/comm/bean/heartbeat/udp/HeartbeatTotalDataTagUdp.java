/*
 * Heartbeat summary record. The setters only store values; writeValue emits them in a fixed order
 * that the receiver must read field by field. No constructor sets the tag, so setT must be called
 * before serialising or T goes out as 0.
 */
package com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 心跳汇总（T 0xCD）。V: serialNumber int | phoneType byte | heartbeatType byte | upSpeed double |
 * downSpeed double | userLevel byte | interval1..3 int | maxOrdinary short | maxSpecial short |
 * softwareVersion str | systemVersion str | phoneModel str | battery byte | isRepay byte |
 * startTime int | endTime int
 */
public class HeartbeatTotalDataTagUdp extends Tlv {
	private int serialNumber;
	private byte phoneType;
	private byte heartbeatType;
	private double upSpeed;
	private double downSpeed;
	private byte userLevel;
	private int heartbeatInterval1;
	private int heartbeatInterval2;
	private int heartbeatInterval3;
	private short maxOrdinaryTestNumOneDay;
	private short maxSpecialTestNumOneDay;
	private String softwareVersion;
	private String systemVersion;
	private String phoneModel;
	private byte phoneBattery;
	private byte isRepay;
	private int heartbeaStartTime;
	private int heartbeaEndTime;

	public void setSerialNumber(int v) { serialNumber = v; }
	public void setPhoneType(byte v) { phoneType = v; }
	public void setHeartbeatType(byte v) { heartbeatType = v; }
	public void setUpSpeed(double v) { upSpeed = v; }
	public void setDownSpeed(double v) { downSpeed = v; }
	public void setUserLevel(byte v) { userLevel = v; }
	public void setHeartbeatInterval1(int v) { heartbeatInterval1 = v; }
	public void setHeartbeatInterval2(int v) { heartbeatInterval2 = v; }
	public void setHeartbeatInterval3(int v) { heartbeatInterval3 = v; }
	public void setMaxOrdinaryTestNumOneDay(short v) { maxOrdinaryTestNumOneDay = v; }
	public void setMaxSpecialTestNumOneDay(short v) { maxSpecialTestNumOneDay = v; }
	public void setSoftwareVersion(String v) { softwareVersion = v; }
	public void setSystemVersion(String v) { systemVersion = v; }
	public void setPhoneModel(String v) { phoneModel = v; }
	public void setPhoneBattery(byte v) { phoneBattery = v; }
	public void setIsRepay(byte v) { isRepay = v; }
	public void setHeartbeaStartTime(int v) { heartbeaStartTime = v; }
	public void setHeartbeaEndTime(int v) { heartbeaEndTime = v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// The fixed part is 49 bytes, plus a 2-byte prefix for each of the three strings. With all
		// strings null, the value is 55 bytes and the whole TLV is 61.
		out.writeInt(serialNumber);
		out.writeByte(phoneType);
		out.writeByte(heartbeatType);
		// Each double is written as its 8-byte IEEE 754 bit pattern, high byte first.
		out.writeDouble(upSpeed);
		out.writeDouble(downSpeed);
		out.writeByte(userLevel);
		out.writeInt(heartbeatInterval1);
		out.writeInt(heartbeatInterval2);
		out.writeInt(heartbeatInterval3);
		// Both daily maxima are 2-byte shorts, so they range from -32768 to 32767.
		out.writeShort(maxOrdinaryTestNumOneDay);
		out.writeShort(maxSpecialTestNumOneDay);
		// Each string adds its UTF-8 byte count; a phoneModel of 5 ASCII characters makes the
		// value 60 bytes.
		writeString(out, softwareVersion);
		writeString(out, systemVersion);
		writeString(out, phoneModel);
		// After the strings come battery, isRepay, and then the start and end times as 4-byte
		// ints.
		out.writeByte(phoneBattery);
		out.writeByte(isRepay);
		out.writeInt(heartbeaStartTime);
		out.writeInt(heartbeaEndTime);
	}
}
