/*
 * Shows a dialog listing the current month and the five before it, one BillDialogCell per month.
 * The constructor stores its arguments and opens the dialog at once. onCreate then builds the
 * rows, adds them to the content layout in order, marks each row whose label occurs in monthStr
 * and links every row to the shared row list so that selecting one clears the others. The chosen
 * label goes to the caller's listener.
 */
package com.brinetor.mobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillSelectMonthDialog extends AlertDialog {

	private LinearLayout contentLayout;
	private List<BillDialogCell> items = new ArrayList<BillDialogCell>();
	private String monthStr;
	private OnMonthSelectListener listener;

	public BillSelectMonthDialog(Context context, OnMonthSelectListener listener, String monthStr) {
		super(context);
		this.monthStr = monthStr;
		this.listener = listener;
		// show() runs onCreate, which reads monthStr and listener, so both are assigned first.
		show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View textEntryView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_month, null);
		textEntryView.setPadding(32, 32, 32, 32);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setContentView(textEntryView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		contentLayout = (LinearLayout) findViewById(R.id.dialog_select_content);

		init();
	}

	private void init() {
		String[] arr = createMonthText();
		for (int i = 0; i < arr.length; i++) {
			BillDialogCell view = new BillDialogCell(getContext(), listener);
			// monthStr must not be null; any label that appears inside monthStr gets the check
			// mark, so several rows are marked if several labels match.
			if (monthStr.contains(arr[i])) {
				view.setData(arr[i], View.VISIBLE);
			} else {
				view.setData(arr[i], View.GONE);
			}
			items.add(view);
		}

		for (int i = 0; i < items.size(); i++) {
			items.get(i).setItemViews(items);
			contentLayout.addView(items.get(i));
		}

	}

	private String[] createMonthText() {
		String[] arr = new String[6];
		for (int i = 0; i < arr.length; i++) {
			Calendar c = Calendar.getInstance();
			// The base time is the stored "current_system_time" value, or the device clock when
			// none is stored; entry i counts i months back from it, and Calendar carries the year
			// back when needed.
			c.setTimeInMillis(SharedPreferencesUtil.getLong(getContext(), "current_system_time",
					System.currentTimeMillis()));
			c.add(Calendar.MONTH, -i);
			arr[i] = StringUtils.convertDate(c.getTimeInMillis(), "yyyy年MM月");
		}
		// The newest entry is replaced by a fixed label, so to mark that row monthStr must contain
		// that label rather than the formatted month.
		arr[0] = "本月";
		return arr;
	}

	public static interface OnMonthSelectListener {
		void onMonthSelect(String month);
	}

}
