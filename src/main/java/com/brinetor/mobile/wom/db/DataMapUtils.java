/*
 * Persists a string key-value cache in one SQLite table through ORMLite. getDao lazily creates a
 * single TablesDbHelper, and reads and writes look rows up by the unique key column. All methods
 * synchronize on the class, so a put's read-then-write never interleaves with another call.
 * Failures are logged and become null or a skipped write.
 */
package com.brinetor.mobile.wom.db;

import android.content.Context;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.db.pojos.DataMap;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * 持久化的键值缓存（如首页广告、模块数据）。
 */
public class DataMapUtils {
	private static final String TAG = "DataMapUtils";
	private static final String DB_NAME = "wom_data.db";
	private static TablesDbHelper helper;

	private static synchronized RuntimeExceptionDao<DataMap, Integer> getDao(Context context) {
		if (helper == null) {
			// The application context keeps the static helper from holding an Activity. The first
			// caller opens the database for all later calls.
			helper = new TablesDbHelper(context.getApplicationContext(), DB_NAME, DataMap.class);
		}
		return helper.getRuntimeExceptionDao(DataMap.class);
	}

	/** 读取缓存，不存在时返回 null */
	public static synchronized DataMap getDataMap(Context context, String key) {
		try {
			List<DataMap> list = getDao(context).queryForEq(DataMap.KEY, key);
			return list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			MLog.e(TAG, "getDataMap " + key, e);
			return null;
		}
	}

	/** 读取缓存的值，不存在时返回 null */
	public static String getDataValue(Context context, String key) {
		DataMap map = getDataMap(context, key);
		return map == null ? null : map.getValue();
	}

	/** 写入（覆盖）缓存 */
	public static synchronized void putDataMap(Context context, String key, String value) {
		try {
			RuntimeExceptionDao<DataMap, Integer> dao = getDao(context);
			// Reusing the existing row keeps its id, so createOrUpdate updates it instead of
			// inserting a second row that the unique key would reject.
			DataMap map = getDataMap(context, key);
			if (map == null) {
				map = new DataMap();
				map.setKey(key);
			}
			map.setValue(value);
			dao.createOrUpdate(map);
		} catch (Exception e) {
			MLog.e(TAG, "putDataMap " + key, e);
		}
	}
}
