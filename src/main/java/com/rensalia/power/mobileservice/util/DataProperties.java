/*
 * Reads one integer setting per call. A Java system property with that key wins; otherwise the
 * properties file on external storage is loaded again on every call. A missing, unreadable or
 * non-integer value returns the default.
 */
package com.rensalia.power.mobileservice.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 数据开关：SD 卡上的 mobileservice/data.properties；同名 Java 系统属性优先。
 */
public class DataProperties {

	public static int getIntProperty(String key, int def) {
		String v = System.getProperty(key);
		if (v == null) {
			File f = new File(Environment.getExternalStorageDirectory(), "mobileservice/data.properties");
			if (f.isFile()) {
				Properties p = new Properties();
				FileInputStream in = null;
				try {
					in = new FileInputStream(f);
					p.load(in);
					v = p.getProperty(key);
				} catch (IOException e) {
					v = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		if (v == null) {
			return def;
		}
		try {
			// Trimming allows spaces around the number; "abc" or "1.5" fall back to `def`.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
