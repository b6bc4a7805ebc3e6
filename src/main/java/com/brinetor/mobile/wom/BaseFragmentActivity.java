/*
 * Base for FragmentActivity screens. onCreate wires up annotation-based layout and view injection,
 * EventBus registration and the three init hooks, and every start and finish gets slide
 * transitions. A rightward fling closes the screen. A Home-key receiver, registered from onResume
 * to onStop, records when the user left. On the next resume, adVerCal compares that time with
 * Configs.ADVER_DISTANCE and may open AdverActivity.
 */
package com.brinetor.mobile.wom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
 * 使用 support Fragment 的 Activity 基类，行为同 BaseActivity：注解注入、EventBus、切换动画、右滑关闭、
 * HOME 键离开超过 4 小时回来时显示广告。
 */
public class BaseFragmentActivity extends FragmentActivity implements AppPublicFunInterFace {
	private static final String BASETAG = BaseFragmentActivity.class.getSimpleName();
	public boolean isOverrideTouch = true;
	public String tag;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	private HomeKeyEventBroadCastReceiver myHomeReceiver;
	private GestureDetector mGestureDetector;
	/**
	 * Set true just before a fling-triggered close and cleared on each resume, so it is true only
	 * during a swipe close.
	 */
	public volatile boolean isLeftFinsh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myHomeReceiver = new HomeKeyEventBroadCastReceiver();
		super.onCreate(savedInstanceState);
		tag = getComponentName().getShortClassName();
		mGestureDetector = new GestureDetector(this, new LeftToRightGestureListener());
		// Injection runs before initComponents, so @ViewById fields are already filled there. The
		// onEvent method below gives register a subscriber method in every subclass.
		ViewFactory.InitActivity(this);
		EventBus.getDefault().register(this);
		initComponents();
		initData();
		addListener();
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the Home-key reason is recorded; other system-dialog closes are ignored.
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
					&& "homekey".equals(intent.getStringExtra("reason"))) {
				SharedPreferencesUtil.putLong(BaseFragmentActivity.this, BaseActivity.HOME_STOP_TIME,
						System.currentTimeMillis());
			}
		}
	}

	@Override
	protected void onResume() {
		isLeftFinsh = false;
		if (myHomeReceiver != null) {
			// Registered on every resume and removed in onStop, so Home presses are seen only
			// between those two callbacks.
			registerReceiver(myHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		adVerCal();
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (myHomeReceiver != null) {
			try {
				// If the receiver is not registered at this point, the catch logs the error
				// instead of crashing.
				unregisterReceiver(myHomeReceiver);
			} catch (Exception e) {
				MLog.e(BASETAG, e.toString());
			}
		}
		// Stops the shared ImageLoader's work when the screen leaves view.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Because this method is overridden, every start from a subclass uses the
		// right-in/fade-out transition, including the ad screen opened by adVerCal.
		overridePendingTransition(R.anim.right_in, R.anim.fade_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.right_in, R.anim.fade_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.right_out);
	}

	public void finish(int enter, int exit) {
		super.finish();
		overridePendingTransition(enter, exit);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOverrideTouch && mGestureDetector != null) {
			// The detector's result is ignored and the event is always passed on, so child views
			// still get every touch. Setting isOverrideTouch to false turns the swipe off.
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 向右快速滑动（水平速度超过 1000 px/s，竖直偏移小于 200 px）关闭页面 */
	class LeftToRightGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling from (100, 300) to (400, 350) at 1500 px/s closes the screen: x grew, the
			// speed is over 1000 and the vertical shift of 50 is under 200. A leftward fling, or
			// one with 250 px of vertical drift, does nothing.
			if (e1 != null && e2 != null && e2.getX() > e1.getX() && Math.abs(velocityX) > 1000
					&& Math.abs(e1.getY() - e2.getY()) < 200) {
				isLeftFinsh = true;
				LeftToFinish();
				return true;
			}
			return false;
		}
	}

	public void LeftToFinish() {
		finish();
	}

	@Override
	public void initComponents() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void addListener() {
	}

	private void adVerCal() {
		long onStopTime = SharedPreferencesUtil.getLong(this, BaseActivity.HOME_STOP_TIME, 0);
		// A stored 0 means no Home press was recorded. Example: the user left at time T and
		// returns after more than ADVER_DISTANCE ms with an ad image url saved, so AdverActivity
		// opens.
		if (onStopTime != 0 && System.currentTimeMillis() - onStopTime > Configs.ADVER_DISTANCE
				&& SharedPreferencesUtil.getString(this, "ad_image_url", null) != null) {
			startActivity(new Intent(this, AdverActivity.class));
		}
		// Reset every time, so one Home press opens the ad at most once and a later ordinary
		// resume starts nothing.
		SharedPreferencesUtil.putLong(this, BaseActivity.HOME_STOP_TIME, 0);
	}

	public void onEvent(DefaultEvent event) {
	}
}
