/*
 * Binds a list of RechargeRecords to item_rechargerecords rows, one row per record in list order.
 * The first time a row is built, getView inflates it and caches its five TextViews in a ViewHoder
 * stored as the view's tag. Recycled views reuse that holder instead of looking the views up
 * again.
 */
package com.brinetor.mobile.wobeirecharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetor.mobile.wobeirecharge.bean.RechargeRecords;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class RechargeRecordsAdapter extends BaseAdapter{
	/**
	 * Kept by reference, not copied, and must be non-null because getCount reads its size.
	 */
	List<RechargeRecords> list;
	Context context;
	public RechargeRecordsAdapter(Context context,List<RechargeRecords> list){
		this.list=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the position rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView==null) {
			hoder=new ViewHoder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_rechargerecords, null);
			hoder.kh=(TextView) convertView.findViewById(R.id.recharger_kh);
			hoder.rechargeNum=(TextView) convertView.findViewById(R.id.recharger_num);
			hoder.status=(TextView) convertView.findViewById(R.id.recharger_status);
			hoder.time=(TextView) convertView.findViewById(R.id.recharger_time);
			hoder.wobei=(TextView) convertView.findViewById(R.id.recharger_wobei);
			convertView.setTag(hoder);
		}else {
			hoder=(ViewHoder) convertView.getTag();
		}
		RechargeRecords item=(RechargeRecords)getItem(position);
		// Field mapping: kh shows rcode, rechargeNum shows rtel, and wobei shows rno.
		hoder.kh.setText(item.rcode);
		hoder.rechargeNum.setText(item.rtel);
		hoder.status.setText(item.status);
		hoder.time.setText(item.rtime);
		hoder.wobei.setText(item.rno);
		return convertView;
	}

	class ViewHoder{
		public TextView rechargeNum;
		public TextView kh;
		public TextView time;
		public TextView status;
		public TextView wobei;

	}
}
