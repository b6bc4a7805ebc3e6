/*
 * A focusable custom View that paints whatever bitmap is held in its public VideoBit field,
 * stretched to the view's current width and height, each time it draws. It gives itself a fixed id
 * on construction, and its attribute constructor ignores the attributes.
 */
package com.brinetor.mobile.wom.module.traffic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MCUViewPlayer extends View {
	private final String TAG = "MCUViewPlayer";
	public static final int VIEW_ID = 123456789;
	/**
	 * Assigning a new bitmap here does not redraw the view by itself; the caller must invalidate
	 * it for the change to appear.
	 */
	public Bitmap VideoBit = null;
	public Context mContext;

	public MCUViewPlayer(Context context) {
		super(context);
		this.setId(VIEW_ID);
		initVideoView(context);
	}

	public MCUViewPlayer(Context context, AttributeSet attrs) {
		this(context);
	}

	private void initVideoView(Context context) {
		Log.i(TAG, "enter initVideoView");

		setFocusable(true);

		Log.i(TAG, "exit initVideoView");

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh scaled copy is built on every draw. When the field is null, only the default
		// background is drawn.
		if (VideoBit != null) {
			// 将图片缩放至视图大小
			Bitmap bmpScreen = Bitmap.createScaledBitmap(VideoBit, getWidth(),
					getHeight(), true);
			// 在指定位置绘制图片
			canvas.drawBitmap(bmpScreen, 0, 0, null);
		}
	}
}
