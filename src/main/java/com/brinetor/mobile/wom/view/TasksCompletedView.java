/*
 * Draws a ring progress indicator: a grey full circle, an arc starting at the top whose length
 * follows mProgress, and the percentage centred inside. setProgress clamps its input and
 * setRingColor recolours the arc; both trigger a redraw.
 */
package com.brinetor.mobile.wom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（0-100）及中间百分比文字。
 */
public class TasksCompletedView extends View {
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress = 0;

	public TasksCompletedView(Context context) {
		super(context);
		init();
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TasksCompletedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setColor(Color.parseColor("#E5E5E5"));
		// Stroke widths and text size are given in dp and turned into pixels with the display
		// density.
		mBgPaint.setStrokeWidth(4 * density);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.parseColor("#F39800"));
		mRingPaint.setStrokeWidth(4 * density);
		mTextPaint.setColor(Color.parseColor("#666666"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * density);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setRingColor(int color) {
		mRingPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mRingPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The square oval is centred and inset by half the stroke so the ring stays inside the
		// view; for example 100x80 px with a 4 px stroke gives size 80, left 12 and top 2, and an
		// oval spanning 12..88 by 2..78.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(mOval, 0, 360, false, mBgPaint);
		// A start angle of -90 puts 0 % at the top; the sweep is 3.6 degrees per percent, so 25
		// sweeps 90 degrees clockwise.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Subtracting half of ascent plus descent centres the text vertically on the view's
		// midline.
		canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
	}
}
