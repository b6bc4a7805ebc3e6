/*
 * Cell record whose tag marks it as the serving cell or a neighbour. The value is always 17 bytes
 * (four ints and one byte), so the whole TLV is 23 bytes.
 */
package com.rensalia.power.mobileservice.server.comm.bean.cell;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;

/** 小区。T 0x0131 主小区 / 0x0132 邻区；V: lac int | cid int | psc int | rssi int(dBm) | networkType byte */
public class CellInfoTlv extends Tlv {
	public static final short TAG_MAIN = 0x0131;
	public static final short TAG_NEIGHBOUR = 0x0132;

	private int lac;
	private int cid;
	private int psc;
	private int rssi;
	private int networkType;

	public CellInfoTlv(boolean main, int lac, int cid, int psc, int rssi, int networkType) {
		t = main ? TAG_MAIN : TAG_NEIGHBOUR;
		this.lac = lac;
		this.cid = cid;
		this.psc = psc;
		this.rssi = rssi;
		this.networkType = networkType;
	}

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		out.writeInt(lac);
		out.writeInt(cid);
		out.writeInt(psc);
		out.writeInt(rssi);
		// writeByte keeps only the low 8 bits of networkType.
		out.writeByte(networkType);
	}
}
