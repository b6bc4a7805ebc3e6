/*
 * Owns the treatpro.db SQLite file through ORMLite, plus one lazily built DAO for Olsbean rows. A
 * single process-wide instance is made from the application context. A type's cache is replaced by
 * calling clearHbUnit and then saveProvinceUnit for each order; queryAllHbUnitBytype reads it
 * back.
 */
package com.brinetor.mobile.broadband.treatproexpandt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinetor.mobile.broadband.treatprot.Olsbean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Cache of the last order list of each progress type (sqltype = intents_type "1"/"2"/"3").
 * Olsbean has no id column, so rows are only created, queried and deleted by sqltype.
 */
public class TreatproDataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "treatpro.db";

	private static final int DATABASE_VERSION = 1;

	private static TreatproDataBaseHelper helper = null;

	private RuntimeExceptionDao<Olsbean, Integer> mDao = null;

	private TreatproDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public synchronized static TreatproDataBaseHelper getHelper(Context context) {
		if (helper == null) {
			// The application context keeps the singleton from holding on to an activity.
			helper = new TreatproDataBaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Olsbean.class);
		} catch (SQLException e) {
			Log.e(TreatproDataBaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// An upgrade discards all cached orders; the true argument ignores errors if the table
			// is already missing.
			TableUtils.dropTable(connectionSource, Olsbean.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * synchronized so that concurrent first calls build only one DAO.
	 */
	public synchronized RuntimeExceptionDao<Olsbean, Integer> getHbUnitRuntimeDao() {
		if (mDao == null) {
			mDao = getRuntimeExceptionDao(Olsbean.class);
		}
		return mDao;
	}

	/** 删除某类型的缓存订单 */
	public void clearHbUnit(String sqltype) {
		try {
			DeleteBuilder<Olsbean, Integer> db = getHbUnitRuntimeDao().deleteBuilder();
			db.where().eq("sqltype", sqltype);
			// Deletes only rows of this type; cached orders of other types stay.
			db.delete();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveProvinceUnit(Olsbean bean) {
		// Every save stamps the current epoch milliseconds into timeLog, overwriting any value the
		// bean had.
		bean.setTimeLog(String.valueOf(System.currentTimeMillis()));
		getHbUnitRuntimeDao().create(bean);
	}

	public static List<Olsbean> queryAllHbUnitBytype(Context context, String sqltype) {
		return getHelper(context).getHbUnitRuntimeDao().queryForEq("sqltype", sqltype);
	}
}
