/*
 * Shows one message. initComponents copies the extras into fields and sets up the bars, initData
 * either redirects to login or fetches the detail and fills the three text views, and the bottom
 * button replaces this screen with the message list. The fields are needed because both the
 * redirect and the request read them later. A successful read sets SingletonData's
 * readNewMessageFlag, the same flag the list screen sets on a tap.
 */
package com.brinetor.mobile.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.http.RequestParameters;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONObject;

/**
 * 消息详情: extras msgId, isPush (从推送或首页弹窗打开), isShowBar (1 = 显示底栏“查看全部消息”)。
 * /womthr/msg_getDetail.cst (num, mid) 返回 tit, con, time。推送打开而未登录时先登录, 登录后回到本页。
 */
@ContentViewById(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity {
	private static final String TAG = MessageDetailsActivity.class.getSimpleName();
	public static final String DETAIL_TAG = "/womthr/msg_getDetail.cst";

	@ViewById(R.id.message_details_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.message_details_title)
	TextView titleTv;
	@ViewById(R.id.message_details_time)
	TextView timeTv;
	@ViewById(R.id.message_details_content)
	TextView contentTv;
	@ViewById(R.id.message_details_bar)
	LinearLayout bottomBar;
	@ViewById(R.id.message_details_center_btn)
	Button centerBtn;

	private String msgId;
	private boolean isPush;
	private int isShowBar;
	private UserInfoSharedPreferences userInfo;

	@Override
	public void initComponents() {
		msgId = getIntent().getStringExtra("msgId");
		isPush = getIntent().getBooleanExtra("isPush", false);
		isShowBar = getIntent().getIntExtra("isShowBar", 0);
		userInfo = new UserInfoSharedPreferences(this);
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.core_message_details));
		// Only the exact value 1 shows the bar; a missing extra gives 0 and hides it.
		bottomBar.setVisibility(isShowBar == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initData() {
		// The three extras are forwarded unchanged, so the reopened screen gets the same msgId and
		// bar setting; finish keeps this copy off the back stack, and return skips the fetch.
		if (isPush && !userInfo.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("startType", 2);
			intent.putExtra("activity", MessageDetailsActivity.class);
			intent.putExtra("msgId", msgId);
			intent.putExtra("isPush", true);
			intent.putExtra("isShowBar", isShowBar);
			startActivity(intent);
			finish();
			return;
		}
		// An empty or missing msgId ends with a toast and no request, and the loading dialog is
		// never shown.
		if (TextUtils.isEmpty(msgId)) {
			MyToast.show(this, getString(R.string.core_no_data));
			return;
		}
		LoadingDialog.showDialog(this);
		// The number comes from saved user info rather than an extra, so after the login redirect
		// it is the number that just logged in.
		final String phone = userInfo.getPhoneNumber();
		// An anonymous bean is used because this query needs both num and mid on top of the public
		// parameters; msgId is read from the field when getParams runs.
		BaseRequestBean req = new BaseRequestBean() {
			public String getRequestTag() {
				return DETAIL_TAG;
			}

			public RequestParameters getParams() {
				RequestParameters params = getPubParams();
				params.add("num", phone);
				params.add("mid", msgId);
				return params;
			}
		};
		HttpTools.addRequest(this, req, new DialogResponseListener(this, "连接服务器失败！") {
			@Override
			protected void onAnswer(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						titleTv.setText(json.optString("tit"));
						timeTv.setText(json.optString("time"));
						contentTv.setText(json.optString("con"));
						// Set only after a successful read, so a failed reply leaves the unread
						// query alone.
						SingletonData.getInstance().readNewMessageFlag = true;
					} else {
						MyToast.show(MessageDetailsActivity.this, json.optString("msg"));
					}
				} catch (Exception e) {
					MLog.e(TAG, "message detail", e);
				}
			}
		});
	}

	@Override
	public void addListener() {
		centerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCenterListActivity.startMessageCenterActivity(MessageDetailsActivity.this,
						userInfo.getPhoneNumber());
				// Finishing after starting the list means back from the list does not return to
				// this detail.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}
}
