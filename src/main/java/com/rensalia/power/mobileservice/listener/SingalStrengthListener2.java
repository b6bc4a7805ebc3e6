/*
 * Turns each signal-strength update into one dBm value for setRssi, using -113 as the floor
 * whenever the reading is missing or out of range.
 */
package com.rensalia.power.mobileservice.listener;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/** 信号强度（dBm）：GSM/WCDMA 由 ASU 换算，CDMA 直接取 dBm */
public class SingalStrengthListener2 extends PhoneStateListener {
	private final SigalListenerInterface listener;

	public SingalStrengthListener2(SigalListenerInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (signalStrength.isGsm()) {
			int asu = signalStrength.getGsmSignalStrength();
			// ASU values 0 to 98 map linearly, so 20 gives 20*2-113 = -73; any other value, 99
			// included, gives -113.
			listener.setRssi(asu >= 0 && asu < 99 ? asu * 2 - 113 : -113);
		} else {
			int dbm = signalStrength.getCdmaDbm();
			// Only negative CDMA readings are taken as dBm; zero or a positive value becomes -113.
			listener.setRssi(dbm < 0 ? dbm : -113);
		}
	}
}
