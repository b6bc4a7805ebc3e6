package com.brinetor.mobile.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 文件。
 */
public class AssetFileReader {
	private static final String TAG = "AssetFileReader";

	/** 文件全部内容；读不到时为空数组（不为 null） */
	public static byte[] read(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return FileStoregeUtils.readAll(in);
		} catch (IOException e) {
			MLog.e(TAG, "read " + assetName, e);
			return new byte[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
