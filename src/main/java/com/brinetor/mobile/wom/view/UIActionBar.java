/*
 * Title bar built entirely in code: a left button hidden until an image or click handler is set, a
 * centred single-line title, a row of right-hand buttons added one at a time, and a bottom
 * divider. Each button sits in a FrameLayout with its own red dot, so badges are toggled by index.
 * The right text style setters store their value for buttons added later and also restyle the text
 * buttons already present.
 */
package com.brinetor.mobile.wom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义标题栏：左侧按钮（返回/菜单）、居中标题、右侧按钮组、底部分隔线。
 */
public class UIActionBar extends RelativeLayout {

	/** 标题栏按钮动作 */
	public interface Action {
		/**
		 * Drawable resource for the button, where 0 means none.
		 */
		int getDrawable();

		void performAction(View view);
	}

	/** 文字按钮动作；getDrawable 返回 0 表示无图片 */
	public interface TextAction extends Action {
		String getText();
	}

	/**
	 * Base for actions that fix their drawable at construction, leaving performAction to
	 * subclasses.
	 */
	public static abstract class AbstractAction implements Action {
		private final int mDrawable;

		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}

	/**
	 * Named list type for passing several actions to addRightAction at once.
	 */
	public static class ActionList extends LinkedList<Action> {
		private static final long serialVersionUID = 1L;
	}

	private FrameLayout mLeftLayout;
	private ImageButton mLeftBtn;
	private ImageView mLeftDot;
	private TextView mTitleView;
	private LinearLayout mRightLayout;
	private View mBottomLine;
	/**
	 * One dot per right button in the order the buttons were added, so index i here matches child
	 * i of mRightLayout.
	 */
	private final List<ImageView> mRightDots = new ArrayList<ImageView>();
	/**
	 * Only the text buttons, kept so the style setters can reach them later.
	 */
	private final List<TextView> mRightTexts = new ArrayList<TextView>();
	/**
	 * Set once a left image exists, so showLeft does not replace a custom image with the default
	 * back arrow.
	 */
	private boolean mLeftImageSet = false;
	/**
	 * mRightTextColor null, mRightTextSize 0 and mRightTextPadding -1 mean unset; addRightAction
	 * then falls back to #333333, 15 sp and 10 dp.
	 */
	private Integer mRightTextColor;
	private int mRightTextSize = 0;
	private int mRightTextPadding = -1;

	public UIActionBar(Context context) {
		super(context);
		init(context);
	}

	public UIActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UIActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Converts dp to whole pixels by truncation; for example 48 dp at density 1.5 gives 72 px, and
	 * 0.5 dp at density 1 gives 0.
	 */
	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		setMinimumHeight(dp(48));
		// A background set from XML is kept; white is used only when none exists.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		mLeftLayout = new FrameLayout(context);
		mLeftBtn = new ImageButton(context);
		mLeftBtn.setBackgroundColor(Color.TRANSPARENT);
		mLeftBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftBtn.setContentDescription("返回");
		mLeftLayout.addView(mLeftBtn, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
		mLeftDot = newDot(context);
		mLeftLayout.addView(mLeftDot, dotParams());
		// The left side stays hidden until setOnLeftBtnImage, setOnLeftBtnClickListener or
		// setOnLeftBtnToBack shows it.
		mLeftLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(mLeftLayout, lp);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(Color.parseColor("#333333"));
		mTitleView.setSingleLine(true);
		mTitleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.addRule(CENTER_IN_PARENT);
		addView(mTitleView, tp);

		mRightLayout = new LinearLayout(context);
		mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rp.addRule(ALIGN_PARENT_RIGHT);
		rp.addRule(CENTER_VERTICAL);
		addView(mRightLayout, rp);

		mBottomLine = new View(context);
		mBottomLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// Math.max keeps the divider at least 1 px tall on screens where 0.5 dp truncates to 0.
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
		bp.addRule(ALIGN_PARENT_BOTTOM);
		addView(mBottomLine, bp);
	}

	private ImageView newDot(Context context) {
		ImageView dot = new ImageView(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(Color.RED);
		dot.setImageDrawable(shape);
		dot.setVisibility(View.GONE);
		return dot;
	}

	private FrameLayout.LayoutParams dotParams() {
		// Places an 8 dp dot 8 dp in from the top right corner of its button's frame.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT);
		p.topMargin = dp(8);
		p.rightMargin = dp(8);
		return p;
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setTitle(String title, int color) {
		mTitleView.setText(title);
		mTitleView.setTextColor(color);
	}

	public void setOnLeftBtnImage(int drawableRes) {
		mLeftBtn.setImageResource(drawableRes);
		// Marking the image as set here keeps the custom image when showLeft runs later for a
		// click handler.
		mLeftImageSet = true;
		mLeftLayout.setVisibility(View.VISIBLE);
	}

	public void setOnLeftBtnClickListener(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
		showLeft();
	}

	/**
	 * 左侧按钮作返回：isFinish 为 true 时结束 Activity，否则按返回键处理。
	 */
	public void setOnLeftBtnToBack(final Context context, final boolean isFinish) {
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a Context that is not an Activity, the click does nothing.
				if (context instanceof Activity) {
					Activity act = (Activity) context;
					if (isFinish) {
						act.finish();
					} else {
						act.onBackPressed();
					}
				}
			}
		});
		showLeft();
	}

	private void showLeft() {
		if (!mLeftImageSet) {
			mLeftBtn.setImageResource(R.drawable.p_actionbar_back_img);
			mLeftImageSet = true;
		}
		mLeftLayout.setVisibility(View.VISIBLE);
	}

	public void showLeftActionButtonRedDot(boolean show) {
		mLeftDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void addRightAction(ActionList actions) {
		for (Action action : actions) {
			addRightAction(action);
		}
	}

	public void addRightAction(final Action action) {
		Context context = getContext();
		FrameLayout item = new FrameLayout(context);
		View button;
		// An action becomes a text button only when it is a TextAction with non-null text;
		// otherwise it becomes a 48 dp image button.
		String text = action instanceof TextAction ? ((TextAction) action).getText() : null;
		if (text != null) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(mRightTextColor != null ? mRightTextColor : Color.parseColor("#333333"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mRightTextSize > 0 ? mRightTextSize : 15);
			int pad = mRightTextPadding >= 0 ? mRightTextPadding : dp(10);
			tv.setPadding(pad, 0, pad, 0);
			// A drawable on a text action is shown to the left of the text.
			if (action.getDrawable() != 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
			}
			mRightTexts.add(tv);
			button = tv;
			item.addView(tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		} else {
			ImageButton ib = new ImageButton(context);
			ib.setBackgroundColor(Color.TRANSPARENT);
			ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (action.getDrawable() != 0) {
				ib.setImageResource(action.getDrawable());
			}
			button = ib;
			item.addView(ib, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		// Every item gets a dot, whether it holds text or an image, so dot indexes stay aligned
		// with item indexes.
		ImageView dot = newDot(context);
		item.addView(dot, dotParams());
		mRightDots.add(dot);
		mRightLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** 右侧第 index 个按钮，没有时返回 null */
	public View getRightAction(int index) {
		// The view returned is the FrameLayout that wraps the button and its dot, not the button
		// itself.
		if (index < 0 || index >= mRightLayout.getChildCount()) {
			return null;
		}
		return mRightLayout.getChildAt(index);
	}

	public void showRightActionButtonRedDot(int index, boolean show) {
		// Indexes outside the added buttons are ignored.
		if (index >= 0 && index < mRightDots.size()) {
			mRightDots.get(index).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setRightTextColor(int color) {
		mRightTextColor = color;
		// Restyles the existing text buttons here, and those added later through the stored field.
		for (TextView tv : mRightTexts) {
			tv.setTextColor(color);
		}
	}

	/** 字号，单位 sp */
	public void setRightTextSize(int size) {
		mRightTextSize = size;
		for (TextView tv : mRightTexts) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/** 左右内边距，单位 px */
	public void setRightTextPadding(int padding) {
		mRightTextPadding = padding;
		for (TextView tv : mRightTexts) {
			tv.setPadding(padding, 0, padding, 0);
		}
	}

	public void setBottomLineVisibility(int visibility) {
		mBottomLine.setVisibility(visibility);
	}
}
