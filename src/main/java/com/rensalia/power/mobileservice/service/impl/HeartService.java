/*
 * Runs a periodic heartbeat on a private `HandlerThread`. The first start command posts `beat`,
 * which calls `heartbeat` and reposts itself after an interval reread from the config each time. A
 * heartbeat registers the device if needed, stores a `HeartData` row with its serving and
 * neighbour cells, and reports it when a report model exists. It marks the row sent on success and
 * hands the reply to the running `TestService`. It then runs `RepeatReport`. All heartbeat
 * database and network work runs on the handler thread.
 */
package com.rensalia.power.mobileservice.service.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rensalia.power.mobileservice.data.CellInfo;
import com.rensalia.power.mobileservice.db.HeartDBHelper;
import com.rensalia.power.mobileservice.db.pojos.CellData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.HeartData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.util.DBUtil;
import com.rensalia.power.mobileservice.log.MLog;
import com.rensalia.power.mobileservice.util.report.RepeatReport;
import com.rensalia.power.mobileservice.util.report.ReportHeart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 心跳服务：未注册时先注册；按 ConfigsData.interval1（分钟，缺省 30）周期记录并上报心跳
 * (HeartData/CellData)，应答交给运行中的 TestService（其中的服务器命令由它执行），
 * 随后补报未上报的数据并清理旧记录（RepeatReport）。
 */
public class HeartService extends Service {
	private static final String TAG = "HeartService";
	private static final int DEFAULT_INTERVAL_MIN = 30;

	private HandlerThread thread;
	private Handler handler;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Only touched in `onStartCommand` and keeps later start commands from posting a second beat
	 * chain.
	 */
	private boolean scheduled = false;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			try {
				heartbeat();
			} catch (RuntimeException e) {
				MLog.e(TAG, e.toString(), e);
			}
			// Reposting outside the `try` keeps the chain alive when `heartbeat` throws. The delay
			// is reread each time: interval1 = 5 gives 300000 ms.
			handler.postDelayed(this, intervalMillis());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Not reference counted, so one `release` frees it however often `acquire` was called.
		wakeLock.setReferenceCounted(false);
		thread = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The isFirst extra matters only once the beat is scheduled; the very first start runs
		// `heartbeat`, which registers anyway.
		boolean first = intent != null && intent.getBooleanExtra("isFirst", false);
		if (!scheduled) {
			scheduled = true;
			handler.post(beat);
		} else if (first) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!DBUtil.isRegist(HeartService.this)) {
						ReportHeart.register(HeartService.this, imei());
					}
				}
			});
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removing all callbacks ends the repost chain before the thread's looper quits.
		handler.removeCallbacksAndMessages(null);
		thread.quit();
		releaseWakeLock();
		super.onDestroy();
	}

	public void acquireWakeLock() {
		// Held at most 10 minutes; it is released then even if `releaseWakeLock` is never called.
		wakeLock.acquire(10 * 60 * 1000L);
	}

	public void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private long intervalMillis() {
		ConfigsData c = DBUtil.getConfigsData(this);
		// A missing config or non-positive interval falls back to 30 minutes.
		int min = c != null && c.getInterval1() > 0 ? c.getInterval1() : DEFAULT_INTERVAL_MIN;
		return min * 60 * 1000L;
	}

	private void heartbeat() {
		String imei = imei();
		if (!DBUtil.isRegist(this)) {
			ReportHeart.register(this, imei);
		}
		HeartData heart = new HeartData();
		List<CellData> cells = new ArrayList<CellData>();
		// Seconds since the epoch serve as serial number and start/end time, so two heartbeats in
		// the same second share a serial number.
		int now = (int) (System.currentTimeMillis() / 1000);
		heart.setSerialNumber(now);
		heart.setHeartbeatType(1);
		heart.setStartTime(now);
		heart.setEndTime(now);
		heart.setState(0);
		fillPhoneState(heart, cells);
		HeartDBHelper helper = HeartDBHelper.getHelper(this);
		try {
			RuntimeExceptionDao<HeartData, Integer> heartDao = helper.getHeartRuntimeDao();
			// The heart row is created first so its generated id exists before each `CellData` is
			// given it and created.
			heartDao.create(heart);
			for (CellData c : cells) {
				c.setId(heart.getId());
				helper.getCellRuntimeDao().create(c);
			}
			ModelData model = DBUtil.getModelData(this, ModelData.TYPE_REPORT);
			ReportHeart report = new ReportHeart(imei, model);
			// The row stays at state 0 when there is no model or the report does not return 1;
			// only a result of 1 updates it to 1.
			if (model != null && report.report(heart, cells) == 1) {
				heart.setState(1);
				heartDao.update(heart);
				// Reads the static reference `TestService` sets in `onCreate`; when it is null the
				// reply, including any command, is not processed.
				TestService test = TestService.running;
				if (test != null) {
					test.getParserMessage(report.getBytes(), report.getUdp());
				}
			}
		} finally {
			// The helper is closed even when a DAO call throws; `RepeatReport` runs after, outside
			// this block.
			helper.close();
		}
		new RepeatReport(this, imei).run();
	}

	@SuppressWarnings("deprecation")
	private void fillPhoneState(HeartData heart, List<CellData> cells) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			heart.setBattery(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
		}
		heart.setNetworkType(tm.getNetworkType());
		CellData main = new CellData();
		main.setIsMain(1);
		main.setNetworkType(tm.getNetworkType());
		// Kept when no signal-strength entry has an available reading.
		main.setRssi(-113);
		try {
			CellLocation loc = tm.getCellLocation();
			if (loc instanceof GsmCellLocation) {
				main.setLac(((GsmCellLocation) loc).getLac());
				main.setCid(((GsmCellLocation) loc).getCid());
				main.setPsc(((GsmCellLocation) loc).getPsc());
			} else if (loc instanceof CdmaCellLocation) {
				// For CDMA, system id, base station id and network id fill the lac, cid and psc
				// fields.
				main.setLac(((CdmaCellLocation) loc).getSystemId());
				main.setCid(((CdmaCellLocation) loc).getBaseStationId());
				main.setPsc(((CdmaCellLocation) loc).getNetworkId());
			}
			SignalStrength ss = tm.getSignalStrength();
			if (ss != null) {
				for (CellSignalStrength s : ss.getCellSignalStrengths()) {
					// `Integer.MAX_VALUE` is Android's marker for an unavailable reading; the
					// first available entry wins.
					if (s.getDbm() != Integer.MAX_VALUE) {
						main.setRssi(s.getDbm());
						break;
					}
				}
			}
			List<NeighboringCellInfo> nbs = tm.getNeighboringCellInfo();
			if (nbs != null) {
				for (NeighboringCellInfo n : nbs) {
					CellInfo info = CellInfo.toNbCellInfo(n);
					CellData c = new CellData();
					c.setLac(info.getLac());
					c.setCid(info.getCid());
					c.setPsc(info.getPsc());
					c.setRssi(info.getRssi());
					c.setNetworkType(info.getNetworkType());
					cells.add(c);
				}
			}
		} catch (RuntimeException e) {
			// 没有位置/电话权限
			MLog.e(TAG, e.toString());
		}
		// Inserted at index 0 after the `try`, so the main cell is present and first even when the
		// telephony calls failed.
		cells.add(0, main);
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the cached network-provider fix is read; without one, latitude and longitude
			// stay unset.
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				heart.setLatitude(l.getLatitude());
				heart.setLongitude(l.getLongitude());
			}
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString());
		}
	}

	private String imei() {
		String imei = null;
		try {
			imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			MLog.e(TAG, e.toString());
		}
		// Upper-cased with the default locale; "N/A" when the id cannot be read.
		return imei != null ? imei.toUpperCase(Locale.getDefault()) : "N/A";
	}
}
