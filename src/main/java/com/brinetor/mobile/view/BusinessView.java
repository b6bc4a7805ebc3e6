/*
 * Builds a titled block: after inflating a layout with a heading and a container, it appends one
 * BusinessListItemView per map of the list, in list order.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.List;
import java.util.Map;

public class BusinessView extends LinearLayout {

	private TextView head;
	private LinearLayout contain;

	public BusinessView(Context context, String title, List<Map<String, String>> listMap) {
		super(context);
		init();
		setData(title, listMap);
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.businesscontain, this, true);
		head = (TextView) findViewById(R.id.meal_item_text1);
		contain = (LinearLayout) findViewById(R.id.lin1);
	}

	private void setData(String title, List<Map<String, String>> listMap) {
		head.setText(title);
		// The list must not be null, and an empty list leaves only the heading. Each map supplies
		// its two texts under the keys "pn" and "ti", and a missing key passes null on to the row.
		for (int i = 0; i < listMap.size(); i++) {
			Map<String, String> map = listMap.get(i);
			BusinessListItemView item = new BusinessListItemView(getContext(), map.get("pn"), map.get("ti"));
			contain.addView(item);
		}
	}

}
