/*
 * Turns a stored heartbeat and its cell records into a HeartbeatUdp and sends it through
 * ReportHeart4. The sender is kept so its reply and its UDP channel can be read afterwards. The
 * static register method sends an empty registration packet through UdpReport, records success
 * with DBUtil and always broadcasts the outcome inside the app's own package.
 */
package com.rensalia.power.mobileservice.util.report;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rensalia.power.mobileservice.db.pojos.CellData;
import com.rensalia.power.mobileservice.db.pojos.HeartData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.util.DBUtil;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.server.comm.bean.cell.CellInfoTlv;
import com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp.HeartbeatTotalDataTagUdp;
import com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp.HeartbeatUdp;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.server.comm.packet.Head;
import com.rensalia.power.mobileservice.server.comm.packet.Packet;
import com.rensalia.power.mobileservice.util.udp.UDPUtil;

import java.util.ArrayList;
import java.util.List;

/** 已存心跳的上报（转成 HeartbeatUdp 发送），以及终端注册 */
public class ReportHeart {
	private static final String TAG = "ReportHeart";
	public static final String ACTION_REGISTER = "com.rensalia.power.mobileservice.register";

	private final String imei;
	private final ModelData model;
	/**
	 * Sender used by the latest report call. It stays null until report runs, so getBytes and
	 * getUdp must be called only after report.
	 */
	private ReportHeart4 last;

	public ReportHeart(String imei, ModelData model) {
		this.imei = imei;
		this.model = model;
	}

	public int report(HeartData heart, List<CellData> cells) {
		HeartbeatUdp udp = new HeartbeatUdp();
		udp.setT((short) 0xCC);
		HeartbeatTotalDataTagUdp total = new HeartbeatTotalDataTagUdp();
		total.setT((short) 0xCD);
		total.setSerialNumber(heart.getSerialNumber());
		total.setPhoneType((byte) 2);
		total.setHeartbeatType((byte) heart.getHeartbeatType());
		total.setPhoneBattery((byte) heart.getBattery());
		total.setIsRepay((byte) 1);
		total.setSystemVersion(Build.VERSION.SDK);
		total.setPhoneModel(Build.MODEL);
		total.setHeartbeaStartTime(heart.getStartTime());
		total.setHeartbeaEndTime(heart.getEndTime());
		udp.setTotalDataTagUdp(total);
		// A position of exactly 0,0 is treated as no fix and sent as an empty GPSTlv. The
		// constructor takes longitude first, then latitude.
		if (heart.getLatitude() != 0 || heart.getLongitude() != 0) {
			udp.setGpsTlv(new GPSTlv(heart.getLongitude(), heart.getLatitude(), 0, 0, 0));
		} else {
			udp.setGpsTlv(new GPSTlv());
		}
		List<CellInfoTlv> nb = new ArrayList<CellInfoTlv>();
		if (cells != null) {
			// Cells with isMain 1 become the main cell, and if there are several the last one
			// wins. All other cells go to the neighbour list, which is sent empty rather than null
			// when cells is null.
			for (CellData c : cells) {
				CellInfoTlv tlv = new CellInfoTlv(c.getIsMain() == 1, c.getLac(), c.getCid(), c.getPsc(),
						c.getRssi(), c.getNetworkType());
				if (c.getIsMain() == 1) {
					udp.setMainCellInfo(tlv);
				} else {
					nb.add(tlv);
				}
			}
		}
		udp.setNbCellInfoList(nb);
		// A fresh ReportHeart4 is made per call, so last always holds this report's reply, even
		// when the send failed. The call returns 1 on an acknowledged reply, otherwise 0.
		last = new ReportHeart4(model);
		return last.reportHeart4(udp, imei);
	}

	/** 最近一次上报的应答 */
	public byte[] getBytes() {
		return last.getBytes();
	}

	public UDPUtil getUdp() {
		return last.getUdp();
	}

	/**
	 * 向数据上报服务器注册本终端（Head flag 1，空报文体）；应答 Head flag 2 即注册成功。
	 * 结果写入 DBUtil 并以广播 ACTION_REGISTER（extra isRegistModel）通知。
	 */
	public static boolean register(Context context, String imei) {
		boolean ok = false;
		// Without a saved report-server ModelData no packet is sent and ok stays false.
		ModelData model = DBUtil.getModelData(context, ModelData.TYPE_REPORT);
		if (model != null) {
			try {
				byte[] reply = new UdpReport().send(model, imei, Head.FLAG_REGISTER, new byte[0]);
				if (UdpReport.isAck(reply)) {
					Packet p = new Packet(reply);
					// A reply counts only when it passes isAck and parses as a Packet whose head
					// carries FLAG_REGISTER_ACK. A parse error is caught and logged in the same
					// way as a send error.
					ok = Head.toHead(p.getHead()).getFlag() == Head.FLAG_REGISTER_ACK;
				}
			} catch (Exception e) {
				MLog.e(TAG, "register: " + e, e);
			}
		}
		if (ok) {
			DBUtil.setRegist(context, true);
		}
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(context.getPackageName());
		// The extra is true if this attempt succeeded or an earlier success was stored. So a
		// failed retry after a past success still broadcasts true, while the return value covers
		// this attempt only.
		intent.putExtra("isRegistModel", ok || DBUtil.isRegist(context));
		context.sendBroadcast(intent);
		return ok;
	}
}
