/*
 * WebView that owns one JsObject; the caller gets it through getJsObject and registers it for
 * pages, whose jumpToNative calls are turned into WebToNativeEvent posts on EventBus.
 */
package com.brinetor.mobile.wom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brinetor.mobile.wom.bean.event.WebToNativeEvent;

import de.greenrobot.event.EventBus;

/**
 * WebView，带供网页跳转原生页面的 JS 对象（注册名 "android"）。
 */
public class MyWebView extends WebView {
	private final Object jsObject = new JsObject();
	/**
	 * Built on the main looper, so subscribers that run on the posting thread receive the event on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Object getJsObject() {
		return jsObject;
	}

	public class JsObject {
		/** 网页跳转原生页面：jumpFlag 见 WebToNativeEvent，paramJSON 可为空 */
		@JavascriptInterface
		public void jumpToNative(final int jumpFlag, final String paramJSON) {
			// JS 桥线程，切回主线程再分发事件
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new WebToNativeEvent(jumpFlag, paramJSON));
				}
			});
		}

		@JavascriptInterface
		public void jumpToNative(int jumpFlag) {
			// Lets pages leave out the parameters; the event is posted with a null paramJSON.
			jumpToNative(jumpFlag, null);
		}
	}
}
