/*
 * Login response. After the base class parses success, msg and flag, the constructor reads tk, un
 * and ut from the same JSON; missing keys become empty strings.
 */
package com.brinetor.mobile.wom.bean.comm;

import org.json.JSONObject;

/**
 * 登录返回: success, msg, flag (0 = 服务密码错误), tk 令牌, un 用户名, ut 用户类型
 */
public class LoginResBean extends BaseResponseBean {
	private String token;
	private String userName;
	private String type;

	public LoginResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		token = json.optString("tk");
		userName = json.optString("un");
		type = json.optString("ut");
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}
}
