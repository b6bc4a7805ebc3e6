/*
 * Full-window year picker: the caller's string array fills a non-cyclic wheel, which opens at the
 * given index. Pressing finish returns the wheel's current index as "SelectIndex" with
 * RESULT_CODE, while any other click only closes the screen and sends back no data.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.sc.R;

/**
 * 选择年份
 */
@ContentViewById(R.layout.activity_red_bag_select_dialog)
public class RedBagSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 完成
	 */
	@ViewById(R.id.select_finish)
	private TextView mSelectFinish;
	/**
	 * 取消
	 */
	@ViewById(R.id.select_cancel)
	private TextView mSelectCancel;
	/**
	 * 选择项集合
	 */
	public String[] mRedBags;

	/**
	 * 选择红包的滚轮
	 */
	@ViewById(R.id.whell_select)
	private WheelVerticalView mWhellSelect;
	/**
	 * 结果码
	 */
	public static final int RESULT_CODE = 200;
	private static final String TAG = RedBagSelectActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置dialog尺寸满屏
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);	
		stopAllAmin();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		// The adapter reads mRedBags on each call instead of copying it, so it shows the array
		// that initData loads from the intent.
		mWhellSelect.setViewAdapter(new WheelAdapter(RedBagSelectActivity.this));
		// The wheel is non-cyclic, so it stops at the first and last entries instead of wrapping
		// round.
		mWhellSelect.setCyclic(false);

	}

	@Override
	public void addListener() {
		super.addListener();
		mSelectFinish.setOnClickListener(this);
		mSelectCancel.setOnClickListener(this);

	}

	@Override
	public void initData() {
		super.initData();
		// The array comes from startAct's "RedBags" extra, and its length is the wheel's item
		// count.
		mRedBags = getIntent().getStringArrayExtra("RedBags");
		int defaultIndex = getIntent().getIntExtra("DefaultIndex", 0);
		// The wheel opens on the caller's index, or 0 if that extra is missing.
		mWhellSelect.setCurrentItem(defaultIndex);
	}

	@Override
	public void onClick(View v) {
		int index;
		Intent data;
		// Only finish sets a result. Cancel falls through to finish() without setResult, so the
		// caller gets RESULT_CANCELED with null data, which MySendRedBagActivity's null check
		// ignores.
		switch (v.getId()) {
		case R.id.select_finish:
			index = mWhellSelect.getCurrentItem();
			data = new Intent();
			MLog.d(TAG, "index" + index);
			data.putExtra("SelectIndex", index);
			// RESULT_CODE 200 is used instead of RESULT_OK, so callers must compare resultCode
			// against this constant.
			setResult(RESULT_CODE, data);
			break;
		}
		this.finish();

	}

	/**
	 * 进入当前act
	 */
	public static void startAct(Activity context, String[] redBags, int defaultIndex) {
		Intent intent = new Intent(context, RedBagSelectActivity.class);
		intent.putExtra("RedBags", redBags);
		intent.putExtra("DefaultIndex", defaultIndex);
		// Request code 30 is passed, but the caller shown here matches only on RESULT_CODE.
		context.startActivityForResult(intent, 30);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	/**
	 * WheelAdapter
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		protected WheelAdapter(Context context) {
			// The text resource 0 given here is replaced straight away by setItemTextResource,
			// which names the TextView inside each item layout.
			super(context, R.layout.red_bag_select_item, 0);
			setItemTextResource(R.id.red_bag_select_text);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return mRedBags.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// index runs from 0 to mRedBags.length - 1, the range that getItemsCount reports to
			// the wheel.
			return mRedBags[index];
		}
	}

}
