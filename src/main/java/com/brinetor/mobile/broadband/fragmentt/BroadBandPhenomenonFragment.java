/*
 * Lists the fault descriptions that have a code for the broadband type already chosen in the
 * activity, built from a JSON array passed as a string argument. A tap stores that code and name
 * in BroadBandFaultActivity and moves it to step 2. A long press instead opens
 * BroadBandSubmitActivity with the whole fault object, the type index, the account, the shown
 * address and a user name. When that activity returns 1001, this activity is finished and
 * BroadBandFaultActivity.loadFaultList is called with the original intent's name, account and
 * address.
 */
package com.brinetor.mobile.broadband.fragmentt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.BroadBandFaultActivity;
import com.brinetor.mobile.broadband.BroadBandSubmitActivity;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报障第二步: 选择故障类型. Elements of the "lbt" array: {"fd": fault text, "fcl": [{"bt": type
 * index, "fc": fault code}]}. Only faults with a code for the chosen broadband type are listed.
 * A long press registers the fault at once (一键报障, BroadBandSubmitActivity, result 1001).
 */
public class BroadBandPhenomenonFragment extends Fragment {

	private static final String TAG = "BroadBandPhenomenonFragment";

	private static final int REQUEST_SUBMIT = 1001;

	public static BroadBandPhenomenonFragment newInstance(JSONArray lbt) {
		BroadBandPhenomenonFragment f = new BroadBandPhenomenonFragment();
		Bundle args = new Bundle();
		// Uses the same argument key as BroadBandTypeFragment; a null array is stored as "[]" so
		// parsing yields an empty list.
		args.putString(BroadBandTypeFragment.ARG_LIST, lbt == null ? "[]" : lbt.toString());
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broad_band_fault_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list_broad_band_fault);
		listView.setEmptyView(view.findViewById(R.id.text_broad_band_fault_empty));
		// Read each time the view is created, so the list follows the type chosen in step 1.
		int type = ((BroadBandFaultActivity) getActivity()).getBroadBandTypeIndex();
		// The three lists are appended together, so one list position names the same fault in
		// codes, names and faults.
		final List<String> codes = new ArrayList<String>();
		final List<String> names = new ArrayList<String>();
		final List<JSONObject> faults = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(getArguments().getString(BroadBandTypeFragment.ARG_LIST));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				JSONArray fcl = obj.getJSONArray("fcl");
				for (int j = 0; j < fcl.length(); j++) {
					JSONObject fc = fcl.getJSONObject(j);
					// For type 2, {"fd":"A","fcl":[{"bt":1,"fc":"x"},{"bt":2,"fc":"y"}]} adds code
					// y with name A; break keeps each fault to one row even if several entries
					// match.
					if (fc.getInt("bt") == type) {
						codes.add(fc.getString("fc"));
						names.add(obj.getString("fd"));
						faults.add(obj);
						break;
					}
				}
			}
		} catch (Exception e) {
			MLog.e(TAG, "", e);
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.broad_band_fault_list_item,
				R.id.text_broad_band_fault_item, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BroadBandFaultActivity activity = (BroadBandFaultActivity) getActivity();
				activity.setFaultType(codes.get(position), names.get(position));
				activity.recordMenuId("1.12.4.5");
				activity.setCurrentStep(2);
			}
		});
		// The hint is shown only when at least one fault is listed.
		view.findViewById(R.id.text_broad_band_fault_hint).setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Activity activity = getActivity();
				// The host activity's launch intent supplies the account and user name.
				Intent in = activity.getIntent();
				String name = in.getStringExtra("name");
				try {
					// Falls back to the name field of the data extra's JSON; if that extra is
					// missing or unparsable the error is logged and name keeps its earlier value.
					if (name == null || name.isEmpty()) {
						name = new JSONObject(in.getStringExtra("data")).optString("name");
					}
				} catch (Exception e) {
					MLog.e(TAG, "", e);
				}
				TextView address = (TextView) activity.findViewById(R.id.text_broad_fault_address);
				Intent intent = new Intent(activity, BroadBandSubmitActivity.class);
				intent.putExtra("fcl", faults.get(position).toString());
				intent.putExtra("btn", ((BroadBandFaultActivity) activity).getBroadBandTypeIndex());
				intent.putExtra("account", in.getStringExtra("account"));
				// The address is taken from the text shown in the activity, not from the intent.
				intent.putExtra("address", address.getText().toString().trim());
				intent.putExtra("userName", name);
				startActivityForResult(intent, REQUEST_SUBMIT);
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		});
		return view;
	}

	/** After a one-dialog registration the fault screen is opened again with the account's new state. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SUBMIT && resultCode == 1001) {
			Activity activity = getActivity();
			Intent in = activity.getIntent();
			// The old intent's name, account and address are passed on, so the reloaded screen
			// shows the same account.
			activity.finish();
			BroadBandFaultActivity.loadFaultList(activity, in.getStringExtra("name"), in.getStringExtra("account"),
					in.getStringExtra("address"));
		}
	}
}
