/*
 * Keeps at most one WLAN session in shared preferences: a non-zero PREF_START means logged in, and
 * zero means not. startSession and endSession are static, so the binder, the hotspot-watching
 * service and the activity all change the same stored state. Each real change is announced to the
 * application's WlanListener on the main thread. The binder only forwards to these statics, so
 * callers without a binding get the same behaviour.
 */
package com.brinetor.mobilewlan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobilewlan.wifi.WlanListener;

/**
 * WLAN 上网会话: 连上运营商热点 (SSID 以 ChinaUnicom 开头) 后登录即开始会话, 开始时间记在 "wlanConnStartTime",
 * doLogOff 结束会话 (记下时长 "wlanLastDuration") 并断开热点。
 */
public class WlanService extends Service {
	private static final String TAG = WlanService.class.getSimpleName();
	public static final String PREF_START = "wlanConnStartTime";
	public static final String PREF_SSID = "wlanConnSsid";
	public static final String PREF_LAST_DURATION = "wlanLastDuration";
	public static final String CARRIER_SSID_PREFIX = "ChinaUnicom";

	private final IWlanService.Stub binder = new IWlanService.Stub() {
		@Override
		public boolean doLogin() {
			return startSession(WlanService.this);
		}

		@Override
		public void doLogOff() {
			endSession(WlanService.this, true);
		}

		@Override
		public long getConnStartTime() {
			return SharedPreferencesUtil.getLong(WlanService.this, PREF_START, 0);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static boolean isCarrierSsid(String ssid) {
		return ssid != null && ssid.startsWith(CARRIER_SSID_PREFIX);
	}

	/** 当前连接的 WLAN 名称, 未连接时 null */
	public static String currentSsid(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			// A network id of -1 means no configured network is connected.
			if (info == null || info.getNetworkId() == -1) {
				return null;
			}
			String ssid = info.getSSID();
			if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
				return null;
			}
			// The platform returns quoted SSIDs. Stripping the quotes lets the prefix test in
			// isCarrierSsid see the bare name.
			return ssid.replace("\"", "");
		} catch (Exception e) {
			MLog.e(TAG, "ssid", e);
			return null;
		}
	}

	/** 在运营商热点上开始会话 */
	public static boolean startSession(Context context) {
		String ssid = currentSsid(context);
		if (!isCarrierSsid(ssid)) {
			return false;
		}
		// Only the first login stores a start time. A repeat call during a session keeps the
		// original time, fires no notification and still returns true.
		if (SharedPreferencesUtil.getLong(context, PREF_START, 0) == 0) {
			SharedPreferencesUtil.putLong(context, PREF_START, System.currentTimeMillis());
			SharedPreferencesUtil.putString(context, PREF_SSID, ssid);
			notifyState(context, true);
		}
		return true;
	}

	/** 结束会话; disconnect 为 true 时同时断开热点 */
	public static void endSession(Context context, boolean disconnect) {
		long start = SharedPreferencesUtil.getLong(context, PREF_START, 0);
		// With no stored session there is nothing to end, so repeated logoffs or disconnect
		// broadcasts return here and notify no one.
		if (start == 0) {
			return;
		}
		// Example: a start of 1,000,000 ms and a current time of 1,600,000 ms store a duration of
		// 600,000 ms, ten minutes.
		SharedPreferencesUtil.putLong(context, PREF_LAST_DURATION, System.currentTimeMillis() - start);
		// Clearing the start is what marks the session ended for getConnStartTime and the
		// activity.
		SharedPreferencesUtil.putLong(context, PREF_START, 0);
		if (disconnect) {
			try {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					wm.disconnect();
				}
			} catch (Exception e) {
				MLog.e(TAG, "disconnect", e);
			}
		}
		notifyState(context, false);
	}

	private static void notifyState(Context context, final boolean online) {
		Context app = context.getApplicationContext();
		// Without the app's own Application class there is no listener field to call.
		if (!(app instanceof WomApplication)) {
			return;
		}
		final WomApplication womApp = (WomApplication) app;
		// Posting to the main looper lets binder and receiver threads trigger UI work. The
		// listener is read when the runnable runs, not when it is posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WlanListener l = womApp.wlanListener;
				if (l != null) {
					l.onLoginStateChanged(online);
				}
			}
		});
	}
}
