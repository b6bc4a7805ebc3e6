/*
 * Shared by the report classes. It wraps a body in a Head that carries the IMEI, the flag and the
 * body length, sends it over a new UDPUtil that waits for a reply, and returns that reply. The
 * UDPUtil is kept in udp for the caller.
 */
package com.rensalia.power.mobileservice.util.report;

import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;
import com.rensalia.power.mobileservice.util.MobileUtil;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;

import java.io.IOException;

/** 向 ModelData 的随机端口发一个 Head+body 报文并等应答（各上报类共用） */
class UdpReport {
	UDPUtil udp;

	byte[] send(ModelData model, String imei, short flag, byte[] body)
			throws IOException, CommandExecErrorException {
		Head head = new Head();
		head.setImei(imei);
		head.setFlag(flag);
		head.setBodyLength(body.length);
		Packet packet = new Packet(head.toBytes(), body);
		// A start port at or above the stop port means one fixed port. Otherwise
		// MobileUtil.getRandomPort picks the port, taking the stop port first and the start port
		// second.
		int port = model.getStartPort() >= model.getStopPort() ? model.getStartPort()
				: MobileUtil.getRandomPort(model.getStopPort(), model.getStartPort());
		udp = new UDPUtil(model.getIp(), port);
		return udp.send(true, packet.toBytes());
	}

	static boolean isAck(byte[] reply) {
		// A reply counts as an acknowledgement when it is non-empty and does not decode, with the
		// platform charset, to exactly "false". Any other content counts as an acknowledgement.
		return reply != null && reply.length > 0 && !"false".equals(new String(reply));
	}
}
