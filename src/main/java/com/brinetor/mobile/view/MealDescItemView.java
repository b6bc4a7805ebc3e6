/*
 * Shows a titled block with content rows and an optional note row, inflating each content row from
 * its own layout. Two setData overloads share the same views: one fills a single row from a string
 * and shows or hides the note, the other fills one row per map and always hides the note. Both
 * clear the old rows first, so either can be called again on the same view without rows piling up.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;
import java.util.Map;

public class MealDescItemView extends LinearLayout {

	private TextView mMealItemText1, mMealItemText3;
	private LinearLayout mMealItemContentLL;
	/**
	 * Kept after setup because each setData call inflates new content rows with it.
	 */
	private LayoutInflater li;

	public MealDescItemView(Context context) {
		super(context);
		initCompnents();
	}

	public MealDescItemView(Context context, String title, String content, String note) {
		super(context);
		initCompnents();
		setData(title, content, note);
	}

	private void initCompnents() {
		li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cell_meal_desc_item, this, true);
		mMealItemText1 = (TextView) findViewById(R.id.meal_item_text1);
		mMealItemText3 = (TextView) findViewById(R.id.meal_item_text3);
		mMealItemContentLL = (LinearLayout) findViewById(R.id.meal_item_content);

	}

	public void setData(String title, String content, String note) {

		mMealItemText1.setText(title);
		// Inflated without a parent and cast to TextView, so the root of that layout must be a
		// TextView.
		TextView textview = (TextView) li.inflate(R.layout.meal_desc_item, null);
		textview.setText(content);
		mMealItemContentLL.removeAllViews();
		mMealItemContentLL.addView(textview);
		mMealItemText3.setText(note);
		// An empty note hides its row; a later call with a note shows it again.
		mMealItemText3.setVisibility(StringUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
	}

	public void setData(String title, List<Map<String, String>> flowList) {
		mMealItemText1.setText(title);
		mMealItemContentLL.removeAllViews();
		// flowList must not be null; an empty list leaves no content rows, and each row's text is
		// the map's "flowDesc" value.
		for (int i = 0; i < flowList.size(); i++) {
			Map<String, String> flow = flowList.get(i);
			TextView textview = (TextView) li.inflate(R.layout.meal_desc_item, null);
			textview.setText(flow.get("flowDesc"));
			mMealItemContentLL.addView(textview);
		}
		mMealItemText3.setVisibility(View.GONE);
	}

}
