/*
 * Big-endian read and write helpers. The caller must supply offsets with enough bytes remaining;
 * otherwise an ArrayIndexOutOfBoundsException results.
 */
package com.rensalia.power.mobileservice.db.util;

/** 网络字节序（大端）读写 */
public class ByteUtil {

	public static short getShort(byte[] b, int off) {
		// Masking with 0xff stops sign extension: for bytes 0x01 0xFF this gives 0x01FF = 511
		// instead of ORing in -1.
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void putShort(byte[] b, short value, int off) {
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}

	public static void putInt(byte[] b, int value, int off) {
		b[off] = (byte) (value >> 24);
		b[off + 1] = (byte) (value >> 16);
		b[off + 2] = (byte) (value >> 8);
		b[off + 3] = (byte) value;
	}

	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int len = to - from;
		if (len < 0) {
			throw new IllegalArgumentException(from + " > " + to);
		}
		byte[] copy = new byte[len];
		// If to runs past the end, the copy is padded with zeros. For example, length 4 with from
		// 2 and to 6 copies two bytes and adds two zeros.
		System.arraycopy(original, from, copy, 0, Math.min(original.length - from, len));
		return copy;
	}
}
