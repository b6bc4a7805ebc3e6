/*
 * Single shared ORMLite helper for fault_address.db, which holds the city and county tables.
 * onCreate builds both tables; onUpgrade drops and rebuilds them, so stored rows are lost whenever
 * the version changes. The two DAOs are created lazily under a lock. The city methods are public,
 * while the county DAO is package-private.
 */
package com.brinetor.mobile.broadband.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Database of the fault address data (cities and counties). It owns both tables; the county
 * table is used through FaultCountyDataHelper. One shared instance, used from the UI thread and
 * from AddressUtil's worker thread.
 */
public class FaultCityDataHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "fault_address.db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Created once with the application context, so no Activity is held by the singleton.
	 */
	private static FaultCityDataHelper helper = null;

	private RuntimeExceptionDao<FCityUnit, Integer> mCityDao = null;

	private RuntimeExceptionDao<FCountyUnit, Integer> mCountyDao = null;

	private FaultCityDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each create a helper for the same database.
	 */
	public synchronized static FaultCityDataHelper getHelper(Context context) {
		if (helper == null) {
			helper = new FaultCityDataHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, FCityUnit.class);
			TableUtils.createTable(connectionSource, FCountyUnit.class);
		} catch (SQLException e) {
			Log.e(FaultCityDataHelper.class.getName(), "Can't create database", e);
			// Rethrown so opening the database fails instead of continuing without tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// ignoreErrors true lets the drop pass when a table does not exist.
			TableUtils.dropTable(connectionSource, FCityUnit.class, true);
			TableUtils.dropTable(connectionSource, FCountyUnit.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cached after the first call; the lock makes concurrent callers share one DAO.
	 */
	public synchronized RuntimeExceptionDao<FCityUnit, Integer> getHbUnitRuntimeDao() {
		if (mCityDao == null) {
			mCityDao = getRuntimeExceptionDao(FCityUnit.class);
		}
		return mCityDao;
	}

	synchronized RuntimeExceptionDao<FCountyUnit, Integer> getCountyDao() {
		if (mCountyDao == null) {
			mCountyDao = getRuntimeExceptionDao(FCountyUnit.class);
		}
		return mCountyDao;
	}

	/** 清空地市表 */
	public void clearHbUnit() {
		try {
			// Removes every row from fault_city only; county rows stay.
			TableUtils.clearTable(getConnectionSource(), FCityUnit.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveCityUnit(FCityUnit unit) {
		getHbUnitRuntimeDao().create(unit);
	}

	public List<FCityUnit> queryAllHbUnit() {
		return getHbUnitRuntimeDao().queryForAll();
	}

	/** @return the city with this id, or null */
	public FCityUnit queryCityById(int cityid) {
		// Looks up by the cityid column rather than a primary key. With duplicate rows the first
		// is returned; with none, null.
		List<FCityUnit> list = getHbUnitRuntimeDao().queryForEq("cityid", cityid);
		return list.isEmpty() ? null : list.get(0);
	}
}
