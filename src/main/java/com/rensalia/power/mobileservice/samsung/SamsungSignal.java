/*
 * Reports the strongest dBm across all radio technologies to TestService.onSamsungSignalChanged.
 * Registration and unregistration are both posted to the main looper, so they run in call order
 * and the listener field is only touched on that thread. As a result, finish called right after
 * getSamsungSignal still finds the listener set and removes it.
 */
package com.rensalia.power.mobileservice.samsung;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.rensalia.power.mobileservice.service.impl.TestService;

import java.util.List;

/**
 * 三星机型上 RSSI 常读不到：测试期间另外监听信号，取各制式中最强的 dBm 交给服务
 * (onSamsungSignalChanged)。监听在主线程注册和注销。
 */
public class SamsungSignal {
	private final Handler main = new Handler(Looper.getMainLooper());
	private PhoneStateListener listener;

	public static SamsungSignal getSamsungSignal(final TestService service) {
		final SamsungSignal s = new SamsungSignal();
		s.main.post(new Runnable() {
			@Override
			public void run() {
				// The listener is created inside the main-thread runnable, so its callbacks arrive
				// on the main looper.
				s.listener = new PhoneStateListener() {
					@Override
					public void onSignalStrengthsChanged(SignalStrength ss) {
						int best = Integer.MIN_VALUE;
						List<CellSignalStrength> list = ss.getCellSignalStrengths();
						for (CellSignalStrength c : list) {
							int dbm = c.getDbm();
							// Integer.MAX_VALUE marks an unavailable reading and is skipped. For
							// example, readings of -95 and MAX_VALUE give -95.
							if (dbm != Integer.MAX_VALUE && dbm > best) {
								best = dbm;
							}
						}
						// An empty list, or one with only unavailable readings, leaves best at
						// MIN_VALUE, which is reported as -1.
						service.onSamsungSignalChanged(best == Integer.MIN_VALUE ? -1 : best);
					}
				};
				tm(service).listen(s.listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		});
		return s;
	}

	public void finish(final TestService service) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					tm(service).listen(listener, PhoneStateListener.LISTEN_NONE);
					listener = null;
				}
			}
		});
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
