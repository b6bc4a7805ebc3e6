/*
 * Fills one grid cell per ModuleData from cell_module_item, reusing a recycled view when the list
 * offers one. Placeholder items hide the icon and blank the texts. Real items load the icon
 * through the shared ImageLoader and show the description and red dot according to their data.
 */
package com.brinetor.mobile.wom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.sc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页模块宫格: 图标、名称、描述, redFlag 时显示小红点, 空数据显示空白格。
 */
public class ModuleListViewAdapter extends ArrayAdapter<ModuleData> {
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	/**
	 * resource is only handed to ArrayAdapter; getView always inflates cell_module_item.
	 */
	public ModuleListViewAdapter(Context context, int resource, List<ModuleData> objects, ImageLoader imageLoader) {
		super(context, resource, objects);
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.core_module_icon_default)
				.showImageForEmptyUri(R.drawable.core_module_icon_default)
				.showImageOnFail(R.drawable.core_module_icon_default).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_module_item, parent, false);
		}
		ModuleData data = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.module_item_img);
		TextView name = (TextView) convertView.findViewById(R.id.module_item_name);
		TextView descr = (TextView) convertView.findViewById(R.id.module_item_descr);
		View dot = convertView.findViewById(R.id.module_item_red_dot);
		if (data.isEmptyData) {
			// INVISIBLE rather than GONE keeps the icon's space, so placeholder cells stay the
			// same size as real ones.
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
			descr.setText("");
			dot.setVisibility(View.GONE);
			return convertView;
		}
		icon.setVisibility(View.VISIBLE);
		// An empty url is passed as null so the loader shows the empty-uri default icon. A failed
		// load shows the same drawable.
		imageLoader.displayImage(data.img == null || data.img.length() == 0 ? null : data.img, icon, options);
		name.setText(data.name);
		descr.setText(data.descr);
		descr.setVisibility(data.descr == null || data.descr.length() == 0 ? View.GONE : View.VISIBLE);
		dot.setVisibility(data.redFlag ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
