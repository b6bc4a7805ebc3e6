/*
 * Default SocketHandler callbacks that only log. Subclasses override onSuccess or onFailure; both
 * are called from onPostExecute on the main thread.
 */
package com.rensalia.power.mobileservice.net;

import com.rensalia.power.mobileservice.log.MLog;

/** SocketHandler 的结果回调（主线程） */
public abstract class AbstractHandlerCallBack<T> {
	private static final String TAG = "HandlerCallBack";

	public void onSuccess(T t) {
		MLog.d(TAG, "onSuccess");
	}

	public void onFailure(Exception e) {
		MLog.e(TAG, "onFailure: " + e, e);
	}
}
