/*
 * Keeps the registration flag in private SharedPreferences and stores server models and test
 * parameters in heart.db. Each database call takes the shared HeartDBHelper and closes it in
 * finally, so the helper's usage count stays balanced even when the DAO throws.
 */
package com.rensalia.power.mobileservice.db.util;

import android.content.Context;

import com.rensalia.power.mobileservice.db.HeartDBHelper;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.log.MLog;

/** 注册状态、服务器模型和测试参数的存取 */
public class DBUtil {
	private static final String TAG = "DBUtil";
	private static final String PREFS = "mobileservice";
	private static final String KEY_REGIST = "isRegist";

	/** 服务器是否已确认本终端的注册 */
	public static boolean isRegist(Context context) {
		// Returns false until setRegist(true) has been saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_REGIST, false);
	}

	public static void setRegist(Context context, boolean regist) {
		// commit writes synchronously, so the flag is on disk when this returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_REGIST, regist).commit();
	}

	public static ModelData getModelData(Context context, int modelType) {
		HeartDBHelper helper = HeartDBHelper.getHelper(context);
		try {
			// Returns null both when no row exists for the type and when the read fails, so
			// callers cannot tell the two cases apart.
			return helper.getModelRuntimeDao().queryForId(modelType);
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString(), e);
			return null;
		} finally {
			helper.close();
		}
	}

	public static void saveModelData(Context context, ModelData model) {
		HeartDBHelper helper = HeartDBHelper.getHelper(context);
		try {
			// Not caught, so a failed save propagates to the caller after the helper is closed.
			helper.getModelRuntimeDao().createOrUpdate(model);
		} finally {
			helper.close();
		}
	}

	public static ConfigsData getConfigsData(Context context) {
		HeartDBHelper helper = HeartDBHelper.getHelper(context);
		try {
			// Returns null until saveConfigsData has stored the single row.
			return helper.getConfigsRuntimeDao().queryForId(ConfigsData.ROW_ID);
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString(), e);
			return null;
		} finally {
			helper.close();
		}
	}

	public static void saveConfigsData(Context context, ConfigsData configs) {
		HeartDBHelper helper = HeartDBHelper.getHelper(context);
		try {
			helper.getConfigsRuntimeDao().createOrUpdate(configs);
		} finally {
			helper.close();
		}
	}
}
