/*
 * Lets the user pick one of three broadband login routes and returns the login result to the
 * caller. The phone route logs in directly when the app is already logged in. Otherwise it first
 * opens LoginActivity, then logs in with the stored phone and password when that activity returns
 * RESULT_OK. The two account routes open other activities, and the "data" bean they return is
 * passed straight through. sendResult packs the bean with its opty and finishes. Request codes are
 * not opty values: CODE_BB_LOGIN returns opty 3 and CODE_SPEED_LOGIN returns opty 2.
 */
package com.brinetor.mobile.broadband;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 宽带服务登录方式选择：手机号码+服务密码(opty 1)、宽带账号(opty 3)、提速账号(opty 2)。
 * 成功后以 RESULT_OK 返回 int "opty" 与 Serializable "data"(BbLoginResBean)。
 */
@ContentViewById(R.layout.activity_wom_account_login)
public class WomAccountLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int CODE_APP_LOGIN = 1;
	private static final int CODE_BB_LOGIN = 2;
	private static final int CODE_SPEED_LOGIN = 3;

	@ViewById(R.id.ui_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.wom_login_phone_btn)
	Button phoneBtn;
	@ViewById(R.id.wom_login_broadband_btn)
	Button broadbandBtn;
	@ViewById(R.id.wom_login_speed_btn)
	Button speedBtn;

	@Override
	public void initComponents() {
		super.initComponents();
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle("宽带登录");
	}

	@Override
	public void addListener() {
		super.addListener();
		phoneBtn.setOnClickListener(this);
		broadbandBtn.setOnClickListener(this);
		speedBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wom_login_phone_btn:
			recordMenuId("1.12.3.1");
			if (UserInfoSharedPreferences.isLogin(this)) {
				phoneLogin();
			} else {
				// 先登录客户端，之后的绑定流程要用到客户端的手机号和服务密码
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("startType", 1);
				startActivityForResult(intent, CODE_APP_LOGIN);
			}
			break;
		case R.id.wom_login_broadband_btn:
			recordMenuId("1.12.3.2");
			Intent bbIntent = new Intent(this, BbServicesLoginActivity.class);
			bbIntent.putExtra("flag", BbServicesLoginActivity.FLAG_LOGIN);
			startActivityForResult(bbIntent, CODE_BB_LOGIN);
			break;
		case R.id.wom_login_speed_btn:
			recordMenuId("1.12.3.3");
			startActivityForResult(new Intent(this, BroadBandLoginActivity.class), CODE_SPEED_LOGIN);
			break;
		default:
			break;
		}
	}

	private void recordMenuId(String id) {
		DBUtil.saveClickLog(id);
		HbDataBaseHelper.incrementCount(this, id);
	}

	/**
	 * 以客户端手机号和服务密码登录宽带(opty 1, tp 1)
	 */
	private void phoneLogin() {
		// Reads the app's stored phone number and service password and sends them as ud and ps.
		UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(this);
		BbLoginReqBean reqBean = new BbLoginReqBean();
		reqBean.ud = userInfo.getPhoneNumber();
		reqBean.ps = userInfo.getPasswd();
		reqBean.opty = 1;
		reqBean.tp = 1;
		// BbUtils fills the remaining device and app fields before the request is queued.
		BbUtils.addOtherParameters(this, reqBean);
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, reqBean, new DialogResponseListener(this, "网络连接失败") {
			@Override
			protected void onAnswer(String response) {
				BbLoginResBean bean = new BbLoginResBean(response);
				if (bean.isSuccess()) {
					sendResult(1, bean);
				} else {
					// On failure the server message is shown and the chooser stays open.
					MyToast.show(WomAccountLoginActivity.this, bean.getMessage());
				}
			}
		});
	}

	/**
	 * The bean goes under "data" and the route under "opty". finish() then returns to the caller
	 * with RESULT_OK.
	 */
	private void sendResult(int opty, BbLoginResBean bean) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", bean);
		intent.putExtras(bundle);
		intent.putExtra("opty", opty);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity is ignored and the user stays on the chooser.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The app-login result carries no bean, so the broadband login runs now with the
		// credentials that login just stored.
		if (requestCode == CODE_APP_LOGIN) {
			phoneLogin();
			return;
		}
		// A missing intent or a missing bean ends silently without returning a result.
		BbLoginResBean bean = data == null ? null : (BbLoginResBean) data.getSerializableExtra("data");
		if (bean == null) {
			return;
		}
		if (requestCode == CODE_BB_LOGIN) {
			sendResult(3, bean);
		} else if (requestCode == CODE_SPEED_LOGIN) {
			sendResult(2, bean);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
}
