/*
 * Login request. Callers fill the phone, password, device details, token, time and network fields
 * through setters, and getParams adds them under short keys after the common parameters from
 * getPubParams. getRequestTag supplies the server path.
 */
package com.brinetor.mobile.wom.bean.comm;

import com.brinetor.mobile.wom.http.RequestParameters;

/**
 * 登录请求参数bean (服务密码登录)
 */
public class LoginReqBean extends BaseRequestBean {
	public static final String tag = "/womthr/login_login.cst";

	private String phoneNum;// 手机号
	private String passwd;// 服务密码
	private String osVersion;
	private String model;
	private String otherTools;// 已安装应用
	private String loginType;
	private String token;
	private String currentTime;// yyyyMMddHHmmss
	private String runningTime;
	private String ip;
	/**
	 * Sent as an int under irp; if never set it goes out as 0.
	 */
	private int isRandomPasswd;

	public String getRequestTag() {
		return tag;
	}

	public RequestParameters getParams() {
		RequestParameters params = getPubParams();
		// The keys, not the field names, go on the wire: pwd carries the service password, cot the
		// running time and wlan the ip.
		params.add("num", phoneNum);
		params.add("pwd", passwd);
		params.add("osv", osVersion);
		params.add("mod", model);
		params.add("ot", otherTools);
		params.add("lt", loginType);
		params.add("token", token);
		params.add("time", currentTime);
		params.add("cot", runningTime);
		params.add("wlan", ip);
		params.add("irp", isRandomPasswd);
		return params;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOtherTools(String otherTools) {
		this.otherTools = otherTools;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setIsRandomPasswd(int isRandomPasswd) {
		this.isRandomPasswd = isRandomPasswd;
	}
}
