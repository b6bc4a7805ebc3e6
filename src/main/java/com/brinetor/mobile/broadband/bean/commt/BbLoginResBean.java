/*
 * The no-argument constructor keeps the "" defaults. The JSON constructor copies every field with
 * optString or optInt, so missing keys become "" or 0. WomAccountLoginActivity returns it as
 * "data", and BbSpeedUpActivity reads an, un and uid from it.
 */
package com.brinetor.mobile.broadband.bean.commt;

import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 宽带登录返回。作为 Serializable 在页面间传递，所以字段都拷贝为普通值（JSONObject 不随之传递）。
 */
public class BbLoginResBean extends BaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 宽带账号 */
	public String an = "";
	/** 绑定状态 "1" 已绑定; 提速账号登录时 "2" 表示需要老用户绑定 */
	public String bind = "";
	/** 产品名称 */
	public String pn = "";
	/** 开户名 */
	public String un = "";
	/** 宽带到期日期 */
	public String ed = "";
	/** 提速状态 "2" 提速中 */
	public String has = "";
	/** 剩余提速时间 */
	public String tr = "";
	/** 报障状态 0 未报障 1 已报障 2 报过障但服务到期 */
	public int st;
	/** 报障提示 */
	public String pro = "";
	/** 安装地址 */
	public String addr = "";
	/** 提速账号 id */
	public String uid = "";
	/** 登录账号 */
	public String ud = "";

	public BbLoginResBean() {
	}

	public BbLoginResBean(String json) {
		super(json);
		JSONObject jo = getJson();
		an = jo.optString("an");
		bind = jo.optString("bind");
		pn = jo.optString("pn");
		un = jo.optString("un");
		ed = jo.optString("ed");
		has = jo.optString("has");
		tr = jo.optString("tr");
		// A missing "st" becomes 0, meaning no fault reported.
		st = jo.optInt("st");
		pro = jo.optString("pro");
		addr = jo.optString("addr");
		uid = jo.optString("uid");
		ud = jo.optString("ud");
	}
}
