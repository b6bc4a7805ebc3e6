/*
 * Shows a feedback form for one test result and posts it to the server. initComponents reads a
 * FeedbackInfo and a command id from the launching intent, prefills the address field and
 * registers the submit handler. On submit, validation checks the inputs. The handler then copies
 * the texts, the checked radio position and a time in seconds into the FeedbackInfo, and HttpTools
 * sends it. The screen closes itself only when the reply's success is 1.
 */
package com.brinetor.mobile.ep;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.brinetor.mobile.ep.bean.FeedbackInfo;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.pojos.CmdData;

import org.json.JSONObject;

@ContentViewById(R.layout.activity_test_result_feedback)
public class TestResultFeedback extends BaseActivity {

	@ViewById(R.id.edit_address)
	EditText mEditAddress;

	@ViewById(R.id.edit_feedback)
	EditText mEditFeedback;

	@ViewById(R.id.btn_submit)
	Button mBtnSubmit;

	@ViewById(R.id.ui_actionbar_feedback)
	UIActionBar mActionBar;

	FeedbackInfo mFeedbackInfo;

	@ViewById(R.id.rgp_items)
	RadioGroup mRgpItems;

	int mCmdId;

	RuntimeExceptionDao<CmdData, Integer> mCmdDao;
	
	LocationClient mLocClient;

	@Override
	public void initComponents() {
		super.initComponents();
		// If reading the extras throws, the catch leaves mFeedbackInfo null and mCmdId 0; a
		// missing cmdId also yields 0.
		try {
			mFeedbackInfo = (FeedbackInfo) getIntent().getSerializableExtra(
					"feedbackInfo");
			mCmdId = getIntent().getIntExtra("cmdId", 0);
		} catch (Exception e) {

		}

		mActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mActionBar.setTitle("反馈信息");
		mActionBar.setOnLeftBtnToBack(this, true);
		
		mEditAddress.setText(mFeedbackInfo.phoneAddress);

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validation()) {
					HbDataBaseHelper.incrementCount(TestResultFeedback.this,
							"1.11.3.1");
					// mCmdDao is assigned at the end of initComponents, after this listener is
					// set, but a click can only run later, so the DAO is in place; a cmdId with no
					// row yields null here.
					CmdData mCmdData = mCmdDao.queryForId(mCmdId);

					mFeedbackInfo.userAddress = mEditAddress.getText()
							.toString().trim();
					mFeedbackInfo.faultContent = mEditFeedback.getText()
							.toString().trim();

					// Selected item index is 1-based; 6 when nothing is selected
					int mCheckIndex = getCheckIndex();
					mFeedbackInfo.faultType = mCheckIndex >= 0 ? mCheckIndex + 1
							: 6;

					// Integer division drops the last three digits, e.g. 1699999 becomes 1699.
					// Without a test on the screen (cmdId -1) there is no command: the time is now.
					mFeedbackInfo.time = (mCmdData != null ? mCmdData.getStartTime()
							: System.currentTimeMillis()) / 1000L;

					// Both response callbacks dismiss this dialog, so it closes whether the
					// request succeeds or fails.
					LoadingDialog.showDialog(TestResultFeedback.this);
					HttpTools.addRequest(
							Configs.FEEDBACK_BY_3G_URL,
							mFeedbackInfo.toUrlParams(), TestResultFeedback.this,
							new HttpTools.ResponseListener() {

								@Override
								public void onResponse(String response, int id) {
									LoadingDialog
											.dismissDialog(TestResultFeedback.this);
									// The dialog is already dismissed before parsing, so a
									// malformed reply or a missing key only skips the toast and
									// leaves the screen open.
									try {
										JSONObject mJson = new JSONObject(
												response);
										MyToast.show(TestResultFeedback.this,
												mJson.getString("msg"));
										
										if (mJson.getInt("success") == 1) {
											TestResultFeedback.this.onBackPressed();
										}
									} catch (Exception e) {

									}
									
								}

								@Override
								public void onErrorResponse(VolleyError erro,
										int id) {
									MyToast.show(TestResultFeedback.this,
											"连接服务器失败！");
									LoadingDialog
											.dismissDialog(TestResultFeedback.this);
								}
							});

				}
			}
		});

		mCmdDao = TestDBHelper.getHelper(this).getCmdRuntimeDao();
	}

	/**
	 * Runs the checks in order and shows the toast of the first that fails: the address is
	 * required and at most 30 characters, then either a checked item or feedback text is needed,
	 * then the feedback may be at most 50 characters. For example, a 31-character address fails on
	 * length even when nothing else is filled in.
	 */
	private boolean validation() {
		String mAddress = mEditAddress.getText().toString().trim();
		String mFeedback = mEditFeedback.getText().toString().trim();
		boolean isNext = false;

		if (TextUtils.isEmpty(mAddress)) {
			MyToast.show(this, "请填写您当前所在地址");
		} else if (mAddress.length() > 30) {
			MyToast.show(this, "地址最多不超过30个字");
		} else if (getCheckIndex() < 0 && TextUtils.isEmpty(mFeedback)) {
			MyToast.show(this, "请选择或填写反馈信息");
		} else if (mFeedback.length() > 50) {
			MyToast.show(this, "反馈信息最多不超过50个字");
		} else {
			isNext = true;
		}

		return isNext;
	}

	/**
	 * Returns the 0-based position of the first checked child, or -1 when none is checked; every
	 * child of the group must be a RadioButton or the cast throws.
	 */
	private int getCheckIndex() {
		int mCount = mRgpItems.getChildCount();

		for (int i = 0; i < mCount; i++) {
			if (((RadioButton) mRgpItems.getChildAt(i)).isChecked()) {
				return i;
			}
		}

		return -1;
	}
}
