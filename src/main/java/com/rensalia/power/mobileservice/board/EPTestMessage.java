/*
 * Mutable holder for one test-progress snapshot, turned into a flat JSON object on demand. Setters
 * fill in cell identity and signal (cid, lac, rssi), a timestamp, and the state and result of each
 * test. toJsonString writes all sixteen fields every time, so unset fields appear as 0.
 */
package com.rensalia.power.mobileservice.board;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试进度消息，界面轮询读取其 JSON。testObject: 1 ping, 2 http, 3 上传, 4 下载, 5 完成, 6 空闲采样,
 * -1 停止；各 state: 0 开始, 1 采样, 2 结束。
 */
public class EPTestMessage {
	private int commId;
	private int commType;
	private int testMode;
	private int cid;
	private int lac;
	private int rssi;
	private long msgTime;
	private int testObj;
	private int pingState;
	private int pingDelay;
	private int httpState;
	private double httpDownSpeed;
	private int ftpUpState;
	private double ftpUpSpeed;
	private int ftpDownState;
	private double ftpDownSpeed;

	/**
	 * Keys match the field names except testObj, which is written as testObject, so readers must
	 * use that key. org.json rejects NaN and infinite doubles, so a speed of Double.NaN makes put
	 * fail. That failure surfaces here as an unchecked IllegalStateException instead of a checked
	 * exception.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("commId", commId);
			json.put("commType", commType);
			json.put("testMode", testMode);
			json.put("cid", cid);
			json.put("lac", lac);
			json.put("rssi", rssi);
			json.put("msgTime", msgTime);
			json.put("testObject", testObj);
			json.put("pingState", pingState);
			json.put("pingDelay", pingDelay);
			json.put("httpState", httpState);
			json.put("httpDownSpeed", httpDownSpeed);
			json.put("ftpUpState", ftpUpState);
			json.put("ftpUpSpeed", ftpUpSpeed);
			json.put("ftpDownState", ftpDownState);
			json.put("ftpDownSpeed", ftpDownSpeed);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	public int getCommId() { return commId; }
	public void setCommId(int v) { commId = v; }
	public void setCommType(int v) { commType = v; }
	public void setTestMode(int v) { testMode = v; }
	public void setCid(int v) { cid = v; }
	public void setLac(int v) { lac = v; }
	public void setRssi(int v) { rssi = v; }
	public void setMsgTime(long v) { msgTime = v; }
	public int getTestObj() { return testObj; }
	public void setTestObj(int v) { testObj = v; }
	public void setPingState(int v) { pingState = v; }
	public void setPingDelay(int v) { pingDelay = v; }
	public void setHttpState(int v) { httpState = v; }
	public void setHttpDownSpeed(double v) { httpDownSpeed = v; }
	public void setFtpUpState(int v) { ftpUpState = v; }
	public void setFtpUpSpeed(double v) { ftpUpSpeed = v; }
	public void setFtpDownState(int v) { ftpDownState = v; }
	public void setFtpDownSpeed(double v) { ftpDownSpeed = v; }
}
