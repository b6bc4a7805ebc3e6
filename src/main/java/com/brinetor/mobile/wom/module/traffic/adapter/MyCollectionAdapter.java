/*
 * Adapter for the collected cameras, one text row per camera built from its area and name. It
 * reads the caller's list in place, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.brinetor.mobile.wom.module.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

/**
 * Collected cameras: one row per camera with its name. The caller's list is kept; it is cleared
 * and appended in place.
 */
public class MyCollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrafficCamera> list;

	public MyCollectionAdapter(Context context, List<TrafficCamera> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Unlike DistrictAdapter this does not guard against null, so the list has to be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.traffic_recent_browse_item, parent, false);
		}
		TrafficCamera camera = list.get(position);
		// The text is built from area and cn: area "A" and name "B" show as "A  B", with two
		// spaces, while an empty area shows only "B".
		TextView text = (TextView) convertView.findViewById(R.id.traffic_recent_browse_text);
		// The area is shown before the name when the server sent one.
		text.setText(camera.area == null || camera.area.length() == 0 ? camera.cn : camera.area + "  " + camera.cn);
		return convertView;
	}
}
