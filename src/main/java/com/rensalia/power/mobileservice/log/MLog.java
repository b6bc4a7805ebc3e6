/*
 * Thin wrappers over android.util.Log. writeFileToSD2 also appends a timestamped line to a text
 * file on external storage, and if storage is not mounted or the folder cannot be made it writes
 * to logcat only.
 */
package com.rensalia.power.mobileservice.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 测试服务日志：logcat 输出，writeFileToSD2 另写入 SD 卡上的 mobileservice/log/log.txt。
 */
public class MLog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/** 追加一行到日志文件（SD 卡不可用时只写 logcat） */
	public static synchronized void writeFileToSD2(String tag, String msg) {
		// The method is synchronized on the class, so concurrent callers append whole lines in
		// turn. The logcat copy is written before any storage check, so it appears even when the
		// file write is skipped.
		Log.i(tag, String.valueOf(msg));
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "mobileservice/log");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileWriter w = null;
		try {
			// The true argument opens the file in append mode, so every call adds a line and
			// nothing is truncated.
			w = new FileWriter(new File(dir, "log.txt"), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			w.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			// Open and write failures go to logcat under the caller's tag. Close failures below
			// are ignored.
			Log.e(tag, e.toString());
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
