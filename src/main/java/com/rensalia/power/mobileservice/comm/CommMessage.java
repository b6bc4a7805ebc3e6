/*
 * Carries one test command between the UI and the test service as a flat JSON object whose keys
 * are the field names. toJsonString writes all sixteen fields and fromJsonString rebuilds an
 * instance from such text. A field added here must go into both methods under the same key, or it
 * silently drops out of the round trip. Integer fields default to 0 and string fields to "", both
 * on construction and when a key is missing from the parsed JSON.
 */
package com.rensalia.power.mobileservice.comm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试命令（用户发起或服务器下发），以 JSON 在界面与测试服务之间传递；键名即字段名。
 * testObject 为测试项位掩码：1 http, 2 ping, 4 ftp。
 */
public class CommMessage {
	private int serialNum;
	private int commCreatTime;
	/**
	 * instanceId and httpTar have no setters; in this class they are only assigned from parsed
	 * JSON.
	 */
	private int instanceId;
	/**
	 * Bitmask of tests to run; for example 5 means http (1) plus ftp (4), and 0 selects none.
	 */
	private int testObject;
	private int testMode;
	private int commType;
	private int ftpTestType;
	private String httpTar = "";
	private String pingTar = "";
	private int pingSize;
	private String ftpTar = "";
	private int ftpPort;
	private String ftpUser = "";
	private String ftpPasswd = "";
	private int is4g;
	private String phone = "";

	/**
	 * org.json drops a key whose value is null, so a string field set to null through its setter
	 * is left out here and comes back as "" from fromJsonString.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("serialNum", serialNum);
			json.put("commCreatTime", commCreatTime);
			json.put("instanceId", instanceId);
			json.put("testObject", testObject);
			json.put("testMode", testMode);
			json.put("commType", commType);
			json.put("ftpTestType", ftpTestType);
			json.put("httpTar", httpTar);
			json.put("pingTar", pingTar);
			json.put("pingSize", pingSize);
			json.put("ftpTar", ftpTar);
			json.put("ftpPort", ftpPort);
			json.put("ftpUser", ftpUser);
			json.put("ftpPasswd", ftpPasswd);
			json.put("is4g", is4g);
			json.put("phone", phone);
		} catch (JSONException e) {
			// The keys are fixed literals and the values are ints or strings, so this exception is
			// not expected. It is rethrown unchecked instead of returning partial JSON.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/**
	 * Throws JSONException only when the text is not a JSON object. Missing keys, or values optInt
	 * cannot read as a number, become 0, and missing strings become "", so a partial message still
	 * parses.
	 */
	public static CommMessage fromJsonString(String s) throws JSONException {
		JSONObject json = new JSONObject(s);
		CommMessage m = new CommMessage();
		m.serialNum = json.optInt("serialNum");
		m.commCreatTime = json.optInt("commCreatTime");
		m.instanceId = json.optInt("instanceId");
		m.testObject = json.optInt("testObject");
		m.testMode = json.optInt("testMode");
		m.commType = json.optInt("commType");
		m.ftpTestType = json.optInt("ftpTestType");
		m.httpTar = json.optString("httpTar", "");
		m.pingTar = json.optString("pingTar", "");
		m.pingSize = json.optInt("pingSize");
		m.ftpTar = json.optString("ftpTar", "");
		m.ftpPort = json.optInt("ftpPort");
		m.ftpUser = json.optString("ftpUser", "");
		m.ftpPasswd = json.optString("ftpPasswd", "");
		m.is4g = json.optInt("is4g");
		m.phone = json.optString("phone", "");
		return m;
	}

	public int getSerialNum() { return serialNum; }
	public void setSerialNum(int v) { serialNum = v; }
	public int getCommCreatTime() { return commCreatTime; }
	public void setCommCreatTime(int v) { commCreatTime = v; }
	public int getInstanceId() { return instanceId; }
	public int getTestObject() { return testObject; }
	public void setTestObject(int v) { testObject = v; }
	public int getTestMode() { return testMode; }
	public void setTestMode(int v) { testMode = v; }
	public int getCommType() { return commType; }
	public void setCommType(int v) { commType = v; }
	public int getFtpTestType() { return ftpTestType; }
	public void setFtpTestType(int v) { ftpTestType = v; }
	public String getHttpTar() { return httpTar; }
	public String getPingTar() { return pingTar; }
	public void setPingTar(String v) { pingTar = v; }
	public int getPingSize() { return pingSize; }
	public void setPingSize(int v) { pingSize = v; }
	public String getFtpTar() { return ftpTar; }
	public void setFtpTar(String v) { ftpTar = v; }
	public int getFtpPort() { return ftpPort; }
	public void setFtpPort(int v) { ftpPort = v; }
	public String getFtpUser() { return ftpUser; }
	public void setFtpUser(String v) { ftpUser = v; }
	public String getFtpPasswd() { return ftpPasswd; }
	public void setFtpPasswd(String v) { ftpPasswd = v; }
	public int getIs4g() { return is4g; }
	public void setIs4g(int v) { is4g = v; }
	public String getPhone() { return phone; }
	public void setPhone(String v) { phone = v; }
}
