/*
 * Opens heart.db through OrmLite and hands out one shared helper with cached DAOs for the
 * heartbeat, cell, server-model and test-parameter tables. Every getHelper call increments a usage
 * count, and each caller must pair it with exactly one close. Only when the count drops to zero
 * are the DAOs and the singleton discarded and the database really closed. Both steps lock
 * HeartDBHelper.class, so the next getHelper after a full close builds a fresh helper.
 */
package com.rensalia.power.mobileservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rensalia.power.mobileservice.db.pojos.CellData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.HeartData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 心跳库 heart.db（应用私有目录）：心跳、小区，以及注册得到的服务器模型和测试参数。
 * 与 TestDBHelper 一样按使用计数共享，close() 到 0 时才真正关闭。
 */
public class HeartDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "heart.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Number of getHelper calls not yet matched by close.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	private static HeartDBHelper helper = null;

	private RuntimeExceptionDao<HeartData, Integer> heartRuntimeDao = null;
	private RuntimeExceptionDao<CellData, Integer> cellRuntimeDao = null;
	private RuntimeExceptionDao<ModelData, Integer> modelRuntimeDao = null;
	private RuntimeExceptionDao<ConfigsData, Integer> configsRuntimeDao = null;

	public HeartDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Prefers the application context, so the long-lived shared helper does not hold on to a
	 * shorter-lived context such as an activity.
	 */
	public synchronized static HeartDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new HeartDBHelper(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		usageCounter.incrementAndGet();
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, HeartData.class);
			TableUtils.createTable(connectionSource, CellData.class);
			TableUtils.createTable(connectionSource, ModelData.class);
			TableUtils.createTable(connectionSource, ConfigsData.class);
		} catch (SQLException e) {
			Log.e(HeartDBHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, HeartData.class, true);
			TableUtils.dropTable(connectionSource, CellData.class, true);
			TableUtils.dropTable(connectionSource, ModelData.class, true);
			TableUtils.dropTable(connectionSource, ConfigsData.class, true);
		} catch (SQLException e) {
			Log.e(HeartDBHelper.class.getName(), "Can't drop tables", e);
			throw new RuntimeException(e);
		}
		onCreate(db, connectionSource);
	}

	public RuntimeExceptionDao<HeartData, Integer> getHeartRuntimeDao() {
		// Each DAO is cached on this helper instance until the final close clears it;
		// getRuntimeExceptionDao wraps SQLException in an unchecked exception, so callers see
		// runtime errors.
		if (heartRuntimeDao == null) {
			heartRuntimeDao = getRuntimeExceptionDao(HeartData.class);
		}
		return heartRuntimeDao;
	}

	public RuntimeExceptionDao<CellData, Integer> getCellRuntimeDao() {
		if (cellRuntimeDao == null) {
			cellRuntimeDao = getRuntimeExceptionDao(CellData.class);
		}
		return cellRuntimeDao;
	}

	public RuntimeExceptionDao<ModelData, Integer> getModelRuntimeDao() {
		if (modelRuntimeDao == null) {
			modelRuntimeDao = getRuntimeExceptionDao(ModelData.class);
		}
		return modelRuntimeDao;
	}

	public RuntimeExceptionDao<ConfigsData, Integer> getConfigsRuntimeDao() {
		if (configsRuntimeDao == null) {
			configsRuntimeDao = getRuntimeExceptionDao(ConfigsData.class);
		}
		return configsRuntimeDao;
	}

	@Override
	public void close() {
		synchronized (HeartDBHelper.class) {
			// Example: two holders give a count of 2. The first close leaves 1 and keeps the
			// database open; the second reaches 0 and closes it.
			if (usageCounter.decrementAndGet() <= 0) {
				heartRuntimeDao = null;
				cellRuntimeDao = null;
				modelRuntimeDao = null;
				configsRuntimeDao = null;
				helper = null;
				// Resetting to 0 means an extra close that pushed the count negative still lets
				// the next getHelper start again at 1.
				usageCounter.set(0);
				super.close();
			}
		}
	}
}
