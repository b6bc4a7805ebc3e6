package com.brinetor.mobile.wom.hb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brinetor.mobile.utils.MLog;

import java.util.LinkedHashMap;
import java.util.Map;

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
	private final Context appContext;

	private HbDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	static synchronized HbDataBaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new HbDataBaseHelper(app);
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

	/** 各菜单的使用次数 (菜单 id -> 次数)，按菜单 id 排序 */
	public static Map<String, Integer> getCounts(Context context) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Cursor c = null;
		try {
			c = getInstance(context).getReadableDatabase().query(TABLE, new String[] { COL_MENU_ID, COL_COUNT },
					COL_COUNT + " > 0", null, null, null, COL_MENU_ID);
			while (c.moveToNext()) {
				counts.put(c.getString(0), c.getInt(1));
			}
		} catch (Exception e) {
			MLog.e(TAG, "getCounts", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return counts;
	}

	/** 已上报的次数从计数中扣除 (上报期间新增的点击保留) */
	public static void subtractCounts(Context context, Map<String, Integer> sent) {
		try {
			SQLiteDatabase db = getInstance(context).getWritableDatabase();
			synchronized (HbDataBaseHelper.class) {
				for (Map.Entry<String, Integer> e : sent.entrySet()) {
					db.execSQL("UPDATE " + TABLE + " SET " + COL_COUNT + " = " + COL_COUNT + " - ? WHERE " + COL_MENU_ID
							+ " = ?", new Object[] { e.getValue(), e.getKey() });
				}
				db.delete(TABLE, COL_COUNT + " <= 0", null);
			}
		} catch (Exception e) {
			MLog.e(TAG, "subtractCounts", e);
		}
	}
}
