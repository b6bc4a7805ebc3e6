/*
 * Adapter for the district list that shows each TrafficDistrict's area in a single text row. It
 * keeps a reference to the caller's list, so the caller can change it and refresh.
 */
package com.brinetor.mobile.wom.module.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetor.mobile.wom.module.traffic.bean.TrafficDistrict;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

/**
 * One row per district, showing its area. The caller's list is kept, so rows it appends show
 * after notifyDataSetChanged.
 */
public class DistrictAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrafficDistrict> list;

	public DistrictAdapter(Context context, List<TrafficDistrict> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return list == null ? 0 : list.size();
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
			// Inflates only for rows that are not being recycled; a recycled row just has its text
			// replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.traffic_listview_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.traffic_listview_text);
		// The area is set on every bind, so a recycled row never keeps another district's text.
		text.setText(list.get(position).area);
		return convertView;
	}
}
