/*
 * Top-level result record. It writes four lists, each as a count followed by child TLVs, in the
 * order idle, ping, http, ftp. With all lists null or empty, the value is 8 bytes and the record
 * 14. The tag comes only from setT.
 */
package com.rensalia.power.mobileservice.server.comm.bean.testresult.ftp;

import com.rensalia.power.mobileservice.server.comm.bean.Tlv;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/** 一次测试的全部采样（T 300）。V: 空闲列表 | ping 列表 | http 列表 | ftp 列表 */
public class TestResultFtp2 extends Tlv {
	private List<IdleInfoFtp> idleList;
	private List<TestResultUnit> pingList;
	private List<TestResultUnit> httpList;
	private List<TestResultUnit> ftpList;

	public void setIdleList(List<IdleInfoFtp> v) { idleList = v; }
	public void setPingList(List<TestResultUnit> v) { pingList = v; }
	public void setHttpList(List<TestResultUnit> v) { httpList = v; }
	public void setFtpList(List<TestResultUnit> v) { ftpList = v; }

	public long getAllLength() {
		// Serialises the whole tree just to count its bytes, so the cost grows with every child.
		return getLength();
	}

	@Override
	protected void writeValue(DataOutputStream out) throws IOException {
		writeList(out, idleList);
		writeList(out, pingList);
		writeList(out, httpList);
		writeList(out, ftpList);
	}
}
