package com.brinetor.mobilewlan.wifi;

/**
 * WLAN 状态回调 (WomApplication.wlanListener), 由 WlanUtilService 在主线程调用。
 */
public interface WlanListener {
	/** 连上了运营商热点 */
	void onHotspotFound(String ssid);

	/** 上网会话开始或结束 */
	void onLoginStateChanged(boolean online);
}
