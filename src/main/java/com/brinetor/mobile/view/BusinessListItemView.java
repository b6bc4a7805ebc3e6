/*
 * Inflates a two-text row and fills it once from the constructor. The second text view is hidden
 * when StringUtils reports its text empty, and because setData is private that row is never shown
 * again.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.sc.R;

public class BusinessListItemView extends LinearLayout {

	private TextView item0;
	private TextView item1;

	public BusinessListItemView(Context context, String text0, String text1) {
		super(context);
		init();
		setData(text0, text1);
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.business_item, this, true);
		item0 = (TextView) findViewById(R.id.item0);
		item1 = (TextView) findViewById(R.id.item1);
	}

	private void setData(String text0, String text1) {
		item0.setText(text0);
		if (StringUtils.isEmpty(text1)) {
			item1.setVisibility(GONE);
		} else {
			item1.setText(text1);
		}
	}

}
