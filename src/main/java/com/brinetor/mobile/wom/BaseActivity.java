/*
 * Base class for the app's activities. onCreate runs ViewFactory.InitActivity, registers with
 * EventBus, then calls the initComponents, initData and addListener hooks in that order, which
 * subclasses override. It adds slide animations when activities start and finish, and finishes the
 * activity on a left-to-right fling. It also tracks Home presses: a receiver active between
 * onResume and onStop stores the press time. The next onResume opens AdverActivity when the
 * absence was long enough and ad settings are stored. Three volatile flags switch the animations
 * and the fling finish on and off.
 */
package com.brinetor.mobile.wom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinetor.mobile.utils.AppPublicFunInterFace;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.annotation.ViewFactory;
import com.brinetor.mobile.wom.bean.DefaultEvent;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends Activity implements AppPublicFunInterFace {
	private static final String BASETAG = BaseActivity.class.getSimpleName();
	/**
	 * When false, touches skip the gesture detector, so a fling never finishes the activity.
	 */
	public boolean isOverrideTouch = true;// 是否监听手势、
	public String tag;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public static final String HOME_STOP_TIME = "home_stop_time";
	private long onStopTime = 0;

	private HomeKeyEventBroadCastReceiver myHomeReceiver;
	/**
	 * Set just before LeftToFinish on a fling and cleared in onResume.
	 */
	public volatile boolean isLeftFinsh = false;
	private volatile boolean isGestureFinish = true;// 这个变量用来控制是否监听屏幕移动
	private volatile boolean isFinishAmin = true;// 这个变量控制是否有finish时候的动画
	private volatile boolean isStartAmin = true;// 这个变量控制是否有activity 切换时候的动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so onResume always finds it; it is registered only while
		// the activity is in the foreground.
		myHomeReceiver = new HomeKeyEventBroadCastReceiver();
		super.onCreate(savedInstanceState);
		tag = getComponentName().getShortClassName();
		mGestureDetector = new GestureDetector(this, new LeftToRightGestureListener());

		// Runs before the hooks, which in subclasses read @ViewById fields.
		ViewFactory.InitActivity(this);
		EventBus.getDefault().register(this);
		initComponents();
		initData();
		addListener();

	}

	/**
	 * 系统HOME键监听
	 * 
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Only the Home key reason is recorded; close-dialog broadcasts with other reasons
				// are ignored.
				if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {

					// 记录按HOME时候的时间。
					SharedPreferencesUtil.putLong(BaseActivity.this, HOME_STOP_TIME, System.currentTimeMillis());
				}
			}
		}

	}

	@Override
	protected void onResume() {
		isLeftFinsh = false;// 重回获取焦点时候，避免一直继续左滑 isLeftFinsh 为true
		if (myHomeReceiver != null) {
			// Registered on each onResume and unregistered on each onStop, so only a foreground
			// activity records Home presses.
			registerReceiver(myHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}

		adVerCal();
		super.onResume();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (isStartAmin) {
			overridePendingTransition(R.anim.right_in, R.anim.fade_out);
		}

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (isStartAmin) {
			overridePendingTransition(R.anim.right_in, R.anim.fade_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (isFinishAmin) {
			overridePendingTransition(R.anim.fade_in, R.anim.right_out);
		}

	}

	/**
	 * Unlike finish(), this always applies the given animations, whatever isFinishAmin is.
	 */
	public void finish(int enter, int exit) {
		super.finish();
		overridePendingTransition(enter, exit);

	}

	private GestureDetector mGestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOverrideTouch) {
			mGestureDetector.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);

	}

	/**
	 * 监听左边滑倒右边,同事父类和子类都处理了此事件。 重写此方法就可以不重写事件监听回调 <br>
	 * 注意，已经finsh掉了的不能再进行操作，否则会出现错误
	 */
	class LeftToRightGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling counts as a back swipe when it moves right, faster than 1000 px/s
				// horizontally, with less than 200 px vertical drift. For example, x going from
				// 100 to 500 at 1500 px/s with 50 px drift finishes; the same fling with 250 px
				// drift does not.
				if (e2.getX() > e1.getX() && Math.abs(velocityX) > 1000 && Math.abs(e1.getY() - e2.getY()) < 200) {
					isLeftFinsh = true;
					LeftToFinish();
					return true;
				}
			} catch (Exception e) {
				MLog.e(BASETAG, e.toString());
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Subclasses can override this to react to the swipe differently; the default finishes only
	 * while isGestureFinish is true.
	 */
	public void LeftToFinish() {
		if (isGestureFinish) {
			finish();

		}
	}

	@Override
	protected void onStop() {
		if (myHomeReceiver != null) {
			try {
				// Guarded because unregisterReceiver throws if the receiver is not registered.
				unregisterReceiver(myHomeReceiver);
			} catch (Exception e) {
				MLog.e(tag, e.toString());
			}
		}
		imageLoader.stop();
		super.onStop();
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void addListener() {

	}

	@Override
	public void initData() {

	}

	/**
	 * A stored time of 0 means no Home press was recorded. ADVER_DISTANCE is 4 hours.
	 */
	private void adVerCal() {
		long timeNow = System.currentTimeMillis();
		long onStopTime = SharedPreferencesUtil.getLong(this, HOME_STOP_TIME, 0);
		long diff = timeNow - onStopTime;
		MLog.d(tag, "adverCal:" + diff);
		MLog.d(tag, "adverCal:" + diff + "bool:" + (onStopTime != 0 && diff > Configs.ADVER_DISTANCE));
		MLog.d(tag, "getOnStopTime:" + onStopTime);
		// 按HOME键离开超过4小时后再回来时显示广告
		if (onStopTime != 0 && diff > Configs.ADVER_DISTANCE) {
			String adInfo = SharedPreferencesUtil.getString(this, "ad_image_url", null);
			if (adInfo != null) {// 本地保存参数有广告的配置文件
				Intent intent = new Intent(this, AdverActivity.class);
				// Goes through this class's startActivity, so the slide animation applies while
				// isStartAmin is true.
				startActivity(intent);
			}

		}
		// Clearing the time on every resume means one Home press can open the ad at most once, and
		// a resume with no recorded press never opens it.
		SharedPreferencesUtil.putLong(this, HOME_STOP_TIME, 0);

	}

	public void setGestureFinish(boolean isGestureFinsih) {
		isGestureFinish = isGestureFinsih;
	}

	public void setIsFinishAmin(boolean isAmin) {
		isFinishAmin = isAmin;
	}

	public void setStartAmin(boolean isAmin) {
		isStartAmin = isAmin;
	}

	/**
	 * 关闭所有动画
	 */
	public void stopAllAmin() {

		// Also turns off swipe-to-finish, not only the animations.
		isStartAmin = false;
		isFinishAmin = false;
		isGestureFinish = false;
	}

	/**
	 * Empty handler that gives every subclass an onEvent method, which the EventBus register call
	 * in onCreate needs in order to accept the activity.
	 */
	public void onEvent(DefaultEvent event) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
