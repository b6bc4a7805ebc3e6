/*
 * Collects feedback text and an optional contact and posts them to the server. initData hides the
 * contact field for a logged-in user. The send button bumps a local counter and calls attempSend,
 * which rejects empty feedback before sendInfo builds the request with device details from
 * getOthermsg. On a successful reply the server's message is shown, the screen closes and a click
 * log is saved; other replies only show the message.
 */
package com.brinetor.mobile.wom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.FeedbackReqBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * 
 */
@ContentViewById(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {
	private static final String TAG = FeedBackActivity.class.getSimpleName();
	@ViewById(R.id.feed_edit)
	private EditText feedbackEt;
	@ViewById(R.id.contact_edit)
	private EditText contactEt;
	@ViewById(R.id.textshow2)
	private TextView contactTv;
	@ViewById(R.id.send_message)
	private Button mSendBtn;
	@ViewById(R.id.ui_actionbar)
	UIActionBar mUIActionBar;
	private String contact;
	private String content;
	private UserInfoSharedPreferences userInfoShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar
				.setTitle("意见反馈");

	}

	@Override
	public void initData() {
		super.initData();
		userInfoShared = new UserInfoSharedPreferences(this);
		// Hides both contact views for a logged-in user; attempSend still reads the contact box's
		// text.
		if (userInfoShared.isLogin()) {
			contactEt.setVisibility(View.GONE);
			contactTv.setVisibility(View.GONE);
		}

	}

	public void addListener() {
		super.addListener();
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 埋点
				HbDataBaseHelper.incrementCount(FeedBackActivity.this, "1.1.1.5.1");
				attempSend();
			}
		});
	}

	/**
	 * 尝试发送反馈信息
	 */
	private void attempSend() {
		String msg = null;
		View focusView = null;
		boolean cancel = false;
		content = feedbackEt.getText().toString();
		contact = contactEt.getText().toString();
		// Only the feedback text is required; the contact may be empty.
		if (StringUtils.isEmpty(content)) {
			msg = "请输入反馈意见";
			focusView = feedbackEt;
			cancel = true;
		}

		if (cancel) {
			// Moves focus to the empty field and shows the reason instead of sending.
			focusView.requestFocus();
			MyToast.show(FeedBackActivity.this, msg, Toast.LENGTH_SHORT);
		} else {
			sendInfo();
		}
	}

	/**
	 * 发送反馈信息到服务器
	 */
	private void sendInfo() {
		LoadingDialog.showDialog(this);
		FeedbackReqBean  bean=new FeedbackReqBean();
		// An empty contact falls back to the phone number stored for the user.
		bean.setPhoneNum(TextUtils.isEmpty(contact)?userInfoShared.getPhoneNumber() : contact);
		bean.setType("");
		bean.setTitle("");
		bean.setContent(content);
		bean.setOtherMessage(getOthermsg());
		HttpTools.addRequest(FeedBackActivity.this, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(FeedBackActivity.this);
				MLog.d(TAG, response);
				// An empty response body is ignored apart from closing the loading dialog. The
				// server's msg is shown whether or not success is true.
				if (!TextUtils.isEmpty(response)) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						MyToast.show(FeedBackActivity.this, json.optString("msg"));
						if (json.optBoolean("success")) {
							// Only a reply with success true closes the screen and saves the click
							// log, under the same key counted on tap.
							finish();

							DBUtil.saveClickLog("1.1.1.5.1");
						}
					} catch (JSONException e) {
						// Replies that fail to parse are only logged, leaving the screen open with
						// no message.
						MLog.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(FeedBackActivity.this);
				MyToast.show(FeedBackActivity.this, "连接服务器失败！");
			}
		}

		);

	}

	/**
	 * 组装信息
	 */
	private String getOthermsg() {
		// Joins five comma-separated values in this order: system version, app version, device
		// model twice, and operator code.
		StringBuilder sb = new StringBuilder();
		sb.append(MobileInfoUtils.getSysVersion() + ",");
		sb.append(AppInfo.getVersion(this) + ",");
		sb.append(MobileInfoUtils.getModel() + ",");
		sb.append(MobileInfoUtils.getModel() + ",");
		sb.append(MobileInfoUtils.getOperatorCode(this));
		MLog.d(TAG, "othermsg = " + sb.toString());
		return sb.toString();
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

}
