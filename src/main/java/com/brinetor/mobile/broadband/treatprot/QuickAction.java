/*
 * Builds a focusable popup from an inflated track layout and adds one inflated row for each
 * ActionItem, in call order. show displays it as a dropdown under an anchor. A row tap passes the
 * row's position and action id to the listener, then dismisses the popup. Items added after show
 * do not get rows until addActionItem runs for them. The listener is read at tap time, so it can
 * be set before or after the items.
 */
package com.brinetor.mobile.broadband.treatprot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of icon+title rows shown below an anchor view. A row tap reports the item's action
 * id to the listener and closes the popup.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.treatpro_quickaction_popup, null);
		mTrack = (LinearLayout) root.findViewById(R.id.quickaction_tracks);
		// Any value other than HORIZONTAL gives a vertical track.
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background lets only the popup layout's own background show.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// pos is the list size before adding, so the third item gets 2; it is captured for that
		// row's click handler.
		final int pos = mItems.size();
		mItems.add(item);
		View row = mInflater.inflate(R.layout.treatpro_quickaction_item, mTrack, false);
		ImageView icon = (ImageView) row.findViewById(R.id.quickaction_icon);
		TextView title = (TextView) row.findViewById(R.id.quickaction_title);
		if (item.getIcon() != null) {
			icon.setImageDrawable(item.getIcon());
		} else {
			// A null icon hides the image, so the title takes its place.
			icon.setVisibility(View.GONE);
		}
		title.setText(item.getTitle());
		final int actionId = item.getActionId();
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// The popup is dismissed even when no listener is set.
				mWindow.dismiss();
			}
		});
		mTrack.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
