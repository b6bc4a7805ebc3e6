/*
 * Keeps one shared Toast so each new message cancels the one before it; the resource-id overload
 * resolves the string and passes it to the string overload.
 */
package com.brinetor.mobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具：新提示替换前一个；空文字不提示。
 */
public class MyToast {
	private static Toast sToast;

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId), duration);
	}

	public static void show(Context context, String msg, int duration) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		if (sToast != null) {
			sToast.cancel();
		}
		// The application context keeps the static toast from holding an Activity. Any duration
		// other than LENGTH_LONG falls back to LENGTH_SHORT.
		sToast = Toast.makeText(context.getApplicationContext(), msg,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		sToast.show();
	}
}
