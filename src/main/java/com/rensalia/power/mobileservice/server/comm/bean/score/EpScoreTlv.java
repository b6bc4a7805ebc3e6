/*
 * Score request record whose tag is fixed by the constructor. The value is always 28 bytes (one
 * int and three doubles), or 34 with the header.
 */
package com.rensalia.power.mobileservice.server.comm.bean.score;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 评分请求（Head flag 38 的报文体）。V: pingAvgDelay int(ms) | pingLostRate double(%) |
 * ftpDownSpeed double(Kbps) | ftpUpSpeed double(Kbps)。
 */
public class EpScoreTlv extends Tlv {
	public static final short TAG = 0x0150;

	private int pingAvgDelay;
	private double pingLostRate;
	private double ftpDownSpeed;
	private double ftpUpSpeed;

	public EpScoreTlv() {
		t = TAG;
	}

	public void setPingAvgDelay(int v) { pingAvgDelay = v; }
	public void setPingLostRate(double v) { pingLostRate = v; }
	public void setFtpDownSpeed(double v) { ftpDownSpeed = v; }
	public void setFtpUpSpeed(double v) { ftpUpSpeed = v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// This is the wire order; swapping lines changes which value the receiver reads as delay,
		// loss rate and each speed.
		out.writeInt(pingAvgDelay);
		out.writeDouble(pingLostRate);
		out.writeDouble(ftpDownSpeed);
		out.writeDouble(ftpUpSpeed);
	}
}
