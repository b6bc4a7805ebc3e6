package com.brinetor.mobile.wom.hb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brinetor.mobile.utils.MLog;

/**
 * 菜单使用次数统计数据库（菜单 id -> 点击次数）。
 */
public class HbDataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "HbDataBaseHelper";
	private static final String DB_NAME = "hb_count.db";
	private static final int DB_VERSION = 1;
	static final String TABLE = "usage_count";
	static final String COL_MENU_ID = "menuId";
	static final String COL_COUNT = "count";
	private static HbDataBaseHelper instance;

	private HbDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	static synchronized HbDataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HbDataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COL_MENU_ID + " TEXT PRIMARY KEY, " + COL_COUNT
				+ " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * 菜单 menuId 的使用次数加一；menuId 为空时忽略。
	 */
	public static void incrementCount(Context context, String menuId) {
		if (context == null || TextUtils.isEmpty(menuId)) {
			return;
		}
		try {
			SQLiteDatabase db = getInstance(context).getWritableDatabase();
			synchronized (HbDataBaseHelper.class) {
				db.execSQL("UPDATE " + TABLE + " SET " + COL_COUNT + " = " + COL_COUNT + " + 1 WHERE " + COL_MENU_ID
						+ " = ?", new Object[] { menuId });
				ContentValues values = new ContentValues();
				values.put(COL_MENU_ID, menuId);
				values.put(COL_COUNT, 1);
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (Exception e) {
			MLog.e(TAG, "incrementCount " + menuId, e);
		}
	}
}
