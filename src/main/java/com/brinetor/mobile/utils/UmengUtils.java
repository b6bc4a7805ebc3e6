/*
 * Logs how long each screen stays in front. onResume stores an elapsed-realtime start under the
 * context's class name, and onPause removes it and logs the difference. The synchronized methods
 * guard the shared map.
 */
package com.brinetor.mobile.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：记录每个页面的停留时长（写入调试日志）。
 */
public class UmengUtils {
	private static final String TAG = "UmengUtils";
	private static final Map<String, Long> RESUME_TIMES = new HashMap<String, Long>();

	private static String page(Context context) {
		return context == null ? "" : context.getClass().getName();
	}

	public static synchronized void onResume(Context context) {
		RESUME_TIMES.put(page(context), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		// Nothing is logged when onPause has no matching onResume. A null context uses the
		// empty-string key.
		Long start = RESUME_TIMES.remove(page(context));
		if (start != null) {
			MLog.d(TAG, page(context) + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
