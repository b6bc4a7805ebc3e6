package com.brinetor.mobile.job.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinetor.mobile.job.model.ClickLog;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * 任务点击日志数据库。
 */
public class DBUtil {
	private static final String TAG = "DBUtil";
	private static final String DB_NAME = "job.db";
	private static final int DB_VERSION = 1;
	private static DbHelper helper;

	private static class DbHelper extends OrmLiteSqliteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
			try {
				TableUtils.createTableIfNotExists(cs, ClickLog.class);
				TableUtils.createTableIfNotExists(cs, DataLog.class);
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
			onCreate(db, cs);
		}
	}

	private static synchronized DbHelper getHelper() {
		if (helper == null) {
			helper = new DbHelper(WomApplication.getInstance());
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
