package com.brinetor.mobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brinetor.mobile.wom.sc.R;

/**
 * 对话框工具。
 */
public class DialogUtils {

	/**
	 * 以 content 为内容的居中无标题对话框；old 不为空时复用它并换上新内容。
	 */
	public static Dialog getDialog(Context context, View content, Dialog old) {
		Dialog dialog = old != null ? old : new Dialog(context, R.style.core_dialog);
		detach(content);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/** 全屏透明对话框 */
	public static Dialog getFullTranDialog(Context context, View content) {
		Dialog dialog = new Dialog(context, R.style.core_full_tran_dialog);
		detach(content);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
