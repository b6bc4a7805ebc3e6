/*
 * Base of every outgoing TLV record. A subclass writes only its value bytes; toBytes buffers them
 * first so the 4-byte L can be written ahead of them. writeTlv and writeList call toBytes on each
 * child, so one call on the root serialises the whole tree.
 */
package com.rensalia.power.mobileservice.server.comm.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * TLV 编码基类（本应用自定的线格式，大端）：
 * T 2 字节 | L 4 字节（V 的字节数）| V。
 * V 内：整数按各自宽度，double 为 8 字节 IEEE 754，字符串为 2 字节长度 + UTF-8，
 * 子 TLV 原样嵌入（缺省的子 TLV 写作 T=0,L=0），列表为 2 字节个数 + 各子 TLV。
 */
public abstract class Tlv {
	public static final int HEADER_LENGTH = 6;

	/**
	 * Set by a subclass constructor or through setT; if neither sets it, the tag goes out as 0.
	 */
	protected short t;

	public void setT(short t) {
		this.t = t;
	}

	public short getT() {
		return t;
	}

	/** 写出 V 部分 */
	protected abstract void writeValue(DataOutputStream out) throws IOException;

	public byte[] toBytes() throws UnsupportedEncodingException {
		try {
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			writeValue(new DataOutputStream(value));
			ByteArrayOutputStream all = new ByteArrayOutputStream(value.size() + HEADER_LENGTH);
			DataOutputStream out = new DataOutputStream(all);
			out.writeShort(t);
			// L counts value bytes only, so 17 value bytes give L = 17 and 23 bytes in all.
			out.writeInt(value.size());
			value.writeTo(out);
			return all.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			// 只写内存流，不会发生
			throw new IllegalStateException(e);
		}
	}

	/** 整个 TLV（含 T、L）的字节数 */
	public int getLength() {
		try {
			// Serialises the whole subtree again on every call.
			return toBytes().length;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] b = s == null ? new byte[0] : s.getBytes("UTF-8");
		// The prefix holds 0 to 65535. A null string and an empty string both write 00 00 with no
		// bytes after it.
		out.writeShort(b.length);
		out.write(b);
	}

	protected static void writeTlv(DataOutputStream out, Tlv tlv) throws IOException {
		if (tlv == null) {
			// A missing child still takes six zero bytes, T=0 and L=0, so the fields after it keep
			// their positions.
			out.writeShort(0);
			out.writeInt(0);
		} else {
			out.write(tlv.toBytes());
		}
	}

	protected static void writeList(DataOutputStream out, List<? extends Tlv> list) throws IOException {
		int n = list == null ? 0 : list.size();
		// A null list writes count 0. writeShort keeps only the low 16 bits of n.
		out.writeShort(n);
		for (int i = 0; i < n; i++) {
			writeTlv(out, list.get(i));
		}
	}
}
