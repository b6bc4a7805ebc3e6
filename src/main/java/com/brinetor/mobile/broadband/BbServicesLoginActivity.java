/*
 * Screen that logs in with a broadband account and password, binds such an account to the stored
 * phone number, or unbinds it, with the mode chosen by the integer "flag" extra. The static
 * launcher picks bind or unbind mode in one of two ways: from locally cached broadband info when
 * the shared preferences report no login, or otherwise from a status query to the server. It then
 * starts the screen with flag, account and name extras. initData reads the flag and sets up the
 * same fields for each mode, and the button validates the input and sends it as a login, bind,
 * unbind or old-user bind request. A login reply saying nothing is bound opens a dialog that
 * launches registration, whose result switches the screen to old-user bind mode; the later login
 * can then chain into a bind.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadBindReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbBindInfo;
import com.brinetor.mobile.broadband.bean.commt.BbBindReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbBindResBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 宽带登录及绑定模块 <br>
 * flag 启动标识位,标识该模块属于登录或者是绑定功能
 * 
 */
@ContentViewById(R.layout.activity_broadband_bind)
public class BbServicesLoginActivity extends BaseActivity {
	private static final String TAG = BbServicesLoginActivity.class
			.getSimpleName();
	public static final int FLAG_LOGIN = 0;//登录标识
	public static final int FLAG_BIND = 1;//绑定标识
	public static final int FLAG_UNBIND = 2;//解绑标识
	public static final int FLAG_OLD_BIND = 3;//老用户绑定标识
	@ViewById(R.id.ui_actionbar)
	private UIActionBar mUIActionBar;
	@ViewById(R.id.broad_band_bind_acc)
	private EditText bbAccountEt;
	@ViewById(R.id.broad_band_bind_acc_name)
	private EditText bbUserNameEt;
	@ViewById(R.id.broad_band_bind_acc_name2)
	private EditText bbUserNameEt2;
	@ViewById(R.id.imageView)
	private ImageView imageView;
	@ViewById(R.id.warm_prompt_layer)
	LinearLayout warmPromptLayer;// 温馨提示
	@ViewById(R.id.login_btn)
	private Button loginBtn;
	/**
	 * Account and password that every request is built from; attempSubmit refreshes them from the
	 * fields in every mode except unbind, where they keep the intent values.
	 */
	private String bbAccount = "";
	private String bbUserName = "";
	/**
	 * Set from the intent in FLAG_OLD_BIND mode or from the registration result, and sent only by
	 * speedAccountBind.
	 */
	private String uid;//用户账号Id
	/**
	 * Starts from the intent but changes at runtime: to FLAG_BIND after the clear-data dialog or
	 * before a chained bind, and to FLAG_OLD_BIND after registration returns.
	 */
	private int flag = BbServicesLoginActivity.FLAG_LOGIN;
	private Context mContext;
	BbBindInfo bb;
	/**
	 * Set true only by a bind reply with bt 3 and false by a login reply without a bind; a
	 * successful login reads it to decide between finishing and sending a bind.
	 */
	private boolean isband = false;//是否绑定
	/**
	 * Shared by both prompt dialogs; each build passes the previous instance to
	 * DialogUtils.getDialog, and the button handlers dismiss whatever this field holds.
	 */
	private Dialog promptsDialog; // 提示对话框窗口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initComponents() {
		super.initComponents();
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
	}

	@Override
	public void addListener() {
		super.addListener();
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attempSubmit();

			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		mContext = this;
		Intent intent = getIntent();
		// A missing extra falls back to login mode; a value outside 0 to 3 matches no case and
		// leaves the layout as inflated.
		flag = intent.getIntExtra("flag", BbServicesLoginActivity.FLAG_LOGIN);
		switch (flag) {
		case FLAG_LOGIN:
			showLoginUI();
			break;
		case FLAG_BIND:
			showBindUI();
			break;
		case FLAG_UNBIND:
			showUnBindUI(intent);
			break;
		case FLAG_OLD_BIND://如果是老用户开启选择绑定用户的的界面
			uid = intent.getStringExtra("uid");
			showBindUI();
		}
	}

	/**
	 * 登录界面 
	 */
	private void showLoginUI() {
		// Only login mode shows the image, and it leaves the warm-prompt layer as it is, while
		// both other modes make it visible.
		bbUserNameEt.setVisibility(View.VISIBLE);
		mUIActionBar.setTitle("登录");
		loginBtn.setText("登录");
		bbAccountEt.setEnabled(true);
		bbUserNameEt.setEnabled(true);
		loginBtn.setBackgroundResource(R.drawable.blue_btn_bg);
		imageView.setVisibility(View.VISIBLE);

	}
	/**
	 * 解绑界面，显示已绑定的宽带账号信息。
	 * @param intent data宽带信息数据的携带
	 */
	private void showUnBindUI(Intent intent) {
		// The password field is hidden, yet its text is still set below; the account field gets a
		// label prefix, so the real values must live in the fields rather than be read back from
		// the views.
		imageView.setVisibility(View.GONE);
		bbUserNameEt.setVisibility(View.GONE);

		String account = intent.getStringExtra("account");
		String name = intent.getStringExtra("name");
		bbAccount = account; // 解绑提交账号本身，不是显示的标签
		bbUserName = name;
		bbAccountEt.setText("宽带账号：" + account);
		bbUserNameEt.setText("开户名：" + name);
		bbAccountEt.setEnabled(false);
		bbUserNameEt.setEnabled(false);
		mUIActionBar.setTitle("宽带绑定");
		loginBtn.setText("取消绑定");
		loginBtn.setBackgroundResource(R.drawable.red_button_bg);
		warmPromptLayer.setVisibility(View.VISIBLE);
	}
	/**
	 * 绑定界面，可输入宽带账号密码
	 */
	private void showBindUI() {
		imageView.setVisibility(View.GONE);
		bbUserNameEt.setVisibility(View.VISIBLE);
		mUIActionBar.setTitle("宽带绑定");
		loginBtn.setText("账号绑定");
		// Prefills from the stored values, so returning to bind mode from the clear-data dialog or
		// from registration shows the account last entered or passed in.
		bbAccountEt.setText("" + bbAccount);
		bbUserNameEt.setText("" + bbUserName);
		bbAccountEt.setEnabled(true);
		bbUserNameEt.setEnabled(true);
		warmPromptLayer.setVisibility(View.VISIBLE);
		loginBtn.setBackgroundResource(R.drawable.blue_btn_bg);

	}

	/**
	 * 提交  || 登陆界面进界面获取用户输入的账号密码，判段是否为空
	 */
	private void attempSubmit() {
		// Unbind while the shared preferences report no login never reaches the server: the type 0
		// dialog only clears cached login data and switches to bind mode.
		if (flag == FLAG_UNBIND && !UserInfoSharedPreferences.isLogin(mContext)) {
			showPromptsDialog(0);
			recordMenuId(0);
		} else {
			// In unbind mode the views hold labelled text, so validation runs on the intent
			// values; an empty name extra therefore stops submission with the password message.
			if (flag != FLAG_UNBIND) {
				bbAccount = bbAccountEt.getText().toString().trim();
				bbUserName = bbUserNameEt.getText().toString().trim();
			}

			boolean cancel = false;
			View focusView = null;
			String msg = null;
			// Example: account "a1" with an empty password skips the first two tests and focuses
			// the password field with its own message.
			if (TextUtils.isEmpty(bbAccount) && TextUtils.isEmpty(bbUserName)) {
				msg = "请输入宽带账号和密码！";
				focusView = bbAccountEt;
				cancel = true;

			} else if (TextUtils.isEmpty(bbAccount)) {
				msg = "请输入宽带账号！";
				focusView = bbAccountEt;
				cancel = true;
			} else if (TextUtils.isEmpty(bbUserName)) {
				msg = "请输入宽带密码！";
				focusView = bbUserNameEt;
				cancel = true;
			}
			if (cancel) {
				focusView.requestFocus();
				MyToast.show(this, msg, Toast.LENGTH_SHORT);

			} else {
				//各种账号绑定下记录菜单记录
				if (flag == FLAG_LOGIN) {
					// Branch order matters: FLAG_LOGIN is tested first, then any non-old-bind mode
					// without a login, which can only be FLAG_BIND here because unbind without a
					// login was handled above; so flag 1 with no login goes through loginSubmit,
					// while flag 1 with a login goes straight to the bind request.
					loginSubmit();
					recordMenuId(2);
				} else if (!UserInfoSharedPreferences
						.isLogin(mContext) && flag != FLAG_OLD_BIND) {
					loginSubmit();
					recordMenuId(1);
				} else if (flag == FLAG_BIND) {
					broadbandBindSubmit();
					recordMenuId(1);
				} else if (flag == FLAG_UNBIND) {
					showPromptsDialog(1);
					recordMenuId(0);
				} else if (flag == FLAG_OLD_BIND) {
					speedAccountBind();
					recordMenuId(1);
				}
			}
		}

	}
	/** 
	* @Description:菜单点击统计记录
	* @param type 
	*/
	private void recordMenuId(int type) {
		// Type 2 saves the click under one key both through DBUtil and as a counter in
		// HbDataBaseHelper.
		switch (type) {
		case 0: {
			UserInfoSharedPreferences.isLogin(mContext);
		}
			break;
		case 1: {
			UserInfoSharedPreferences.isLogin(mContext);
		}
			break;
		case 2: {
			DBUtil.saveClickLog("1.12.3.2.1");
			HbDataBaseHelper.incrementCount(mContext, "1.12.3.2.1");
		}
			break;
		}
	}

	/**
	 * 提速宽带绑定的提交
	 */
	private void speedAccountBind() {//老用户绑定
		// Sends the stored phone number with the entered account, the password, the registration
		// uid and the device model and OS version. On success it logs in with the same
		// credentials, so the login reply decides whether the screen finishes.
		BroadBindReqBean bbBean = new BroadBindReqBean();
		bbBean.setNum(UserInfoSharedPreferences.getPhoneNumber(mContext));
		bbBean.setPwd(bbUserName);
		bbBean.setUn(bbAccount);
		bbBean.setUid(uid);
		bbBean.setMod(MobileInfoUtils.getModel());
		bbBean.setOsv(MobileInfoUtils.getSysVersion());
		HttpTools.addRequest(this, bbBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int requestCode) {
				LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
				BaseResponseBean brb = new BaseResponseBean(response);
				if (brb.isSuccess()) {
					loginSubmit();
				} else {
					MyToast.show(mContext, brb.getMessage());
				}

			}

			@Override
			public void onErrorResponse(VolleyError erro, int requestCode) {
				LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
				MyToast.show(mContext, "网络连接失败，请稍后重试");
				MLog.d(tag, erro.toString());
			}
		});
	}

	/**
	 *  温馨提示：取消绑定对话框
	 *  @param type 0 清除本地登录数据并切换到绑定界面，1 提交取消绑定
	 */
	private void showPromptsDialog(final int type) {
		// Both dialog types show the same unbind question; only the confirm handler differs, and
		// it dismisses the dialog after either branch.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_prompts_comfirm, null);
		ImageButton closeBtn = (ImageButton) view
				.findViewById(R.id.close_wlan_dialog);
		TextView msgText = (TextView) view.findViewById(R.id.msg_text);
		msgText.setText("确定要取消当前宽带账号绑定？");
		Button comfirmBtn = (Button) view.findViewById(R.id.comfirm_btn);
		promptsDialog = DialogUtils.getDialog(this, view, promptsDialog);
		comfirmBtn.setText("确定");
		comfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					// Overwrites the cached login data with empty strings and zero before the
					// screen turns into bind mode.
					BbUtils.recountLoginData(mContext, "", "", 0, "");
					// The next submit then treats the fields as a new bind.
					flag = FLAG_BIND;
					showBindUI();

				} else if (type == 1) {
					// flag is still FLAG_UNBIND here, so broadbandBindSubmit sends op 2 with the
					// intent's account and name.
					broadbandBindSubmit();
				}
				promptsDialog.dismiss();

			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptsDialog.dismiss();

			}
		});
		promptsDialog.show();
	}

	/**
	 * 温馨提示：无提速绑定，跳转到注册提速账号界面
	 */
	private void showPromptsDialog() {
		// Reached from a login reply whose bind value is not "1" and from a bind reply with bt 3;
		// confirming starts registration with request code 110, which onActivityResult handles.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_prompts_comfirm, null);
		ImageButton closeBtn = (ImageButton) view
				.findViewById(R.id.close_wlan_dialog);
		TextView msgText = (TextView) view.findViewById(R.id.msg_text);
		msgText.setText("您当前宽带没有被提速账号绑定，请先注册提速账号并绑定宽带！");
		Button comfirmBtn = (Button) view.findViewById(R.id.comfirm_btn);
		promptsDialog = DialogUtils.getDialog(this, view, promptsDialog);
		comfirmBtn.setText("确定");
		comfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BbServicesLoginActivity.this,
						BroadBandNewAccActivity.class), 110);
				promptsDialog.dismiss();

			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptsDialog.dismiss();

			}
		});
		promptsDialog.show();
	}

	/**
	 * 登录提交
	 */
	private void loginSubmit() {
		// Shows the loading dialog that the shared listener dismisses on either outcome; the
		// request is built from bbAccount and bbUserName as they are when this is called.
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean();
		HttpTools.addRequest(this, reqBean, listener);
	}
	/**
	 * 登录结果返回
	 * @param bean 
	 */
	private void sendResult(BbLoginResBean bean) {
		// Hands the parsed login reply back under the "data" key with RESULT_OK and closes the
		// screen.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("data", bean);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 封装登录实体类
	 * @return 返回登录实体类(BbLoginReqBean)
	 */
	private BbLoginReqBean getBbLoginReqBean() {
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = bbAccount;
		reqBean.ps = bbUserName;
		reqBean.opty = 3;// 通过手机客户端请求
		reqBean.tp = 2; // ：宽带账号请求类型
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	/**
	 * Shared reply handler for every login request, whether started from the button, from
	 * speedAccountBind or from the bind path.
	 */
	private HttpTools.ResponseListener listener = new HttpTools.ResponseListener() {

		@Override
		public void onResponse(String response, int requestCode) {
			LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
			BbLoginResBean bean = new BbLoginResBean(response);
			if (bean.isSuccess()) {
				// Any bind value other than "1" clears isband and routes to registration, without
				// saving the credentials.
				if (!bean.bind.equals("1")) {
					isband = false;
					showPromptsDialog();
					return;
				}
				// 绑定和登录都需要保存数据到程序中
				BbUtils.recountLoginData(mContext, bbAccount, bbUserName,
						FLAG_OLD_BIND, bean.an);
				// When isband is true, the flag is forced to FLAG_BIND first so the follow-up bind
				// request sends op 1 rather than 2.
				if (isband) {
					flag = FLAG_BIND;
					broadbandBindSubmit();

				} else {
					sendResult(bean);
				}

			} else {
				MyToast.show(BbServicesLoginActivity.this, bean.getMessage());
			}

		}

		@Override
		public void onErrorResponse(VolleyError erro, int requestCode) {
			LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
			MyToast.show(BbServicesLoginActivity.this, "网络连接失败");

		}
	};

	/**
	 * 提交服务器绑定
	 */
	private void broadbandBindSubmit() {
		// op is 1 in bind mode and 2 otherwise, which here means the unbind dialog; the launcher's
		// status query sends 0 with empty account fields.
		LoadingDialog.showDialog(this);
		BbBindReqBean reqBean = new BbBindReqBean();
		reqBean.num = UserInfoSharedPreferences.getPhoneNumber(mContext);
		reqBean.op = (flag == FLAG_BIND ? 1 : 2);
		reqBean.an = bbAccount;
		reqBean.un = bbUserName;
		reqBean.appid = MobileInfoUtils.getImei(mContext);

		HttpTools.addRequest(mContext, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int requestCode) {
				LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
				BbBindResBean bean = new BbBindResBean(response);
				if (bean.isSuccess()) {
					// Only a bind sets RESULT_OK; an unbind finishes with the default result.
					if (flag == FLAG_BIND) {
						setResult(RESULT_OK);
					}
					finish();
				} else if (bean.bt == 3) {
					isband = true;
					showPromptsDialog();
				} else {
					MyToast.show(BbServicesLoginActivity.this, bean
							.getMessage());
				}

			}

			@Override
			public void onErrorResponse(VolleyError erro, int requestCode) {
				LoadingDialog.dismissDialog(BbServicesLoginActivity.this);
				MyToast.show(BbServicesLoginActivity.this, "网络连接失败");

			}
		});
	}

	// -------- 启动宽带绑定界面 --------

	/**
	 * 获取绑定宽带登录启动页面的绑定状态后启动下一步登陆或者绑定页面
	 * @param context
	 */
	public static void startBbServicesLoginActivity(final Activity context) {
		// Without a login, only cached data decides: unbind mode needs both a cached account and
		// password, and then the cached bbbandnum, not bbAccount, is passed as the account shown.
		if (!UserInfoSharedPreferences.isLogin(context)) {

			BbBindInfo bbBindInfo = BbUtils.getBroadbandInfo(context);
			int flag = FLAG_BIND;
			String bbbandnum = ""; // 宽带账号
			String name = ""; // 宽带用户名
			if (bbBindInfo != null
					&& !TextUtils.isEmpty(bbBindInfo.bbAccount)
					&& !TextUtils.isEmpty(bbBindInfo.bbUserName)) {
				flag = FLAG_UNBIND;
				name = ""; // bbUserName 缓存的是登录密码，不是开户名
				bbbandnum = bbBindInfo.bbbandnum;
			}
			startPage(context, flag, bbbandnum, name);
		} else {
			LoadingDialog.showDialog(context);
			BbBindReqBean reqBean = new BbBindReqBean();
			reqBean.num = UserInfoSharedPreferences.getPhoneNumber(context);
			// op 0 asks for the current bind status instead of changing it, so account and name go
			// empty.
			reqBean.op = 0;
			reqBean.an = "";
			reqBean.un = "";
			reqBean.appid = MobileInfoUtils.getImei(context);
			HttpTools.addRequest(context, reqBean, new HttpTools.ResponseListener() {

				@Override
				public void onResponse(String response, int requestCode) {
					MLog.d(TAG, "response=" + response);
					LoadingDialog.dismissDialog(context);
					BbBindResBean bean = new BbBindResBean(response);
					if (bean.isSuccess()) {
						// bt 0 opens bind mode; any other bt opens unbind mode showing the
						// server's an and un.
						int flag = bean.bt == 0 ? BbServicesLoginActivity.FLAG_BIND
								: BbServicesLoginActivity.FLAG_UNBIND;
						startPage(context, flag, bean.an, bean.un);
					} else {
						MyToast.show(context, bean.getMessage());
					}

				}

				@Override
				public void onErrorResponse(VolleyError erro, int requestCode) {
					LoadingDialog.dismissDialog(context);
					MyToast.show(context, "网络连接失败");

				}
			});

		}

	}

	/**
	 * @param context
	 * @param flag 登陆界面的标识
	 * @param account 宽带账号
	 * @param name 宽带密码
	 */
	private static void startPage(Activity context, int flag, String account,
			String name) {
		// initData reads the flag and showUnBindUI reads account and name, while bind mode ignores
		// those two extras.
		Intent intent = new Intent(context, BbServicesLoginActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("account", account);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
	// 注册提速账号界面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 110 matches the request code used when the no-bind dialog starts registration; the
		// returned uid together with FLAG_OLD_BIND makes the next submit run speedAccountBind.
		if (resultCode == RESULT_OK && requestCode == 110) {
			showBindUI();
			flag = FLAG_OLD_BIND;
			uid = data.getStringExtra("uid");
		}
	}
}
