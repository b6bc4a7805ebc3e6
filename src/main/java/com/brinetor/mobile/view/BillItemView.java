/*
 * Inflates a bill row layout and fills a logo and two text fields. One constructor leaves them
 * blank until setData is called, the other fills them at once, and setData may be called again to
 * replace all three values.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

public class BillItemView extends LinearLayout {

	private ImageView mItemLogo;
	private TextView mItemText1, mItemText2;

	public BillItemView(Context context) {
		super(context);
		initCompnents();
	}

	public BillItemView(Context context, int logoResId, String text1, String text2) {
		super(context);
		initCompnents();
		setData(logoResId, text1, text2);
	}

	public void setData(int logoResId, String text1, String text2) {
		// The logo is applied as the background of the image view, so logoResId must be a drawable
		// resource id.
		this.mItemLogo.setBackgroundResource(logoResId);
		this.mItemText1.setText(text1);
		this.mItemText2.setText(text2);
	}

	private void initCompnents() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cell_meal_bill_item, this, true);
		mItemLogo = (ImageView) findViewById(R.id.bill_item_img1);
		mItemText1 = (TextView) findViewById(R.id.bill_item_text1);
		mItemText2 = (TextView) findViewById(R.id.bill_item_text2);

	}

}
