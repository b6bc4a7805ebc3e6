/*
 * Forwards every telephony call-state change to the SigalListenerInterface given at construction;
 * only the state int is passed on, and the incoming number is dropped.
 */
package com.rensalia.power.mobileservice.listener;

import android.telephony.PhoneStateListener;

/** 通话状态 */
public class EndCallListener2 extends PhoneStateListener {
	private final SigalListenerInterface listener;

	public EndCallListener2(SigalListenerInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		listener.setCallState(state);
	}
}
