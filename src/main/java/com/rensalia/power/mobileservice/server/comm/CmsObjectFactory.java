/*
 * Picks a parser for a received TLV by reading the 2-byte tag at offset. Only the score tag is
 * handled; any other tag throws CommandExecErrorException.
 */
package com.rensalia.power.mobileservice.server.comm;

import com.rensalia.power.mobileservice.db.util.ByteUtil;
import com.rensalia.power.mobileservice.server.comm.bean.Tlv;
import com.rensalia.power.mobileservice.server.comm.bean.score.CMSScoreTlv;
import com.rensalia.power.mobileservice.server.exception.CommandExecErrorException;

import java.io.UnsupportedEncodingException;

/** 按 TLV 标签把服务器报文体解析成对象 */
public class CmsObjectFactory {

	/** offset 为 TLV 在 body 中的起始位置 */
	public static Object createObject(int offset, byte[] body)
			throws CommandExecErrorException, UnsupportedEncodingException {
		// Checks that the 6-byte T and L header is present before reading the tag; checking the
		// value length is left to the chosen parser.
		if (body == null || body.length < offset + Tlv.HEADER_LENGTH) {
			throw new CommandExecErrorException("body too short");
		}
		short tag = ByteUtil.getShort(body, offset);
		switch (tag) {
		case CMSScoreTlv.TAG:
			return CMSScoreTlv.parse(body, offset);
		default:
			throw new CommandExecErrorException("unknown tag " + tag);
		}
	}
}
