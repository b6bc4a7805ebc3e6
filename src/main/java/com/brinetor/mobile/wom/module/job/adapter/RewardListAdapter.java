/*
 * Shows the outcome of a reward claim as a list, one row per Reward in the caller's list. Each
 * row's text and color both come from isSuccess.
 */
package com.brinetor.mobile.wom.module.job.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetor.mobile.job.model.Reward;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

/**
 * Results of a reward claim: one row per reward, its message marked as got or failed.
 */
public class RewardListAdapter extends BaseAdapter {

	private List<Reward> mList;
	private Context mContext;

	public RewardListAdapter(List<Reward> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.job_reward_result_item, parent, false);
		}
		Reward reward = mList.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.text_reward_result);
		// The prefix comes from isSuccess and msg follows it, for example "领取失败：" plus the
		// server's message.
		text.setText((reward.isSuccess ? "领取成功：" : "领取失败：") + reward.msg);
		// The color is set on every bind so that a recycled row never keeps the color of the row
		// it last showed.
		text.setTextColor(mContext.getResources().getColor(reward.isSuccess ? R.color.job_reward_ok : R.color.job_reward_fail));
		return convertView;
	}
}
