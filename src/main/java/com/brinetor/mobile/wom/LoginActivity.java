/*
 * Drives the login screen: it pre-fills saved credentials, checks the input and sends a login
 * request, then stores the session and routes onward according to the "startType" extra. initData
 * reads the launch extras and may call attemptLogin at once. attemptLogin sets the phoneNum and
 * passwd fields, and both getRequestData and saveLoginInfo then reuse them. So the credentials
 * that get saved are exactly the ones that were sent. After a successful response, parseResponse
 * returns a result, opens the requested activity or falls through to finish(). For startType 3,
 * finish() also brings MainActivity to the front.
 */
package com.brinetor.mobile.wom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.message.MessageDetailsActivity;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.HashAlgorithms;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.LoginReqBean;
import com.brinetor.mobile.wom.bean.comm.LoginResBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.dialog.LoginIsPsdSimpleDialog;
import com.brinetor.mobile.wom.hb.HeartBeatUtil;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.io.Serializable;

/**
 * Binds the screen to its layout through the annotation; each ViewById entry with a click value
 * names one of the public methods below that take a View.
 */
@ContentViewById(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewById(R.id.ui_actionbar_home)
	UIActionBar mUIActionBar;
	@ViewById(R.id.phone_number_et)
	EditText mPhoneNumEt;
	@ViewById(R.id.passwd_et)
	EditText mPasswdEt;
	@ViewById(click = "loginButtonClick", value = R.id.login_btn)
	Button loginBtn;
	@ViewById(click = "changePasswdBtnClick", value = R.id.change_password_btn)
	Button changePasswdBtn;
	@ViewById(click = "pwdHelpClick", value = R.id.pwd_help_img)
	ImageView helpImg;

	/**
	 * Action broadcast after every successful login except when startType is 3.
	 */
	public static final String LOGIN_BROADCAST = "com.brinetor.mobile.wom.LOGIN_SATE_CHANGED";
	private String phoneNum;
	private String passwd;

	/**
	 * Set in getRequestData, sent as the request token and stored by saveLoginInfo, so the stored
	 * value belongs to the last request built.
	 */
	private int aliasHashCode = 0;
	UserInfoSharedPreferences shared;
	/**
	 * When the extra is missing it stays 0: no branch in parseResponse fires, and a successful
	 * login only broadcasts and closes.
	 */
	private int startActivityType = 0;// 1 需要返回数据 2 不需要返回数据,直接跳转到之前的页面,需要传递参数(class)
										// 3 返回首页,不返回之前的登陆前的页面

	private Serializable data;
	/**
	 * Read from the "activity" extra; parseResponse only uses it when startType is 2.
	 */
	private Class<?> cls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getResources().getString(R.string.login));
	}

	@Override
	public void initData() {

		startActivityType = getIntent().getIntExtra("startType", 0);
		data = getIntent().getSerializableExtra("data");
		cls = (Class<?>) getIntent().getSerializableExtra("activity");// 获取传递进来的activity
		shared = new UserInfoSharedPreferences(this);
		// Pre-fills both fields so that attemptLogin, which reads the EditTexts rather than the
		// saved values, sends what was stored.
		phoneNum = shared.getPhoneNumber();
		if (!TextUtils.isEmpty(phoneNum)) {
			mPhoneNumEt.setText(phoneNum);
		}
		String tempPasswd = shared.getPasswd();
		if (!TextUtils.isEmpty(tempPasswd)) {
			passwd = tempPasswd;
			mPasswdEt.setText(passwd);
		}
		// ---是否已退出登录
		boolean isLogout = shared.isLoginOut();
		if (startActivityType == 1 || startActivityType == 2) {
			MyToast.show(this, "请先登录沃助手", Toast.LENGTH_LONG);
		}
		// 有保存的账号密码且未退出登录时自动登录
		if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(tempPasswd)
				&& !isLogout) {
			// Auto-login needs a saved phone and password and the logged-out flag false;
			// saveLoginInfo clears that flag after each successful login.
			attemptLogin();
		}
	}

	@Override
	public void addListener() {
	}

	public void loginButtonClick(View view) {
		attemptLogin();
	}

	public void changePasswdBtnClick(View view) {
		changePasswd();
	}

	/**
	 * 服务密码帮助
	 * 
	 * @param view
	 */
	public void pwdHelpClick(final View view) {
		// 默认的HELP
		String spwd = SharedPreferencesUtil.getString(this,
				"pwd_help_spwd", "");
		// A help text saved under "pwd_help_spwd" takes precedence, and the string resource is the
		// fallback when none is stored.
		if (TextUtils.isEmpty(spwd)) {
			spwd = getString(R.string.pwd_help);
		}

		final View helpView = LayoutInflater.from(this).inflate(
				R.layout.pwd_help_dialog, null);
		final Animation animIn = AnimationUtils.loadAnimation(this,
				com.umeng.share.R.anim.push_up_in);
		final Dialog helpDialog = DialogUtils
				.getFullTranDialog(this, helpView);
		TextView textView = (TextView) helpView
				.findViewById(R.id.pwd_help_text_wrap);
		Button button = (Button) helpView.findViewById(R.id.pwd_help_close_btn);
		View topView = helpView.findViewById(R.id.pwd_help_top_view);

		// The close button and the top view share this listener; the dialog is dismissed in
		// onAnimationEnd, so the slide-out plays before the window disappears.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animOut = AnimationUtils.loadAnimation(
						LoginActivity.this, com.umeng.share.R.anim.push_down_out);
				animOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						helpDialog.dismiss();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				helpView.startAnimation(animOut);
			}
		};
		textView.setText(StringUtils.toDBC(spwd));
		button.setOnClickListener(listener);
		topView.setOnClickListener(listener);
		helpDialog.show();
		// The slide-in starts after show() so that the view is already attached to the dialog
		// window.
		helpView.startAnimation(animIn);
	}

	/**
	 * 登录处理:如果登录成功则跳到指定的页面,如果失败则进行相应的提示
	 */
	private void attemptLogin() {

		// 获取用户名和密码
		phoneNum = mPhoneNumEt.getText().toString();
		// These fields are the single source for the request and for saveLoginInfo, so they must
		// be assigned before loadInfo runs.
		passwd = mPasswdEt.getText().toString();

		boolean cancel = false;
		String msg = null;
		View focusView = null;
		// The first failing check wins. Example: a phone of "123" with an empty password gets the
		// 11-digit message and focus on the phone field, not the password prompt.
		if (TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(passwd)) {
			msg = "请输入手机号和服务密码！";
			focusView = mPhoneNumEt;
			cancel = true;
		} else if (TextUtils.isEmpty(phoneNum)) {
			msg = "请输入手机号！";
			focusView = mPhoneNumEt;
			cancel = true;
		} else if (!StringUtils.isPhoneNum(phoneNum)) {
			msg = "请输入正确的11位手机号！";
			focusView = mPhoneNumEt;
			cancel = true;
		} else if (TextUtils.isEmpty(passwd)) {
			msg = "请输入服务密码！";
			focusView = mPasswdEt;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
			MyToast.show(this, msg, Toast.LENGTH_SHORT);
		} else {
			loadInfo();
		}
	}

	private void loadInfo() {
		// Both callbacks dismiss this dialog, so it never stays up after a response or an error.
		LoadingDialog.showDialog(this);
		LoginReqBean bean = getRequestData();
		HttpTools.addRequest(this, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(LoginActivity.this);
				MLog.d(tag, response);
				parseResponse(response);
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(LoginActivity.this);
				// A failed connection changes no stored state, and the user can simply press login
				// again.
				MyToast.show(LoginActivity.this, "连接服务器失败！");
				MLog.e(tag, erro.toString());
			}
		});

	}

	private LoginReqBean getRequestData() {
		LoginReqBean bean = new LoginReqBean();
		bean.setPhoneNum(phoneNum);
		bean.setPasswd(passwd);
		bean.setOsVersion(MobileInfoUtils.getSysVersion());
		bean.setModel(MobileInfoUtils.getModel());
		bean.setOtherTools(MobileInfoUtils.getInstallAppsList(this));
		// The login type and the password flag set below are fixed values, not user input.
		bean.setLoginType("1");
		String currentTime = StringUtils.timeMillisToString(0,
				"yyyyMMddHHmmss");
		// The phone number and the 14-digit time string are joined and hashed with FNVHash1, and
		// the absolute value becomes the token. An 11-digit number thus hashes a 25-character
		// string.
		aliasHashCode = Math.abs(HashAlgorithms
				.FNVHash1(phoneNum + currentTime));
		bean.setToken(aliasHashCode + "");
		// 当前时间
		bean.setCurrentTime(currentTime);
		// 运行时间
		bean.setRunningTime(AppInfo.getAppElapsedTime(this) + "");
		// IP地址
		bean.setIp(MobileInfoUtils.getIpAddress());
		// 标识为有服务密码
		bean.setIsRandomPasswd(1);
		return bean;
	}

	// 解析登录返回
	private void parseResponse(String res) {
		// LoginResBean parses the raw response text; isSuccess, getFlag and getMessage all read
		// from that parse.
		LoginResBean response = new LoginResBean(res);
		if (response.isSuccess()) {
			// 成功,更新登录状态
			SingletonData.getInstance().loginStateChanged = true;
			saveLoginInfo(response);
			// 登陆成功,开始收集数据
			HeartBeatUtil.startCollectData(this);
			// -------保存完信息后返回到指定的页面,bean返回给调用的activity-----------
			if (startActivityType == 1) {

				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("data", data);
				intent.putExtras(mBundle);
				setResult(RESULT_OK, intent);
			} else if (startActivityType == 2 && (cls != null)) {
				Intent intent = new Intent();
				intent.setClass(this, cls);
				// The message details screen also gets msgId, isPush (default false) and isShowBar
				// (default 0), copied from this activity's own intent.
				if (cls.equals(MessageDetailsActivity.class)) {
					MLog.d(tag, "通过登录跳转到消息中心详情");
					intent.putExtra("msgId", getIntent().getStringExtra("msgId"));
					intent.putExtra("isPush",
							getIntent().getBooleanExtra("isPush", false));
					intent.putExtra("isShowBar",
							getIntent().getIntExtra("isShowBar", 0));
				}
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("data", data);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

			// startActivityType = 3 时返回首页,不发送登录状态广播
			if (startActivityType != 3) {
				Intent intent = new Intent();
				intent.setAction(LOGIN_BROADCAST);
				sendBroadcast(intent);
			}
			// The finish override below adds the MainActivity launch for type 3.
			finish();

		} else {
			// Flag 0 opens the service-password dialog with the phone currently typed and the
			// server message, and any other failure flag only shows a toast.
			if (response.getFlag() == 0) {
				MLog.d(tag, response.getMessage());
				// -----服务密码错误提示重置服务密码--------------
				String message = response.getMessage();
				String phone = mPhoneNumEt.getText().toString();
				LoginIsPsdSimpleDialog dialog = new LoginIsPsdSimpleDialog(this,
						phone, message);
				dialog.show();
			} else {
				MyToast.show(this, response.getMessage(), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param response
	 */
	private void saveLoginInfo(LoginResBean response) {
		// These are the values validated and sent by attemptLogin, not the server's copy.
		shared.setPhoneNumber(phoneNum);
		shared.setPasswd(passwd);
		shared.setToken(response.getToken());
		shared.setUserName(response.getUserName());
		shared.setType(response.getType());
		shared.setIsLogin(true);
		shared.setLoginTime(System.currentTimeMillis());
		shared.setIsAutoLogin(true);
		// Clearing the logged-out flag re-enables auto-login on the next initData.
		shared.setIsLoginOut(false);
		SharedPreferencesUtil.putInt(this, "aliasHashCode", aliasHashCode);
	}

	private void changePasswd() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_change_passwd, null);
		final Dialog mDialog = new Dialog(LoginActivity.this);
		// The padding is given in raw pixels, not density-independent units.
		view.setPadding(32, 0, 32, 0);
		mDialog.show();
		// The background is set after show(), once the dialog window exists, so that only the
		// inflated layout is visible.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(view);
		final TextView newPwdTv = (TextView) view.findViewById(R.id.new_pwd);
		Button ok = (Button) view.findViewById(R.id.login_update_ok);
		Button cancel = (Button) view.findViewById(R.id.login_update_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPwd = newPwdTv.getText().toString();
				// Only emptiness is checked; the new password is not validated further.
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(LoginActivity.this, "新密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_SENDTO with an smsto URI opens a messaging app addressed to that
					// number, with the body pre-filled as the shown prefix plus the new password.
					// The user still has to send it.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10010"));
					intent.putExtra("sms_body", "MMCZ#" + newPwd);
					startActivity(intent);
					mDialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	// ---------------------------------重写返回功能---------------------------------
	@Override
	public void finish() {
		// Back navigation also ends here through finish(), so type 3 always returns to
		// MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
		// MainActivity instead of stacking a new copy.
		if (startActivityType == 3) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	// --------------------------------Umeng统计点功能---------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired in onPause and onResume.
		UmengUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
