/*
 * Forwards each cell location change to the given listener as cid, lac and psc. For CDMA the base
 * station, system and network ids go through the same three setters, so the listener receives
 * different meanings depending on the network.
 */
package com.rensalia.power.mobileservice.listener;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/** 小区变化：GSM 取 cid/lac/psc；CDMA 取基站号/系统号/网络号 */
public class CellLocationListener2 extends PhoneStateListener {
	private final SigalListenerInterface listener;

	public CellLocationListener2(SigalListenerInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		if (location instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) location;
			listener.setCid(gsm.getCid());
			listener.setLac(gsm.getLac());
			listener.setPsc(gsm.getPsc());
		} else if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) location;
			listener.setCid(cdma.getBaseStationId());
			listener.setLac(cdma.getSystemId());
			listener.setPsc(cdma.getNetworkId());
		}
	}
}
