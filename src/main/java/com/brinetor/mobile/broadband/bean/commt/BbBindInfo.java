/*
 * Plain holder with public fields and a no-argument constructor, so it can be built reflectively;
 * it has no logic.
 */
package com.brinetor.mobile.broadband.bean.commt;

/**
 * 本地缓存的宽带登录/绑定信息，由 BbUtils 以 Gson 存取。
 */
public class BbBindInfo {
	/** 登录账号 */
	public String bbAccount;
	/** 登录密码（autoLogin 以它作 ps 重新登录） */
	public String bbUserName;
	/** 登录方式 1 手机号 2 提速账号 3 宽带账号 */
	public int opty;
	/** 宽带账号 */
	public String bbbandnum;

	public BbBindInfo() {
	}
}
