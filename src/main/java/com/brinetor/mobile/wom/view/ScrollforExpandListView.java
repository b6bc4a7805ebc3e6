/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec holds,
 * so the list reports the height of all its visible group and child rows and leaves scrolling to
 * an enclosing scroll container.
 */
package com.brinetor.mobile.wom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 在 ScrollView 中完全展开的 ExpandableListView。
 */
public class ScrollforExpandListView extends ExpandableListView {
	public ScrollforExpandListView(Context context) {
		super(context);
	}

	public ScrollforExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollforExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
