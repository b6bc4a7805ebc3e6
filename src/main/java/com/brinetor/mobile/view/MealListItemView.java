/*
 * Inflates a row of three text fields and fills them once, in order, from the constructor's three
 * strings; setData is private, so this class offers no way to change the texts afterwards.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

public class MealListItemView extends LinearLayout {

	private TextView item0;
	private TextView item1;
	private TextView item2;

	public MealListItemView(Context context, String text0, String text1, String text2) {
		super(context);
		init();
		setData(text0, text1, text2);
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.meal_inner_item, this, true);
		item0 = (TextView) findViewById(R.id.item0);
		item1 = (TextView) findViewById(R.id.item1);
		item2 = (TextView) findViewById(R.id.item2);
	}

	private void setData(String text0, String text1, String text2) {
		item0.setText(text0);
		item1.setText(text1);
		item2.setText(text2);
	}

}
