/*
 * Supplies configuration values, looking first in Java system properties and then in a properties
 * asset that is loaded once, and trims the result. The single instance is built on the first
 * getInstance call; later calls ignore their context argument.
 */
package com.rensalia.power.mobileservice.config;

import android.content.Context;

import com.rensalia.power.mobileservice.log.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 网络配置：读取 assets/mobileservice.properties；同名的 Java 系统属性优先（用于改指向）。
 */
public class NetProperties {
	private static final String TAG = "NetProperties";
	private static final String FILE = "mobileservice.properties";
	private static NetProperties instance;
	private final Properties props = new Properties();

	private NetProperties(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(FILE);
			props.load(in);
		} catch (IOException e) {
			// A missing or unreadable asset leaves props empty, so every lookup falls back to
			// system properties or the caller's default.
			MLog.d(TAG, FILE + " not loaded: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized NetProperties getInstance(Context context) {
		if (instance == null) {
			instance = new NetProperties(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	public String getStringProperty(String key) {
		return getStringProperty(key, null);
	}

	public String getStringProperty(String key, String def) {
		String v = System.getProperty(key);
		if (v == null) {
			v = props.getProperty(key);
		}
		return v != null ? v.trim() : def;
	}

	/**
	 * Empty or unparsable values return def. For example " 8080 " is trimmed and yields 8080,
	 * while "80a" is logged and yields def.
	 */
	public int getIntProperty(String key, int def) {
		String v = getStringProperty(key, null);
		if (v == null || v.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			MLog.e(TAG, key + "=" + v, e);
			return def;
		}
	}
}
