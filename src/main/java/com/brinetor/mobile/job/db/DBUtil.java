/*
 * Keeps one ORMLite helper for job.db, created on first use with tables for ClickLog and DataLog,
 * and hands out their DAOs. saveClickLog adds one row stamped with the current time and the stored
 * phone number. getHelper is synchronized so concurrent first calls share a single instance.
 */
package com.brinetor.mobile.job.db;

import android.content.Context;
import android.text.TextUtils;

import com.brinetor.mobile.job.model.ClickLog;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.db.TablesDbHelper;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * 任务点击日志数据库。
 */
public class DBUtil {
	private static final String TAG = "DBUtil";
	private static final String DB_NAME = "job.db";
	private static TablesDbHelper helper;

	private static synchronized TablesDbHelper getHelper() {
		if (helper == null) {
			helper = new TablesDbHelper(WomApplication.getInstance(), DB_NAME, ClickLog.class, DataLog.class);
		}
		return helper;
	}

	public static RuntimeExceptionDao<ClickLog, Integer> getClickLogDao() {
		return getHelper().getRuntimeExceptionDao(ClickLog.class);
	}

	public static RuntimeExceptionDao<DataLog, Integer> getDataLogDao() {
		return getHelper().getRuntimeExceptionDao(DataLog.class);
	}

	/**
	 * 记录当前用户对按钮 btnId 的一次点击；btnId 为空时忽略。
	 */
	public static void saveClickLog(String btnId) {
		// Empty ids are dropped, and so are calls made before the application instance exists,
		// since both the helper and the phone lookup need it.
		if (TextUtils.isEmpty(btnId) || WomApplication.getInstance() == null) {
			return;
		}
		try {
			ClickLog log = new ClickLog();
			log.btnId = btnId;
			log.ctime = System.currentTimeMillis();
			log.phoneNumber = UserInfoSharedPreferences.getPhoneNumber(WomApplication.getInstance());
			getClickLogDao().create(log);
		} catch (Exception e) {
			MLog.e(TAG, "saveClickLog " + btnId, e);
		}
	}
}
