/*
 * Sends one HeartbeatUdp as a heartbeat packet through UdpReport and keeps the raw reply and the
 * UDPUtil it used, for callers to read after reportHeart4 returns.
 */
package com.rensalia.power.mobileservice.util.report;

import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp.HeartbeatUdp;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;

/** 心跳 UDP 上报（Head flag 3，报文体 HeartbeatUdp）；收到应答返回 1，否则 0 */
public class ReportHeart4 {
	private static final String TAG = "ReportHeart4";
	private final ModelData model;
	private byte[] bytes;
	private UDPUtil udp;

	public ReportHeart4(ModelData model) {
		this.model = model;
	}

	public int reportHeart4(HeartbeatUdp heart, String imei) {
		// Cleared first so that a null model or heart, or a send that throws, leaves getBytes
		// returning null instead of an older reply. udp keeps its previous value in those cases.
		bytes = null;
		if (model == null || heart == null) {
			return 0;
		}
		try {
			UdpReport r = new UdpReport();
			bytes = r.send(model, imei, Head.FLAG_HEARTBEAT, heart.toBytes());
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
}
