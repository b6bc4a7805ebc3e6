/*
 * Inflates a ranked entry with a rank number and a description. The public setData takes the rank
 * as text, and the second constructor turns an int rank into that text first.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

public class MealTopItemView extends LinearLayout {

	private TextView sortNumText;
	private TextView topDescText;

	public MealTopItemView(Context context) {
		super(context);
		initCompnents();
	}

	public MealTopItemView(Context context, int topTagNo, String topDesc) {
		super(context);
		initCompnents();
		// Concatenation turns a rank of 3 into "3", so the number reaches the text view as text.
		setData("" + topTagNo, topDesc);
	}

	private void initCompnents() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cell_meal_top_item, this, true);
		sortNumText = (TextView) findViewById(R.id.top_sort_num_text);
		topDescText = (TextView) findViewById(R.id.top_desc_text);

	}

	public void setData(String sortNum, String topDesc) {
		this.sortNumText.setText(sortNum);
		this.topDescText.setText(topDesc);
	}

}
