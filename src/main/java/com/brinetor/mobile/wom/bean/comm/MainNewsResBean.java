/*
 * Copies the notice reply into public fields after base parsing. Missing ints give 0 and missing
 * strings give "", so a reply without isd leaves dialogFlag at 0.
 */
package com.brinetor.mobile.wom.bean.comm;

import org.json.JSONObject;

/**
 * 首页消息提醒返回: isn 有未读消息(1), isd 弹出消息(1), tit/con/mid 弹出消息的标题、内容、编号, ib 详情页是否显示底栏
 */
public class MainNewsResBean extends BaseResponseBean {
	public int newsFlag;
	public int dialogFlag;
	public String msgTitle;
	public String msgContent;
	public String msgId;
	public int ib;

	public MainNewsResBean(String jsonStr) {
		super(jsonStr);
		JSONObject json = getJson();
		newsFlag = json.optInt("isn");
		dialogFlag = json.optInt("isd");
		msgTitle = json.optString("tit");
		msgContent = json.optString("con");
		msgId = json.optString("mid");
		ib = json.optInt("ib");
	}
}
