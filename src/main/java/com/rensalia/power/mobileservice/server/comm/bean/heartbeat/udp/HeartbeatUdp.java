/*
 * Heartbeat envelope that embeds its child records in the order summary, GPS, switch status, main
 * cell, then the neighbour list. An unset child still takes six zero bytes, and a null list writes
 * count 0, so later fields never shift. The tag comes only from setT.
 */
package com.rensalia.power.mobileservice.server.comm.bean.heartbeat.udp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;
import com.rensalia.power.mobileservice.server.comm.bean.cell.CellInfoTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.TestResultSwitchStatusTag;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/** 心跳（T 0xCC）。V: 汇总 TLV | GPSTlv | 开关 TLV | 主小区 TLV | 邻区列表 */
public class HeartbeatUdp extends Tlv {
	private HeartbeatTotalDataTagUdp totalDataTagUdp;
	private GPSTlv gpsTlv;
	private TestResultSwitchStatusTag heartbeatSwitchStatusTag;
	private List<CellInfoTlv> nbCellInfoList;
	private CellInfoTlv mainCellInfo;

	public void setTotalDataTagUdp(HeartbeatTotalDataTagUdp v) { totalDataTagUdp = v; }
	public void setGpsTlv(GPSTlv v) { gpsTlv = v; }
	public void setHeartbeatSwitchStatusTag(TestResultSwitchStatusTag v) { heartbeatSwitchStatusTag = v; }
	public void setNbCellInfoList(List<CellInfoTlv> v) { nbCellInfoList = v; }
	public void setMainCellInfo(CellInfoTlv v) { mainCellInfo = v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		writeTlv(out, totalDataTagUdp);
		writeTlv(out, gpsTlv);
		writeTlv(out, heartbeatSwitchStatusTag);
		writeTlv(out, mainCellInfo);
		// A 2-byte count is followed by each neighbour as a full 23-byte CellInfoTlv.
		writeList(out, nbCellInfoList);
	}
}
