/*
 * Callback that receives one signal-strength reading in dBm per change.
 */
package com.rensalia.power.mobileservice.samsung;

/** 三星机型上另行读取的信号强度（dBm） */
public interface SamsungSignalListener {
	void onSamsungSignalChanged(int signalChanged);
}
