/*
 * Login screen that checks a broadband account and password and hands the server's login result
 * back to the screen that started it. A tap on the login button runs attempLogin, which checks the
 * fields, then loadInfo, which sends the request. The response listener then either records the
 * login through BbUtils and returns the bean via sendResult, or shows the server's message. The
 * bbAccount and passwd fields are shared across this chain, and the listener reads passwd after
 * the request returns. initData can prefill both inputs from SharedPreferences when the saved
 * remember flag is set.
 */
package com.brinetor.mobile.broadband;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

@ContentViewById(R.layout.activity_broadband_speed_login)
public class BbSpeedLoginActivity extends BaseActivity {

	@ViewById(R.id.account_et)
	private EditText bbAccountEt;
	@ViewById(R.id.passwd_et)
	private EditText passwdEt;
	@ViewById(R.id.login_btn)
	private Button loginBtn;
	@ViewById(R.id.ui_actionbar)
	private UIActionBar mUIActionBar;

	private Context mContext;

	/**
	 * Overwritten from the inputs on each attempLogin; initData may also fill them from
	 * preferences even when it leaves the inputs blank.
	 */
	private String bbAccount = null;
	private String passwd = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		mContext = this;

		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle("登录");

		// Right-side action opens the broadband help page in WebViewActivity, with the URL built
		// from Configs.HELP_URL.
		mUIActionBar.addRightAction(new UIActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent mIntent = new Intent(BbSpeedLoginActivity.this, WebViewActivity.class); 
				mIntent.putExtra("url", Configs.HELP_URL + "/html/help/broadband.html");
				startActivity(mIntent);
			}
			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});
	}

	@Override
	public void addListener() {
		super.addListener();
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click is logged to both stores before validation, so taps rejected for empty
				// input are counted too.
				DBUtil.saveClickLog("2.0.5.3.1");
      	  		HbDataBaseHelper.incrementCount(mContext,"2.0.5.3.1");
				attempLogin();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		mContext = this;
		// Prefill needs the remember flag (default false) and non-empty saved values for both
		// keys; if either is empty, both inputs stay blank.
		boolean isRemember = SharedPreferencesUtil.getBoolean(BbSpeedLoginActivity.this, "speedIsRemember", false);
		if(isRemember){
			bbAccount = SharedPreferencesUtil.getString(BbSpeedLoginActivity.this, "acc", "");			
			passwd =  SharedPreferencesUtil.getString(BbSpeedLoginActivity.this, "pass", "");			
			if(!TextUtils.isEmpty(bbAccount) && !TextUtils.isEmpty(passwd)){
				bbAccountEt.setText(bbAccount);
				passwdEt.setText(passwd);
			}
		}
	}

	private void attempLogin() {

		bbAccount = bbAccountEt.getText().toString();
		passwd = passwdEt.getText().toString();

		boolean cancel = false;
		View focusView = null;
		String msg = null;

		// The both-empty case is checked first so one prompt covers both; for example, account
		// "abc" with an empty password falls through to the third branch and focuses the password
		// input.
		if (TextUtils.isEmpty(bbAccount) && TextUtils.isEmpty(passwd)) {
			msg = "请输入账号和密码！";
			focusView = bbAccountEt;		
			cancel = true;
		} else if (TextUtils.isEmpty(bbAccount)) {
			msg = "请输入账号！";
			focusView = bbAccountEt;
			cancel = true;
		} else if (TextUtils.isEmpty(passwd)) {
			msg = "请输入密码！";
			focusView = passwdEt;
			cancel = true;
		} 		
		// Every branch that sets cancel also sets focusView and msg, so focusView is non-null
		// here.
		if (cancel) {
			focusView.requestFocus();
			MyToast.show(BbSpeedLoginActivity.this,msg,Toast.LENGTH_SHORT);
		} else {
			loadInfo();
		}
	}

	private void loadInfo() {
		// Both listener callbacks dismiss this dialog, so it closes on success, server failure and
		// network error alike.
		LoadingDialog.showDialog(this);
		BbLoginReqBean reqBean = getBbLoginReqBean();		
		HttpTools.addRequest(this, reqBean, listener);
	}

	private HttpTools.ResponseListener listener = new HttpTools.ResponseListener() {
		@Override
		public void onResponse(String response, int code) {
			LoadingDialog.dismissDialog(BbSpeedLoginActivity.this);			
			BbLoginResBean bean = new BbLoginResBean(response);
			if(bean.isSuccess()){
				// Stores the server-returned ud and an together with the password as typed, not
				// the account as typed.
				BbUtils.recountLoginData(mContext, bean.ud, passwd, 2, bean.an);
				sendResult(bean);
			}else{
				MyToast.show(BbSpeedLoginActivity.this,bean.getMessage());
			}
		}

		@Override
		public void onErrorResponse(VolleyError erro, int code) {
			LoadingDialog.dismissDialog(BbSpeedLoginActivity.this);
			MyToast.show(BbSpeedLoginActivity.this,"网络连接失败");
		}
	};

	private void sendResult(BbLoginResBean bean) {
		Intent intent  = new Intent();
		Bundle mBundle = new Bundle();
		// The whole response bean travels as a Serializable under "data" with RESULT_OK; finish
		// closes the login screen right after.
		mBundle.putSerializable("data", bean);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private BbLoginReqBean getBbLoginReqBean() {
		BbLoginReqBean reqBean		= new BbLoginReqBean();
		reqBean.ud				= bbAccount;
		reqBean.ps				= passwd;
		// opty and tp are both fixed at 2; addOtherParameters runs last and fills the remaining
		// shared request fields.
		reqBean.opty			= 2;
		reqBean.tp				= 2;
		BbUtils.addOtherParameters(this, reqBean);
		return reqBean;
	}

	@Override
	protected void onResume() {
		// Umeng session tracking is paired here and in onPause.
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
}
