/*
 * Serializes one test command, with its signal, ping, HTTP and FTP results, into a single TLV body
 * and sends it as a test-result packet through UdpReport. report returns 1 when a reply passes
 * UdpReport.isAck and 0 otherwise. It leaves the reply and the UDPUtil it used for getBytes and
 * getUdp. TestReportTlv writes the fields in a fixed big-endian order through DataOutputStream, so
 * the order and widths in writeValue are the body's byte layout.
 */
package com.rensalia.power.mobileservice.util.report;

import android.util.SparseArray;

import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.SignalData;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.server.comm.bean.Tlv;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 测试结果 UDP 上报（Head flag 4）到数据上报服务器 ModelData(100)。报文体为一个 TLV（T 0x0200）:
 * 命令 | 信号列表 | ping 列表 | http 列表 | ftp 列表，各项字段见 writeValue。
 * 收到应答（非 "false"）返回 1，否则 0。
 */
public class ReportTest2 {
	private static final String TAG = "ReportTest2";
	private final String imei;
	private final ModelData model;
	private byte[] bytes;
	private UDPUtil udp;

	public ReportTest2(String imei, ModelData model) {
		this.imei = imei;
		this.model = model;
	}

	public int report(CmdData cmd, SparseArray<SignalData> signals, List<PingTestData> pings,
			List<HttpTestData> https, List<FtpTestData> ftps) {
		// Cleared first so that a rejected call or a failed send cannot leave an older reply
		// visible through getBytes. udp keeps its previous value in that case.
		bytes = null;
		if (model == null || cmd == null) {
			return 0;
		}
		try {
			// Building the body can throw just as the send can. Both are caught below, so any
			// failure returns 0.
			byte[] body = new TestReportTlv(cmd, signals, pings, https, ftps).toBytes();
			UdpReport r = new UdpReport();
			bytes = r.send(model, imei, Head.FLAG_TEST_RESULT, body);
			udp = r.udp;
		} catch (Exception e) {
			MLog.e(TAG, e.toString(), e);
		}
		return UdpReport.isAck(bytes) ? 1 : 0;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public UDPUtil getUdp() {
		return udp;
	}

	private static class TestReportTlv extends Tlv {
		final CmdData cmd;
		final SparseArray<SignalData> signals;
		final List<PingTestData> pings;
		final List<HttpTestData> https;
		final List<FtpTestData> ftps;

		TestReportTlv(CmdData cmd, SparseArray<SignalData> signals, List<PingTestData> pings,
				List<HttpTestData> https, List<FtpTestData> ftps) {
			// t is the tag field inherited from Tlv.
			t = 0x0200;
			this.cmd = cmd;
			this.signals = signals;
			this.pings = pings;
			this.https = https;
			this.ftps = ftps;
		}

		@Override
		protected void writeValue(DataOutputStream out) throws IOException {
			// The command header is three ints, four bytes, two times as int seconds and three
			// more bytes, making 12+4+8+3 = 27 bytes.
			out.writeInt(cmd.getSerialNum());
			out.writeInt(cmd.getInstanceId());
			out.writeInt(cmd.getCommCreatTime());
			out.writeByte(cmd.getCommType());
			out.writeByte(cmd.getTestMode());
			out.writeByte(cmd.getAppTestType());
			out.writeByte(cmd.getFtpTestType());
			// Milliseconds are cut to whole seconds: a start time of 1234567 ms is written as
			// 1234.
			out.writeInt((int) (cmd.getStartTime() / 1000));
			out.writeInt((int) (cmd.getEndTime() / 1000));
			out.writeByte(cmd.getIsWifi());
			out.writeByte(cmd.getNetWorkType());
			out.writeByte(cmd.getIsRepay());
			// Each list starts with a 16-bit count, and a null list is written as count 0 with no
			// entries. writeShort keeps only the low 16 bits, so a count of 65536 would be written
			// as 0.
			int n = signals == null ? 0 : signals.size();
			out.writeShort(n);
			for (int i = 0; i < n; i++) {
				// Signals are taken in the SparseArray's key order through valueAt. Each entry is
				// 1+5*4+2*8 = 37 bytes.
				SignalData s = signals.valueAt(i);
				out.writeByte(s.getDataType());
				out.writeInt(s.getLac());
				out.writeInt(s.getCid());
				out.writeInt(s.getRssi());
				out.writeInt((int) (s.getStartTime() / 1000));
				out.writeInt((int) (s.getEndTime() / 1000));
				out.writeDouble(s.getLongitude());
				out.writeDouble(s.getLatitude());
			}
			out.writeShort(pings == null ? 0 : pings.size());
			if (pings != null) {
				// Each ping entry is 6 bytes: a 16-bit number and a 32-bit delay.
				for (PingTestData p : pings) {
					out.writeShort(p.getNum());
					out.writeInt(p.getDelay());
				}
			}
			out.writeShort(https == null ? 0 : https.size());
			if (https != null) {
				// Each HTTP entry is 2+1+4+8 = 15 bytes: number, success byte, response time and
				// download speed as a double.
				for (HttpTestData h : https) {
					out.writeShort(h.getNum());
					out.writeByte(h.getSuccess());
					out.writeInt(h.getResponseTime());
					out.writeDouble(h.getDownSpeed());
				}
			}
			out.writeShort(ftps == null ? 0 : ftps.size());
			if (ftps != null) {
				// Each FTP entry is 25 bytes: a type byte and three doubles.
				for (FtpTestData f : ftps) {
					out.writeByte(f.getType());
					out.writeDouble(f.getAppSpeed());
					out.writeDouble(f.getNicDownSpeed());
					out.writeDouble(f.getNicUpSpeed());
				}
			}
		}
	}
}
