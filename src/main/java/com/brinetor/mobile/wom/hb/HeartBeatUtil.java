package com.brinetor.mobile.wom.hb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.GetSystemInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.bean.comm.HbRequestBean;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobilewlan.service.WlanService;

import java.io.File;
import java.util.Map;

/**
 * 心跳：登录后收集设备信息与菜单使用次数 (HbDataBaseHelper) 发送到 /womthr/login_addHeartInfo.cst。
 * 之后 (进程存活期间) 每 Configs.HEARTBEAT_UNIT 检查一次: 距上次成功发送满 HEARTBEAT_ALARM_INTERVAL_MILLIS,
 * 或未上报的使用次数达到 HEARTBEAT_THRESHOLD 时再发; 发送成功后扣除已上报的次数。
 */
public class HeartBeatUtil {
	private static final String TAG = "HeartBeatUtil";
	private static final String LAST_HEARTBEAT_TIME = "last_heartbeat_time";
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static Runnable sTask;

	public static synchronized void startCollectData(Context context) {
		final Context app = context.getApplicationContext();
		if (sTask != null) {
			HANDLER.removeCallbacks(sTask);
		}
		sTask = new Runnable() {
			@Override
			public void run() {
				sendHeartBeat(app);
				HANDLER.postDelayed(this, Configs.HEARTBEAT_UNIT);
			}
		};
		HANDLER.post(sTask);
	}

	private static void sendHeartBeat(final Context context) {
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(context);
		if (!user.isLogin()) {
			return;
		}
		long last = SharedPreferencesUtil.getLong(context, LAST_HEARTBEAT_TIME, 0);
		final Map<String, Integer> counts = HbDataBaseHelper.getCounts(context);
		if (!isDue(last, System.currentTimeMillis(), counts)) {
			return;
		}
		HbRequestBean bean = new HbRequestBean();
		bean.num = user.getPhoneNumber();
		bean.mod = MobileInfoUtils.getModel();
		bean.time = StringUtils.timeMillisToString(0, "yyyyMMddHHmmss");
		bean.token = user.getToken();
		bean.op = AppInfo.getVersion(context);
		bean.idc = getIccid(context);
		bean.ss = String.valueOf(Runtime.getRuntime().maxMemory() / 1024);
		bean.cot = AppInfo.getAppElapsedTime(context);
		bean.wlan = MobileInfoUtils.getIpAddress();
		bean.ma = GetSystemInfo.getLocalMacAddress(context);
		bean.osv = MobileInfoUtils.getSysVersion();
		bean.opm = "Android";
		bean.ssid = getSsid(context);
		bean.ir = isRooted() ? 1 : 0;
		StringBuilder cnt = new StringBuilder();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			cnt.append(cnt.length() == 0 ? "" : ";").append(e.getKey()).append(',').append(e.getValue());
		}
		bean.cnt = cnt.toString();
		HttpTools.addRequest(context, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				if (!new BaseResponseBean(response).isSuccess()) {
					return;
				}
				SharedPreferencesUtil.putLong(context, LAST_HEARTBEAT_TIME, System.currentTimeMillis());
				HbDataBaseHelper.subtractCounts(context, counts);
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				MLog.e(TAG, "heartbeat failed", error);
			}
		}, false);
	}

	/** 从未发送、距上次满 24 小时, 或未上报的使用次数达到阈值 */
	static boolean isDue(long last, long now, Map<String, Integer> counts) {
		int total = 0;
		for (int n : counts.values()) {
			total += n;
		}
		return last == 0 || now - last >= Configs.HEARTBEAT_ALARM_INTERVAL_MILLIS || total >= Configs.HEARTBEAT_THRESHOLD;
	}

	@SuppressWarnings("deprecation")
	private static String getIccid(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String iccid = tm == null ? null : tm.getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (Exception e) {
			return "";
		}
	}

	private static String getSsid(Context context) {
		String ssid = WlanService.currentSsid(context);
		return ssid == null ? "" : ssid;
	}

	private static boolean isRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String p : paths) {
			if (new File(p).exists()) {
				return true;
			}
		}
		return false;
	}
}
