/*
 * Keeps one loading dialog per Context in a static WeakHashMap. showDialog creates and shows the
 * dialog on first use and reuses it afterwards; dismissDialog removes it from the map and hides
 * it. Both static methods are synchronized on the class, so shows and dismisses from different
 * threads do not interleave on the map.
 */
package com.brinetor.mobile.wom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 全局加载对话框，每个 Context 至多一个。
 */
public class LoadingDialog extends Dialog {
	private static final String TAG = "LoadingDialog";
	private static final Map<Context, LoadingDialog> DIALOGS = new WeakHashMap<Context, LoadingDialog>();

	private LoadingDialog(Context context) {
		// Builds the content in code: a centred vertical layout holding a spinner and white text,
		// padded by 16 dp, which is 32 px at density 2.
		super(context, R.style.core_loading_dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundResource(R.drawable.core_loading_bg);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.core_loading);
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		setContentView(layout);
		// Back can cancel the dialog but a tap outside cannot; cancelling leaves the map entry in
		// place, so the next showDialog shows the same instance again.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public static synchronized void showDialog(Context context) {
		if (context == null) {
			return;
		}
		// A finishing Activity cannot show a window, so nothing is created for it.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		LoadingDialog dialog = DIALOGS.get(context);
		try {
			if (dialog == null) {
				dialog = new LoadingDialog(context);
				DIALOGS.put(context, dialog);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "show", e);
		}
	}

	public static synchronized void dismissDialog(Context context) {
		if (context == null) {
			return;
		}
		// Removing the entry first means the next showDialog for this Context builds a new dialog.
		LoadingDialog dialog = DIALOGS.remove(context);
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "dismiss", e);
			}
		}
	}
}
