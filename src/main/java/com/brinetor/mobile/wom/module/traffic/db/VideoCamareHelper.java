package com.brinetor.mobile.wom.module.traffic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database. This class also usually provides the DAOs used by the other
 * classes.
 * 
 */
public class VideoCamareHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * 视频监控浏览记录数据库名
	 */
	private static String DATABASE_NAME = "video_camare.db";

	private static int DATABASE_VERSION = 4;

	/**
	 * the DAO object used to access the 视频监控浏览记录表
	 */

	private RuntimeExceptionDao<TrafficCamera, Integer> mVideoCamareDao = null;

	/**
	 * One instance is shared by every caller of getHelper; usageCounter counts the getHelper calls
	 * that have not yet been matched by close.
	 */
	private static VideoCamareHelper helper = null;

	private static final AtomicInteger usageCounter = new AtomicInteger(0);

	private static final String TAG = VideoCamareHelper.class.getSimpleName();

	private VideoCamareHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper. Every call increments the
	 * counter, even when it reuses the instance, so each call needs its own close.
	 */
	public synchronized static VideoCamareHelper getHelper(Context context) {
		if (helper == null) {
			helper = new VideoCamareHelper(context);
		}
		usageCounter.incrementAndGet();
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(VideoCamareHelper.class.getName(), "onCreate");
			// Throwing unchecked stops the open from going on with no table.
			TableUtils.createTable(connectionSource, TrafficCamera.class);
		} catch (SQLException e) {
			Log.e(VideoCamareHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it, so browsing history is discarded
		// rather than migrated.
		if (newVersion != oldVersion) {
			try {
				Log.i(VideoCamareHelper.class.getName(), "onUpgrade");
				TableUtils.dropTable(connectionSource, TrafficCamera.class, true);
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				Log.e(VideoCamareHelper.class.getName(), "Can't drop databases", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The DAO is created once and cached; close clears it together with the helper.
	 */
	public RuntimeExceptionDao<TrafficCamera, Integer> getDao() {
		if (null == mVideoCamareDao) {
			mVideoCamareDao = getRuntimeExceptionDao(TrafficCamera.class);
		}
		return mVideoCamareDao;
	}

	/**
	 * Keeps one row per cid. A repeat visit only refreshes createTime, and pruning runs only after
	 * an insert.
	 */
	public void saveVideoCamareHis(TrafficCamera videoCamare) {
		try {
			TrafficCamera tc = getDao().queryBuilder().where().eq("cid", videoCamare.cid).queryForFirst();
			if (null != tc) {
				tc.createTime = videoCamare.createTime;
				getDao().update(tc);
			} else {
				getDao().create(videoCamare);
				// 只保留最近的记录，超出时删除第三条
				List<TrafficCamera> vcs = getDao().queryBuilder().orderBy("createTime", false).query();
				if (null != vcs && vcs.size() > 2) {
					MLog.d(TAG, "vcs size > 2");
					TrafficCamera vc = vcs.get(2);
					getDao().delete(vc);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<TrafficCamera> queryVideoCamare() {
		return getDao().queryForAll();
	}

	@Override
	public void close() {

		// Only the close that matches the last outstanding getHelper releases the database.
		// Clearing helper makes the next getHelper build a fresh instance. Holds getHelper's lock,
		// so no getHelper hands out this instance while it is being closed.
		synchronized (VideoCamareHelper.class) {
			if (usageCounter.decrementAndGet() == 0) {
				helper = null;
				mVideoCamareDao = null;
				super.close();
			}
		}
	}
}
