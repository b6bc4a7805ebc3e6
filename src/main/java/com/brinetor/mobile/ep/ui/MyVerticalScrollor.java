/*
 * Pages its children vertically: each child is measured to exactly the container's size and laid
 * out below the previous one, and the scroll offset chooses which one shows. Touches are
 * intercepted once a vertical move passes the touch slop; onTouchEvent then drags the content,
 * clamped between the first and last page, and on release snapToScreen starts a Scroller animation
 * that computeScroll advances each frame. currentScreen holds the page the view rests on, and
 * onLayout uses it again after size changes.
 */
package com.brinetor.mobile.ep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖向分页容器：每个子 View 占满一屏，上下拖动超过四分之一屏高（或快速滑动）翻到上/下一屏，
 * setToScreen 直接跳到指定屏。
 */
public class MyVerticalScrollor extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop;
	private int currentScreen = 0;
	private float downY;
	private float lastY;
	private long downTime;
	private boolean dragging;

	public MyVerticalScrollor(Context context) {
		this(context, null);
	}

	public MyVerticalScrollor(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY specs force every child to the container's full size, whatever its own layout
		// params say.
		int childW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int childH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childW, childH);
		}
		// The container takes the spec sizes as they are, whatever the measure mode.
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children are skipped and take no page slot.
			if (child.getVisibility() != GONE) {
				child.layout(0, top, r - l, top + h);
				top += h;
			}
		}
		// The view is re-aligned only when no animation is running, so after a size change the
		// same page stays in view without cutting off a snap in progress.
		if (scroller.isFinished()) {
			scrollTo(0, currentScreen * h);
		}
	}

	/** 跳到第 screen 屏（从 0 起） */
	public void setToScreen(int screen) {
		// The page is clamped to the valid range; with 3 children, 5 becomes 2 and -1 becomes 0.
		// forceFinished stops any running snap so the jump takes effect at once.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(0, currentScreen * getHeight());
		invalidate();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	private void snapToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dy = currentScreen * getHeight() - getScrollY();
		// The duration is twice the distance in ms plus one, capped at 600: 100px takes 201ms and
		// 500px takes 600ms. The +1 keeps the duration positive when dy is 0.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.min(600, Math.abs(dy) * 2 + 1));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops the
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			downTime = ev.getEventTime();
			// A touch that lands during a snap animation is taken over at once, so the user can
			// catch the page in mid-motion.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture away from the children; the rest of it goes to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			downTime = ev.getEventTime();
			return true;
		case MotionEvent.ACTION_MOVE: {
			// dy is the finger's movement since the last event; it is positive when the finger
			// moves up, which scrolls toward later pages.
			int dy = (int) (lastY - ev.getY());
			lastY = ev.getY();
			int max = (getChildCount() - 1) * getHeight();
			scrollTo(0, Math.max(0, Math.min(max, getScrollY() + dy)));
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// When the gesture was intercepted, downY and downTime come from
			// onInterceptTouchEvent, because onTouchEvent did not receive the down event.
			float moved = downY - ev.getY();
			// A fling is a release within 300ms of the down event after moving more than three
			// slops, and it turns the page in its direction even when the drag is shorter than a
			// quarter of the height. With a height of 800, a 250px upward drag goes to the next
			// page, and so does a quick 60px flick when the slop is 16.
			boolean fling = ev.getEventTime() - downTime < 300 && Math.abs(moved) > touchSlop * 3;
			if (moved > getHeight() / 4 || (fling && moved > 0)) {
				snapToScreen(currentScreen + 1);
			} else if (-moved > getHeight() / 4 || (fling && moved < 0)) {
				snapToScreen(currentScreen - 1);
			} else {
				snapToScreen(currentScreen);
			}
			dragging = false;
			return true;
		}
		default:
			return true;
		}
	}
}
