/*
 * Watches network-state broadcasts for the service's whole life and reacts when the device joins
 * or leaves a carrier hotspot. On joining it tells the application's listener, then, by mode,
 * either starts a session through WlanService or posts a notice that opens WifiMainPageActivity. A
 * full disconnect ends the stored session without disconnecting again. Bound clients can override
 * the mode, and the override applies at once if a carrier hotspot is already connected.
 */
package com.brinetor.mobilewlan.wifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobilewlan.service.WlanService;

/**
 * 监听 WLAN 连接: 连上运营商热点时按设置 "wlanSettingsVal" 处理 (1 自动登录, 2 通知栏提醒, 3 不操作);
 * 热点断开时结束会话。
 */
public class WlanUtilService extends Service {
	private static final String TAG = WlanUtilService.class.getSimpleName();
	private static final String CHANNEL_ID = "wlan";
	/**
	 * A fixed id, so a new hotspot notice replaces the old one instead of stacking.
	 */
	private static final int NOTIFY_ID = 3001;

	/** 0 = 按设置项 */
	private int controlCode = 0;

	private final IWlanUtilService.Stub binder = new IWlanUtilService.Stub() {
		@Override
		public void loginControl(int code) {
			controlCode = code;
			// Re-evaluates at once, so a new mode takes effect without waiting for the next
			// connection broadcast.
			if (WlanService.isCarrierSsid(WlanService.currentSsid(WlanUtilService.this))) {
				onHotspotConnected();
			}
		}
	};

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				return;
			}
			// In-between states such as connecting are ignored. Only a connected carrier network
			// or a fully disconnected one changes anything.
			if (info.isConnected()) {
				if (WlanService.isCarrierSsid(WlanService.currentSsid(context))) {
					onHotspotConnected();
				}
			} else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
				// Passes false because the network is already gone. endSession returns at once if
				// no session was stored.
				WlanService.endSession(context, false);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	@Override
	public void onDestroy() {
		try {
			// Guarded because unregistering a receiver that is not registered throws.
			unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			MLog.e(TAG, "unregister", e);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private int mode() {
		// A non-zero override wins. Otherwise the stored setting is used, defaulting to 1 when it
		// was never set. Example: override 0 with setting 2 gives 2, and override 3 gives 3
		// whatever the setting.
		return controlCode != 0 ? controlCode : SharedPreferencesUtil.getInt(this, "wlanSettingsVal", 1);
	}

	void onHotspotConnected() {
		String ssid = WlanService.currentSsid(this);
		Context app = getApplicationContext();
		// The listener hears of the hotspot before the mode action, so the screen refreshes even
		// in mode 3.
		if (app instanceof WomApplication && ((WomApplication) app).wlanListener != null) {
			((WomApplication) app).wlanListener.onHotspotFound(ssid);
		}
		switch (mode()) {
		case 1:
			WlanService.startSession(this);
			break;
		case 2:
			notifyHotspot(ssid);
			break;
		// Mode 3 and any unknown value do nothing beyond the listener call.
		default:
			break;
		}
	}

	private void notifyHotspot(String ssid) {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder b;
			// From API 26 a channel is required. Creating an existing channel again changes
			// nothing, so it is done on every notice.
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "WLAN", NotificationManager.IMPORTANCE_DEFAULT));
				b = new Notification.Builder(this, CHANNEL_ID);
			} else {
				b = new Notification.Builder(this);
			}
			Intent open = new Intent(this, WifiMainPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
			b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("发现WLAN热点")
					.setContentText(ssid + "，点击登录WLAN").setContentIntent(pi).setAutoCancel(true);
			nm.notify(NOTIFY_ID, b.build());
		} catch (Exception e) {
			MLog.e(TAG, "notify", e);
		}
	}
}
