/*
 * Encodes and decodes the fixed 22-byte header in front of every packet body. toBytes places the
 * imei, flag and body length at fixed offsets, and toHead reads them back. imei is never null,
 * because both the initializer and setImei fall back to an empty string.
 */
package com.rensalia.power.mobileservice.server.comm.packet;

import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * UDP/数据文件报文头，固定 22 字节（大端）：imei 16 字节 ASCII（不足补 0）| flag short | bodyLength int。
 * flag: 1 注册, 2 注册应答, 3 心跳, 4 测试结果, 5 应答, 8 数据文件, 38 评分请求, 39 评分结果, 40 下发测试命令。
 */
public class Head {
	public static final int LENGTH = 22;
	private static final int IMEI_LENGTH = 16;

	public static final short FLAG_REGISTER = 1;
	public static final short FLAG_REGISTER_ACK = 2;
	public static final short FLAG_HEARTBEAT = 3;
	public static final short FLAG_TEST_RESULT = 4;
	public static final short FLAG_ACK = 5;
	public static final short FLAG_COMMAND = 40;

	private String imei = "";
	private short flag;
	private int bodyLength;

	public String getImei() { return imei; }
	public void setImei(String imei) { this.imei = imei == null ? "" : imei; }
	public short getFlag() { return flag; }
	public void setFlag(short flag) { this.flag = flag; }
	public int getBodyLength() { return bodyLength; }
	public void setBodyLength(int bodyLength) { this.bodyLength = bodyLength; }

	public byte[] toBytes() throws UnsupportedEncodingException {
		byte[] b = new byte[LENGTH];
		// Characters outside ASCII come out as '?' bytes.
		byte[] im = imei.getBytes("US-ASCII");
		// An IMEI longer than 16 bytes is cut at 16. A 15-digit one leaves byte 15 as the array's
		// initial 0.
		System.arraycopy(im, 0, b, 0, Math.min(im.length, IMEI_LENGTH));
		ByteUtil.putShort(b, flag, IMEI_LENGTH);
		ByteUtil.putInt(b, bodyLength, IMEI_LENGTH + 2);
		return b;
	}

	public static Head toHead(byte[] b) throws UnsupportedEncodingException, CommandExecErrorException {
		if (b == null || b.length < LENGTH) {
			throw new CommandExecErrorException("head too short");
		}
		Head head = new Head();
		int n = 0;
		// The IMEI ends at the first zero byte or after 16 bytes. Any bytes past the first 22 are
		// ignored.
		while (n < IMEI_LENGTH && b[n] != 0) {
			n++;
		}
		head.imei = new String(Arrays.copyOf(b, n), "US-ASCII");
		head.flag = ByteUtil.getShort(b, IMEI_LENGTH);
		head.bodyLength = ByteUtil.getInt(b, IMEI_LENGTH + 2);
		return head;
	}
}
