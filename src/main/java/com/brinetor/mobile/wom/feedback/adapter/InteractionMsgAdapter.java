/*
 * Fills a list with InteractionMsg rows, using one of two row layouts chosen by the item's type.
 * Each row carries a holder as its tag, caching its two text views and the type it was built for.
 * getView reuses a recycled row only when that recorded type matches the item. Otherwise it has
 * generateView inflate a fresh row.
 */
package com.brinetor.mobile.wom.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinetor.mobile.wom.feedback.bean.InteractionMsg;
import com.brinetor.mobile.wom.sc.R;

import java.util.LinkedList;

public class InteractionMsgAdapter  extends ArrayAdapter<InteractionMsg> {
	/**
	 *  viewHolder  
	 */
	private static class ViewHoder{
		TextView msgTv;
		TextView dataTv;
		/**
		 * Records which layout this holder's row was inflated from, so getView can compare it with
		 * the next item's type.
		 */
		int  type = 0;
	}
	
	public InteractionMsgAdapter(Context context, int resource, LinkedList<InteractionMsg> objects) {
		super(context, resource, objects);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InteractionMsg item = getItem(position);
		ViewHoder mHoder = null;
		if(convertView == null){
			convertView = generateView(item);
			mHoder = (ViewHoder) convertView.getTag();
		}else{
			mHoder = (ViewHoder) convertView.getTag();
			// a recycled view of the other message type cannot be reused
			if(mHoder.type != item.type){
				convertView = generateView(item);
				mHoder = (ViewHoder) convertView.getTag();
			}
		}
		// Text is set after the holder is settled on every path, so a reused row never keeps the
		// previous item's text.
		mHoder.msgTv.setText(item.msg);
		mHoder.dataTv.setText(item.dateStr);
		return convertView;
	}
	
	/**
	 * 
	 * @Title: generateView
	 * @Description: convertView构造
	 * @param @param item
	 * @param @return    
	 * @return View    
	 * @throws
	 */
	private View generateView(InteractionMsg item){
		ViewHoder mHoder = new ViewHoder();
		View convertView = null;
		// Only TYPE_REPLY gets the item01 layout; any other type value falls to item02.
		if(item.type == InteractionMsg.TYPE_REPLY){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_interaction_msg_item01, null);
		}else{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_interaction_msg_item02, null);
		}
		mHoder.msgTv = (TextView)convertView.findViewById(R.id.msg_tv);
		mHoder.dataTv = (TextView)convertView.findViewById(R.id.date_tv);
		mHoder.type = item.type;
		// getView reads this tag back and casts it, so every row must leave here tagged.
		convertView.setTag(mHoder);
		return convertView;
	}
}
