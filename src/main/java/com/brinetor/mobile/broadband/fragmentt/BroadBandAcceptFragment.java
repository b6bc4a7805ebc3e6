/*
 * Shows a fault report's six values from the fragment arguments, each after a fixed Chinese label,
 * then lets initAction set the title and the action button. newInstance and putArgs store the
 * values under KEYS in order, and arg reads them back by the same index, so the positions 0 to 5
 * must stay in step across putArgs, arg and onCreateView. BroadBandDisposeFragment overrides only
 * initAction and reuses the rest of the view setup.
 */
package com.brinetor.mobile.broadband.fragmentt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinetor.mobile.broadband.BroadBandFaultActivity;
import com.brinetor.mobile.wom.sc.R;

/**
 * 受理信息: shows the accepted fault report. Its button opens the "being processed" view
 * (BroadBandDisposeFragment, which extends this one).
 */
public class BroadBandAcceptFragment extends Fragment {

	/**
	 * The order here defines the index used by putArgs and arg(i); adding a key means passing one
	 * more value in every newInstance and reading it by its new index.
	 */
	private static final String[] KEYS = { "createTime", "phone", "faultType", "account", "phenomenon",
			"broadBandType" };

	protected TextView mTextMessages;

	public static BroadBandAcceptFragment newInstance(String createTime, String phone, String faultType,
			String account, String phenomenon, String broadBandType) {
		return (BroadBandAcceptFragment) putArgs(new BroadBandAcceptFragment(), createTime, phone, faultType,
				account, phenomenon, broadBandType);
	}

	static Fragment putArgs(Fragment f, String... values) {
		Bundle args = new Bundle();
		// values must hold at least KEYS.length items or this throws
		// ArrayIndexOutOfBoundsException; any extra values are ignored.
		for (int i = 0; i < KEYS.length; i++) {
			args.putString(KEYS[i], values[i]);
		}
		f.setArguments(args);
		return f;
	}

	protected String arg(int i) {
		String s = getArguments().getString(KEYS[i]);
		// A missing or null argument shows as an empty string, so the label appears alone, for
		// example "联系电话：".
		return s == null ? "" : s;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broad_band_report, container, false);
		((TextView) view.findViewById(R.id.text_report_time)).setText("受理时间：" + arg(0));
		((TextView) view.findViewById(R.id.text_report_phone)).setText("联系电话：" + arg(1));
		((TextView) view.findViewById(R.id.text_report_fault_type)).setText("故障类型：" + arg(2));
		((TextView) view.findViewById(R.id.text_report_account)).setText("宽带账号：" + arg(3));
		((TextView) view.findViewById(R.id.text_report_phenomenon)).setText("故障描述：" + arg(4));
		((TextView) view.findViewById(R.id.text_report_bb_type)).setText("宽带类型：" + arg(5));
		// Bound here for subclasses that list more text below the report; this class never fills
		// it.
		mTextMessages = (TextView) view.findViewById(R.id.text_report_messages);
		TextView title = (TextView) view.findViewById(R.id.text_report_title);
		Button action = (Button) view.findViewById(R.id.btn_report_action);
		// Called after all views are bound, so an override can use mTextMessages.
		initAction(title, action);
		return view;
	}

	protected void initAction(TextView title, Button action) {
		title.setText("您的报障已受理");
		action.setText("查看处理进度");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the host is BroadBandFaultActivity; any other host throws
				// ClassCastException on tap.
				BroadBandFaultActivity activity = (BroadBandFaultActivity) getActivity();
				activity.recordMenuId("1.12.4.7");
				activity.showDisposeFragment();
			}
		});
	}
}
