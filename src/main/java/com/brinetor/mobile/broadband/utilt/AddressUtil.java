/*
 * Refreshes local city and county tables from one server request. The request is sent only when
 * none is in flight and the city table is empty, no refresh time is stored, or the last refresh is
 * more than 20 hours old. The response is parsed twice on a background thread, once as cities and
 * once as counties. Each table is cleared and refilled only if its own parse reports success;
 * afterwards the refresh time is saved and the in-flight flag cleared.
 */
package com.brinetor.mobile.broadband.utilt;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.FCityResBean;
import com.brinetor.mobile.broadband.bean.comm.FCountyResBean;
import com.brinetor.mobile.broadband.bean.comm.FaultAddressReqBean;
import com.brinetor.mobile.broadband.db.FCityUnit;
import com.brinetor.mobile.broadband.db.FCountyUnit;
import com.brinetor.mobile.broadband.db.FaultCityDataHelper;
import com.brinetor.mobile.broadband.db.FaultCountyDataHelper;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import java.util.List;

/**
 * 获取保障城市、县数据的工具类
 */

public class AddressUtil
{
	private static final String TAG = "AddressUtil";
	/**
	 * In-flight flag shared by all callers; set on the calling thread and cleared either on the
	 * worker thread or in the error callback.
	 */
	static boolean mIsRequest = false;

	/**
	 * 获取保障城市、县数据的httpRequest
	 */
	public static void httpRequestFaultCityData(final Context context)
	{

		FaultCityDataHelper mFaultCityDataHelper = FaultCityDataHelper.getHelper(context);
		long mFcityCount = mFaultCityDataHelper.getHbUnitRuntimeDao().countOf();
		MLog.d(TAG, "查询保障城市数据条数:" + mFcityCount);
		long lastTime = SharedPreferencesUtil.getLong(context, "last_fault_addaddess_time", 0);
		// The limit 20*60*60*1000 is 72,000,000 ms; a refresh 21 hours ago is 75,600,000 ms old,
		// so it requests again.
		if (!mIsRequest && (mFcityCount == 0 || lastTime == 0 || (System.currentTimeMillis() - lastTime) > (20 * 60 * 60 * 1000)))
		{
			mIsRequest = true;
			FaultAddressReqBean bean = new FaultAddressReqBean();
			HttpTools.addRequest(context, bean, new HttpTools.ResponseListener()
			{
				@Override
				public void onResponse(final String response, int flag)
				{
					MLog.d(TAG, "FaultAddressReqBean response:" + response);
					// Database clearing and saving run off the response callback thread.
					new Thread()
					{
						@Override
						public void run()
						{
							FCityResBean cityBean = new FCityResBean(response);
							int i;
							if (cityBean.isSuccess())
							{
								List<FCityUnit> adlist = cityBean.adlist;
								FaultCityDataHelper mFaultCityDataHelper = FaultCityDataHelper.getHelper(context);
								mFaultCityDataHelper.clearHbUnit();
								for (i = 0; i < adlist.size(); i++)
								{
									mFaultCityDataHelper.saveCityUnit(adlist.get(i));
								}
							}
							FCountyResBean countyBean = new FCountyResBean(response);
							if (countyBean.isSuccess())
							{
								List<FCountyUnit> conlist = countyBean.conlist;
								FaultCountyDataHelper mFaultCountyDataHelper = FaultCountyDataHelper.getHelper(context);
								mFaultCountyDataHelper.clearHbUnit();
								for (i = 0; i < conlist.size(); i++)
								{
									mFaultCountyDataHelper.saveProvinceUnit(conlist.get(i));
								}
							}
							// Saved whether or not either parse succeeded, so the next attempt
							// waits another 20 hours unless the city table is empty.
							SharedPreferencesUtil.putLong(context, "last_fault_addaddess_time", System.currentTimeMillis());
							MLog.d(TAG, "宽带保障城市、县数据信息保存完成");
							mIsRequest = false;
						}
					}.start();
				}

				@Override
				public void onErrorResponse(VolleyError erro, int flag)
				{
					// A network error clears the flag and leaves the stored tables and refresh
					// time untouched.
					mIsRequest = false;
				}
			});
		}
	}
}
