/*
 * ORMLite open helper for a database whose table classes are supplied at construction. onCreate
 * creates each table if it is missing. onUpgrade runs the same pass, so an upgrade adds new tables
 * but leaves existing ones unchanged.
 */
package com.brinetor.mobile.wom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * A database (version 1) that only holds the given tables, each created when missing.
 */
public class TablesDbHelper extends OrmLiteSqliteOpenHelper {
	private final Class<?>[] tables;

	public TablesDbHelper(Context context, String dbName, Class<?>... tables) {
		super(context, dbName, null, 1);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			for (Class<?> table : tables) {
				TableUtils.createTableIfNotExists(cs, table);
			}
		} catch (java.sql.SQLException e) {
			// The SQLException is wrapped unchecked because the override cannot declare it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		onCreate(db, cs);
	}
}
