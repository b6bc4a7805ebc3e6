/*
 * Immutable pair of a WeChat app id and secret. toString prints only the id, not the secret.
 */
package com.umeng.share.bean;

/**
 * 微信开放平台应用 id 与密钥
 */
public class WXBean {
	private final String appId;
	private final String appSecret;

	public WXBean(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	@Override
	public String toString() {
		return "WXBean[" + appId + "]";
	}
}
