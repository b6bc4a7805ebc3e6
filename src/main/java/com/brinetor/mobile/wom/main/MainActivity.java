/*
 * Runs the app's home screen: a sliding-menu activity that shows remaining call minutes, balance
 * and traffic, an ad pager, a module grid and red-dot badges, and sends taps and web-to-native
 * events on to other pages. When auto-login has not finished, it shows a loading dialog, starts
 * DataInitService and waits for a login-state broadcast, with an 8-second fallback, before loading
 * data. After that, onResume either does a full reload through initData or fetches only the
 * changes flagged in the shared SingletonData. Each request goes through HttpTools, and its
 * callback updates the views and the dot flags, which are OR-ed into the left action-bar badge. A
 * home-key receiver stores when the app was left so a later resume can open an ad page, and a
 * JPush alias is set at start and whenever login state changes.
 */
package com.brinetor.mobile.wom.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.redbag.event.GetNumRedBagEvent;
import com.brinetor.mobile.utility.Wonderful3GActivity;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.AdverActivity;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.LoginRedirectFactory;
import com.brinetor.mobile.wom.SetActivity;
import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.bean.comm.MainNewsReqBean;
import com.brinetor.mobile.wom.bean.comm.MainNewsResBean;
import com.brinetor.mobile.wom.bean.comm.ReminderReqBean;
import com.brinetor.mobile.wom.bean.comm.ReminderResBean;
import com.brinetor.mobile.wom.bean.comm.SignInRedDotReqBean;
import com.brinetor.mobile.wom.bean.comm.SignInRedDotResBean;
import com.brinetor.mobile.wom.bean.event.SignInDotEvent;
import com.brinetor.mobile.wom.bean.event.WebToNativeEvent;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.db.DataMapUtils;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.feedback.FeedbackActivity;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.job.bean.CanRewardJobRequest;
import com.brinetor.mobile.wom.module.job.bean.JobListRequestBean;
import com.brinetor.mobile.wom.module.job.fragment.StartingJobsFragment;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.service.DataInitService;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentViewById(R.layout.activity_main)
public class MainActivity extends MyMenuSlidingActivity {
	protected static final String TAG = MainActivity.class.getSimpleName();
	@ViewById(R.id.page_dot_layer)
	LinearLayout pageDotLayer;//广告控制layout
	@ViewById(R.id.ad_layer)
	RelativeLayout adLayer;
	@ViewById(R.id.ad_pager)
	ViewPager adPager;
	@ViewById(R.id.main_meal_layout)
	LinearLayout mealLayerButton;
	@ViewById(R.id.call_remainder_tv)
	TextView callRemainderTv;//剩余分钟
	@ViewById(R.id.msg_remainder_tv)
	TextView msgRemainderTv;//剩余话费
	@ViewById(R.id.traffic_remainder_tv)
	TextView trafficRemainderTv;//剩余流量
	@ViewById(R.id.ui_actionbar_home)
	UIActionBar mUIActionBar;
	@ViewById(R.id.gridView)
	GridView moduleGridView;
	private AdLayerUtil mAdLayerUtil;
	private ModuleLayerUtil mModuleLayerUtil;
	private UpdataDialogUtil mUpdataDialogUtil;
	private MessageDialogUtil mMessageDialogUtil;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The three dot flags are only ever combined with OR for the left action-bar badge, so the
	 * badge shows while any one of them is true; each flag also drives its own button dot.
	 */
	private boolean messageDotFlag = false;// 是否显示消息红点
	private boolean settingDotFlag = false;// 是否显示设置红点
	private boolean redBagDotFlag = false;// 是否显示红包红点
	/**
	 * Uptime in milliseconds of the last full load. It is set in initData, and onResume compares
	 * it with SystemClock.uptimeMillis, so time spent in deep sleep does not count toward the
	 * refresh interval.
	 */
	private long lastRefreshTime = 0;

	/**
	 * Set true as soon as a reminder request starts and reset to false only by a failed one, so
	 * checkUserStateChanged retries the meal data on the next resume after an error.
	 */
	public boolean mealInitState = false;
	private long onStopTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 开启监听时间
		myHomeReceiver = new HomeKeyEventBroadCastReceiver();
		super.onCreate(savedInstanceState);
		mContext = this;
		addListener();
		openWlanListenerServie();
		// 打开应用时设置极光别名
		if (UserInfoSharedPreferences.isLogin(mContext)) {
			// Removing queued alias messages first means an alias set here replaces any retry
			// still waiting in the handler. The stored int is sent as its decimal string, so a
			// missing value becomes "0".
			mHandler.removeMessages(MSG_SET_ALIAS);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, SharedPreferencesUtil.getInt(mContext, "aliasHashCode", 0) + ""));
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinetor.mobile.wom.LOGIN_SATE_CHANGED");
		registerReceiver(myReceiver, filter);
		// Until auto-login is marked complete, the page shows a loading dialog and starts
		// DataInitService; loading then happens in LoginUpdateUI when the login-state broadcast
		// arrives.
		if (!SingletonData.getInstance().mAutoLoginComplete) {
			LoadingDialog.showDialog(this);
			startService(new Intent(this, DataInitService.class));
			// Fallback: mAutoLoginHandler marks auto-login complete after 8 seconds even if no
			// broadcast came, which lifts the autoLoginHint block on the buttons without loading
			// any data.
			mAutoLoginHandler.sendEmptyMessageDelayed(0, 8 * 1000);
		} else {
			// Auto-login already finished earlier, for example when the activity is recreated, so
			// the page loads right away.
			LoginUpdateUI();
		}
	}

	// 重写 startActivity(Intent intent); 改变activity切换动画
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this activity goes through here, including the ad page opened by
		// adVerCal, so all of them use the right-in and fade-out animation.
		super.startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.fade_out);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initComponents() {
		initUIActionBar();
		mAdLayerUtil = new AdLayerUtil(this, adLayer, adPager, pageDotLayer);
		mModuleLayerUtil = new ModuleLayerUtil(this, moduleGridView);
		mMessageDialogUtil = new MessageDialogUtil(this);// 消息
		mUpdataDialogUtil = new UpdataDialogUtil(this);// 更新
		// Must follow the creation of mModuleLayerUtil, because clearUIData calls
		// setShowJobRedFlag on it.
		clearUIData();
		mModuleLayerUtil.setModuleUI();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initUIActionBar() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_menu_img);
		mUIActionBar.setOnLeftBtnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				toggle();
				DBUtil.saveClickLog("1.1");
				// 数据分析
				HbDataBaseHelper.incrementCount(mContext, "1.1");
			}
		});
		mUIActionBar.addRightAction(new UIActionBar.AbstractAction(R.drawable.p_actionbar_sigin_img) {
			@Override
			public void performAction(View view) {
				// autoLoginHint shows a toast and returns true while auto-login is pending, so the
				// sign-in page only opens after it completes. The click handlers in addListener
				// follow the same pattern.
				if (!autoLoginHint()) {
					// 数据分析
					HbDataBaseHelper.incrementCount(mContext, "1.14");
					DBUtil.saveClickLog("1.14");
					MainModuleFactory.toSignInPage(MainActivity.this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// 是否广告返回中，true=显示广告，false=不显示广告
		boolean adShown = adVerCal();
		// adVerCal runs before super.onResume. It also registers the home-key receiver that onStop
		// unregisters.
		super.onResume();
		// While the ad page is being opened this page skips its refresh. The badge and feedback
		// updates below still run.
		if (!adShown) {
			updateUserInfoUI();
			long tempResumeTime = SystemClock.uptimeMillis();
			// MAIN_DATA_REFRESH is 30 minutes, so a full reload happens at most every 30 minutes of
			// uptime. Otherwise only flagged changes are fetched. While lastRefreshTime is still
			// 0, a full reload happens only once the device has been up for more than 30 minutes.
			if (tempResumeTime - lastRefreshTime > Configs.MAIN_DATA_REFRESH) {
				updateUI();
			} else {
				checkUserStateChanged();
				mAdLayerUtil.moveAd();
			}
		}
		requestRedUsefulNum();
		// 反馈最新标识
		setFeedbackNewImg(SingletonData.getInstance().showFeedbackNewImg);
		UmengUtils.onResume(this);

	}

	private void checkUserStateChanged() {
		// Each flag is cleared before its request is sent, so one change leads to one request. A
		// login change replaces the partial updates with a full reload.
		if (SingletonData.getInstance().loginStateChanged) {
			SingletonData.getInstance().loginStateChanged = false;
			updateUI();
		} else {
			if (SingletonData.getInstance().notUsedGiftCountChanged) {
				SingletonData.getInstance().notUsedGiftCountChanged = false;
				requestGiftInfos();
			}
			if (SingletonData.getInstance().readNewMessageFlag) {
				SingletonData.getInstance().readNewMessageFlag = false;
				requestNews();
			}
			mModuleLayerUtil.setShowJobRedFlag(SingletonData.getInstance().jobFlag);
			// The meal data is fetched again if it has never loaded successfully, or if another
			// page set mealFlag.
			if (!mealInitState || SingletonData.getInstance().mealFlag) {
				requestReminderData();
			}
		}
	}

	private void updateUI() {
		// Blanks the numbers and dots first, so stale values from a previous user do not stay
		// visible while the new requests are running.
		clearUIData();
		initData();
		updateUserInfoUI();
	}


	private void updateUserInfoUI() {
		String userInfo = userInfoShared.getPhoneNumber();
		// For example, phone 13800000000 and name Li give "13800000000 (Li)". With an empty name
		// only the number is shown.
		if (!TextUtils.isEmpty(userInfoShared.getUserName())) {
			userInfo += " (" + userInfoShared.getUserName() + ")";
		}
		setUserInfo(userInfoShared.isLogin(), userInfo);
	}

	private void clearUIData() {
		setPrizesNumber(0);
		setPointsNumber(0);
		// -1 and an empty string make every getSpannableString call return the dash placeholder.
		setMealData(-1, "", -1);
		SingletonData.getInstance().jobFlag = false;
		mModuleLayerUtil.setShowJobRedFlag(false);
		messageDotFlag = false;
		updateMessageDotFlag();
	}

	public void initData() {
		// The time is recorded before the requests start, so a resume within the refresh interval
		// does not reload again, even if these requests fail.
		lastRefreshTime = SystemClock.uptimeMillis();
		requestNews();
		requestGiftInfos();
		requestReminderData();
		requestFeedbackMark();
		requestSignInRedDot();// 检测是否展示签到小红点
		mModuleLayerUtil.initData();
		loadJobList(); // 可领取现金岗位提醒
		mUpdataDialogUtil.checkVersion();
		// A full load covers a pending login change, so the flag is cleared and
		// checkUserStateChanged will not trigger a second reload.
		SingletonData.getInstance().loginStateChanged = false;
	}

	public void addListener() {// 添加点击事件
		mealLayerButton.setOnClickListener(new View.OnClickListener() {// 套餐点击事件
					@Override
					public void onClick(View arg0) {
						// Same gate as the sign-in action: while auto-login is pending, only the
						// toast is shown.
						if (!autoLoginHint()) {
							// 数据分析
							HbDataBaseHelper.incrementCount(mContext, "1.2");
							MainModuleFactory.toMealPage(MainActivity.this, mModuleLayerUtil.mealModuleData, "1.2");
						}
					}
				});
		setPrizesOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					// 数据分析
					HbDataBaseHelper.incrementCount(mContext, "1.1.4");
					MainModuleFactory.toMyGiftPage(MainActivity.this);
				}
			}
		});
		setUtilLayoutOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					MainModuleFactory.toUtility(MainActivity.this);
				}
			}
		});
		setWobeiRechargeLayoutOnClickLIstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					// 数据分析 沃贝充值消耗
					HbDataBaseHelper.incrementCount(mContext, "1.1.9");
					MainModuleFactory.toWobeiRechargePage(MainActivity.this);
				}
			}
		});
		setInviteFriendsLayoutOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!autoLoginHint()) {
					// 数据分析 邀请好友数量
					HbDataBaseHelper.incrementCount(mContext, "1.1.10");
					MainModuleFactory.toInviteFriendsPage(MainActivity.this);
				}
			}
		});
		setPointsOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					// 数据分析
					HbDataBaseHelper.incrementCount(mContext, "1.1.5");
					MainModuleFactory.toMyPointsPage(MainActivity.this);
				}
			}
		});
		setRedUsefulOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					// 数据分析
					HbDataBaseHelper.incrementCount(mContext, "1.1.8");
					MainModuleFactory.toRedUsefulPage(MainActivity.this);
				}
			}
		});
		setMsgBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoLoginHint()) {
					// 数据分析
					HbDataBaseHelper.incrementCount(mContext, "1.1.2");
					MainModuleFactory.toMessageCenterPage(MainActivity.this);
				}
			}
		});
		setSettingBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the other entries, settings opens without the auto-login gate.
				DBUtil.saveClickLog("1.1.1");
				HbDataBaseHelper.incrementCount(mContext, "1.1.1");
				toSettingPage();
			}
		});
	}

	private void toSettingPage() {
		Intent intent = new Intent(MainActivity.this, SetActivity.class);
		Bundle bundle = new Bundle();
		// The latest version-check result is handed to the settings page under the key "data",
		// together with its update state.
		bundle.putSerializable("data", mUpdataDialogUtil.mUpdateVersionResBean);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void updateSettingDotFlag() {
		settingDotFlag = mUpdataDialogUtil.newFlag;
		showSettingBtnRedDot(settingDotFlag);
		// The setting dot mirrors newFlag from the version checker, which is read each time this
		// method is called.
		mUIActionBar.showLeftActionButtonRedDot(messageDotFlag | settingDotFlag | redBagDotFlag);
	}

	public void updateMessageDotFlag() {
		showMessageBtnRedDot(messageDotFlag);
		mUIActionBar.showLeftActionButtonRedDot(messageDotFlag | settingDotFlag | redBagDotFlag);
	}

	public void updateSignInRedDot(boolean isShow) {
		mUIActionBar.showRightActionButtonRedDot(0, isShow);
	}

	/**
	 * Result of a JPush alias request. Code 0 is success, 6002 is a timeout that is retried, and
	 * any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					if (MobileInfoUtils.isConnected(getApplicationContext())) {
						// Retries the same alias after 60 seconds, but only while a network
						// connection exists; otherwise the alias is left unset until the next
						// start or login change.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					}
					break;
				default:
					logs = "Failed with errorCode = " + code;
			}
			MLog.d(TAG, logs);
		}
	};
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Every JPush alias call goes through this handler, so the first attempts and the timeout
	 * retries are all queued as MSG_SET_ALIAS messages.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					// The tags are passed as null, so only the alias is set.
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 刷新签到小红点
	 */
	public void onEvent(SignInDotEvent event) {
		updateSignInRedDot(event.isShow);
	}

	/**
	 * 请求充值提醒
	 */
	private void requestReminderData() {
		// Also set here at the start, not only in the callback, so checkUserStateChanged does not
		// send a second request while this one is running unless mealFlag is set.
		mealInitState = true;
		SingletonData.getInstance().mealFlag = false;
		boolean isLogin = UserInfoSharedPreferences.isLogin(mContext);
		String phoneNumber = "";
		if (isLogin) {
			phoneNumber = UserInfoSharedPreferences.getPhoneNumber(mContext);
		}
		ReminderReqBean request = new ReminderReqBean();
		request.setPhoneNum(phoneNumber);
		request.ch = AppInfo.getUmengChannel(mContext);
		UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(mContext);
		HttpTools.addRequest(MainActivity.this, request, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int cid) {
				MLog.d(TAG, "/womthr/main_getRemind.cst=" + response);
				ReminderResBean resBean = new ReminderResBean(response);
				if (resBean.isSuccess()) {
					// Logged-out users get dashes. 2G users get only the balance, and their
					// minutes and traffic show dashes.
					if (isLogin) {
						if (userInfoShared.is2GUser()) {
							setMealData(-1, resBean.getCr(), -1);
						} else {
							setMealData(resBean.getMealCall(), resBean.getCr(), resBean.getMealTraffic());
						}
					} else {
						setMealData(-1, "", -1);
					}
					// A successful raw response is cached under "main_ad_data".
					DataMapUtils.putDataMap(mContext, "main_ad_data", response);
				}
				// The ad layer is rebuilt after both success and error, so it still appears when
				// the reminder request fails.
				mAdLayerUtil.setAdView();
				mealInitState = true;
			}

			@Override
			public void onErrorResponse(VolleyError erro, int cid) {
				mAdLayerUtil.setAdView();
				// Clearing the flag makes the next resume request the meal data again.
				mealInitState = false;
			}
		});
	}

	/**
	 * 请求消息提醒
	 */
	private void requestNews() {
		MainNewsReqBean request = new MainNewsReqBean();
		String phoneNumber = userInfoShared.getPhoneNumber();
		request.setPhoneNum(phoneNumber);
		// Without a login and a phone number, no request is sent and the message dot is cleared.
		if (!TextUtils.isEmpty(phoneNumber) && userInfoShared.isLogin()) {
			HttpTools.addRequest(MainActivity.this, request, new HttpTools.ResponseListener() {
				@Override
				public void onResponse(String response, int cid) {
					MLog.d(TAG, response);
					MainNewsResBean resBean = new MainNewsResBean(response);
					if (resBean.isSuccess()) {
						// Only newsFlag 1 turns the message dot on; any other value turns it off.
						messageDotFlag = resBean.newsFlag == 1 ? true : false;
						updateMessageDotFlag();
						mMessageDialogUtil.show(resBean);
					}
				}

				@Override
				public void onErrorResponse(VolleyError erro, int cid) {

				}
			});
		} else {
			messageDotFlag = false;
			updateMessageDotFlag();
		}
	}

	private void setMealData(int mealCall, String mealRemainingSum, int mealTraffic) {
		// Example: setMealData(120, "35.5", 500) shows "120分", "35.50元" and "500MB", each with its
		// unit at half size.
		callRemainderTv.setText(getSpannableString(mealCall, "分"));
		msgRemainderTv.setText(getSpannableString(hold2(mealRemainingSum), "元"));
		trafficRemainderTv.setText(getSpannableString(mealTraffic, "MB"));
	}

	private String hold2(String str) {
		String result = "";
		try {
			// For example, "35.5" becomes "35.50" and "12.345" becomes "12.35". Null or text that
			// is not a number throws, is logged, and gives "", which shows as dashes.
			double dStr = Double.valueOf(str);
			result = String.format("%.2f", dStr);
		} catch (Exception e) {
			MLog.d(TAG, e.getMessage());
		}
		return result;
	}

	private SpannableString getSpannableString(int value, String unit) {
		SpannableString sp;
		// -1 is the "no data" value. For 500 and "MB" the text is "500MB", and the span covers
		// indices 3 to 5, which are the unit letters.
		if (value != -1) {
			String strVal = value + unit;
			sp = new SpannableString(strVal);
			sp.setSpan(new RelativeSizeSpan(0.5f), strVal.length() - unit.length(), strVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// An em dash, a space and another em dash are shown in place of a number.
			sp = new SpannableString("\u2014 \u2014");
		}
		return sp;
	}

	private SpannableString getSpannableString(String value, String unit) {
		SpannableString sp;
		// Both null and an empty string give the dash placeholder.
		if (!TextUtils.isEmpty(value)) {
			String strVal = value + unit;
			sp = new SpannableString(strVal);
			sp.setSpan(new RelativeSizeSpan(0.5f), strVal.length() - unit.length(), strVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sp = new SpannableString("\u2014 \u2014");
		}
		return sp;
	}

	// 重写 onActivityResult(int requestCode, int resultCode, Intent data); 处理处理完登陆跳转
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with request codes below 2000 are passed to
		// LoginRedirectFactory; other codes are left to the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode < 2000) {
			LoginRedirectFactory.redirect(this, requestCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Image loading and the ad pager are stopped while the page is not in front, and the ad
		// pager is resumed through moveAd on a later resume.
		imageLoader.stop();
		mAdLayerUtil.pauseAd();
		UmengUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未开启自动登录时退出即注销
		if (!userInfoShared.isAutoLogin()) {
			userInfoShared.setIsLogin(false);
		}
		// This matches the registerReceiver in onCreate. The HttpTools stop that follows affects
		// every request still queued through it.
		unregisterReceiver(myReceiver);
		HttpTools.stop();
	}

	/**
	 * Wall-clock time of the last first back press. Because it starts at 0, the first press always
	 * just shows the toast.
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;// 是否拦截按键
		boolean menuShow = getSlidingMenu().isMenuShowing();
		// 两秒内再按返回键才退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK && !menuShow && (System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.show(this, "再按一次返回键则退出沃助手", Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !menuShow) {
			closeWlanListenerService();
			stopService(new Intent(this, DataInitService.class));
			HttpTools.stop();
			handled = super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	public void loadJobList() {
		// The job dot is cleared first, so it stays off if the user is logged out or the request
		// fails.
		SingletonData.getInstance().jobFlag = false;
		mModuleLayerUtil.setShowJobRedFlag(false);
		if (userInfoShared.isLogin()) {
			String mPhoneNumber = userInfoShared.getPhoneNumber();
			JobListRequestBean mBean = new JobListRequestBean(mPhoneNumber);
			HttpTools.addRequest(MainActivity.this, mBean, new HttpTools.ResponseListener() {
				@Override
				public void onResponse(String response, int cid) {
					try {
						MLog.d(TAG, "response=" + response);
						JSONObject mJson = new JSONObject(response);
						boolean mSuccess = mJson.getBoolean("success");
						if (mSuccess) {
							final JSONArray mArray = mJson.getJSONArray("tks");
							List<String> mListTid = new ArrayList<String>();
							// Collects the tid of every task whose sta is 1; these are passed to
							// deleteDataLog when cou is 0.
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject mObj = mArray.getJSONObject(i);
								if (mObj.getInt("sta") == 1) {
									mListTid.add(mObj.getString("tid"));
								}
							}
							final int mCount = mJson.getInt("cou");
							// A positive cou turns the job dot on at once. Otherwise the click
							// logs are gathered and sent to the server, which decides the dot.
							if (mCount > 0) {
								SingletonData.getInstance().jobFlag = true;
								mModuleLayerUtil.setShowJobRedFlag(true);
							} else {
								// getClickLog calls back asynchronously with the click-log string
								// and the DataLog list, which requestCanRewardJob then reads by
								// position.
								StartingJobsFragment.deleteDataLog(mListTid);
								StartingJobsFragment.getClickLog(MainActivity.this, null, mArray,
										new StartingJobsFragment.DataCaclBack() {
											@Override
											public void callBack(Object... objects) {
												requestCanRewardJob(mArray, objects);
											}
										});
							}
						}
					} catch (Exception e) {
						MLog.e(TAG, "", e);
					}
				}

				@Override
				public void onErrorResponse(VolleyError erro, int cid) {

				}
			});
		}
	}

	private void requestCanRewardJob(JSONArray jsonArray, Object... objs) {
		// Expects objs[0] to be the click-log String and objs[1] the List of DataLog; any other
		// shape throws here.
		final String mClickLogs = (String) objs[0];
		final List<DataLog> mListDataLog = (List<DataLog>) objs[1];
		MLog.d("mClickLogs", mClickLogs);
		String mPhoneNumber = userInfoShared.getPhoneNumber();
		CanRewardJobRequest mBean = new CanRewardJobRequest(mPhoneNumber, mClickLogs);
		HttpTools.addRequest(MainActivity.this, mBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int cid) {
				try {
					JSONObject mJson = new JSONObject(response);
					boolean mSuccess = mJson.getBoolean("success");
					if (mSuccess) {
						String mIds = mJson.getString("tids");
						int cou = mJson.getInt("cou");
						// SingletonData.jobFlag is updated along with the grid dot, so
						// checkUserStateChanged can restore the dot on a later resume.
						SingletonData.getInstance().jobFlag = cou > 0;
						mModuleLayerUtil.setShowJobRedFlag(cou > 0);
						// The returned tids string is passed to saveDataLog together with the logs
						// that were sent.
						StartingJobsFragment.saveDataLog(mListDataLog, mIds);
					}
				} catch (Exception e) {
					MLog.e(TAG, "", e);
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int cid) {

			}
		});
	}

	/**
	 * Listens for the login-state broadcast registered in onCreate and reloads the page for the
	 * new state.
	 */
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.brinetor.mobile.wom.LOGIN_SATE_CHANGED")) {
				MLog.d(TAG, "myReceiver");
				LoginUpdateUI();

			}
		}
	};


	/**
	 * Any message marks auto-login as complete; it is only sent as the 8-second fallback from
	 * onCreate.
	 */
	private Handler mAutoLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SingletonData.getInstance().mAutoLoginComplete = true;
		}
	};

	/**
	 * Returns true when it starts the ad page. The stored home time is cleared on every call, so
	 * each home press can lead to at most one ad.
	 */
	private boolean adVerCal() {
		long lastTime = System.currentTimeMillis();
		boolean adShown = false;
		long onStopTime = SharedPreferencesUtil.getLong(this, "home_stop_time", 0);
		long adverTime = (lastTime - onStopTime);
		MLog.d(TAG, "adverCal:" + adverTime + "bool:" + (onStopTime != 0 && adverTime > Configs.ADVER_DISTANCE));
		MLog.d(TAG, "getOnStopTime:" + onStopTime);
		MLog.d(TAG, "url:" + SharedPreferencesUtil.getString(this, "ad_image_url", null));
		// Shows the ad only if a home press was recorded (stored time not 0), more than
		// ADVER_DISTANCE (4 hours) ago, and an ad image URL is saved.
		if (onStopTime != 0 && adverTime > Configs.ADVER_DISTANCE && SharedPreferencesUtil.getString(this, "ad_image_url", null) != null) {
			// Example: home pressed at T and resumed at T+5h gives adverTime of 5h, which is over
			// 4h, so with a saved URL the ad opens. Resumed at T+1h, nothing opens.
			Intent intent = new Intent(this, AdverActivity.class);
			this.startActivity(intent);
			adShown = true;
		}
		// Cleared even when no ad was shown, so an old home press cannot trigger an ad on a later
		// resume.
		SharedPreferencesUtil.putLong(this, "home_stop_time", 0);
		// Registered on every resume and unregistered in onStop, so home presses are only recorded
		// while this page is in use.
		registerReceiver(myHomeReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		return adShown;
	}

	/**
	 * Records the wall-clock time of a home-key press. The press is recognised by the "homekey"
	 * reason on the close-system-dialogs broadcast.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					// Other reasons, and broadcasts with no reason, leave the stored time as it
					// is.
					if (reason.equals(SYSTEM_HOME_KEY)) {
						long onStopTime = System.currentTimeMillis();
						SharedPreferencesUtil.putLong(MainActivity.this,
								"home_stop_time", onStopTime);
					}
				}
			}
		}
	}

	private HomeKeyEventBroadCastReceiver myHomeReceiver;

	/**
	 * Each service is bound only if the application does not already hold it, so repeated
	 * creations do not bind twice.
	 */
	private void openWlanListenerServie() {
		WomApplication app = (WomApplication) getApplication();
		if (app.wlanUtilService == null) {
			app.bindWlanUtilService();
		}
		if (app.iWlanservice == null) {
			app.bindWlanService();
		}
	}

	/**
	 * Called only from the back-press exit path; it clears the WLAN listener and unbinds both
	 * services.
	 */
	private void closeWlanListenerService() {
		WomApplication app = (WomApplication) getApplication();
		app.wlanListener = null;
		app.unbindWlanUtilService();
		app.unBindWlanService();
	}

	/**
	 * Handles the end of auto-login or any later login change. It closes the loading dialog,
	 * resets the push alias and reloads everything; it does not set mAutoLoginComplete itself.
	 */
	private void LoginUpdateUI() {
		LoadingDialog.dismissDialog(this);
		// 登录状态变化后重新设置极光别名
		try {
			int aliasHashCode = SharedPreferencesUtil.getInt(this, "aliasHashCode", 0);
			MLog.d(TAG, "aliasHashCode=" + aliasHashCode);
			if (userInfoShared.isLogin()) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasHashCode + ""));
			} else {
				// When logged out, a fixed alias string is sent in place of the user's code.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "00000000000"));
			}
		} catch (Exception e) {
			MLog.d(TAG, e.getMessage());
		}
		updateUserInfoUI();
		// A full load here also records lastRefreshTime, so the next onResume within the interval
		// only checks the flagged changes.
		initData();
	}

	@Override
	protected void onStop() {
		// Unregistering a receiver that is not registered throws, so the exception is caught and
		// only logged.
		if (myHomeReceiver != null) {
			try {
				unregisterReceiver(myHomeReceiver);
			} catch (Exception e) {
				MLog.e(TAG, e.toString());
			}
		}
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * Returns true, after showing the toast, while auto-login is still pending, so callers skip
	 * their action.
	 */
	private boolean autoLoginHint() {
		if (!SingletonData.getInstance().mAutoLoginComplete) {
			MyToast.show(this, R.string.auto_login_hint, Toast.LENGTH_LONG);
			return true;
		}
		return false;
	}

	public void onEvent(GetNumRedBagEvent event) {
		// The count is shown as it comes, and any positive number turns on the red-bag part of the
		// left badge.
		redBagDotFlag = event.num > 0 ? true : false;
		mRedUsefulNumTv.setText(String.valueOf(event.num));
		mUIActionBar.showLeftActionButtonRedDot(messageDotFlag | settingDotFlag | redBagDotFlag);
	}

	public void onEvent(@NonNull WebToNativeEvent event) {
		// Events that are not banners are handled only when jumpFlag is 16, the settings page;
		// other flags from those events are ignored.
		if (event.jumpFlag == 16 || event.isBanner) {
			switch (event.jumpFlag) {
				case 1:
					// Flags 1 to 8 open the module of the same type number, if one exists.
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 1));
					break;
				case 2:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 2));
					break;
				case 3:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 3));
					break;
				case 4:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 4));
					break;
				case 5:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 5));
					break;
				case 6:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 6));
					break;
				case 7:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 7));
					break;
				case 8:
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 8));
					break;
				case 9: // 实用工具
					MainModuleFactory.toUtility(this);
					break;
				case 10:
					Wonderful3GActivity.startWonderful3GActivity(this);
					break;
				case 11: // 我的奖品
					MainModuleFactory.toMyGiftPage(this);
					break;
				case 12: // 我的积分
					MainModuleFactory.toMyPointsPage(this);
					break;
				case 13: // 红包
					MainModuleFactory.toRedUsefulPage(this);
					break;
				case 14: // 意见反馈
					FeedbackActivity.startFeedbackActivity(this, userInfoShared.getPhoneNumber(), userInfoShared.isLogin());
					break;
				case 15: // 消息中心
					MainModuleFactory.toMessageCenterPage(this);
					break;
				case 16: // 设置
					toSettingPage();
					break;
				case 17: // 沃贝充值
					MainModuleFactory.toWobeiRechargePage(this);
					break;
				case 18:
					// Flag 18 opens the module of type 13, not 18.
					jumpModulePage(ModuleLayerUtil.getModuleByType(this, 13));
					break;
				case 19:
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivity(loginIntent);
					// 显示验证登录
					break;
				case 20: // 邀请好友
					MainModuleFactory.toInviteFriendsPage(this);
					break;
				default:
					break;
			}
		}
	}

	private void jumpModulePage(ModuleData module) {
		// A missing module is ignored, so an unknown type number does nothing.
		if (module != null) {
			MainModuleFactory.onPageJump(this, module);
		}
	}

	void requestSignInRedDot() {
		// When logged out, no request is sent and the sign-in dot keeps its current state.
		if (userInfoShared.isLogin()) {
			SignInRedDotReqBean bean = new SignInRedDotReqBean();
			bean.setPhoneNum(userInfoShared.getPhoneNumber());
			HttpTools.addRequest(MainActivity.this, bean, new HttpTools.ResponseListener() {
				@Override
				public void onResponse(String response, int cid) {
					try {
						MLog.d(TAG, "requestSignInRedDot" + response);
						SignInRedDotResBean resBean = new SignInRedDotResBean(response);
						if (resBean.isSuccess()) {
							// issign 2 means not yet signed in today, so the dot is shown.
							boolean isShow = resBean.issign == 2 ? true : false;
							updateSignInRedDot(isShow);
						}
					} catch (Exception e) {
						MLog.e(TAG, "", e);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error, int cid) {

				}
			});
		}
	}
}
