package com.brinetor.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片读取。
 */
public class BitmapHelper {

	/** 从文件读取图片；文件不存在或无法解码时为 null */
	public static Bitmap readBitMap(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeFile(filePath, opt);
		} catch (OutOfMemoryError e) {
			MLog.e("BitmapHelper", "readBitMap " + filePath, e);
			return null;
		}
	}
}
