/*
 * Converts a neighbouring-cell record into a plain object, copying its identifiers and turning its
 * signal into dBm.
 */
package com.rensalia.power.mobileservice.data;

import android.telephony.NeighboringCellInfo;

/** 邻区信息；rssi 为 dBm */
public class CellInfo {
	private int lac;
	private int cid;
	private int psc;
	private int rssi;
	private int networkType;

	@SuppressWarnings("deprecation")
	public static CellInfo toNbCellInfo(NeighboringCellInfo info) {
		CellInfo cell = new CellInfo();
		cell.lac = info.getLac();
		cell.cid = info.getCid();
		cell.psc = info.getPsc();
		cell.networkType = info.getNetworkType();
		int asu = info.getRssi();
		// GSM 邻区给出 ASU，其余制式已是 dBm
		cell.rssi = asu >= 0 && asu < 99 ? asu * 2 - 113 : asu;
		return cell;
	}

	public int getLac() { return lac; }
	public int getCid() { return cid; }
	public int getPsc() { return psc; }
	public int getRssi() { return rssi; }
	public int getNetworkType() { return networkType; }
}
