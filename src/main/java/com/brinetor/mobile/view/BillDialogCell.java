/*
 * Builds one selectable row of the month-picking dialog, inflating a layout that shows a month
 * label and a check mark. Every row holds the same shared list of rows, so a click on any row
 * first hides the check mark on each row in that list, then shows its own mark and reports its
 * label to the listener. The shared list must be given through setItemViews before the first
 * click.
 */
package com.brinetor.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class BillDialogCell extends LinearLayout {

	private ImageView mMonthLine;
	private TextView mMonthText;
	private ImageView mMonthRight;
	/**
	 * Receives the label text of the clicked row on every click, even when that row was already
	 * checked.
	 */
	private BillSelectMonthDialog.OnMonthSelectListener listener;

	private List<BillDialogCell> itemViews;

	public BillDialogCell(Context context, BillSelectMonthDialog.OnMonthSelectListener listener) {
		super(context);
		this.listener = listener;
		initCompnents();
	}

	private void initCompnents() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cell_dialog_select_month, this, true);
		mMonthLine = (ImageView) findViewById(R.id.select_line_image);
		mMonthText = (TextView) findViewById(R.id.select_item_text);
		mMonthRight = (ImageView) findViewById(R.id.current_select_image);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared list includes this row, so after the loop and the next step exactly
				// one mark is visible; a null list throws here.
				for (int i = 0; i < getItemViews().size(); i++) {
					BillDialogCell currentItem = getItemViews().get(i);
					currentItem.mMonthRight.setVisibility(View.GONE);
				}

				mMonthRight.setVisibility(View.VISIBLE);
				listener.onMonthSelect(mMonthText.getText().toString());
			}
		});

	}

	/**
	 * visibility takes a View constant, and VISIBLE marks this row as the current choice.
	 */
	public void setData(String content, int visibility) {
		mMonthText.setText(content);
		mMonthRight.setVisibility(visibility);
	}

	public List<BillDialogCell> getItemViews() {
		return itemViews;
	}

	public void setItemViews(List<BillDialogCell> itemViews) {
		this.itemViews = itemViews;
	}
}
