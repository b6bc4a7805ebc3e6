/*
 * Receives radio readings pushed by the listener classes: signal strength in dBm, call state, and
 * the cell ids cid, lac and psc.
 */
package com.rensalia.power.mobileservice.listener;

/** 接收信号、小区和通话状态的变化 */
public interface SigalListenerInterface {
	void setRssi(int rssi);

	void setCallState(int callState);

	void setCid(int cid);

	void setLac(int lac);

	void setPsc(int psc);
}
