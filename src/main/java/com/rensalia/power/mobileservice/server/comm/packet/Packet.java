/*
 * Holds the raw header and body bytes. One constructor splits a received buffer at byte 22, and
 * toBytes joins the two parts again.
 */
package com.rensalia.power.mobileservice.server.comm.packet;

import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;

import java.util.Arrays;

/** UDP/数据文件报文：Head（22 字节）+ 报文体 */
public class Packet {
	private byte[] head;
	private byte[] body;

	public Packet(byte[] head, byte[] body) {
		this.head = head;
		// A null body becomes empty. The head is stored as given, and the getters return the
		// arrays themselves, not copies.
		this.body = body == null ? new byte[0] : body;
	}

	/** 解析整段收到的字节 */
	public Packet(byte[] whole) throws CommandExecErrorException {
		if (whole == null || whole.length < Head.LENGTH) {
			throw new CommandExecErrorException("packet too short");
		}
		// copyOfRange makes copies, so later changes to whole do not reach this packet.
		head = Arrays.copyOfRange(whole, 0, Head.LENGTH);
		body = Arrays.copyOfRange(whole, Head.LENGTH, whole.length);
	}

	public byte[] getHead() { return head; }
	public byte[] getBody() { return body; }

	public byte[] toBytes() {
		byte[] b = new byte[head.length + body.length];
		System.arraycopy(head, 0, b, 0, head.length);
		System.arraycopy(body, 0, b, head.length, body.length);
		return b;
	}
}
