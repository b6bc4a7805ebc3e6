/*
 * Each public method takes the shared TestDBHelper while holding the TestDBHelper.class lock, does
 * one read or write on test.db, and closes the helper in finally. This keeps the usage count
 * balanced even when the DAO throws. Insert failures are logged and swallowed, except in
 * createCommond, whose exception reaches the caller. The two queries return null on failure.
 */
package com.rensalia.power.mobileservice.db;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.db.pojos.HttpTestData;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.SignalData;
import com.rensalia.power.mobileservice.log.MLog;

import java.sql.SQLException;
import java.util.List;

/**
 * test.db 的读写：命令及其 ping/http/ftp/信号数据（列 id = 命令 id）。每次取用和 close 都在
 * TestDBHelper.class 锁内，使计数归零时的关闭不会与另一线程的 getHelper 交错。
 */
public class TestDBUtils {
	private static final String TAG = "TestDBUtils";

	/**
	 * Unlike the other writers this does not catch, so a failed insert propagates to the caller
	 * after the helper is closed.
	 */
	public static void createCommond(Context context, CmdData cmdData) {
		synchronized (TestDBHelper.class) {
			TestDBHelper helper = TestDBHelper.getHelper(context);
			try {
				helper.getCmdRuntimeDao().create(cmdData);
			} finally {
				helper.close();
			}
		}
	}

	public static void updateCommond(Context context, CmdData cmdData) {
		synchronized (TestDBHelper.class) {
			TestDBHelper helper = TestDBHelper.getHelper(context);
			try {
				helper.getCmdRuntimeDao().update(cmdData);
			} catch (RuntimeException e) {
				MLog.e(TAG, e.toString(), e);
			} finally {
				helper.close();
			}
		}
	}

	public static void insertPingData(Context context, List<PingTestData> list) {
		insertAll(context, PingTestData.class, list);
	}

	public static void insertHttpData(Context context, List<HttpTestData> list) {
		insertAll(context, HttpTestData.class, list);
	}

	public static void insertFtpData(Context context, List<FtpTestData> list) {
		insertAll(context, FtpTestData.class, list);
	}

	public static void insertSignalDataToDB(Context context, SparseArray<SignalData> datas) {
		synchronized (TestDBHelper.class) {
			// The null check comes before getHelper, so a null array never changes the usage
			// count.
			if (datas == null) {
				return;
			}
			TestDBHelper helper = TestDBHelper.getHelper(context);
			try {
				RuntimeExceptionDao<SignalData, Integer> dao = helper.getSignalRuntimeDao();
				// SparseArray keys are not stored; valueAt walks the values in ascending key
				// order. Each create is its own statement, unlike the batch in insertAll, so a
				// failure stops the loop with the earlier rows already kept.
				for (int i = 0; i < datas.size(); i++) {
					dao.create(datas.valueAt(i));
				}
			} catch (RuntimeException e) {
				MLog.e(TAG, e.toString(), e);
			} finally {
				helper.close();
			}
		}
	}

	/** 某命令的 ping 结果，按插入顺序 */
	public static List<PingTestData> getPingTestData(Context context, int cmdId) {
		return queryByCmd(context, PingTestData.class, cmdId);
	}

	/** 某命令的 FTP 采样和平均值，按插入顺序 */
	public static List<FtpTestData> getFtpTestData(Context context, int cmdId) {
		return queryByCmd(context, FtpTestData.class, cmdId);
	}

	/** 某命令（列 id）的全部数据，按插入顺序 */
	private static <T> List<T> queryByCmd(Context context, Class<T> clazz, int cmdId) {
		synchronized (TestDBHelper.class) {
			TestDBHelper helper = TestDBHelper.getHelper(context);
			try {
				RuntimeExceptionDao<T, Integer> dao = helper.getRuntimeExceptionDao(clazz);
				return dao.queryBuilder().orderBy("dataId", true).where().eq("id", cmdId).query();
			} catch (SQLException e) {
				MLog.e(TAG, e.toString(), e);
				return null;
			} finally {
				helper.close();
			}
		}
	}

	private static <T> void insertAll(Context context, Class<T> clazz, List<T> list) {
		synchronized (TestDBHelper.class) {
			TestDBHelper helper = TestDBHelper.getHelper(context);
			try {
				RuntimeExceptionDao<T, Integer> dao = helper.getRuntimeExceptionDao(clazz);
				insertAll(dao, list);
			} finally {
				helper.close();
			}
		}
	}

	/**
	 * A null or empty list returns without touching the DAO. Otherwise all creates run inside one
	 * callBatchTasks call, and any RuntimeException is logged and swallowed, so callers cannot
	 * tell whether the rows were stored.
	 */
	private static <T> void insertAll(final RuntimeExceptionDao<T, Integer> dao, final List<T> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			dao.callBatchTasks(new java.util.concurrent.Callable<Void>() {
				@Override
				public Void call() {
					for (T t : list) {
						dao.create(t);
					}
					return null;
				}
			});
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString(), e);
		}
	}
}
