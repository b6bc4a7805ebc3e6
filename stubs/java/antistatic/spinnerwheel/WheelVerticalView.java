/*
 * Stand-in for the spinnerwheel library (antistatic.spinnerwheel), which is not served: a small vertical
 * wheel picker. It shows five rows from its adapter with the current item in the middle row; dragging
 * moves it one item per row height, a tap on a row brings that row to the middle.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public class WheelVerticalView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;
	private static final int ROW_HEIGHT_DP = 44;

	private WheelViewAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	/** The rows must be built again; done when attached, so the adapter is not asked before its data is set. */
	private boolean dirty = true;
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final Paint linePaint = new Paint();
	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		invalidateRows();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidateRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index out of range is ignored unless the wheel is cyclic, which wraps it. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		rebuild();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void invalidateRows() {
		dirty = true;
		if (getWindowToken() != null) {
			rebuild();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (dirty) {
			rebuild();
		}
	}

	private void rebuild() {
		dirty = false;
		removeAllViews();
		int count = count();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		int half = VISIBLE_ITEMS / 2;
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = currentItem - half + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			View row = null;
			if (index >= 0 && index < count) {
				row = adapter.getItem(index, itemViews[i], this);
				itemViews[i] = row;
			}
			if (row == null) {
				row = new View(getContext());
			}
			if (row.getParent() instanceof ViewGroup) {
				((ViewGroup) row.getParent()).removeView(row);
			}
			row.setAlpha(i == half ? 1f : 0.4f);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int want = (int) (ROW_HEIGHT_DP * getResources().getDisplayMetrics().density) * VISIBLE_ITEMS;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				want = Math.min(want, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(want, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float rowH = getHeight() / (float) VISIBLE_ITEMS;
		int half = VISIBLE_ITEMS / 2;
		canvas.drawLine(0, rowH * half, getWidth(), rowH * half, linePaint);
		canvas.drawLine(0, rowH * (half + 1), getWidth(), rowH * (half + 1), linePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || count() == 0 || getHeight() == 0) {
			return false;
		}
		float rowH = getHeight() / (float) VISIBLE_ITEMS;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				// Dragging down brings earlier items into the middle.
				int steps = (int) ((ev.getY() - lastY) / rowH);
				if (steps != 0) {
					lastY += steps * rowH;
					moveBy(-steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int slot = (int) (ev.getY() / rowH);
				moveBy(slot - VISIBLE_ITEMS / 2);
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void moveBy(int delta) {
		if (delta == 0) {
			return;
		}
		int target = currentItem + delta;
		if (!cyclic) {
			target = Math.max(0, Math.min(count() - 1, target));
		}
		if (target != currentItem) {
			setCurrentItem(target);
		}
	}
}
