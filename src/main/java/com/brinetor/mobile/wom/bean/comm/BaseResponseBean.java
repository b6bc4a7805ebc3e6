/*
 * Parses the common success, msg and flag fields of a response and keeps the parsed object, so
 * subclass constructors can read their own keys through getJson after super returns.
 */
package com.brinetor.mobile.wom.bean.comm;

import org.json.JSONObject;

/**
 * 响应基类：解析 success、msg、flag 并保留 JSONObject。输入为空或不是 JSON 时得到空对象，不抛异常。
 */
public class BaseResponseBean {
	private JSONObject json;
	private boolean success;
	private String message = "";
	private int flag;

	/** 供可序列化子类反序列化时使用 */
	public BaseResponseBean() {
		json = new JSONObject();
	}

	public BaseResponseBean(String jsonStr) {
		JSONObject obj = null;
		if (jsonStr != null && jsonStr.trim().length() > 0) {
			try {
				obj = new JSONObject(jsonStr);
			} catch (Exception e) {
				obj = null;
			}
		}
		// Blank or malformed text yields an empty object, so the opt defaults give success false,
		// message "" and flag 0.
		json = obj != null ? obj : new JSONObject();
		success = json.optBoolean("success");
		message = json.optString("msg");
		flag = json.optInt("flag");
	}

	/** 原始 JSON，从不为 null */
	public JSONObject getJson() {
		// Rebuilds an empty object if json is ever null, so subclasses can call opt methods
		// without checks.
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public int getFlag() {
		return flag;
	}
}
