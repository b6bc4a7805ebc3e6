/*
 * Shows a server-sent message in a popup on the main screen and offers to open its details. show
 * builds the dialog on first use and reuses it afterwards. It displays the dialog only when the
 * response's dialogFlag is 1 and the activity is not finishing. Each display rebinds the title,
 * text and button handlers from the current response.
 */
package com.brinetor.mobile.wom.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinetor.mobile.message.MessageDetailsActivity;
import com.brinetor.mobile.wom.bean.comm.MainNewsResBean;
import com.brinetor.mobile.wom.sc.R;

public class MessageDialogUtil {

	private static final String TAG = MessageDialogUtil.class.getSimpleName();

	MainActivity act;

	/**
	 * Inflated together with the dialog in generateMessageDialog and reused for every later
	 * message.
	 */
	private View messageDialogView = null;

	private Dialog messageDialog;

	public MessageDialogUtil(MainActivity act) {
		this.act = act;
	}

	public void show(MainNewsResBean resBean) {
		if (resBean.dialogFlag == 1) {

			if (messageDialog == null) {
				generateMessageDialog();
			}

			// When the activity is finishing, the dialog may already be built but is not shown.
			if (!act.isFinishing()) {

				messageDialog.show();
				setMessageDialogView(resBean);
			}

		}

	}

	private void generateMessageDialog() {

		messageDialog = new Dialog(act);
		messageDialogView = LayoutInflater.from(act).inflate(R.layout.dialog_update_version, null);
		// This padding is in raw pixels, not dp.
		messageDialogView.setPadding(32, 0, 32, 0);
		messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the dialog does not dismiss it.
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setContentView(messageDialogView);

	}

	private void setMessageDialogView(final MainNewsResBean resBean) {

		TextView tv_title = (TextView) messageDialogView.findViewById(R.id.dialog_title);
		TextView tv_content = (TextView) messageDialogView.findViewById(R.id.content);
		Button okButton = (Button) messageDialogView.findViewById(R.id.ok_button);
		Button cancelButton = (Button) messageDialogView.findViewById(R.id.cancel_button);

		tv_title.setText(resBean.msgTitle);
		tv_content.setText(resBean.msgContent);

		// Copied into finals so the click handler opens this call's message. The next show
		// installs new listeners with the new values.
		final String msgId = resBean.msgId;
		final int ib = resBean.ib;

		okButton.setText("立即查看");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				messageDialog.cancel();

				Intent intent = new Intent(act, MessageDetailsActivity.class);
				intent.putExtra("msgId", msgId);
				// The details screen is told the message came as a push, and "isShowBar" carries
				// resBean.ib unchanged.
				intent.putExtra("isPush", true);
				intent.putExtra("isShowBar", ib);
				Bundle mBundle = new Bundle();
				intent.putExtras(mBundle);

				act.startActivity(intent);

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes the dialog without opening the message.
				messageDialog.cancel();

			}
		});

	}

}
