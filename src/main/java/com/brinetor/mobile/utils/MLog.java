package com.brinetor.mobile.utils;

import android.content.Context;
import android.util.Log;

import com.brinetor.mobile.wom.configs.Configs;

/**
 * 日志工具：调试日志只在 Configs.LOG_ENABLED 时输出，错误日志总是输出。消息可为 null。
 */
public class MLog {

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void d(String tag, String msg) {
		if (Configs.LOG_ENABLED) {
			Log.d(text(tag), text(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (Configs.LOG_ENABLED) {
			Log.d(text(tag), text(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(text(tag), text(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(text(tag), text(msg), tr);
	}

	/** 同上，附带所在界面的名字 */
	public static void e(String tag, String msg, Throwable tr, Context context) {
		String where = context == null ? "" : "[" + context.getClass().getSimpleName() + "] ";
		Log.e(text(tag), where + text(msg), tr);
	}
}
