/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served: a small left
 * sliding menu. The menu lies behind; the content slides right to show it, by toggle() or by a drag from the left
 * edge (touch mode margin) or from anywhere (full screen). A tap on the shown content closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Only a left menu is handled here: the content always slides right, and there is no setMode or
 * secondary menu, unlike the SlidingMenu library, which also offers right and left-and-right
 * menus.
 */
public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View menu;
	private View content;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	/** 0 = content shown, 1 = menu shown. */
	private float fraction;
	private boolean open;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int marginWidth;
	private float downX, downY, lastX;
	private boolean tracking, dragging;
	private VelocityTracker velocity;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menu.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyFraction();
	}

	public View getMenu() {
		return menu;
	}

	public View getContent() {
		return content;
	}

	public void setBehindOffset(int px) {
		behindOffset = px;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int px) {
		shadowWidth = px;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setOnOpenListener(OnOpenListener l) {
		openListener = l;
	}

	public void setOnCloseListener(OnCloseListener l) {
		closeListener = l;
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void toggle() {
		if (open) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		settle(true, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		settle(false, animate);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void settle(boolean toOpen, boolean animate) {
		boolean changed = toOpen != open;
		open = toOpen;
		if (animator != null) {
			animator.cancel();
		}
		float target = toOpen ? 1f : 0f;
		if (animate && getWidth() > 0 && fraction != target) {
			animator = ValueAnimator.ofFloat(fraction, target);
			animator.setDuration((long) (250 * Math.abs(fraction - target)) + 1);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					setFraction((Float) a.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator a) {
					animator = null;
				}
			});
			animator.start();
		} else {
			setFraction(target);
		}
		if (changed) {
			if (toOpen && openListener != null) {
				openListener.onOpen();
			} else if (!toOpen && closeListener != null) {
				closeListener.onClose();
			}
		}
	}

	private void setFraction(float f) {
		fraction = Math.max(0f, Math.min(1f, f));
		applyFraction();
	}

	private void applyFraction() {
		if (menu != null) {
			menu.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
		}
		if (content != null) {
			content.setTranslationX(fraction * menuWidth());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, h);
		int mw = Math.max(0, w - behindOffset);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (menu != null) {
			menu.layout(0, 0, Math.max(0, w - behindOffset), h);
		}
		if (content != null) {
			content.layout(0, 0, w, h);
		}
		applyFraction();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (fraction <= 0 || content == null) {
			return;
		}
		int left = (int) content.getTranslationX();
		if (fadeDegree > 0) {
			int alpha = (int) (255 * fadeDegree * (1f - fraction));
			canvas.save();
			canvas.clipRect(0, 0, left, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	private boolean startsDrag(float x) {
		if (open) {
			return x >= fraction * menuWidth();
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN || (touchModeAbove == TOUCHMODE_MARGIN && x <= marginWidth);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			tracking = startsDrag(downX);
			// a touch on the shown content belongs to the menu (tap closes, drag slides)
			return tracking && open;
		case MotionEvent.ACTION_MOVE:
			if (tracking && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			return false;
		default:
			tracking = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tracking = startsDrag(ev.getX());
			downX = lastX = ev.getX();
			downY = ev.getY();
		}
		if (!tracking) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging && menuWidth() > 0) {
				if (animator != null) {
					animator.cancel();
				}
				setFraction(fraction + (ev.getX() - lastX) / menuWidth());
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				boolean toOpen = Math.abs(vx) > 1000 ? vx > 0 : fraction > 0.5f;
				settle(toOpen, true);
			} else if (open && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			tracking = false;
			dragging = false;
			velocity.recycle();
			velocity = null;
			break;
		default:
			break;
		}
		return true;
	}
}
