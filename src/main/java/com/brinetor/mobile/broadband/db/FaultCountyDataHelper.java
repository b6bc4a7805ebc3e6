/*
 * Reads and writes county rows (FCountyUnit) through the DAO and connection source of the
 * FaultCityDataHelper singleton, so county data lives in the same database as city data. One
 * instance is created lazily and keeps that helper for its lifetime.
 */
package com.brinetor.mobile.broadband.db;

import android.content.Context;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * County table of the fault address database (kept in FaultCityDataHelper's database).
 */
public class FaultCountyDataHelper {

	private static FaultCountyDataHelper helper = null;

	private final FaultCityDataHelper mDb;

	private FaultCountyDataHelper(Context context) {
		mDb = FaultCityDataHelper.getHelper(context);
	}

	public synchronized static FaultCountyDataHelper getHelper(Context context) {
		// The first caller's context is the one passed on to FaultCityDataHelper; contexts given
		// on later calls are ignored.
		if (helper == null) {
			helper = new FaultCountyDataHelper(context);
		}
		return helper;
	}

	/** 清空区县表 */
	public void clearHbUnit() {
		try {
			// Deletes every county row, whatever city it belongs to; a SQLException is rethrown
			// unchecked.
			TableUtils.clearTable(mDb.getConnectionSource(), FCountyUnit.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveProvinceUnit(FCountyUnit unit) {
		mDb.getCountyDao().create(unit);
	}

	/** @return the county with this id, or null */
	public FCountyUnit queryCountyById(int countyid) {
		List<FCountyUnit> list = mDb.getCountyDao().queryForEq("countyid", countyid);
		// If several rows share the id, only the first one returned by the query is used.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 查询某地市下的区县 */
	public static List<FCountyUnit> queryAllHbUnitById(Context context, int cityId) {
		// Matches on the citid column; a city with no counties gives an empty list.
		return getHelper(context).mDb.getCountyDao().queryForEq("citid", cityId);
	}
}
