/*
 * Shows the broadband speed-up state for the bound account and lets the user start a speed-up,
 * change its reserved stop time or stop it. The first state comes from the launching intent's JSON
 * extra. setData then draws either the speeding-up layout (state code "2") or the idle layout
 * ("4"). Confirmed actions send HttpTools requests whose callbacks post message codes to
 * myHandler, and myHandler applies every request result to the views. After a start or stop-time
 * change, an in-progress view steps its status text every 2 seconds until a result arrives. If the
 * start request itself errors, a Timer polls the state every 5 seconds instead.
 */
package com.brinetor.mobile.broadband;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.brinetor.mobile.broadband.ui.SpeedUpDialog;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.GetSystemInfo;
import com.brinetor.mobile.utils.ImageAsyncTask;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * onClickOk is the SpeedUpDialog callback; onClick serves the main button, the stop-time pen and
 * the ad image.
 */
public class BroadBandSpeedUpActivityNew extends BaseActivity implements
		View.OnClickListener, SpeedUpDialog.SpeedDialogCallBack {
	private UIActionBar mUiActionBar;
	private Context context;

	private Button startOrStopSpeedBtn;// 一键提速按钮
	private ImageView updateTimeImg;// 修改停止时间按钮
	private TextView totalTimeText;// 总提速时间
	private TextView broadBandUserText;// 宽带账号
	private TextView speedUpUserText;// 提速账号
	private LinearLayout notSpeedUpShowLayout;// 未提速时的提速时长show页面
	private LinearLayout speedUpStateLayout;// 提速状态改变时的提速页面
	private TextView speedStateText;// 提速状态描述
	private ProgressBar speedPb;// 提速进度条
	private TextView stopTimeText;// 提速停止时间文字描述
	private ImageView speedUpSuccImg;// 提速成功图片
	private ImageView ad_img;// 广告图

	private BroadStateModel myBroadStateModel = null;// 当前界面接收的model
	private String speedUpUserName;// 提速账号
	private String broadUpUserName;// 宽带账号
	/**
	 * Decides what the main button does: true asks to confirm a stop, false opens the start
	 * dialog. Only updateSpeedUpUi sets it true and only updateNotSpeedUpUi sets it false.
	 */
	private boolean isSpeedUp = false;// 当前是否已经提速标志位
	/**
	 * Set true by updateSpeedingUpUi and cleared by every result message, so delayed SPEED_STATE
	 * messages still queued after a result no longer change the status text.
	 */
	private boolean isNeedRefreshLoading = true;// 提速时状态显示时标志位，(刷新状态时提速成功后不再刷新)
	private TimerTask task;// 连接接口获取状态的定时任务
	private Timer timer;// 启动定时任务的timer
	/**
	 * Stays 0 until the first onPause, so the first onResume never triggers a refresh.
	 */
	private long lastPauseTime = 0L;// app上次暂停回调的时间
	/**
	 * Only passed on to the login activity when switching account.
	 */
	private long modelStartTime = 0L;// 上一界面传入的StartTime
	/**
	 * Saved just before updateSpeedingUpUi overwrites the stop-time text, so a failed stop-time
	 * change can put it back.
	 */
	private CharSequence shownStopTime;// 修改停止时间前显示的停止时间
	String speedpsw;
	String speednum;
	/**
	 * Grows by 5 per failed poll; after 19 error callbacks it is 95, above 90, so the next tick
	 * gives up. It is reset to 0 whenever polling stops.
	 */
	private int overTimers = 0;// 提速后刷新状态累计的秒数，超过90秒停止刷新
	/**
	 * Message what codes for myHandler; the two failure codes carry the toast text in obj.
	 */
	private static final int APPLY_SPEED_REFRESH = 7;// 当申请提速接口超时的自动刷新标示
	private static final int STOP_SPEED_FAILE = -1;// 停止提速失败
	private static final int START_SPEED_FAILE = -2;// 启动提速失败
	private static final int STOP_SPEED_SUCCESS = 1;// 停止提速成功
	private static final int START_SPEED_SUCCESS = 2;// 启动提速成功
	private static final int SPEED_STATE_ONE = 3;// 改变提速状态
	private static final int SPEED_STATE_TWO = 4;// 改变提速状态
	private static final int SPEED_STATE_THREE = 5;// 改变提速状态
	private static final int SPEED_REFRESH_STATE = 6;
	private static final String TAG = "BroadBandSpeedUpActivityNew";

	private String skipUrl;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every branch may touch views. Network callbacks, the polling Timer and the ad
	 * loader all report here.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Used both for a started speed-up and for a changed stop time. false keeps the stop
			// time that updateSpeedingUpUi wrote, because the model still holds the old end time.
			case START_SPEED_SUCCESS:
				isNeedRefreshLoading = false;
				updateSpeedUpUi(false);
				break;
			// Both stop results close the loading dialog opened in showDialog; a failure leaves
			// the layout as it was.
			case STOP_SPEED_SUCCESS:
				LoadingDialog.dismissDialog(BroadBandSpeedUpActivityNew.this);
				updateNotSpeedUpUi();
				break;
			case STOP_SPEED_FAILE:
				LoadingDialog.dismissDialog(BroadBandSpeedUpActivityNew.this);
				MyToast.show(context, msg.obj.toString());
				break;
			// Shared by start and stop-time failures. After a failed first start, isSpeedUp is
			// still false, so the button still opens the start dialog and the pen stays grey.
			case START_SPEED_FAILE:
				isNeedRefreshLoading = false;
				String toastStr = msg.obj.toString();
				speedPb.setVisibility(View.GONE);
				speedUpSuccImg.setVisibility(View.VISIBLE);
				speedStateText.setText("提速失败！");
				startOrStopSpeedBtn.setEnabled(true);
				if (isSpeedUp) {
					// 修改停止时间失败：仍在提速，恢复修改按钮和原停止时间
					updateTimeImg.setEnabled(true);
					updateTimeImg.setImageResource(R.drawable.p_speed_pen_bg);
					stopTimeText.setText(shownStopTime);
				}
				speedUpSuccImg.setImageResource(R.drawable.broadband_speedfail);
				MyToast.show(context, toastStr);
				break;
			// The three stages chain themselves 2 seconds apart, so the text changes at 0, 2 and 4
			// seconds unless a result clears isNeedRefreshLoading first.
			case SPEED_STATE_ONE:
				if (isNeedRefreshLoading) {
					speedStateText.setText("正在验证提速时间");
					myHandler.sendEmptyMessageDelayed(SPEED_STATE_TWO, 2000);
				}
				break;
			case SPEED_STATE_TWO:
				if (isNeedRefreshLoading) {
					speedStateText.setText("正在改变提速状态");
					myHandler.sendEmptyMessageDelayed(SPEED_STATE_THREE, 2000);
				}
				break;
			case SPEED_STATE_THREE:
				if (isNeedRefreshLoading) {
					speedStateText.setText("正在提速中");
				}
				break;
			// Redraws from the model that the state callbacks just replaced. With code "2",
			// updateSpeedUpUi(true) rewrites the stop time from that model.
			case SPEED_REFRESH_STATE:
				isNeedRefreshLoading = false;
				setData();
				break;
			case APPLY_SPEED_REFRESH:
				// 申请提速接口请求失败,自动请求状态接口
				refreshSpeedStateWhenSpeed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broad_speed_up);
		context = this;
		// Views must be found before listeners are set and before setData draws. getIntentData
		// must build the model before setData reads it.
		initComponent();
		setListener();
		getIntentData();
		setData();
	}

	@Override
	protected void onPause() {
		lastPauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refetches only after more than 60 seconds away: a 45-second pause does nothing, a
		// 61-second one refreshes.
		if (lastPauseTime != 0
				&& System.currentTimeMillis() - lastPauseTime > 60 * 1000) {
			refreshSpeedState();
		}
		super.onResume();
	}

	/**
	 * 刷新当前提速状态
	 */
	private void refreshSpeedState() {
		// Each request identifies the user by phone number plus the "lanid" and "bindUid"
		// preferences, with device model and OS version. The other request builders fill the same
		// fields.
		BroadStateReqBean brBean = new BroadStateReqBean();
		brBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
		brBean.setUn(SharedPreferencesUtil.getString(context, "lanid", ""));
		brBean.setUid(SharedPreferencesUtil.getString(context, "bindUid", ""));
		brBean.setMod(MobileInfoUtils.getModel());
		brBean.setOsv(MobileInfoUtils.getSysVersion());
		HttpTools.addRequest(context, brBean,
				new HttpTools.ResponseListener() {
					@Override
					public void onResponse(String response, int code) {
						// Any response replaces the model and redraws through SPEED_REFRESH_STATE.
						// An error is only logged and the screen keeps its current state.
						MLog.e(tag, response);
						myBroadStateModel = new BroadStateModel(response);
						myHandler.sendEmptyMessage(SPEED_REFRESH_STATE);
					}

					@Override
					public void onErrorResponse(VolleyError erro, int code) {
						MLog.e(tag, erro.toString());
					}
				});
	}

	/**
	 * 当点击提速后刷新当前提速状态
	 */
	private void refreshSpeedStateWhenSpeed() {
		// Each call makes a fresh Timer. The task runs on the Timer's own thread, so results reach
		// the views only through myHandler.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Checked at the start of each tick, before another request is sent.
				if (overTimers > 90) {
					android.os.Message message = new android.os.Message();
					message.obj = "提速失败，请稍后重试";
					message.what = START_SPEED_FAILE;
					myHandler.sendMessage(message);
					MLog.d(TAG, "当前提速后刷新状态超过了90秒，停止Timer. overTimers是" + overTimers);
					overTimers = 0;
					// Cancelling both stops further ticks; nulling them lets the later null checks
					// skip a second cancel.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
				} else {
					BroadStateReqBean brBean = new BroadStateReqBean();
					brBean.setNum(UserInfoSharedPreferences
							.getPhoneNumber(context));
					brBean.setUn(SharedPreferencesUtil.getString(context,
							"lanid", ""));
					brBean.setUid(SharedPreferencesUtil.getString(context,
							"bindUid", ""));
					brBean.setMod(MobileInfoUtils.getModel());
					brBean.setOsv(MobileInfoUtils.getSysVersion());
					HttpTools.addRequest(context, brBean,
							new HttpTools.ResponseListener() {
								@Override
								public void onResponse(String response, int code) {
									MLog.e(tag, response);
									myBroadStateModel = new BroadStateModel(
											response);
									// Any response ends polling, whatever state code it carries.
									// The handler then clears isNeedRefreshLoading and redraws
									// from the new model; a code other than "2" or "4", which
									// setData does not draw, is shown as a failed start.
									String state = myBroadStateModel.getBroadStateCode();
									if (state.equals("2") || state.equals("4")) {
										myHandler.sendEmptyMessage(SPEED_REFRESH_STATE);
									} else {
										android.os.Message message = new android.os.Message();
										message.obj = "提速失败，请稍后重试";
										message.what = START_SPEED_FAILE;
										myHandler.sendMessage(message);
									}
									MLog.d(TAG, "当前提速后刷新状态成功，停止Timer. overTimers是"
											+ overTimers);
									// Reset so a later polling run starts counting from zero.
									overTimers = 0;
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
									if (task != null) {
										task.cancel();
										task = null;
									}
								}

								@Override
								public void onErrorResponse(VolleyError erro,
										int code) {
									MLog.e(tag, erro.toString());
									// Each error counts as one 5-second period, and the Timer
									// keeps ticking.
									overTimers += 5;
									MLog.d(TAG,
											"正在刷新状态发现还是没有网络,5秒后继续刷新 overTimes："
													+ overTimers);
								}
							});
				}
			}
		};
		// The first poll runs at once, then every 5000 ms.
		timer.schedule(task, 0, 5000);
	}

	/**
	 * 获得从上一个界面返回的数据
	 */
	private void getIntentData() {
		// Requires the launching intent to carry extras: "acc" for the speed-up account, "json"
		// for the state, "StartTime".
		Bundle bundle = this.getIntent().getExtras();
		speedUpUserName = bundle.getString("acc");
		String jsonObj = bundle.getString("json");
		modelStartTime = bundle.getLong("StartTime");
		// A JSON parse failure is only printed, leaving the broadband account and jump URL unset.
		// optString gives "" for a missing key.
		try {
			JSONObject root = new JSONObject(jsonObj);
			broadUpUserName = root.optString("an"); // 宽带账号（un 是开户名）
			skipUrl = root.optString("jurl");
			loadAdverImg(root.optString("ad"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The model is built from the same whole JSON string, separately from the fields read
		// above.
		myBroadStateModel = new BroadStateModel(jsonObj);
	}

	/**
	 * 填充数据
	 */
	private void setData() {
		// Any state code other than "2" or "4" draws nothing and leaves the current layout as it
		// is.
		if (myBroadStateModel != null) {
			if (myBroadStateModel.getBroadStateCode().equals("2")) {
				// 正在提速
				updateSpeedUpUi(true);
			}
			if (myBroadStateModel.getBroadStateCode().equals("4")) {
				// 未提速
				updateNotSpeedUpUi();
			}
		}
	}

	/**
	 * 更新关闭提速状态Ui
	 */
	private void updateNotSpeedUpUi() {
		notSpeedUpShowLayout.setVisibility(View.VISIBLE);
		speedUpStateLayout.setVisibility(View.GONE);
		startOrStopSpeedBtn.setEnabled(true);
		// The remaining time is stripped of "小时" before conversion, e.g. "12小时" becomes "12" and
		// then 12.
		totalTimeText.setText(""
				+ StringUtils.String2Int(myBroadStateModel.getTotalRemainTime()
						.replace("小时", "")));
		speedUpUserText.setText("提速账号 " + speedUpUserName);
		broadBandUserText.setText("宽带账号 " + broadUpUserName);
		startOrStopSpeedBtn.setText("一键提速");
		isSpeedUp = false;
	}

	/**
	 * 更新正在提速状态的Ui
	 * 
	 * @param isSetStopTimeText
	 *            是否需要按当前model更新停止提速文字（提速成功回调时不更新）
	 */
	private void updateSpeedUpUi(boolean isSetStopTimeText) {
		notSpeedUpShowLayout.setVisibility(View.GONE);
		speedUpStateLayout.setVisibility(View.VISIBLE);
		speedPb.setVisibility(View.GONE);
		speedUpSuccImg.setVisibility(View.VISIBLE);
		startOrStopSpeedBtn.setEnabled(true);
		updateTimeImg.setEnabled(true);
		// Remaining time is converted as in updateNotSpeedUpUi.
		int totalRemainTime = StringUtils.String2Int(myBroadStateModel
				.getTotalRemainTime().replace("小时", ""));
		updateTimeImg.setImageResource(R.drawable.p_speed_pen_bg);
		speedUpSuccImg.setImageResource(R.drawable.right);
		totalTimeText.setText(totalRemainTime + "");
		speedUpUserText.setText("提速账号 " + speedUpUserName);
		broadBandUserText.setText("宽带账号 " + broadUpUserName);
		startOrStopSpeedBtn.setText("停止提速");
		isSpeedUp = true;
		speedStateText.setText("提速成功！");
		// When set, the stop text comes from the model: its end time when getIsSubscribeSpeed is
		// "1", otherwise the no-reservation text.
		if (isSetStopTimeText) {
			if (myBroadStateModel.getIsSubscribeSpeed().equals("1")) {
				stopTimeText.setText("将在" + myBroadStateModel.getEndTime()
						+ "停止提速");
			} else {
				stopTimeText.setText("您当前尚未预约停止提速");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateTimeImg:// 点击修改提速停止时间
			// Each click is recorded twice under the same key, once in DBUtil and once in
			// HbDataBaseHelper.
			DBUtil.saveClickLog("1.9.6");
			HbDataBaseHelper.incrementCount(context, "1.9.6");
			int totalRemainTime = StringUtils.String2Int(myBroadStateModel
					.getTotalRemainTime().replace("小时", ""));
			// Less than one whole remaining hour blocks the dialog, e.g. "0小时" gives 0 and only
			// the toast appears.
			if (totalRemainTime < 1) {
				MyToast.show(context, "提速时间不足1小时，无法修改预约停止时间，请到PC端进行充值");
			} else {
				SpeedUpDialog sud2 = new SpeedUpDialog(this);
				// onClickOk treats code 2 as a stop-time change and calls updateSpeedTime.
				sud2.setCode(2);
				sud2.setCallBack(this);
			}
			break;
		case R.id.oneKeySpeedUpBtn:// 点击一键提速
			if (isSpeedUp) {
				// 处于提速状态（停止提速）
				DBUtil.saveClickLog("1.9.7");
				HbDataBaseHelper.incrementCount(context, "1.9.7");
				showDialog(2, "确认要停止提速");
			} else {
				// 关闭状态则点击一键提速
				DBUtil.saveClickLog("1.9.5");
				HbDataBaseHelper.incrementCount(context, "1.9.5");
				// The maximum speed time is converted as is, without removing "小时".
				int maxHours = StringUtils.String2Int(myBroadStateModel
						.getMaxSpeedTime());
				if (maxHours < 1) {
					MyToast.show(context, "提速时间不足1小时，请到PC端进行充值");
				} else {
					SpeedUpDialog sud = new SpeedUpDialog(this);
					// onClickOk treats code 1 as a new speed-up and calls applySpeedUp.
					sud.setCode(1);
					sud.setCallBack(this);
				}
			}
			break;
		case R.id.ad_img:
			// Opens skipUrl with ACTION_VIEW; any exception, such as no app to handle it, is
			// dropped without a message.
			try {
				Intent intent2 = new Intent("android.intent.action.VIEW");
				intent2.setData(Uri.parse(skipUrl));
				startActivity(intent2);
			} catch (Exception e) {
			}
		default:
			break;
		}
	}

	@Override
	public void onClickOk(int speedHours, String endTime, int code) {
		// A network type of 0 only shows the network-failure toast; nothing is sent and the screen
		// is unchanged.
		if (GetSystemInfo.getNetWorkType(this) == 0) {
			MyToast.show(context, "网络失败，请稍后重试！");
		} else {
			// The in-progress UI, with its buttons disabled, is shown before either request is
			// sent. Only a result message enables them again; a failed change of the stop time
			// also gives back the stop time shown before.
			updateSpeedingUpUi(endTime);// 填充正在提速中状态Ui
			if (code == 1) {
				applySpeedUp(speedHours);
			}
			if (code == 2) {
				updateSpeedTime(endTime);
			}
		}
	}

	// 修改提速时间
	private void updateSpeedTime(String endTime) {
		// One Message is filled by whichever callback runs and sent once.
		final android.os.Message msg = new android.os.Message();
		BroadStopReqBean bsBean = new BroadStopReqBean();
		bsBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
		bsBean.setUid(SharedPreferencesUtil.getString(context,
				"bindUid", ""));
		bsBean.setUn(SharedPreferencesUtil.getString(context,
				"lanid", ""));
		bsBean.setMod(MobileInfoUtils.getModel());
		bsBean.setOsv(MobileInfoUtils.getSysVersion());
		try {
			// The dialog's minute-precision time is parsed and reformatted with seconds, which are
			// therefore always zero. On a ParseException the end time stays unset and the request
			// is still sent.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long endTimeMillis = sdf.parse(endTime).getTime();// 毫秒
			String endTimeStr = StringUtils.now4Timestamp(
					"yyyy-MM-dd HH:mm:ss", endTimeMillis);
			bsBean.setEt(endTimeStr);
			MLog.d(TAG, "修改预约停止时间为" + endTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Results reuse the start codes, so success and failure are drawn the same way as for a
		// new speed-up.
		HttpTools.addRequest(context, bsBean,
				new HttpTools.ResponseListener() {
					@Override
					public void onResponse(String response, int code) {
						MLog.d(tag, response);
						BaseResponseBean bs = new BaseResponseBean(response);
						if (bs.isSuccess()) {
							msg.what = START_SPEED_SUCCESS;
						} else {
							msg.what = START_SPEED_FAILE;
							if (!StringUtils.isEmpty(bs.getMessage())) {
								msg.obj = bs.getMessage();
							} else {
								msg.obj = "修改预约提速时间失败，请稍后重试！";
							}
						}
						myHandler.sendMessage(msg);
					}

					@Override
					public void onErrorResponse(VolleyError erro, int code) {
						MLog.d(tag, erro.toString());
						msg.what = START_SPEED_FAILE;
						msg.obj = "网络加载失败，请稍后重试！";
						myHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 点击对话框确定后申请宽带提速
	 * 
	 * @param speedHours
	 */
	private void applySpeedUp(int speedHours) {
		BroadApplySpeedReqBean bsBean = new BroadApplySpeedReqBean();
		// Sends the model's speed value as the band and the chosen hours as the duration.
		bsBean.setBand(myBroadStateModel.getSpeedValue());
		bsBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
		bsBean.setSt(speedHours);
		bsBean.setUid(SharedPreferencesUtil.getString(context,
				"bindUid", ""));
		bsBean.setUn(SharedPreferencesUtil.getString(context,
				"lanid", ""));
		bsBean.setMod(MobileInfoUtils.getModel());
		bsBean.setOsv(MobileInfoUtils.getSysVersion());
		final android.os.Message message = new android.os.Message();
		HttpTools.addRequest(context, bsBean,
				new HttpTools.ResponseListener() {
					@Override
					public void onResponse(String response, int code) {
						MLog.d(tag, response);
						BaseResponseBean bean = new BaseResponseBean(response);
						if (bean.isSuccess()) {
							// Success redraws without waiting for a state poll.
							myHandler.sendEmptyMessage(START_SPEED_SUCCESS);
						} else {
							if (!StringUtils.isEmpty(bean.getMessage())) {
								message.obj = bean.getMessage();
								message.what = START_SPEED_FAILE;
								myHandler.sendMessage(message);
							} else {
								message.obj = "宽带提速失败，请稍后重试！";
								message.what = START_SPEED_FAILE;
								myHandler.sendMessage(message);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError erro, int code) {
						MLog.d(tag, erro.toString());
						// A transport error is not shown as a failure. It starts
						// refreshSpeedStateWhenSpeed, which judges the result from the polled
						// state.
						myHandler.sendEmptyMessage(APPLY_SPEED_REFRESH);
					}
				});
	}

	/**
	 * 显示正在提速中状态Ui
	 */
	private void updateSpeedingUpUi(String endTime) {
		notSpeedUpShowLayout.setVisibility(View.GONE);
		speedUpStateLayout.setVisibility(View.VISIBLE);
		speedPb.setVisibility(View.VISIBLE);
		speedUpSuccImg.setVisibility(View.GONE);
		startOrStopSpeedBtn.setEnabled(false);
		updateTimeImg.setEnabled(false);
		updateTimeImg.setImageResource(R.drawable.broadband_garypen);
		// Must be read before the next line overwrites it, or a failed change could not restore
		// it.
		shownStopTime = stopTimeText.getText();
		stopTimeText.setText("将在" + endTime + "停止提速");
		// Set before the first stage message, since SPEED_STATE_ONE does nothing while it is
		// false.
		isNeedRefreshLoading = true;
		myHandler.sendEmptyMessage(SPEED_STATE_ONE);
	}

	/**
	 * 当点击结束提速或者当前账号提速未到期时，显示当前提速账号对话框，type=1,切换账号，type=2，结束该账号提速
	 */
	private void showDialog(final int type, String contentStr) {
		// No dialog is built once the activity is finishing.
		if (!isFinishing()) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.notice_confirm_dialog, null);
			final AlertDialog mDialog = new AlertDialog.Builder(context)
					.create();
			view.setPadding(32, 0, 32, 0);
			// The layout is put on the window after show(), because AlertDialog sets up its own
			// content when first shown and would replace an earlier one.
			mDialog.show();
			mDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			mDialog.getWindow().setContentView(view);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
			Button ok = (Button) view.findViewById(R.id.dialog_ok);
			TextView content = (TextView) view.findViewById(R.id.dialog_content);
			content.setText(contentStr);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the stop confirmation (type 2) records cancel clicks.
					if (type == 2) {
						DBUtil.saveClickLog("1.9.7.2");
						HbDataBaseHelper.incrementCount(context, "1.9.7.2");
					}
					mDialog.dismiss();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 opens the login activity for another account, passes on
					// modelStartTime and closes this screen. This class itself only passes type 2.
					if (type == 1) {
						Intent intent = new Intent(
								BroadBandSpeedUpActivityNew.this,
								BroadBandLoginActivity.class);
						intent.putExtra("otherAcc", true);
						intent.putExtra("modelStartTime", modelStartTime);
						startActivity(intent);
						finish();
					}
					if (type == 2) {
						DBUtil.saveClickLog("1.9.7.1");
						HbDataBaseHelper.incrementCount(context, "1.9.7.1");
						mDialog.dismiss();
						// The loading dialog stays up until a STOP_SPEED_* message dismisses it.
						LoadingDialog.showDialog(BroadBandSpeedUpActivityNew.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// stopSpeedUp only queues the request; its result still arrives
								// through myHandler.
								stopSpeedUp();
							}
						}).start();
					}
				}
			});
		}
	}

	/**
	 * 停止提速
	 */
	private void stopSpeedUp() {
		final android.os.Message msg = new android.os.Message();
		BroadStopReqBean bsBean = new BroadStopReqBean();
		bsBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
		bsBean.setUid(SharedPreferencesUtil.getString(context,
				"bindUid", ""));
		bsBean.setUn(SharedPreferencesUtil.getString(context,
				"lanid", ""));
		bsBean.setMod(MobileInfoUtils.getModel());
		bsBean.setOsv(MobileInfoUtils.getSysVersion());
		bsBean.setEt("-1");
		HttpTools.addRequest(context, bsBean,
				new HttpTools.ResponseListener() {
					@Override
					public void onResponse(String response, int code) {
						MLog.d(tag, response);
						BaseResponseBean bean = new BaseResponseBean(response);
						// On success the idle layout is drawn from the existing model, so its
						// remaining time is the one last fetched.
						if (bean.isSuccess()) {
							msg.what = STOP_SPEED_SUCCESS;
						} else {
							msg.what = STOP_SPEED_FAILE;
							if (!StringUtils.isEmpty(bean.getMessage())) {
								msg.obj = bean.getMessage();
							} else {
								msg.obj = "停止提速失败，请稍后重试！";
							}
						}
						myHandler.sendMessage(msg);
					}

					@Override
					public void onErrorResponse(VolleyError erro, int code) {
						MLog.d(tag, erro.toString());
						msg.what = STOP_SPEED_FAILE;
						msg.obj = "网络加载失败，请稍后重试！";
						myHandler.sendMessage(msg);
					}
				});
	}

	private void setListener() {
		// Every click goes to onClick, which tells the views apart by id.
		ad_img.setOnClickListener(this);
		startOrStopSpeedBtn.setOnClickListener(this);
		updateTimeImg.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		mUiActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_speed_broadband);
		mUiActionBar.setTitle("宽带提速");
		mUiActionBar.setOnLeftBtnToBack(context, true);
		// The right action opens the broadband help page in WebViewActivity with zoom turned off.
		mUiActionBar.addRightAction(new UIActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent mIntent = new Intent(BroadBandSpeedUpActivityNew.this,
						WebViewActivity.class);
				mIntent.putExtra("url", Configs.HELP_URL + "/html/help/broadband.html");
				mIntent.putExtra("zoom", false);
				startActivity(mIntent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});
		startOrStopSpeedBtn = (Button) findViewById(R.id.oneKeySpeedUpBtn);
		updateTimeImg = (ImageView) findViewById(R.id.updateTimeImg);
		totalTimeText = (TextView) findViewById(R.id.totalSpeedTime);
		broadBandUserText = (TextView) findViewById(R.id.broadBandUserName);
		speedUpUserText = (TextView) findViewById(R.id.speedUpUserName);
		speedStateText = (TextView) findViewById(R.id.speedUpStateText);
		stopTimeText = (TextView) findViewById(R.id.stopTimeText);
		speedPb = (ProgressBar) findViewById(R.id.speedUpProgressBar);
		speedUpSuccImg = (ImageView) findViewById(R.id.speedUpSuccImg);
		ad_img = (ImageView) findViewById(R.id.ad_img);
		notSpeedUpShowLayout = (LinearLayout) findViewById(R.id.notSpeedUpLayout);
		speedUpStateLayout = (LinearLayout) findViewById(R.id.speedUpStateLayout);
	}

	// 异步加载图片
	private void loadAdverImg(String url) {
		// An empty URL skips loading, so the ad image keeps the visibility it has from the layout.
		if (!StringUtils.isEmpty(url)) {
			ImageAsyncTask async = new ImageAsyncTask(
					new ImageAsyncTask.ImageAsyncTaskInterface() {
						@Override
						public void notifyMessage(final Bitmap result) {
							// A null bitmap changes nothing. A loaded one is set through myHandler
							// so the views are touched on the main thread.
							if (result != null) {
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										ad_img.setImageBitmap(result);
										ad_img.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					});
			async.execute(new String[] { url });
		}
	}
}
