/*
 * Reuses the accept view with a processing title and a button that opens
 * BroadBandAddMessageActivity, passing the phone (arg 1) as ph and the account (arg 3) as subPh.
 * Each message that activity returns is appended as a "time  msg" line to an in-memory log shown
 * under the report.
 */
package com.brinetor.mobile.broadband.fragmentt;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinetor.mobile.broadband.BroadBandAddMessageActivity;

/**
 * 正在处理: the same report while it is being processed. Its button adds a supplementary message
 * (BroadBandAddMessageActivity), and each message sent is listed below the report.
 */
public class BroadBandDisposeFragment extends BroadBandAcceptFragment {

	private static final int REQUEST_ADD_MSG = 1002;

	private final StringBuilder mMessages = new StringBuilder();

	public static BroadBandDisposeFragment newInstance(String createTime, String phone, String faultType,
			String account, String phenomenon, String broadBandType) {
		return (BroadBandDisposeFragment) putArgs(new BroadBandDisposeFragment(), createTime, phone, faultType,
				account, phenomenon, broadBandType);
	}

	@Override
	protected void initAction(TextView title, Button action) {
		title.setText("您的报障正在处理中");
		action.setText("补充信息");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BroadBandAddMessageActivity.class);
				intent.putExtra("ph", arg(1));
				intent.putExtra("subPh", arg(3));
				startActivityForResult(intent, REQUEST_ADD_MSG);
			}
		});
		// Runs after mTextMessages is bound, so messages already in the log reappear whenever the
		// view is rebuilt.
		showMessages();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1002 with data counts; a missing time or msg extra is appended as the
		// text "null".
		if (requestCode == REQUEST_ADD_MSG && resultCode == 1002 && data != null) {
			mMessages.append(data.getStringExtra("time")).append("  ").append(data.getStringExtra("msg"))
					.append('\n');
			showMessages();
		}
	}

	private void showMessages() {
		// Null until onCreateView has bound the view, so nothing is drawn before then.
		if (mTextMessages == null) {
			return;
		}
		// trim removes the trailing newline after the last message; an empty log hides the view.
		mTextMessages.setText(mMessages.toString().trim());
		mTextMessages.setVisibility(mMessages.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
