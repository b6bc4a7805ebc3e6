package com.brinetor.mobile.wom.http;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.view.LoadingDialog;

/**
 * Answer of a request sent while the LoadingDialog shows: the dialog goes in both cases, a failed
 * connection shows failText.
 */
public abstract class DialogResponseListener implements HttpTools.ResponseListener {
	private final Context context;
	private final String failText;

	public DialogResponseListener(Context context, String failText) {
		this.context = context;
		this.failText = failText;
	}

	/** The server's answer, after the dialog is dismissed. */
	protected abstract void onAnswer(String response);

	@Override
	public void onResponse(String response, int code) {
		LoadingDialog.dismissDialog(context);
		onAnswer(response);
	}

	@Override
	public void onErrorResponse(VolleyError error, int code) {
		LoadingDialog.dismissDialog(context);
		MyToast.show(context, failText);
	}
}
