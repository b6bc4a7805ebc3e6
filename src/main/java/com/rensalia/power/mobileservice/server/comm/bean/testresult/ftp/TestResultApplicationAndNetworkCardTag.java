/*
 * Four rate doubles in a fixed order: 32 value bytes, or 38 with the header. The class sets no
 * tag, so the record carries whatever setT gave it, or 0.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/** 应用与网卡速率（Kbps）。V: appUp double | appDown double | nicUp double | nicDown double */
public class TestResultApplicationAndNetworkCardTag extends Tlv {
	private double applicationUpSpeed;
	private double applicationDownSpeed;
	private double networkCardUpSpeed;
	private double networkCardDownSpeed;

	public void setApplicationUpSpeed(double v) { applicationUpSpeed = v; }
	public void setApplicationDownSpeed(double v) { applicationDownSpeed = v; }
	public void setNetworkCardUpSpeed(double v) { networkCardUpSpeed = v; }
	public void setNetworkCardDownSpeed(double v) { networkCardDownSpeed = v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// Application rates come before network-card rates, and in each pair up comes before down.
		out.writeDouble(applicationUpSpeed);
		out.writeDouble(applicationDownSpeed);
		out.writeDouble(networkCardUpSpeed);
		out.writeDouble(networkCardDownSpeed);
	}
}
