/*
 * Keeps the latest radio readings reported by the telephony callbacks: signal strength in dBm,
 * area code, cell id, scrambling or network id, data network type and call state. Each callback
 * overwrites its own fields and the getters return whatever was stored last. Values stay at -9999,
 * or -1 for the network type, until the first matching callback. The listener has to be registered
 * with a TelephonyManager for any of these to change.
 */
package com.brinetor.mobile.ep.listener;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.brinetor.mobile.utils.MLog;

import java.lang.reflect.Method;

public class PhoneStateMonitor extends PhoneStateListener {
	public static final int DEFAULT_VALUE = -9999;

	private int mRssi = DEFAULT_VALUE;
	private int mLac = DEFAULT_VALUE;
	private int mCid = DEFAULT_VALUE;
	private int mPsc = DEFAULT_VALUE;
	private int mNetworkType = -1;
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;

	public int getRssi() {
		return mRssi;
	}

	public int getLac() {
		return mLac;
	}

	public int getCid() {
		return mCid;
	}

	public int getPsc() {
		return mPsc;
	}

	public int getCallState() {
		return mCallState;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);

		int lastStrength;

		if (signalStrength.isGsm()) {
			lastStrength = signalStrength.getGsmSignalStrength();
		} else {
			lastStrength = signalStrength.getEvdoDbm();
		}

		// ASU 转换为 dBm，99 表示未知；非GSM的读数已是 dBm（负值），原样保留
		if (lastStrength != 0) {
			// For example, ASU 20 gives -113 + 40 = -73, and 99 or above gives -113. A negative
			// reading is dBm already and kept as it is. A reading of 0 leaves the previous value.
			mRssi = lastStrength < 0 ? lastStrength : (lastStrength < 99 ? (-113 + 2 * lastStrength) : -113);
		}
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		Method mMethod;
		if (location instanceof GsmCellLocation) {
			GsmCellLocation mLocation = (GsmCellLocation) location;
			try {
				// Masking keeps the low 16 bits, so an unknown id of -1 becomes 0xffff (65535) and
				// 0x12ABCD becomes 0xABCD; when the cid is 0xffff the lac is set to 0xffff as
				// well.
				mCid = mLocation.getCid() & 0xffff;

				mLac = (mCid != 0xffff ? mLocation.getLac() : 0xffff);

				// When the platform lacks getPsc, getMethod throws and the catch leaves mPsc
				// unchanged, after mCid and mLac are already stored.
				mMethod = GsmCellLocation.class.getMethod("getPsc");

				if (mMethod != null) {
					mPsc = mLocation.getPsc();
				} else {
					MLog.d("PhoneStateMonitor", "getPsc No such method");
				}
			} catch (Exception e) {

			}
		} else if (location instanceof CdmaCellLocation) {
			CdmaCellLocation mLocation = (CdmaCellLocation) location;
			try {
				mCid = mLocation.getBaseStationId();
				mLac = mLocation.getSystemId();
				// A base station id of 0 or below marks both ids as 0xffff, the same value the GSM
				// branch uses for an unknown cell; the network id is stored in mPsc.
				if (mCid <= 0) {
					mCid = mLac = 0xffff;
				}
				mPsc = mLocation.getNetworkId();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		mCallState = state;
	}

	@Override
	public void onDataConnectionStateChanged(int state, int networkType) {
		super.onDataConnectionStateChanged(state, networkType);

		mNetworkType = networkType;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		String numeric = serviceState.getOperatorNumeric();

		if (numeric != null) {
			numeric.length();
		}

	}

	/**
	 * Maps the listed codes to one of three operator name strings and any other number to 未知.
	 */
	public String getOperatorName(int number) {
		String operatorName;
		switch (number) {
		case 0:
		case 7:
		case 2:
			operatorName = "中国移动";
			break;
		case 1:
		case 6:
			operatorName = "中国联通";
			break;
		case 3:
		case 13:
		case 12:
			operatorName = "中国电信";
			break;
		default:
			operatorName = "未知";
			break;
		}
		return operatorName;
	}
}
