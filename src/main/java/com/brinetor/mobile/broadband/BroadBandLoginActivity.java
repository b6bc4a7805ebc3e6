/*
 * Logs a user in to the broadband speed-up service and sends them onward based on the server's
 * answer. onCreate reads the intent extras, builds the views, wires the listeners, and restores
 * the saved account, password and checkbox states from shared preferences. A login tap checks both
 * fields, and loadInfo posts a request whose answer reaches the shared listener. The listener
 * either returns the parsed bean to a calling activity or passes the raw response to handleRes,
 * which stores account data and then, depending on the bind flag and "has" code, shows a bind
 * dialog, opens the speed-up screen or shows a toast. The fields acc and passwd are shared state:
 * onClick, onActivityResult and the listener all read or overwrite them.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 
 * 宽带提速
 *
 */
public class BroadBandLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "BroadBandLoginActivity";

	/**
	 * Compared with the response's bind field; any other value makes handleRes show the bind
	 * dialog instead of reading the "has" code.
	 */
	private static final String HAS_BIND_ACC = "1";

	/**
	 * APPLYING through MAINTAINING, plus OTHERS, are the "has" codes handled in handleRes; each
	 * case stores its own code under "has", except APPLY_OK and RESET_OK, which store OTHERS
	 * before opening the speed-up screen.
	 */
	private static final int APPLYING = 1;

	private static final int APPLY_OK = 2;

	private static final int APPLY_FAIL = 3;

	private static final int RESET_OK = 4;

	private static final int RESET_FAIL = 5;

	private static final int MAINTAINING = 6;

	private static final int OTHERS = 0;

	private Context context;

	/**
	 * Set from the edit fields on each login tap, or from the new-account result; uid is written
	 * only in onActivityResult.
	 */
	private String acc, uid;

	private String passwd;

	private UIActionBar mUiActionBar;

	private EditText accEdit, passEdit;

	private CheckBox isRemberBox;

	private CheckBox isAutoLoginBox;

	private Button loginBtn;

	private Button newAccBtn;

	/**
	 * "1" marks auto login and "2" remembered-password login; the checkbox listeners switch it,
	 * setData restores it from "speedLoginType", and handleRes persists the choice from the
	 * auto-login box.
	 */
	private String loginType = "2";

	private boolean otherAcc;

	private boolean isApply = false;

	/**
	 * Screen width and height in pixels, filled once by getScreenPixels during setData.
	 */
	private int sx, sy;

	private boolean isAutoLogin = false;
	
	/**
	 * Handed on as "StartTime" to the speed-up screen; a non-zero "modelStartTime" extra replaces
	 * the time taken in onCreate, so the earlier start time is carried forward.
	 */
	private long modelStartTime = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broad_band_login_xml);
		context = this;
		modelStartTime = System.currentTimeMillis();
		getIntentData();
		initComponent();
		setListener();
		// setData must run after initComponent and setListener, because it needs the views and its
		// setChecked calls fire the listeners, which write preferences.
		setData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		isApply = intent.getBooleanExtra("isApply", false);
		otherAcc = intent.getBooleanExtra("otherAcc", false);
		long modelTime = intent.getLongExtra("modelStartTime", 0l);
		// 0 is the getLongExtra default, so a missing extra keeps the time taken in onCreate.
		if(modelTime != 0l){
			modelStartTime = modelTime;
		}
	}

	private void initComponent() {
		mUiActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_login_broadband);
		mUiActionBar.setTitle("宽带提速");
		mUiActionBar.setOnLeftBtnToBack(this, true);
		// The right action logs and counts the click, then opens the help page in a web view.
		mUiActionBar.addRightAction(new UIActionBar.Action() {

			@Override
			public void performAction(View view) {
				DBUtil.saveClickLog("1.12.1.1");
				HbDataBaseHelper.incrementCount(context, "1.12.1.1");

				Intent mIntent = new Intent(context, WebViewActivity.class);
				mIntent.putExtra("url", Configs.SERVER_URL + "/html/help/broadband.html");
				startActivity(mIntent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});
		accEdit = (EditText) findViewById(R.id.broad_band_acc);
		passEdit = (EditText) findViewById(R.id.broad_band_pass);
		isRemberBox = (CheckBox) findViewById(R.id.is_remember);
		// Checked before setListener runs, so this initial state writes no preference.
		isRemberBox.setChecked(true);
		isAutoLoginBox = (CheckBox) findViewById(R.id.is_auto_login);
		loginBtn = (Button) findViewById(R.id.broad_band_login);
		newAccBtn = (Button) findViewById(R.id.broad_band_new_acc);
	}

	private void setListener() {
		loginBtn.setOnClickListener(this);
		newAccBtn.setOnClickListener(this);
		isRemberBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking remember clears the stored password and also unchecks auto
						// login; checking it resets loginType to "2".
						SharedPreferencesUtil.putBoolean(context,
								"speedIsRemember", isChecked);
						if (!isChecked) {
							SharedPreferencesUtil.putString(context, "pass", "");
							isAutoLoginBox.setChecked(isChecked);
						} else {
							loginType = "2";
						}
					}
				});
		isAutoLoginBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesUtil.putBoolean(context,
								"speedIsAutoLogin", isChecked);
						// Turning auto login on forces remember on, so auto login is never left on
						// without remember; turning it off leaves remember and loginType
						// unchanged.
						if (isChecked) {
							loginType = "1";
							isRemberBox.setChecked(isChecked);
						}
					}
				});
	}

	private void setData() {
		getScreenPixels();
		// Both flags default to true, so on first run the saved account and password (empty
		// strings if absent) are shown and both boxes end up checked.
		if (SharedPreferencesUtil.getBoolean(this, "speedIsRemember", true)) {
			acc = SharedPreferencesUtil.getString(this, "acc", "");
			passwd = SharedPreferencesUtil.getString(this, "pass", "");
			accEdit.setText(acc);
			passEdit.setText(passwd);
			isRemberBox.setChecked(true);
		} else {
			accEdit.setText(SharedPreferencesUtil.getString(this, "acc", ""));
		}
		// Writes the effective remember state back, so the preference exists after the first run.
		SharedPreferencesUtil.putBoolean(context, "speedIsRemember",
				isRemberBox.isChecked());
		// Checking the box here fires its listener, which also checks remember and sets loginType
		// to "1"; the lines below then overwrite loginType with the stored value.
		if (SharedPreferencesUtil.getBoolean(context, "speedIsAutoLogin", true)) {
			isAutoLoginBox.setChecked(true);
			isAutoLogin = true;
		} else {
			isAutoLogin = false;
			isAutoLoginBox.setChecked(false);
		}
		SharedPreferencesUtil.putBoolean(context, "speedIsAutoLogin",
				isAutoLoginBox.isChecked());
		// An empty or missing "speedLoginType" falls back to "2".
		if (TextUtils.isEmpty(SharedPreferencesUtil.getString(context,
				"speedLoginType", ""))) {
			loginType = "2";
		} else {
			loginType = SharedPreferencesUtil.getString(context,
					"speedLoginType", "");
		}
	}

	@SuppressWarnings("deprecation")
	private void getScreenPixels() {
			DisplayMetrics metrics = new DisplayMetrics(); 
	        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
	        sx=metrics.widthPixels; 
	        sy=metrics.heightPixels; 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.broad_band_login:
			DBUtil.saveClickLog("1.12.3.3.1");
			HbDataBaseHelper.incrementCount(this, "1.12.3.3.1");
			acc = accEdit.getText().toString();
			passwd = passEdit.getText().toString();
			// The empty checks run in order, so with both fields empty only the combined message
			// shows; no request is sent until both fields are non-empty.
			if (TextUtils.isEmpty(acc) && TextUtils.isEmpty(passwd))
				MyToast.show(context, "请输入账号和密码！");
			else if (TextUtils.isEmpty(acc))
				MyToast.show(context, "请输入账号！");
			else if (TextUtils.isEmpty(passwd))
				MyToast.show(context, "请输入密码！");
			else {
				loadInfo();
			}
			break;
		case R.id.broad_band_new_acc:
			HbDataBaseHelper.incrementCount(context, "1.12.3.3.1.1");
			DBUtil.saveClickLog("1.12.3.3.1.1");
			// Request code 2 is handled in onActivityResult, which fills the fields and logs in
			// straight away.
			startActivityForResult(new Intent(context,
					BroadBandNewAccActivity.class), 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every loadInfo call; both callbacks first dismiss the loading dialog that loadInfo
	 * shows, and the what argument is not read.
	 */
	private HttpTools.ResponseListener listener = new HttpTools.ResponseListener() {

		@Override
		public void onResponse(String response, int what) {
			LoadingDialog.dismissDialog(BroadBandLoginActivity.this);
			BbLoginResBean bean = new BbLoginResBean(response);
			if (bean.isSuccess()) {
				BbUtils.recountLoginData(context, bean.ud, passwd, 2, bean.an);
				// A calling activity exists only when this screen was started for a result; with a
				// bound account the bean is returned and the screen finishes, otherwise handleRes
				// parses the same response string again.
				if (getCallingActivity() != null && bean.bind.equals("1")) {
					sendResult(bean); // 宽带登录选择页：结果交回宽带服务
				} else {
					handleRes(response); // 保存提速账号数据；未绑定宽带先绑定，已绑定进入提速页
				}
				// For a bound account the password is saved or cleared according to the remember
				// box, including on the sendResult path, which skips handleRes.
				if (bean.bind.equals("1")) {
					if (isRemberBox.isChecked())
						SharedPreferencesUtil.putString(context, "pass", passwd);
					else
						SharedPreferencesUtil.putString(context, "pass", "");
				}
			} else {
				MyToast.show(BroadBandLoginActivity.this, bean.getMessage());
			}
		}

		@Override
		public void onErrorResponse(VolleyError erro, int what) {
			LoadingDialog.dismissDialog(BroadBandLoginActivity.this);
			MyToast.show(BroadBandLoginActivity.this, "网络连接失败");
		}
	};

	/**
	 * The loading dialog stays up until one of the listener's callbacks runs.
	 */
	private void loadInfo() {
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean();
		HttpTools.addRequest(this, reqBean, listener);
	}

	private void sendResult(BbLoginResBean bean) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// The bean is stored under "data" as a Serializable for the caller to read from the result
		// intent.
		mBundle.putSerializable("data", bean);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 获取宽带绑定请求参数
	 * 
	 * @return
	 */
	private BbLoginReqBean getBbLoginReqBean() {
		// Reads the current acc and passwd fields, so callers must set them first; opty and tp are
		// fixed at 2, and BbUtils adds the remaining parameters.
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = acc;
		reqBean.ps = passwd;
		reqBean.opty = 2;
		reqBean.tp = 2;
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	/**
	 * 处理宽带绑定后的返回结果
	 * 
	 * @param reString
	 */
	private void handleRes(String reString) {
		BbLoginResBean resultBean = new BbLoginResBean(reString);

		// A failed answer resets "has" to OTHERS and shows the server's message.
		if (!resultBean.isSuccess()) {
			SharedPreferencesUtil.putInt(context, "has", OTHERS);
			MyToast.show(context, resultBean.getMessage());
		} else {
			int has = 0;
			SharedPreferencesUtil.putString(context, "bindUid", resultBean.uid);
			// Sets "accHasChanged" only when the typed account differs from the stored one, which
			// is compared before the next line overwrites it.
			if (!acc.equals(SharedPreferencesUtil
					.getString(context, "acc", ""))) {
				SharedPreferencesUtil.putBoolean(context, "accHasChanged",
						true);
			}
			SharedPreferencesUtil.putString(context, "acc", acc);
			SharedPreferencesUtil.putString(context, "lanid", resultBean.an); // 宽带账号，提速请求的 un
			if (isRemberBox.isChecked())
				SharedPreferencesUtil.putString(context, "pass", passwd);
			else
				SharedPreferencesUtil.putString(context, "pass", "");
			if (isAutoLoginBox.isChecked()) {

				SharedPreferencesUtil.putString(context, "speedLoginType", "1");
			} else {
				SharedPreferencesUtil.putString(context, "speedLoginType", "2");

			}
			if (!HAS_BIND_ACC.equals(resultBean.bind)) {

				showBroadBandBindDialog(this, resultBean.uid, resultBean);
			} else {
				// An empty has string leaves has at 0, which is OTHERS; otherwise the string goes
				// through Integer.parseInt.
				if (!resultBean.has.equals("")) {
					has = Integer.parseInt(resultBean.has);
				}
				// Codes outside 0 to 6 match no case and change nothing.
				switch (has) {
				case OTHERS:
					SharedPreferencesUtil.putInt(context, "has", OTHERS);
					break;
				case APPLYING: // 申请中
					SharedPreferencesUtil.putInt(context, "has", APPLYING);
					break;
				// Example: has "2" stores 0 under "has", sets "isCurrSpeedUp", opens the speed-up
				// screen with flag false, the account, the full response JSON and the start time,
				// then finishes with the slide animation.
				case APPLY_OK:
					SharedPreferencesUtil.putInt(context, "has", OTHERS);
					SharedPreferencesUtil.putBoolean(context, "isCurrSpeedUp",
							true);
					Intent intent = new Intent(this,
							BroadBandSpeedUpActivityNew.class);
					Bundle b = new Bundle();
					b.putBoolean("flag", false);
					b.putString("acc", acc);
					b.putString("json", resultBean.getJson().toString());
					b.putLong("StartTime", modelStartTime);
					intent.putExtras(b);
					startActivity(intent);
					finish(R.anim.right_in, R.anim.fade_out);
					break;
				case APPLY_FAIL:
					SharedPreferencesUtil.putInt(context, "has", APPLY_FAIL);
					MyToast.show(context, "请求失败");
					break;
				// Same hand-off as APPLY_OK, but without setting "isCurrSpeedUp".
				case RESET_OK:
					SharedPreferencesUtil.putInt(context, "has", OTHERS);

					Intent intent2 = new Intent(this,
							BroadBandSpeedUpActivityNew.class);
					Bundle b2 = new Bundle();
					b2.putBoolean("flag", false);
					b2.putString("acc", acc);
					b2.putString("json", resultBean.getJson().toString());
					b2.putLong("StartTime", modelStartTime);
					intent2.putExtras(b2);
					startActivity(intent2);
					finish(R.anim.right_in, R.anim.fade_out);
					break;
				case RESET_FAIL:
					SharedPreferencesUtil.putInt(context, "has", RESET_FAIL);
					break;
				case MAINTAINING:
					SharedPreferencesUtil.putInt(context, "has", MAINTAINING);
					MyToast.show(context, "服务器维护中...");
					break;
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MLog.d(TAG, "requestCode = " + requestCode);
		// Code 1 comes from bindBroadBandAcc; after a successful bind, the same acc and passwd are
		// sent again so that handleRes sees the bound state.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadInfo();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The new-account screen returns the password under "accName"; it is stored under that
			// key and put into the password field before logging in.
			acc = data.getStringExtra("acc");
			passwd = data.getStringExtra("accName");
			uid = data.getStringExtra("uid");
			System.out.println("acc = " + acc);
			SharedPreferencesUtil.putString(context, "acc", acc);
			SharedPreferencesUtil.putString(context, "accName", passwd);
			// Sets both fields from the returned values, then logs in with them.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accEdit.setText(acc);
					passEdit.setText(passwd);
					loadInfo();
				}
			});

		}
	}

	/**
	 * 显示绑定Dialog
	 */
	private void showBroadBandBindDialog(Activity act, final String uid,
			BbLoginResBean resultBean) {
		// Returns without building a dialog when the activity is already finishing.
		if(act != null && act.isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.broad_band_bind_dialog, null);
		final Dialog mDialog = new Dialog(context);
		// The dialog is shown first, then its window background is made transparent and the
		// inflated content is set.
		mDialog.show();
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(view);
		Button bindBtn = (Button) view.findViewById(R.id.broad_band_bind_ok);
		TextView message = (TextView) view
				.findViewById(R.id.broad_band_msg_info);
		message.setText("您当前未绑定宽带账号\n\t  请绑定后再使用!");
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Dismisses before starting the bind screen, so the dialog does not stay open
				// behind it.
				bindBroadBandAcc(uid);
			}
		});
	}

	/**
	 * Passes uid and the typed password to the bind screen under request code 1; its OK result
	 * repeats the login in onActivityResult.
	 */
	private void bindBroadBandAcc(String uid) {
		Intent intent = new Intent(context, BroadBandBindActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("pass", passwd);
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onPause() {
		// The pause is reported before super.onPause, and the resume after super.onResume, so the
		// two calls mirror each other.
		UmengUtils.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}
}
