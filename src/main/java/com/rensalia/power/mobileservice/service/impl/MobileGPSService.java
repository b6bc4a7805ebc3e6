/*
 * Extends the network service with location tracking from the Baidu location SDK. onCreate builds
 * a LocationClient and registers an inner listener on it. Each non-null fix that listener receives
 * is stored in a shared field and announced through the abstract notifyGPSInfoChanged hook for the
 * subclass. Callers start and stop fixes with startLocClient and stopLocClient, and read the
 * latest fix with getLocation.
 */
package com.rensalia.power.mobileservice.service.impl;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;

public abstract class MobileGPSService extends MobileNetWorkService {
	private static final String TAG = MobileGPSService.class.getSimpleName();
	LocationClient mLocClient;
	BDLocation location = null;
	private  MyLocationListenner myListener = new MyLocationListenner();
	private boolean isLocationClientStop=false;

	/**
	 * Delegates to the phone state monitor that the parent's onCreate sets up, so this returns
	 * null before onCreate has run.
	 */
	public KpiResult getKpiResult(int type, int resultId,GPSTlv gpsTlv) {
		return mPhoneStateMonitor != null ? mPhoneStateMonitor.getKpiResult(type, resultId,gpsTlv) : null;
	}

	private void initLoc() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Options ask for GPS, the gcj02 coordinate type and a new fix every 5000 ms once the
		// client is started.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
	}

	public void startLocClient() {
		// Needs onCreate to have built mLocClient first, because unlike stopLocClient there is no
		// null check here.
		mLocClient.start();
		mLocClient.requestLocation();
	}

	public void stopLocClient() {
		Log.d(TAG,"stopLocClient");
		if (mLocClient != null){
			mLocClient.stop();
		}
	}

	@Override
	public void onCreate() {
		// The parent runs first, so the telephony listeners and mPhoneStateMonitor exist before
		// location is set up.
		super.onCreate();
		initLoc();
	}

	@Override
	public void onDestroy() {
		if(mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
	}
	/**
	 * 定位监听，收到新位置时保存并通知
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null&&!isLocationClientStop ) {
				MobileGPSService.this.location = location;
				notifyGPSInfoChanged();
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public abstract void notifyGPSInfoChanged();

	public BDLocation getLocation() {
		return location;
	}
}
