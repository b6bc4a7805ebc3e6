package com.brinetor.mobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息。各方法不抛异常（没有权限时返回空值）。
 */
public class MobileInfoUtils {
	private static final String TAG = "MobileInfoUtils";

	public static String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/** IMEI；无权限或取不到时用 ANDROID_ID，再不行为 "" */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			MLog.d(TAG, "getImei: " + e);
		}
		if (id == null || id.length() == 0) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				MLog.d(TAG, "ANDROID_ID: " + e);
			}
		}
		return id == null ? "" : id;
	}

	/** 运营商：0 中国移动，1 中国联通，2 中国电信，3 其他 */
	public static int getOperatorCode(Context context) {
		String op = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				op = tm.getSimOperator();
			}
		} catch (Exception e) {
			MLog.d(TAG, "getOperatorCode: " + e);
		}
		if (op == null) {
			return 3;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
			return 0;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return 1;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return 2;
		}
		return 3;
	}

	/** 用户安装的应用包名，逗号分隔 */
	public static String getInstallAppsList(Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
			for (ApplicationInfo app : apps) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || app.packageName.equals(context.getPackageName())) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(app.packageName);
			}
		} catch (Exception e) {
			MLog.d(TAG, "getInstallAppsList: " + e);
		}
		return sb.toString();
	}

	/** 本机第一个非回环 IPv4 地址，没有时为 "" */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			MLog.d(TAG, "getIpAddress: " + e);
		}
		return "";
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			MLog.d(TAG, "isConnected: " + e);
			return false;
		}
	}

	public static boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
