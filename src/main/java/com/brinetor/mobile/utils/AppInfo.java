package com.brinetor.mobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

/**
 * 应用信息。
 */
public class AppInfo {
	private static final String TAG = "AppInfo";
	/** 类加载时刻，API 24 以下用作进程启动时刻的近似 */
	private static final long LOAD_TIME = SystemClock.elapsedRealtime();

	/** versionName，取不到时为 ""（不为 null） */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			MLog.e(TAG, "getVersion", e);
			return "";
		}
	}

	/** 清单 meta-data UMENG_CHANNEL，没有时为 "" */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get("UMENG_CHANNEL") != null) {
				return String.valueOf(meta.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
			MLog.e(TAG, "getUmengChannel", e);
		}
		return "";
	}

	public static String getPackage(Context context) {
		return context.getPackageName();
	}

	/** 本进程已运行的毫秒数 */
	public static long getAppElapsedTime(Context context) {
		long start = Build.VERSION.SDK_INT >= 24 ? Process.getStartElapsedRealtime() : LOAD_TIME;
		return SystemClock.elapsedRealtime() - start;
	}

	public static boolean isInstall(Context context, String pkg) {
		if (pkg == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
