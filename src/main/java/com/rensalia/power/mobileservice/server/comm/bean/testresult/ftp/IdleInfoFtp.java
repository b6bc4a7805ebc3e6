/*
 * Uses the same layout as TestResultUnit. setGspTlv and getGspTlv only delegate to its gpsTlv
 * field, and the tag comes from setT.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp;

import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;

/** 空闲采样（T 0x0130），内容与 TestResultUnit 相同 */
public class IdleInfoFtp extends TestResultUnit {

	public void setGspTlv(GPSTlv gpsTlv) {
		setGpsTlv(gpsTlv);
	}

	public GPSTlv getGspTlv() {
		return getGpsTlv();
	}
}
