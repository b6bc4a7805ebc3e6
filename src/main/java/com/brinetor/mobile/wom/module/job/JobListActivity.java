package com.brinetor.mobile.wom.module.job;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brinetor.mobile.wom.BaseFragmentActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.module.job.fragment.HotJobsFragment;
import com.brinetor.mobile.wom.module.job.fragment.StartingJobsFragment;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 活动中心: tabs of hot activities, to-do tasks and received tasks. "isRedFlag" (a task can be
 * rewarded) opens the to-do tab and marks it.
 */
@ContentViewById(R.layout.activity_job_list)
public class JobListActivity extends BaseFragmentActivity implements View.OnClickListener {

	@ViewById(R.id.ui_actionbar_job_list)
	UIActionBar mUIActionBar;
	@ViewById(R.id.text_tab_hot_jobs)
	TextView mTabHot;
	@ViewById(R.id.text_tab_starting_jobs)
	TextView mTabStarting;
	@ViewById(R.id.text_tab_received_jobs)
	TextView mTabReceived;
	@ViewById(R.id.img_job_red_dot)
	View mRedDot;

	HotJobsFragment mHotFragment;
	StartingJobsFragment mStartingFragment;
	StartingJobsFragment mReceivedFragment;
	Fragment mCurrent;

	@Override
	public void initComponents() {
		super.initComponents();
		mUIActionBar.setTitle("活动中心");
		mUIActionBar.setOnLeftBtnToBack(this, true);
	}

	@Override
	public void initData() {
		super.initData();
		mHotFragment = new HotJobsFragment();
		mStartingFragment = StartingJobsFragment.newInstance(false);
		mReceivedFragment = StartingJobsFragment.newInstance(true);
		boolean redFlag = getIntent().getBooleanExtra("isRedFlag", false);
		mRedDot.setVisibility(redFlag ? View.VISIBLE : View.GONE);
		showTab(redFlag ? mTabStarting : mTabHot);
	}

	@Override
	public void addListener() {
		super.addListener();
		mTabHot.setOnClickListener(this);
		mTabStarting.setOnClickListener(this);
		mTabReceived.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showTab(v);
	}

	private void showTab(View tab) {
		Fragment target = tab == mTabHot ? mHotFragment : tab == mTabStarting ? mStartingFragment : mReceivedFragment;
		if (tab == mTabStarting) {
			mRedDot.setVisibility(View.GONE);
		}
		mTabHot.setSelected(tab == mTabHot);
		mTabStarting.setSelected(tab == mTabStarting);
		mTabReceived.setSelected(tab == mTabReceived);
		if (target == mCurrent) {
			return;
		}
		mCurrent = target;
		getSupportFragmentManager().beginTransaction().replace(R.id.flayout_job_list, target).commit();
	}

	/**
	 * The detail screen answers 1001 (data may be null) when a task changed: the task lists are
	 * read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1001 && mCurrent instanceof StartingJobsFragment) {
			((StartingJobsFragment) mCurrent).reload();
		}
	}
}
