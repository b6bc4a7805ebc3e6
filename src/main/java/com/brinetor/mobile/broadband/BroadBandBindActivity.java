/*
 * Collects a broadband account and password, validates them, and submits a bind request with the
 * user's phone number, the uid from the launching intent, and the device model and OS version.
 * onCreate reads the intent extras and builds the action bar and fields. onClick checks the inputs
 * and calls loadInfo, which shows a loading dialog before addInfo sends the request. On success
 * with a non-empty message, a dialog shows the message, a stored "acc" preference and the intent's
 * pass; its button sets RESULT_OK and finishes. A second path builds a BbLoginReqBean from the
 * same un and pwd fields and, on success, returns the parsed response as the "data" extra.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadBindReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 宽带提速 绑定宽带 activity
 *
 */
public class BroadBandBindActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText accEdit, pwdEdit;
	private Button bindBtn;
	/**
	 * uid and pass come from the launching intent. un and pwd hold the trimmed field text from the
	 * last bind click, and the request builders and response callbacks read them later.
	 */
	private String uid, pass, un, pwd;
	public static final int FLAG_BIND = 1;
	private UIActionBar mUiActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broad_band_bind_xml);
		DBUtil.saveClickLog("1.9");
		context = this;
		// Must run before any request is built, since addInfo and the result dialog read uid and
		// pass; either is null if its extra was absent.
		getIntentData();
		initComponent();
		setListener();

	}

	private void getIntentData() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		pass = intent.getStringExtra("pass");
	}

	private void initComponent() {
		mUiActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_bind_broadband);
		mUiActionBar.setTitle("宽带提速");
		mUiActionBar.setOnLeftBtnToBack(this, true);

		// The right action logs the click, bumps a counter under the same key, and opens the
		// broadband help page in WebViewActivity.
		mUiActionBar.addRightAction(new UIActionBar.Action() {

			@Override
			public void performAction(View view) {
				DBUtil.saveClickLog("1.9.3");
				HbDataBaseHelper.incrementCount(context, "1.9.3");
				Intent mIntent = new Intent(context, WebViewActivity.class);
				mIntent.putExtra("url", Configs.HELP_URL + "/html/help/broadband.html");
				startActivity(mIntent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});

		accEdit = (EditText) findViewById(R.id.broad_band_bind_acc);
		// Bound to the view id broad_band_bind_acc_name, but onClick reads it as the password.
		pwdEdit = (EditText) findViewById(R.id.broad_band_bind_acc_name);
		bindBtn = (Button) findViewById(R.id.broad_band_bind_btn);
	}

	private void setListener() {
		bindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.broad_band_bind_btn:
			un = accEdit.getText().toString();
			pwd = pwdEdit.getText().toString();
			// Trimming before the checks makes a field holding only spaces count as empty, e.g. "
			// " becomes "" and triggers the prompt.
			un = un.trim();
			pwd = pwd.trim();

			// The checks go from both-empty to each single field, so only one toast shows; each
			// break skips loadInfo.
			if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(un)) {
				MyToast.show(context, "请填写以上信息");
				break;
			}
			if (TextUtils.isEmpty(un)) {
				MyToast.show(context, "请输入宽带账号！");
				break;
			}
			if (TextUtils.isEmpty(pwd)) {
				MyToast.show(context, "请输入宽带密码！");
				break;
			}
			loadInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * 宽带账号绑定成功后 显示的提示dialog
	 */
	private void showBroadBandResultDialog(String msg, String acc, String pass, Activity act) {
		// 页面正在关闭时不显示dialog
		if (act != null && act.isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.broad_band_result_dialog, null);
		final Dialog mDialog = new Dialog(context);
		mDialog.show();
		// The transparent window background leaves only the inflated layout visible.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(view);
		TextView msgTitle = (TextView) view.findViewById(R.id.broad_band_msg_title);
		msgTitle.setText(msg);
		TextView accText = (TextView) view.findViewById(R.id.broad_band_acc);
		accText.setText(acc);
		TextView passText = (TextView) view.findViewById(R.id.broad_band_pass);
		passText.setText(pass);
		Button okBtn = (Button) view.findViewById(R.id.broad_band_bind);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The result intent carries no extras, so the caller gets only RESULT_OK from this
				// path.
				setResult(RESULT_OK, new Intent(context, BroadBandLoginActivity.class));
				finish();
			}
		});
	}

	/**
	 *
	 * 方法描述：加载信息
	 */
	private void loadInfo() {
		// Both callbacks in addInfo dismiss this dialog, so every outcome of the request closes
		// it.
		LoadingDialog.showDialog(this);
		addInfo();
	}

	/**
	 *
	 * 方法描述：添加BroadBindReqBean请求
	 */
	private void addInfo() {
		BroadBindReqBean bbBean = new BroadBindReqBean();
		bbBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
		bbBean.setPwd(pwd);
		bbBean.setUn(un);
		bbBean.setUid(uid);
		bbBean.setMod(MobileInfoUtils.getModel());
		bbBean.setOsv(MobileInfoUtils.getSysVersion());

		HttpTools.addRequest(this, bbBean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int requestCode) {
				LoadingDialog.dismissDialog(BroadBandBindActivity.this);
				// Success with an empty message shows nothing and leaves the activity open; a
				// failure toasts the server's message.
				BaseResponseBean brb = new BaseResponseBean(response);
				if (brb.isSuccess()) {
					if (!TextUtils.isEmpty(brb.getMessage())) {
						// The account shown is the "acc" preference (default ""), not the text
						// just typed, and the password shown is the pass intent extra.
						showBroadBandResultDialog(brb.getMessage(),SharedPreferencesUtil.getString(
								BroadBandBindActivity.this, "acc", ""), pass,BroadBandBindActivity.this);
					}
				} else {
					MyToast.show(context, brb.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int requestCode) {
				LoadingDialog.dismissDialog(BroadBandBindActivity.this);
				MyToast.show(context, "网络连接失败，请稍后重试");
				MLog.d(tag, erro.toString());
			}
		});
	}

	/**
	 * Handles the response to loginSubmit's request. On success it records the login data with
	 * bean.an as the account and the typed pwd, then hands the bean to sendResult.
	 */
	private HttpTools.ResponseListener listener = new HttpTools.ResponseListener() {

		@Override
		public void onResponse(String response, int requestCode) {
			LoadingDialog.dismissDialog(BroadBandBindActivity.this);
			BbLoginResBean bean = new BbLoginResBean(response);
			if (bean.isSuccess()) {
				BbUtils.recountLoginData(context, bean.an, pwd, 3, bean.an);
				sendResult(bean);
			} else {
				MyToast.show(BroadBandBindActivity.this, bean.getMessage());
			}
		}

		@Override
		public void onErrorResponse(VolleyError erro, int requestCode) {
			LoadingDialog.dismissDialog(BroadBandBindActivity.this);
			MyToast.show(BroadBandBindActivity.this, "网络连接失败");
		}
	};

	/**
	 *
	 * 方法描述：提交宽带登录
	 */
	private void loginSubmit() {
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean();
		HttpTools.addRequest(this, reqBean, listener);
	}

	/**
	 * The whole response bean goes back as a Serializable under "data", and the activity then
	 * finishes.
	 */
	private void sendResult(BbLoginResBean bean) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("data", bean);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Fills ud and ps from the last validated fields, so the values only make sense after onClick
	 * has passed its checks; BbUtils adds the remaining parameters.
	 */
	private BbLoginReqBean getBbLoginReqBean() {
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = un;
		reqBean.ps = pwd;
		reqBean.opty = 3;
		reqBean.tp = 2;
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause, paired with the resume call in onResume.
		UmengUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

}
