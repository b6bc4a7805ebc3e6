/*
 * Packs and unpacks protocol messages made of an 11-byte header and a body. The header is a 3-byte
 * fixed prefix, a 2-byte flag, a 2-byte encryption type and a 4-byte body length. toBytes writes
 * the prefix and recomputes the length from body, so the header always matches the bytes that
 * follow.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.rensalia.power.mobileservice.db.util.ByteUtil;

import java.util.Arrays;

public class Packet {
	
	/** 消息头固定前缀 -1, 0, -1 */
	private byte[] fix = new byte[]{-1, 0, -1};
	/** 消息体长度 */
	private int bodyLength = 0;
	/** 用于标识加密类型 */
	public short enType = 0;
	/** 消息类型 */
	public short flag;
	/** 消息体 */
	public byte[] body = null;

	public static final int HEAD_LEN = 11;
	/** 默认加密类型 */
	public static final short ENCY_TYPE = 0;
	/** 上传用户登录信息 */
	public static final short FLAG_USER_LOGIN = 0x01;
	/** 上传数据 */
	public static final short FLAG_REPORT_DATA = 0x02;
	/** 查询订单 */
	public static final short FLAG_QUERY_ORDER_LIST = 0x03;
	/** 查询情景 */
	public static final short FLAG_QUERY_SCENE = 0x04;
	/** 查询订单详单 */
	public static final short FLAG_QUERY_ORDER_DETAIL = 0x05;
	/** 查询用阈值 */
	public static final short FLAG_QUERY_THRESHOLD = 0x06;
	/** 查询用户版本 */
	public static final short FLAG_QUERY_VERSION = 0x07;
	/** 查询用户FTP信息 */
	public static final short FLAG_QUERY_FTP_CONFIG = 0x08;
	
	public Packet() {
		
	}
	
	public Packet(byte[] whole) throws Exception {
		if(whole==null || whole.length < HEAD_LEN) {
			throw new Exception("消息体为空，或者长度过短...");
		}
		// Decoding starts after the 3-byte prefix, and the prefix bytes are not checked.
		int beginIdx = 3;
		flag = ByteUtil.getShort(whole, beginIdx);
		beginIdx += 2;
		enType = ByteUtil.getShort(whole, beginIdx);
		beginIdx += 2;
		bodyLength = ByteUtil.getInt(whole, beginIdx);
		beginIdx += 4;
		// The body is every byte after offset 11; e.g. a 20-byte array gives a 9-byte body,
		// whatever length the header states.
		body = ByteUtil.copyOfRange(whole, HEAD_LEN, whole.length);
		
	}
	
	public Packet(byte[] head, byte[] body) throws Exception {
		if(head==null || head.length < HEAD_LEN) {
			throw new Exception("消息体为空，或者长度过短...");
		}
		int beginIdx = 3;
		flag = ByteUtil.getShort(head, beginIdx);
		beginIdx += 2;
		enType = ByteUtil.getShort(head, beginIdx);
		beginIdx += 2;
		bodyLength = ByteUtil.getInt(head, beginIdx);
		beginIdx += 4;
		// Copies the array, so later changes to the caller's array do not affect this packet.
		this.body = body.clone();
	}
	
	public byte[] toBytes() {
		
		// body must be set before calling; e.g. a 5-byte body gives a 16-byte array with the
		// length 5 written at offsets 7 to 10 and the body at offsets 11 to 15.
		bodyLength = body.length;
		byte[] b = new byte[bodyLength + HEAD_LEN];
		Arrays.fill(b, (byte) 0);
		int beginIdx = 0;
		System.arraycopy(fix, 0, b, beginIdx, fix.length);
		beginIdx += 3;
		ByteUtil.putShort(b, flag, beginIdx);
		beginIdx += 2;
		ByteUtil.putShort(b, enType, beginIdx);
		beginIdx += 2;
		ByteUtil.putInt(b, bodyLength, beginIdx);
		beginIdx += 4;
		
		System.arraycopy(body, 0, b, HEAD_LEN, body.length);
		
		return b;
	}

}
