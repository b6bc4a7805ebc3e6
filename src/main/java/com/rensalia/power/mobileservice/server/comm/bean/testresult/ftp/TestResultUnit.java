/*
 * One sample record shared by ping, http and ftp results, and extended by IdleInfoFtp; the tag,
 * set by the caller through setT, tells them apart. writeValue embeds the main cell, GPS, switch
 * status and rate records, then the neighbour list.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;
import com.rensalia.power.mobileservice.server.comm.bean.cell.CellInfoTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.TestResultSwitchStatusTag;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 一次采样（ping 0x0136 / http 0x0139 / ftp 0x0133）。
 * V: 主小区 TLV | GPSTlv | 开关 TLV | 速率 TLV | 邻区列表
 */
public class TestResultUnit extends Tlv {
	private CellInfoTlv mainCellInfo;
	private GPSTlv gpsTlv;
	private TestResultSwitchStatusTag switchStatusTag;
	private TestResultApplicationAndNetworkCardTag applicationAndNetworkCardTag;
	private List<CellInfoTlv> nbCellInfoList;

	public CellInfoTlv getMainCellInfo() { return mainCellInfo; }
	public void setMainCellInfo(CellInfoTlv v) { mainCellInfo = v; }
	public GPSTlv getGpsTlv() { return gpsTlv; }
	public void setGpsTlv(GPSTlv v) { gpsTlv = v; }
	public TestResultSwitchStatusTag getSwitchStatusTag() { return switchStatusTag; }
	public void setSwitchStatusTag(TestResultSwitchStatusTag v) { switchStatusTag = v; }
	public void setApplicationAndNetworkCardTag(TestResultApplicationAndNetworkCardTag v) { applicationAndNetworkCardTag = v; }
	/**
	 * Returns the stored list itself, so later changes to it show up in the next toBytes.
	 */
	public List<CellInfoTlv> getNbCellInfoList() { return nbCellInfoList; }
	public void setNbCellInfoList(List<CellInfoTlv> v) { nbCellInfoList = v; }

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		// An unset child still takes six zero bytes. With everything null, the value is 4*6+2 = 26
		// bytes and the whole record 32.
		writeTlv(out, mainCellInfo);
		writeTlv(out, gpsTlv);
		writeTlv(out, switchStatusTag);
		writeTlv(out, applicationAndNetworkCardTag);
		// A 2-byte count is followed by each neighbour as its own 23-byte CellInfoTlv.
		writeList(out, nbCellInfoList);
	}
}
