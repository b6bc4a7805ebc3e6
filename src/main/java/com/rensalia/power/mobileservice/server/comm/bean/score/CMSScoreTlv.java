/*
 * Score record. parse rebuilds the double from the 8 value bytes after the header, and writeValue
 * writes the same 8 bytes back. The constructor fixes the tag.
 */
package com.rensalia.power.mobileservice.server.comm.bean.score;

import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.server.comm.bean.Tlv;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;

import java.io.DataOutputStream;
import java.io.IOException;

/** 评分结果（Head flag 39 的报文体）。V: score double（0-5 星，可带一位小数） */
public class CMSScoreTlv extends Tlv {
	public static final short TAG = 0x0151;

	private double score;

	public CMSScoreTlv() {
		t = TAG;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	/** 从 b 的 offset 处解析一个 CMSScoreTlv */
	public static CMSScoreTlv parse(byte[] b, int offset) throws CommandExecErrorException {
		// Requires 14 bytes from offset and an L of at least 8. The tag is not checked here;
		// CmsObjectFactory does that before calling.
		if (b == null || b.length < offset + HEADER_LENGTH + 8
				|| ByteUtil.getInt(b, offset + 2) < 8) {
			throw new CommandExecErrorException("bad score tlv");
		}
		CMSScoreTlv tlv = new CMSScoreTlv();
		// The high half comes first. The mask stops the low half's sign from spreading: a low word
		// of 0x80000000 would otherwise become 0xFFFFFFFF80000000 and overwrite the high half in
		// the OR.
		long bits = ((long) ByteUtil.getInt(b, offset + HEADER_LENGTH) << 32)
				| (ByteUtil.getInt(b, offset + HEADER_LENGTH + 4) & 0xffffffffL);
		tlv.score = Double.longBitsToDouble(bits);
		return tlv;
	}

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		out.writeDouble(score);
	}
}
