/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): a platform handler (app id and key) that enables a platform.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final String appId;
	private final String appKey;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.registerHandler(this);
	}
}
