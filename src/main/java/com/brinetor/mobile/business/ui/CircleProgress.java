/*
 * Draws a ring gauge: a full grey circle as the track, then a blue arc running clockwise from the
 * top whose length is main/max of a full turn. Both setters only store their value and call
 * invalidate, so onDraw works out the geometry and the ratio again on every pass; only the Paint
 * and RectF objects are reused between draws.
 */
package com.brinetor.mobile.business.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 流量环形进度：灰色底环，蓝色弧表示已用（main/max）。百分比文字由旁边的 TextView 显示。
 */
public class CircleProgress extends View {
	private static final int BG_COLOR = 0xFFE0E0E0;
	private static final int FG_COLOR = 0xFF2C8FE8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMaxProgress = 100;
	private int mMainProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMaxProgress(int max) {
		mMaxProgress = max;
		invalidate();
	}

	public void setMainProgress(int progress) {
		mMainProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		// The stroke is a twelfth of the square's side but never under 4px, and the oval is inset
		// by half the stroke so the stroke stays inside the square; for example, a size of 120
		// gives a stroke of 10 and a 110-wide oval starting 5px in.
		float stroke = Math.max(4f, size / 12f);
		float left = getPaddingLeft() + (w - size) / 2f + stroke / 2;
		float top = getPaddingTop() + (h - size) / 2f + stroke / 2;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(BG_COLOR);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		// The ratio is clamped to 0..1 and is 0 when max is zero or negative, which avoids
		// dividing by zero; for example, 30 of 120 gives 0.25, a 90° arc starting at -90 (the
		// top).
		float ratio = mMaxProgress <= 0 ? 0 : Math.min(1f, Math.max(0f, (float) mMainProgress / mMaxProgress));
		if (ratio > 0) {
			mPaint.setColor(FG_COLOR);
			canvas.drawArc(mOval, -90, 360 * ratio, false, mPaint);
		}
	}
}
