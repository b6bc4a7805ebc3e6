/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): per-service settings and the registered platform handlers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
	private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
	private boolean defaultShareLocation = true;
	private boolean showToast = true;

	/** Registers a handler for its platform (shared by all services, as addToSocialSDK does). */
	public static synchronized void registerHandler(UMSsoHandler handler) {
		HANDLERS.put(handler.getPlatform(), handler);
	}

	public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
		return HANDLERS.get(platform);
	}

	public void setDefaultShareLocation(boolean b) {
		defaultShareLocation = b;
	}

	public boolean isDefaultShareLocation() {
		return defaultShareLocation;
	}

	public void closeToast() {
		showToast = false;
	}

	public boolean isShowToast() {
		return showToast;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		registerHandler(handler);
	}
}
