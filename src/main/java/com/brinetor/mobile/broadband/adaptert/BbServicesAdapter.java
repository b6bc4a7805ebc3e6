/*
 * Draws one grid cell per BroadBandServicesItem and reuses cell views through a ViewHolder stored
 * in the view's tag. The icon is chosen from moduleType. Items flagged empty, or whose type has no
 * icon, are drawn as blank cells.
 */
package com.brinetor.mobile.broadband.adaptert;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.bean.commt.BroadBandServicesItem;
import com.brinetor.mobile.wom.sc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 宽带服务首页的功能格子。列表按引用持有，调用方修改后 notifyDataSetChanged 即可刷新。
 */
public class BbServicesAdapter extends ArrayAdapter<BroadBandServicesItem> {
	private LayoutInflater inflater;

	/**
	 * @param imageLoader 格子图标都是本地资源，暂不用于加载
	 */
	public BbServicesAdapter(Context context, int resource, List<BroadBandServicesItem> objects, ImageLoader imageLoader) {
		// The resource is handed to ArrayAdapter, but getView always inflates bb_services_item
		// itself.
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bb_services_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.bb_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.bb_item_name);
			holder.descr = (TextView) convertView.findViewById(R.id.bb_item_descr);
			holder.tip = (TextView) convertView.findViewById(R.id.bb_item_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BroadBandServicesItem item = getItem(position);
		int icon = iconOf(item.moduleType);
		// Blank when isEmptyData is set or the type maps to no icon, e.g. moduleType -1 gives 0.
		// Every field is cleared because a recycled view may still show a previous item.
		if (item.isEmptyData || icon == 0) {
			// 空白占位格
			holder.icon.setImageDrawable(null);
			holder.name.setText("");
			holder.descr.setText("");
			holder.tip.setVisibility(View.GONE);
			return convertView;
		}
		holder.icon.setImageResource(icon);
		holder.name.setText(item.moduleName);
		holder.descr.setText(item.descr);
		// Visibility is set in both branches, because a recycled view may have shown or hidden the
		// tip for an earlier item.
		if (TextUtils.isEmpty(item.topTip)) {
			holder.tip.setVisibility(View.GONE);
		} else {
			holder.tip.setText(item.topTip);
			holder.tip.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Maps types 1, 3, 5 and 7 to drawables. 0 means there is no icon and makes the cell blank.
	 */
	private static int iconOf(int moduleType) {
		switch (moduleType) {
		case 1:
			return R.drawable.bb_icon_speed;
		case 3:
			return R.drawable.bb_icon_fault;
		case 5:
			return R.drawable.bb_icon_progress;
		case 7:
			return R.drawable.bb_icon_renewal;
		default:
			return 0;
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView descr;
		TextView tip;
	}
}
