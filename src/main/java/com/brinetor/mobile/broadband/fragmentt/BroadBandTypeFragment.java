/*
 * Lists broadband type names from a JSON array argument. A tap stores the chosen type index and
 * name in BroadBandFaultActivity, records the menu id and moves the activity to step 1. The stored
 * index is the value BroadBandPhenomenonFragment compares with each fault's bt when it filters
 * faults.
 */
package com.brinetor.mobile.broadband.fragmentt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinetor.mobile.broadband.BroadBandFaultActivity;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报障第一步: 选择宽带类型. Elements of the "lf" array: {"bt": type index, "btn": type name}.
 */
public class BroadBandTypeFragment extends Fragment {

	private static final String TAG = "BroadBandTypeFragment";

	/**
	 * Bundle key for the JSON array text; BroadBandPhenomenonFragment uses it too.
	 */
	static final String ARG_LIST = "list";

	public static BroadBandTypeFragment newInstance(JSONArray lf) {
		BroadBandTypeFragment f = new BroadBandTypeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_LIST, lf == null ? "[]" : lf.toString());
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broad_band_fault_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list_broad_band_fault);
		listView.setEmptyView(view.findViewById(R.id.text_broad_band_fault_empty));
		// indexes and names are filled together, so one list position maps to the same type in
		// both.
		final List<Integer> indexes = new ArrayList<Integer>();
		final List<String> names = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(getArguments().getString(ARG_LIST));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// A missing bt falls back to the element's position, so a third element without bt
				// gets 2; a missing btn shows an empty row.
				indexes.add(obj.optInt("bt", i));
				names.add(obj.optString("btn"));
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
				activity.setBindType(indexes.get(position), names.get(position));
				activity.recordMenuId("1.12.4.5");
				activity.setCurrentStep(1);
			}
		});
		return view;
	}
}
