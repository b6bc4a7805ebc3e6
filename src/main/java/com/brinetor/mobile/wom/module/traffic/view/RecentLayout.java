/*
 * A LinearLayout row that inflates its item layout into itself and finds a text view and an inner
 * clickable layout. Clicks on that inner layout are forwarded to the LayoutListener given at
 * construction. setNameText only overwrites the label for non-empty input, so a null or empty
 * string keeps the previous text.
 */
package com.brinetor.mobile.wom.module.traffic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

public class RecentLayout extends LinearLayout
{

	private Context mContext;

	LayoutListener layoutlistener;

	TextView textview;
	LinearLayout layout;

	public RecentLayout(Context context, LayoutListener listener)
	{
		super(context);
		mContext = context;
		this.layoutlistener = listener;
		// With a null context nothing is inflated and no click handler is attached.
		if (this.mContext != null)
		{
			inflate(mContext, R.layout.traffic_recent_browse_item, this);
			textview = (TextView) findViewById(R.id.traffic_recent_browse_text);
			layout = (LinearLayout) findViewById(R.id.traffic_recent_layout);
			layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// A null listener makes clicks on the row do nothing.
					if (layoutlistener != null)
					{
						layoutlistener.onClickLayout();
					}
				}
			});
		}
	}

	public void setNameText(String str)
	{
		if (!TextUtils.isEmpty(str))
		{
			textview.setText(str);
		}
	}

	public interface LayoutListener
	{
		public void onClickLayout();
	}
}
