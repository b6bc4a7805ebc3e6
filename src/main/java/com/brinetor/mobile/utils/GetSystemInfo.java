package com.brinetor.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息。
 */
public class GetSystemInfo {
	private static final String TAG = "GetSystemInfo";

	/**
	 * 网络类型：0 无网络，1 WiFi，2 2G，3 3G，4 4G（及更新），5 未知的移动网络。
	 */
	@SuppressWarnings("deprecation")
	public static int getNetWorkType(Context context) {
		NetworkInfo info;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			MLog.d(TAG, "getNetWorkType: " + e);
			return 0;
		}
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return 1;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 5;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 2;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 4;
		default:
			return 5;
		}
	}

	/** WLAN 网卡 MAC 地址，取不到时为 "" */
	@SuppressWarnings("deprecation")
	public static String getLocalMacAddress(Context context) {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			MLog.d(TAG, "getLocalMacAddress: " + e);
		}
		if (mac == null || mac.equals("02:00:00:00:00:00")) {
			try {
				for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] hw = nif.getHardwareAddress();
					if (!"wlan0".equals(nif.getName()) || hw == null) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					for (byte b : hw) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						sb.append(String.format("%02X", b));
					}
					mac = sb.toString();
				}
			} catch (Exception e) {
				MLog.d(TAG, "getLocalMacAddress: " + e);
			}
		}
		return mac == null ? "" : mac;
	}
}
