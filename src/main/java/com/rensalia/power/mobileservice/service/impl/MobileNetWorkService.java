/*
 * Base Android service that gathers device and network state for its subclasses. onCreate looks up
 * the telephony and connectivity managers, snapshots the active network and builds the reported
 * version string. It also registers telephony listeners, which push cell id, lac, psc, rssi and
 * call state back through the setter callbacks, and a battery receiver; onDestroy undoes these
 * registrations. The getters read either the stored callback values, the cached network snapshot,
 * or ask the system managers directly.
 */
package com.rensalia.power.mobileservice.service.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rensalia.power.mobileservice.config.NetProperties;
import com.rensalia.power.mobileservice.data.BatteryInfo;
import com.rensalia.power.mobileservice.data.CellInfo;
import com.rensalia.power.mobileservice.listener.CellLocationListener2;
import com.rensalia.power.mobileservice.listener.EndCallListener2;
import com.rensalia.power.mobileservice.listener.PhoneStateMonitor;
import com.rensalia.power.mobileservice.listener.SigalListenerInterface;
import com.rensalia.power.mobileservice.listener.SingalStrengthListener2;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.samsung.SamsungSignalListener;
import com.rensalia.power.mobileservice.samsung.SamsungUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class MobileNetWorkService extends Service implements SigalListenerInterface,SamsungSignalListener{

	private static final String TAG = MobileNetWorkService.class.getSimpleName();
	
	private ConnectivityManager conMan;  
	private NetworkInfo activeNetInfo;
	private TelephonyManager tm;
	
	private int cid;
	private int lac;
	private int psc;
	/**
	 * The listeners write these through the SigalListenerInterface setters and the matching
	 * getters read them; each holds only the latest reported value.
	 */
	private int rssi;
	
	/**
	 * Updated through onSamsungSignalChanged, and starts at -113, the same value getRssi treats as
	 * no reading.
	 */
	private int samsungRssi=-113;
	private boolean isSamsung=false;
	
	private int callState;
	
	private String versionName="";
	
	private CellLocationListener2 cellLocationListener = null;
	private SingalStrengthListener2 singalStrengthListener = null;
	private EndCallListener2 callListener = null;
	protected PhoneStateMonitor mPhoneStateMonitor = null;
	
	public abstract void notifyNetWorkChanged();
	
	@Override
	public void onCreate() {
		super.onCreate();
		MLog.d(TAG, "onCreate()");
		tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
		conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);  
		// Snapshot taken once; getConnectionType and isNetworkAvailable read it, and only
		// enableGetNetWorkInfo refreshes it.
		activeNetInfo = conMan.getActiveNetworkInfo();
		try {
			PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(), 0);
			String packageName=pinfo.packageName;
			MLog.d(TAG, "packageName="+packageName);
			
			{
				// Example: with version.model set to anything but user, 2.0.2 becomes 202 and then
				// 202002, and the suffix.tag property, empty by default, is appended.
				versionName = "2.0.2";
				NetProperties mNetProperties = NetProperties.getInstance(this);
				String versionModel = mNetProperties.getStringProperty("version.model", "user");
				String suffixTtag = mNetProperties.getStringProperty("suffix.tag", "");
				if(!versionModel.equals("user")){
					versionName=versionName.replace(".", "")+"002";
				}
				versionName += suffixTtag;
			}
			MLog.d(TAG, "versionName="+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e("MobileNetWorkService", e.toString(), e);
		}
		// The receiver also gets the last battery state soon after registration, because the
		// battery-changed broadcast is sticky.
		initSigalListener();
		IntentFilter intentFilter = new IntentFilter();
		//Action：电池电量发生改变 
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatInfoReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		MLog.d(TAG, "onDestroy()");
		unregisterReceiver(mBatInfoReceiver);
		// Each listener is passed LISTEN_NONE so the telephony manager stops calling it once the
		// service is gone.
		tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_NONE);
		tm.listen(singalStrengthListener, PhoneStateListener.LISTEN_NONE);
		tm.listen(cellLocationListener, PhoneStateListener.LISTEN_NONE);
		tm.listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	public String getNetworkOperator(){
		return tm.getNetworkOperator();
	}
	
	public int getConnectionType(){
		return activeNetInfo.getType();
	}
	
	public boolean isConnectWifi(){
		return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
	}
	
	public boolean isOpenedWifi(){
		WifiManager wm=(WifiManager)getSystemService(WIFI_SERVICE);
		return wm.getWifiState()==WifiManager.WIFI_STATE_ENABLED;
	}
	
	/**
	 * 获取软件版本
	 * @return
	 */
	public String getAppVersion(){
		return versionName;
	}
	
	/**
	 * 获得系统版本
	 * @return
	 */
	public int getSysVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public String getModel(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * 检测网络是否可用
	 * @return boolean 可用返回true
	 */
	public boolean isNetworkAvailable(){
		return activeNetInfo.isAvailable();
	}

	/**
	 * 是否支持获取网络信息
	 * @return
	 */
	public boolean enableGetNetWorkInfo(){
		// Refreshes the cached snapshot as well as testing it, so calling this first keeps
		// getConnectionType and isNetworkAvailable current.
		activeNetInfo = conMan.getActiveNetworkInfo();
		return activeNetInfo != null;
	}
	
	/**
	 * 检测gprs是否连接
	 * @return boolean  已连接 返回true
	 */
	public boolean isConnectGPRS(){
		return conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * 获取手机连接的网络type,对应TelephonyManager中的NETWORK_TYPE_*
	 * @return int
	 */
	public int getNetworkType(){
		return tm.getNetworkType();
	}
	
	/**
	 * 是否2G网络
	 * @return
	 */
	public boolean is2GNetWork(){
		boolean is2GNetWork=false;
		int networkType=tm.getNetworkType();
		// Only EDGE, GPRS and CDMA count as 2G here. Other types that MobileUtil.getNetworkClass
		// puts in 2G, such as 1xRTT or IDEN, return false.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
			is2GNetWork=true;
			break;
		}
		return is2GNetWork;
	}
	
	/**
	 * 获取手机imei
	 * @return
	 */
	public String getImei(){
		String imei=tm.getDeviceId();
		// The id is upper-cased with the default locale, and a null device id becomes N/A.
		return imei != null ? imei.toUpperCase(Locale.getDefault()) : "N/A";
	}
	
	public List<CellInfo> getNeighboringCellInfo(){
		List<CellInfo> relist = new ArrayList<CellInfo>();
		List<NeighboringCellInfo> list = tm.getNeighboringCellInfo();
		if(list!=null){
			// Slots start at -1 and are filled front to back, so the first -1 marks the end of the
			// PSCs already kept. The array has one slot per neighbour, so a new PSC always has
			// room.
			int[] pscs = new int[list.size()];
			Arrays.fill(pscs, -1);
			for(NeighboringCellInfo info : list){
				// 按psc去重
				boolean newPsc = true;
				int i = 0;
				// The loop scans every filled slot, and on leaving it i is the first free slot,
				// where a new PSC is stored. Example: PSCs 10, 20, 10 keep the first two cells and
				// skip the third.
				for(; i<pscs.length; i++){
					if(pscs[i] == -1){
						break;
					}else if(pscs[i] == info.getPsc()){
						newPsc = false;
					}
				}
				if(newPsc){
					relist.add(CellInfo.toNbCellInfo(info));
					pscs[i] = info.getPsc();
				}
			}
		}
		return relist;
	}
	
	/**
	 * 判断是否开启飞行模式
	 * @return ture if enable
	 */
	public boolean isAirplaneModeOn() {
		// Reads the airplane-mode setting with a default of 0, so a missing value counts as off.
		return Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * 初始化监听
	 */
	private void initSigalListener(){
		// Samsung devices are flagged so that getRssi can fall back to the Samsung signal value.
		if(SamsungUtil.isSamsung(this)){
			isSamsung=true;
		}
		singalStrengthListener = new SingalStrengthListener2(this);
		mPhoneStateMonitor = new PhoneStateMonitor(this);
		tm.listen(singalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		cellLocationListener = new CellLocationListener2(this);
		callListener = new EndCallListener2(this);
		tm.listen(cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
		tm.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The monitor listens for service, cell, call, data connection and signal events alongside
		// the single-purpose listeners above.
		tm.listen(mPhoneStateMonitor, PhoneStateListener.LISTEN_SERVICE_STATE
				| PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_CALL_STATE
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);		
	}
	
	public int getCid() {
		return cid;
	}

	public int getLac() {
		return lac;
	}

	public int getPsc() {
		return psc;
	}

	public int getRssi() {
		//在三星机器上获取不到rssi时用samsung提供的接口获取
		if(rssi==-113 && isSamsung && samsungRssi!=-1){
			return samsungRssi;
		}
		return rssi;
	}

	public int getCallState() {
		return callState;
	}

	@Override
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public void setCallState(int callState) {
		this.callState = callState;
	}

	@Override
	public void setCid(int cid) {
		this.cid = cid;
	}

	@Override
	public void setLac(int lac) {
		this.lac = lac;
	}

	@Override
	public void setPsc(int psc) {
		this.psc = psc;
	}
	
	private BatteryInfo batteryInfo;
	
	/**
	 * Null until the first battery broadcast arrives.
	 */
	public BatteryInfo getBatteryInfo(){
		return batteryInfo;
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		      String action = intent.getAction();
		      
		      if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
		    	  // Each broadcast replaces the object. Missing extras fall back to level 0,
		    	  // unknown health, AC plugged, scale 100 and unknown status.
		    	  batteryInfo = new BatteryInfo();
		    	  batteryInfo.setBatteryLevel(intent.getIntExtra("level", 0));
		    	  batteryInfo.setBatteryHealth(intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN));
		    	  batteryInfo.setBatteryPlugged(intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
		    	  batteryInfo.setBatteryScale(intent.getIntExtra("scale", 100));
		    	  batteryInfo.setBatteryStatus(intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN));
		      }
		}
	};


	@Override
	public void onSamsungSignalChanged(int signalChanged) {
		samsungRssi=signalChanged;
	}


}
