// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): a ListView inside a PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * The view shown instead of the list while the adapter is empty. It is moved into this container, in the
	 * list's place, so that it can be pulled too.
	 */
	public void setEmptyView(View emptyView) {
		ViewParent parent = emptyView.getParent();
		if (parent != this) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			// The empty view is added to this container itself, whereas the library's list view
			// adds it to the frame that wraps the list.
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		getRefreshableView().setEmptyView(emptyView);
	}
}
