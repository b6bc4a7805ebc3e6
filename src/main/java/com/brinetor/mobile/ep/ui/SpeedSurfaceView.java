/*
 * Draws a speed dial onto a SurfaceView from whichever thread calls it. Every setter and every
 * touch change calls redraw, which paints a full frame only while the surface exists and
 * onSizeChanged has set the geometry; otherwise the state is only stored and is drawn on the next
 * surfaceCreated or surfaceChanged. fraction maps Kbps to a 0..1 position over nine evenly spaced
 * marks with uneven values, and drawDial uses it for both the filled arc and the needle. The
 * centre circle acts as a button whose listener fires only when a press starts and ends inside it.
 */
package com.brinetor.mobile.ep.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 测速仪表盘：270° 刻度盘（0 到 100M，非线性刻度），指针指向当前速率（Kbps），
 * 中心圆为开始按钮，显示提示文字。没有可用的 surface 时只保存状态不绘制。
 */
public class SpeedSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** 点击中心开始按钮 */
	public interface ButtonOnClickListener {
		void onClick();
	}

	/** 刻度值（Kbps）和标签，等分在 270° 上 */
	private static final double[] MARKS = { 0, 512, 1024, 2048, 5120, 10240, 20480, 51200, 102400 };
	/**
	 * Must match MARKS one to one; each mark is drawn at i/8 of the sweep whatever its value, and
	 * MARKS must rise strictly for fraction to work.
	 */
	private static final String[] LABELS = { "0", "512K", "1M", "2M", "5M", "10M", "20M", "50M", "100M" };
	/**
	 * Angles follow the Canvas convention, clockwise from 3 o'clock: 135° is lower left, and the
	 * 270° sweep ends at lower right.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP = 270f;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private ButtonOnClickListener listener;
	private String text = "测速";
	private double value = 0;
	private float cx, cy, radius, buttonRadius;
	private boolean pressed;
	/**
	 * Set by the surface callbacks; redraw does nothing while it is false.
	 */
	private volatile boolean surfaceReady;

	public SpeedSurfaceView(Context context) {
		this(context, null);
	}

	public SpeedSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.rgb(0x3A, 0x4A, 0x5E));
		valuePaint.setStyle(Paint.Style.STROKE);
		valuePaint.setColor(Color.rgb(0x2E, 0xB8, 0x72));
		needlePaint.setColor(Color.rgb(0xFF, 0x5A, 0x36));
		needlePaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setButtonOnClickListener(ButtonOnClickListener listener) {
		this.listener = listener;
	}

	/** 中心提示文字 */
	public void setText(String text) {
		// Null is stored as an empty string so drawDial can always read its length.
		this.text = text == null ? "" : text;
		redraw();
	}

	/** 指针速率，Kbps；0 复位 */
	public void setValue(double kbps) {
		// Negative speeds are clamped to 0, which also hides the numeric readout.
		this.value = kbps < 0 ? 0 : kbps;
		redraw();
	}

	public String getText() {
		return text;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - cx, dy = event.getY() - cy;
		// The hit test compares the squared distance from the centre with the button radius;
		// before the first size change that radius is 0, so almost no touch counts as inside.
		boolean inside = dx * dx + dy * dy <= buttonRadius * buttonRadius;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = inside;
			redraw();
			// Returning false for a press outside the button means the view receives no more
			// events from that gesture.
			return inside;
		case MotionEvent.ACTION_UP:
			// A click needs both the press and the release inside the button, so dragging out and
			// releasing cancels it; performClick runs before the listener.
			boolean click = pressed && inside;
			pressed = false;
			redraw();
			if (click) {
				performClick();
				if (listener != null) {
					listener.onClick();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			redraw();
			return true;
		default:
			// Moves only report whether a press is active; the pressed look is not refreshed while
			// the finger moves.
			return pressed;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cx = w / 2f;
		cy = h / 2f;
		// The dial radius is 40% of the shorter side, the button 42% of that and the stroke 8%; a
		// 500x600 view gives a radius of 200, a button of 84, a stroke of 16 and a needle width of
		// 5.6.
		radius = Math.min(w, h) * 0.4f;
		buttonRadius = radius * 0.42f;
		float stroke = radius * 0.08f;
		arcPaint.setStrokeWidth(stroke);
		valuePaint.setStrokeWidth(stroke);
		needlePaint.setStrokeWidth(stroke * 0.35f);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	/** 速率在刻度盘上的比例 0..1 */
	private static float fraction(double kbps) {
		// Interpolates linearly inside the segment that holds kbps: 3000 lies between 2048 (index
		// 3) and 5120, so part = 952/3072 ≈ 0.31 and the result is (3 + 0.31)/8 ≈ 0.41. Speeds of
		// 102400 and above pin to 1, and 0 gives 0.
		int n = MARKS.length - 1;
		if (kbps >= MARKS[n]) {
			return 1f;
		}
		for (int i = 1; i <= n; i++) {
			if (kbps < MARKS[i]) {
				double part = (kbps - MARKS[i - 1]) / (MARKS[i] - MARKS[i - 1]);
				return (float) ((i - 1 + part) / n);
			}
		}
		return 1f;
	}

	private void redraw() {
		SurfaceHolder holder = getHolder();
		// Drawing is skipped when the surface is missing or invalid or the geometry is not yet
		// set, because lockCanvas would fail or the dial would have zero radius.
		if (!surfaceReady || holder.getSurface() == null || !holder.getSurface().isValid() || radius <= 0) {
			return;
		}
		Canvas canvas = null;
		try {
			// lockCanvas can return null; the canvas is posted in finally only when it was locked,
			// which keeps lock and unlock paired even if drawing throws.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				drawDial(canvas);
			}
		} catch (RuntimeException e) {
			// surface 正在销毁
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void drawDial(Canvas canvas) {
		// The background is painted over in full each frame because surface content is not cleared
		// between locks.
		canvas.drawColor(Color.rgb(0x1E, 0x2A, 0x3A));
		canvas.drawArc(oval, START_ANGLE, SWEEP, false, arcPaint);
		float f = fraction(value);
		if (f > 0) {
			canvas.drawArc(oval, START_ANGLE, SWEEP * f, false, valuePaint);
		}
		textPaint.setTextSize(radius * 0.09f);
		for (int i = 0; i < LABELS.length; i++) {
			// Labels sit at 78% of the radius at equal angles; adding a third of the text size
			// moves the baseline down so the text looks roughly centred on its point.
			double a = Math.toRadians(START_ANGLE + SWEEP * i / (LABELS.length - 1));
			float r = radius * 0.78f;
			canvas.drawText(LABELS[i], cx + (float) (r * Math.cos(a)),
					cy + (float) (r * Math.sin(a)) + textPaint.getTextSize() / 3, textPaint);
		}
		double a = Math.toRadians(START_ANGLE + SWEEP * f);
		// The needle runs from just outside the button to just inside the arc.
		float inner = buttonRadius * 1.05f, outer = radius * 0.95f;
		canvas.drawLine(cx + (float) (inner * Math.cos(a)), cy + (float) (inner * Math.sin(a)),
				cx + (float) (outer * Math.cos(a)), cy + (float) (outer * Math.sin(a)), needlePaint);
		buttonPaint.setColor(pressed ? Color.rgb(0x1B, 0x5F, 0xA8) : Color.rgb(0x2E, 0x86, 0xDE));
		canvas.drawCircle(cx, cy, buttonRadius, buttonPaint);
		// Texts longer than four characters use a smaller size so they fit inside the button.
		textPaint.setTextSize(text.length() > 4 ? radius * 0.1f : radius * 0.16f);
		canvas.drawText(text, cx, cy + textPaint.getTextSize() / 3, textPaint);
		if (value > 0) {
			textPaint.setTextSize(radius * 0.12f);
			// At 1000 Kbps and above the readout is in Mbps with two decimals (1536 gives
			// "1.54Mbps"), otherwise in whole Kbps; the US locale keeps a dot as the decimal mark.
			String v = value >= 1000 ? String.format(java.util.Locale.US, "%.2fMbps", value / 1000)
					: String.format(java.util.Locale.US, "%.0fKbps", value);
			canvas.drawText(v, cx, cy + radius * 0.85f, textPaint);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		redraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, redraw returns early until the next surfaceCreated.
		surfaceReady = false;
	}
}
