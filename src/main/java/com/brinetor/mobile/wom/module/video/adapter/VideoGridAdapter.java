/*
 * Grid adapter for the video apps, each cell showing a name and an icon. The icon is loaded with
 * Picasso from the item's image URL, or the default image is used when the URL is empty. It reads
 * the caller's list in place.
 */
package com.brinetor.mobile.wom.module.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.wom.module.video.bean.VideoItem;
import com.brinetor.mobile.wom.sc.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of the video apps: icon and name. Keeps the caller's list, which is refilled in
 * place.
 */
public class VideoGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoItem> mItems;

	public VideoGridAdapter(Context context, List<VideoItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_grid_item, parent, false);
		}
		VideoItem item = mItems.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.video_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.video_item_name);
		name.setText(item.getName());
		// getImg is never null here, because VideoItem fills it with optString, so only an empty
		// URL needs the fallback.
		if (item.getImg().length() > 0) {
			// The default image shows while the icon loads and stays if the load fails.
			Picasso.with(mContext).load(item.getImg()).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(icon);
		} else {
			// Without this, a recycled cell whose new item has no URL would keep the previous
			// app's icon.
			icon.setImageResource(R.drawable.img_default);
		}
		return convertView;
	}
}
