/*
 * Shows the broadband speed-up state for the account passed in as "data", and lets the user start
 * speed-up, change the planned stop time or stop it. initData reads the login bean and calls
 * loadState, which queries the server, keeps the result in model and calls showState to draw one
 * of two layouts. A click opens SpeedUpDialog (code 1 to start, code 2 to change the stop time) or
 * a stop confirmation. The dialog's onClickOk or the confirm button puts the page into a waiting
 * state and sends an apply or stop request. Its ChangeListener then always calls loadState again,
 * so the page always ends on the state the server reports.
 */
package com.brinetor.mobile.broadband;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadApplySpeedReqBean;
import com.brinetor.mobile.broadband.bean.comm.BroadStateModel;
import com.brinetor.mobile.broadband.bean.comm.BroadStateReqBean;
import com.brinetor.mobile.broadband.bean.comm.BroadStopReqBean;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.uit.SpeedUpDialog;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 我的宽带—我要加速：查看提速状态、一键提速、修改预约停止时间、停止提速。
 * 启动参数 Serializable "data" = BbLoginResBean（an 宽带账号, un 开户名, uid 提速账号id）。
 */
@ContentViewById(R.layout.activity_broad_speed_up)
public class BbSpeedUpActivity extends BaseActivity implements View.OnClickListener,
		SpeedUpDialog.SpeedDialogCallBack {
	@ViewById(R.id.ui_actionbar_speed_broadband)
	UIActionBar mUiActionBar;
	@ViewById(R.id.oneKeySpeedUpBtn)
	Button startOrStopSpeedBtn;
	@ViewById(R.id.updateTimeImg)
	ImageView updateTimeImg;
	@ViewById(R.id.totalSpeedTime)
	TextView totalTimeText;
	@ViewById(R.id.broadBandUserName)
	TextView broadBandUserText;
	@ViewById(R.id.speedUpUserName)
	TextView speedUpUserText;
	@ViewById(R.id.notSpeedUpLayout)
	LinearLayout notSpeedUpLayout;
	@ViewById(R.id.speedUpStateLayout)
	LinearLayout speedUpStateLayout;
	@ViewById(R.id.speedUpStateText)
	TextView speedStateText;
	@ViewById(R.id.speedUpProgressBar)
	ProgressBar speedPb;
	@ViewById(R.id.stopTimeText)
	TextView stopTimeText;
	@ViewById(R.id.speedUpSuccImg)
	ImageView speedUpSuccImg;

	/**
	 * Set once in initData. Every request reads an (sent as un) and uid from it.
	 */
	private BbLoginResBean loginBean;
	/**
	 * The last state that parsed as valid. It is null until the first query succeeds, and a click
	 * while it is null reloads instead of acting. A later failed query keeps the old model and
	 * redraws it.
	 */
	private BroadStateModel model;
	/**
	 * Set only by showState, true when the state code was "2". It decides whether the main button
	 * stops or starts speed-up.
	 */
	private boolean isSpeedUp = false;

	@Override
	public void initComponents() {
		super.initComponents();
		mUiActionBar.setTitle("宽带提速");
		mUiActionBar.setOnLeftBtnToBack(this, true);
		mUiActionBar.addRightAction(new UIActionBar.Action() {
			@Override
			public void performAction(View view) {
				recordMenuId("1.12.1.1");
				Intent intent = new Intent(BbSpeedUpActivity.this, WebViewActivity.class);
				intent.putExtra("url", Configs.HELP_URL + "/html/help/broadband.html");
				intent.putExtra("zoom", false);
				startActivity(intent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// Without a bean every request would read null fields, so the page closes, and the return
		// skips the setup that follows.
		loginBean = (BbLoginResBean) getIntent().getSerializableExtra("data");
		if (loginBean == null) {
			finish();
			return;
		}
		broadBandUserText.setText("宽带账号 " + loginBean.an);
		speedUpUserText.setText("开户名 " + loginBean.un);
		// The button stays disabled until a state arrives; showState is the only place that
		// enables it.
		startOrStopSpeedBtn.setEnabled(false);
		loadState();
	}

	@Override
	public void addListener() {
		super.addListener();
		startOrStopSpeedBtn.setOnClickListener(this);
		updateTimeImg.setOnClickListener(this);
	}

	private void recordMenuId(String id) {
		DBUtil.saveClickLog(id);
		HbDataBaseHelper.incrementCount(this, id);
	}

	/** 提速状态查询请求：un 为宽带账号，uid 为提速账号id */
	private BroadStateReqBean getStateReqBean() {
		BroadStateReqBean bean = new BroadStateReqBean();
		bean.setNum(UserInfoSharedPreferences.getPhoneNumber(this));
		bean.setUn(loginBean.an);
		bean.setUid(loginBean.uid);
		bean.setMod(MobileInfoUtils.getModel());
		bean.setOsv(MobileInfoUtils.getSysVersion());
		return bean;
	}

	/** 查询当前提速状态并刷新界面 */
	private void loadState() {
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, getStateReqBean(), new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(BbSpeedUpActivity.this);
				BroadStateModel state = new BroadStateModel(response);
				// 状态接口以 has 为准，success 缺省时也接受
				if (state.isSuccess() || !StringUtils.isEmpty(state.getBroadStateCode())) {
					model = state;
					showState();
				} else {
					MyToast.show(BbSpeedUpActivity.this, StringUtils.isEmpty(state.getMessage())
							? "获取提速状态失败，请稍后重试！" : state.getMessage());
					// Redrawing the previous state re-enables the controls that showWaiting
					// disabled, so a failed reload after a change does not leave the page stuck.
					if (model != null) {
						showState();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(BbSpeedUpActivity.this);
				MyToast.show(BbSpeedUpActivity.this, "网络连接失败，请稍后重试！");
				if (model != null) {
					showState();
				}
			}
		});
	}

	/**
	 * Strips the "小时" suffix and converts the rest, e.g. "5小时" gives 5. Both the remaining-time
	 * check and the displayed hours use this value.
	 */
	private int remainHours() {
		return StringUtils.String2Int(model.getTotalRemainTime().replace("小时", ""));
	}

	private void showState() {
		startOrStopSpeedBtn.setEnabled(true);
		updateTimeImg.setEnabled(true);
		// The int is concatenated to a String on purpose: setText(int) would treat the number as a
		// resource id.
		totalTimeText.setText("" + remainHours());
		// State code "2" means speed-up is running. Any other code, including an empty one, shows
		// the not-speeding layout.
		if ("2".equals(model.getBroadStateCode())) {
			isSpeedUp = true;
			notSpeedUpLayout.setVisibility(View.GONE);
			speedUpStateLayout.setVisibility(View.VISIBLE);
			speedPb.setVisibility(View.GONE);
			speedUpSuccImg.setVisibility(View.VISIBLE);
			speedUpSuccImg.setImageResource(R.drawable.right);
			// Restores the pen icon that showWaiting swapped for the grey one.
			updateTimeImg.setImageResource(R.drawable.p_speed_pen_bg);
			speedStateText.setText("提速中，剩余" + remainHours() + "小时");
			if (model.isSubscribeSpeed()) {
				stopTimeText.setText("将在" + model.getEndTime() + "停止提速");
			} else {
				stopTimeText.setText("您当前尚未预约停止提速");
			}
			startOrStopSpeedBtn.setText("停止提速");
		} else {
			isSpeedUp = false;
			notSpeedUpLayout.setVisibility(View.VISIBLE);
			speedUpStateLayout.setVisibility(View.GONE);
			startOrStopSpeedBtn.setText("一键提速");
		}
	}

	/** 请求发出后显示处理中 */
	private void showWaiting(String text) {
		// Disables both controls so no second request can start while one is in flight. Only
		// showState enables them again, after ChangeListener triggers loadState.
		notSpeedUpLayout.setVisibility(View.GONE);
		speedUpStateLayout.setVisibility(View.VISIBLE);
		speedPb.setVisibility(View.VISIBLE);
		speedUpSuccImg.setVisibility(View.GONE);
		startOrStopSpeedBtn.setEnabled(false);
		updateTimeImg.setEnabled(false);
		updateTimeImg.setImageResource(R.drawable.broadband_garypen);
		speedStateText.setText(text);
	}

	@Override
	public void onClick(View v) {
		// No state yet, so the click retries the query instead of acting on a null model.
		if (model == null) {
			loadState();
			return;
		}
		switch (v.getId()) {
		case R.id.updateTimeImg:
			recordMenuId("1.12.1.3");
			// For example, "0小时" gives 0, which blocks changing the planned stop time.
			if (remainHours() < 1) {
				MyToast.show(this, "提速时间不足1小时，无法修改预约停止时间，请到PC端进行充值");
			} else {
				// The code set here comes back unchanged in onClickOk and chooses between start
				// and change.
				SpeedUpDialog dialog = new SpeedUpDialog(this, getStateReqBean());
				dialog.setCode(2);
				dialog.setCallBack(this);
			}
			break;
		case R.id.oneKeySpeedUpBtn:
			if (isSpeedUp) {
				recordMenuId("1.12.1.4");
				showStopDialog();
			} else {
				recordMenuId("1.12.1.2");
				// The maximum speed-up time must parse to at least 1 before the start dialog
				// opens.
				if (StringUtils.String2Int(model.getMaxSpeedTime()) < 1) {
					MyToast.show(this, "提速时间不足1小时，请到PC端进行充值");
				} else {
					SpeedUpDialog dialog = new SpeedUpDialog(this, getStateReqBean());
					dialog.setCode(1);
					dialog.setCallBack(this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickOk(int hours, String endTime, int code) {
		// The stop text is set before the server answers. showState overwrites it after the
		// reload.
		if (code == 1) {
			showWaiting("正在提速中");
			stopTimeText.setText("将在" + endTime + "停止提速");
			applySpeedUp(hours);
		} else if (code == 2) {
			showWaiting("正在修改预约停止时间");
			stopTimeText.setText("将在" + endTime + "停止提速");
			// 对话框时间精确到分钟，接口需要秒
			sendStop(endTime + ":00", "修改预约停止时间失败，请稍后重试！");
		}
	}

	/**
	 * Sends the speed value from the current model together with the hours chosen in the dialog as
	 * st.
	 */
	private void applySpeedUp(int hours) {
		BroadApplySpeedReqBean bean = new BroadApplySpeedReqBean();
		bean.setBand(model.getSpeedValue());
		bean.setSt(hours);
		bean.setNum(UserInfoSharedPreferences.getPhoneNumber(this));
		bean.setUid(loginBean.uid);
		bean.setUn(loginBean.an);
		bean.setMod(MobileInfoUtils.getModel());
		bean.setOsv(MobileInfoUtils.getSysVersion());
		HttpTools.addRequest(this, bean, new ChangeListener("宽带提速失败，请稍后重试！"));
	}

	/** et 为 "-1" 时停止提速，否则修改预约停止时间 */
	private void sendStop(String et, String failText) {
		BroadStopReqBean bean = new BroadStopReqBean();
		bean.setNum(UserInfoSharedPreferences.getPhoneNumber(this));
		bean.setUid(loginBean.uid);
		bean.setUn(loginBean.an);
		bean.setMod(MobileInfoUtils.getModel());
		bean.setOsv(MobileInfoUtils.getSysVersion());
		bean.setEt(et);
		HttpTools.addRequest(this, bean, new ChangeListener(failText));
	}

	/** 提速状态变更的结果：成功或网络异常时都重新查询真实状态 */
	private class ChangeListener implements HttpTools.ResponseListener {
		/**
		 * Shown when the server reports failure without a message of its own.
		 */
		private final String failText;

		ChangeListener(String failText) {
			this.failText = failText;
		}

		@Override
		public void onResponse(String response, int code) {
			BaseResponseBean bean = new BaseResponseBean(response);
			if (bean.isSuccess()) {
				BbServicesActivity.beRefresh = true;
			} else {
				MyToast.show(BbSpeedUpActivity.this,
						StringUtils.isEmpty(bean.getMessage()) ? failText : bean.getMessage());
			}
			// Reloads on success and on failure alike. loadState's handlers call showState, which
			// ends the waiting state.
			loadState();
		}

		@Override
		public void onErrorResponse(VolleyError erro, int code) {
			// 请求可能已到达服务器，以查询到的状态为准
			BbServicesActivity.beRefresh = true;
			loadState();
		}
	}

	private void showStopDialog() {
		// Skips the dialog when the activity is already finishing.
		if (isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.notice_confirm_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		view.setPadding(32, 0, 32, 0);
		// show() runs first so the dialog window exists before its background is made transparent
		// and its content is replaced with the inflated layout.
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		((TextView) view.findViewById(R.id.dialog_content)).setText("确认要停止提速");
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordMenuId("1.12.1.4.2");
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordMenuId("1.12.1.4.1");
				dialog.dismiss();
				showWaiting("正在停止提速");
				// "-1" asks the server for an immediate stop, as sendStop documents.
				sendStop("-1", "停止提速失败，请稍后重试！");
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
		UmengUtils.onPause(this);
		super.onPause();
	}
}
