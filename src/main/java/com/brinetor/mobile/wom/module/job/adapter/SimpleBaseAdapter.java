/*
 * Base adapter for lists with a single row layout. getView inflates getItemResource once per new
 * row, attaches a ViewHolder as the row's tag and passes both to the subclass's getItemView. The
 * holder memoises findViewById by id, so a recycled row looks up each child only once.
 */
package com.brinetor.mobile.wom.module.job.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for one row layout: subclasses name the layout and fill a row through the holder,
 * which caches the row's findViewById results.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	@Override
	public int getCount() {
		// A null list shows as an empty list; getItem still expects it to be non-null.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			// The tag carries the holder, so the else branch can recover it from any recycled row
			// this adapter created.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Whatever the subclass returns becomes the row; returning convertView keeps the holder
		// and its cache in use.
		return getItemView(position, convertView, holder);
	}

	public class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public View getView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
	}
}
