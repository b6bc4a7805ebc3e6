/*
 * Adapts one task's steps and prizes to a two-type list. Step rows show a numbered name and either
 * "已完成" or a done/required count. The single last row rebuilds the prize names on each bind and
 * wires the claim button to whatever listener was set last. Both lists are held by reference, so
 * the caller changes them and then calls notifyDataSetChanged.
 */
package com.brinetor.mobile.wom.module.job.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.job.model.Prize;
import com.brinetor.mobile.job.model.Step;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

/**
 * Rows 0..steps-1 are the steps in order (the screen maps a tap to its step by position); the last
 * row lists the prizes and holds the claim button.
 */
public class JobStepAdapter extends BaseAdapter {

	/**
	 * Two view types (see getViewTypeCount) keep the ListView from handing a recycled prize row to
	 * a step position, or a step row to the prize position.
	 */
	private static final int TYPE_STEP = 0;
	private static final int TYPE_PRIZE = 1;

	private List<Step> mSteps;
	private List<Prize> mPrizes;
	private Context mContext;
	private View.OnClickListener mRewardListener;

	public JobStepAdapter(List<Step> steps, List<Prize> prizes, Context context) {
		mSteps = steps;
		mPrizes = prizes;
		mContext = context;
	}

	public void setOnRewardClickListener(View.OnClickListener listener) {
		mRewardListener = listener;
	}

	/**
	 * With 3 steps and no prizes there are 4 rows; only when both lists are empty does the extra
	 * row disappear.
	 */
	@Override
	public int getCount() {
		// No prize row before the details have been read.
		return mSteps.size() + (mSteps.isEmpty() && mPrizes.isEmpty() ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The prize row's item is the whole prize list, not a single Prize.
		return position < mSteps.size() ? mSteps.get(position) : mPrizes;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < mSteps.size() ? TYPE_STEP : TYPE_PRIZE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (getItemViewType(position) == TYPE_STEP) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.job_step_item, parent, false);
			}
			Step step = mSteps.get(position);
			((TextView) convertView.findViewById(R.id.text_step_name)).setText((position + 1) + ". " + step.name);
			TextView progress = (TextView) convertView.findViewById(R.id.text_step_progress);
			// A step counts as done once fNumber reaches mNumber; otherwise, for example, 2 of 5
			// shows "2/5".
			progress.setText(step.fNumber >= step.mNumber ? "已完成" : step.fNumber + "/" + step.mNumber);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.job_prize_item, parent, false);
		}
		LinearLayout prizes = (LinearLayout) convertView.findViewById(R.id.llayout_job_prizes);
		// A recycled prize row still holds the text views from its last bind, so they are cleared
		// before the current prizes are added.
		prizes.removeAllViews();
		for (Prize prize : mPrizes) {
			TextView text = new TextView(mContext);
			text.setText(prize.name + (prize.isGet == 1 ? "（已领取）" : ""));
			prizes.addView(text);
		}
		Button reward = (Button) convertView.findViewById(R.id.btn_job_reward);
		// Set again on every bind, so a listener set after the first draw takes effect on the next
		// redraw; a null listener leaves the button with no action.
		reward.setOnClickListener(mRewardListener);
		return convertView;
	}
}
