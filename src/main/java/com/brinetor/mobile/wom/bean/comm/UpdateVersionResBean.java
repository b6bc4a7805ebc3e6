/*
 * Version-check response. After the base class parses the JSON, the constructor copies msg into
 * its own field and reads ver, url, tit, des and lev as strings. BaseResponseBean is not
 * Serializable, so Java serialization keeps only this class's fields. After deserialization the
 * base no-arg constructor runs, leaving success false, message "" and the JSON empty.
 */
package com.brinetor.mobile.wom.bean.comm;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 版本检测返回: ver 最新版本, url 安装包地址, tit 标题, des 更新说明, lev 更新级别 ("0"或空 = 可选, 其他 = 强制)。
 * 作为 extra 传给设置页，故自带 msg 字段 (基类状态不随序列化保存)。
 */
public class UpdateVersionResBean extends BaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String msg;
	private String version;
	private String url;
	private String title;
	private String updateDescr;
	private String updateLevel;

	public UpdateVersionResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		msg = getMessage();
		version = json.optString("ver");
		url = json.optString("url");
		title = json.optString("tit");
		updateDescr = json.optString("des");
		updateLevel = json.optString("lev");
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateDescr() {
		return updateDescr;
	}

	public String getUpdateLevel() {
		return updateLevel;
	}
}
