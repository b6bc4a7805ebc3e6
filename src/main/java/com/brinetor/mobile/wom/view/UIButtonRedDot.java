/*
 * Lays a transparent Button over the whole frame and a small red oval ImageView at the top-right
 * corner, hidden until a caller shows it. All three constructors go through init, which copies a
 * few android attributes from the layout onto the inner button, because the FrameLayout does not
 * apply them itself. Callers reach clicks and the dot only through the two forwarding setters,
 * never through the child views.
 */
package com.brinetor.mobile.wom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 带小红点的按钮。文字与上方图标取自布局的 android:text 和 android:drawableTop。
 */
public class UIButtonRedDot extends FrameLayout {
	/**
	 * Namespace used to look up the standard android: attributes by name in the raw AttributeSet.
	 */
	private static final String NS = "http://schemas.android.com/apk/res/android";
	private Button mButton;
	private ImageView mRedDot;

	public UIButtonRedDot(Context context) {
		super(context);
		init(context, null);
	}

	public UIButtonRedDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public UIButtonRedDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		mButton = new Button(context);
		mButton.setBackgroundColor(Color.TRANSPARENT);
		if (attrs != null) {
			// A resource reference gives a non-zero id and is set by id. A literal string gives 0
			// and falls through to the raw attribute value.
			int textRes = attrs.getAttributeResourceValue(NS, "text", 0);
			if (textRes != 0) {
				mButton.setText(textRes);
			} else {
				mButton.setText(attrs.getAttributeValue(NS, "text"));
			}
			int top = attrs.getAttributeResourceValue(NS, "drawableTop", 0);
			if (top != 0) {
				mButton.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0);
			}
			int textColor = attrs.getAttributeResourceValue(NS, "textColor", 0);
			if (textColor != 0) {
				mButton.setTextColor(context.getResources().getColor(textColor));
			}
		}
		// Added first so that the dot, added after it, draws on top.
		addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRedDot = new ImageView(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(Color.RED);
		mRedDot.setImageDrawable(shape);
		mRedDot.setVisibility(View.GONE);
		// Sizes are dp converted to pixels and truncated by the cast. At density 1.5 the dot is
		// 12x12 px with 6 px top and right margins.
		LayoutParams dotParams = new LayoutParams((int) (8 * density), (int) (8 * density), Gravity.TOP | Gravity.RIGHT);
		dotParams.topMargin = (int) (4 * density);
		dotParams.rightMargin = (int) (4 * density);
		addView(mRedDot, dotParams);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}

	public void setRedDotImageVisibility(int visibility) {
		mRedDot.setVisibility(visibility);
	}
}
