/*
 * Live view of one traffic camera, passed in the "camera" extra. initData labels the screen, saves
 * the camera as a recent view, announces that with an event and asks the server for its collect
 * flag when the user is logged in. Playback starts in every onResume with the traffic-platform
 * credentials in shared preferences and stops in onPause. The player's MCUActive callbacks update
 * the view, moving UI changes onto the main thread with runOnUiThread. The collect button toggles
 * the server-side collection and updates its label only after a successful answer.
 */
package com.brinetor.mobile.wom.module.traffic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCollectFlagReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCollectFlagResBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCollectReqBean;
import com.brinetor.mobile.wom.module.traffic.db.VideoCamareHelper;
import com.brinetor.mobile.wom.module.traffic.event.TrafficVideoCollectionRefreshEvent;
import com.brinetor.mobile.wom.module.traffic.event.TrafficVideoRecordEvent;
import com.brinetor.mobile.wom.module.traffic.view.MCUViewPlayer;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.ralroza.mcu.player.MCUActive;
import com.ralroza.mcu.player.mcuplayer;

import de.greenrobot.event.EventBus;

/**
 * 摄像头实时视频: plays the camera with the traffic-platform login that TrafficActivity stored,
 * records it in the recent list and lets a logged-in user collect it.
 */
@ContentViewById(R.layout.activity_traffic_video)
public class TrafficVideoActivity extends BaseActivity implements MCUActive {

	@ViewById(R.id.traffic_video_actionbar)
	UIActionBar actionbar;
	@ViewById(R.id.traffic_video_player_layout)
	FrameLayout playerLayout;
	@ViewById(R.id.traffic_video_progress)
	ProgressBar progress;
	@ViewById(R.id.traffic_video_name)
	TextView name;
	@ViewById(R.id.traffic_video_collect_btn)
	Button collectBtn;

	/**
	 * Read from the intent in initData; the screen relies on it being present.
	 */
	TrafficCamera camera;
	MCUViewPlayer viewPlayer;
	mcuplayer player;
	/**
	 * True only after startVideo returned without a LinkageError. onPause stops the player only in
	 * that case, and onPlayFailed clears it so a failed player is not stopped.
	 */
	boolean playing;
	/** Collect state from traffic_getFlag: flag 1 = collected. */
	boolean collected;
	UserInfoSharedPreferences userInfo;

	public static void startTrafficVideoActivity(Activity context, TrafficCamera camera) {
		Intent intent = new Intent(context, TrafficVideoActivity.class);
		intent.putExtra("camera", camera);
		context.startActivity(intent);
	}

	@Override
	public void initComponents() {
		actionbar.setOnLeftBtnToBack(this, true);
		viewPlayer = new MCUViewPlayer(this);
		// Index 0 places the video view beneath the frame's other children, so the progress bar
		// stays visible above it.
		playerLayout.addView(viewPlayer, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initData() {
		userInfo = new UserInfoSharedPreferences(this);
		camera = (TrafficCamera) getIntent().getSerializableExtra("camera");
		actionbar.setTitle(camera.cn);
		// With no road only the area is shown; otherwise area and road are joined by a space.
		name.setText(camera.road == null || camera.road.length() == 0 ? camera.area : camera.area + " " + camera.road);
		// 最近浏览: one row per camera, the two newest kept; TrafficActivity rebuilds its list.
		camera.createTime = System.currentTimeMillis();
		VideoCamareHelper.getHelper(this).saveVideoCamareHis(camera);
		EventBus.getDefault().post(new TrafficVideoRecordEvent());
		// The button first reads "收藏"; logged-out users never query the flag, so for them it stays
		// that way.
		showCollect();
		if (userInfo.isLogin()) {
			getCollectFlag();
		}
	}

	@Override
	public void addListener() {
		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!userInfo.isLogin()) {
					MyToast.show(TrafficVideoActivity.this, "请先登录后再收藏");
					return;
				}
				// The click is counted under the cancel id when the camera is already collected,
				// otherwise under the collect id.
				HbDataBaseHelper.incrementCount(TrafficVideoActivity.this,
						collected ? MenuId.TRAFFIC_CANCEL_COLLECT_BTN : MenuId.TRAFFIC_COLLECT_BTN);
				collect(!collected);
			}
		});
	}

	private void showCollect() {
		collectBtn.setText(collected ? "取消收藏" : "收藏");
	}

	private void getCollectFlag() {
		TrafficCollectFlagReqBean reqBean = new TrafficCollectFlagReqBean();
		reqBean.num = userInfo.getPhoneNumber();
		reqBean.cId = camera.cid;
		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				TrafficCollectFlagResBean resBean = new TrafficCollectFlagResBean(response);
				if (resBean.isSuccess()) {
					// Only a successful answer changes the state; network errors and failed
					// answers leave the button as it was.
					collected = resBean.flag == 1;
					showCollect();
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
			}
		});
	}

	/** flag 1 adds the camera to the user's collection, 0 removes it. */
	private void collect(final boolean add) {
		LoadingDialog.showDialog(this);
		TrafficCollectReqBean reqBean = new TrafficCollectReqBean();
		reqBean.num = userInfo.getPhoneNumber();
		reqBean.area = camera.area;
		reqBean.road = camera.road;
		reqBean.chnl = camera.chnl;
		reqBean.cId = camera.cid;
		reqBean.cn = camera.cn;
		reqBean.flag = add ? 1 : 0;
		HttpTools.addRequest(this, reqBean, new DialogResponseListener(this, "服务器连接失败！") {
			@Override
			protected void onAnswer(String response) {
				BaseResponseBean resBean = new BaseResponseBean(response);
				if (resBean.isSuccess()) {
					// The local state follows the request only once the server has accepted it, so
					// a failed toggle leaves the label unchanged.
					collected = add;
					showCollect();
					MyToast.show(TrafficVideoActivity.this, add ? "收藏成功" : "已取消收藏");
					EventBus.getDefault().post(new TrafficVideoCollectionRefreshEvent());
				} else {
					MyToast.show(TrafficVideoActivity.this, resBean.getMessage());
				}
			}
		});
	}

	/**
	 * The platform session is the traffic login name and the check token its password (both from
	 * traffic_getNamePass); the platform address defaults to the app server's host.
	 */
	private void startPlay() {
		String session = SharedPreferencesUtil.getString(this, "TrafficLoginNum", "");
		String token = SharedPreferencesUtil.getString(this, "TrafficLoginPwd", "");
		// Without a stored login name there is no session to open, so the spinner is hidden and
		// playback is not attempted.
		if (session == null || session.length() == 0) {
			progress.setVisibility(View.GONE);
			MyToast.show(this, "未获取到视频平台账号，请稍后再试");
			return;
		}
		Uri server = Uri.parse(Configs.SERVER_URL);
		// System properties can override the platform address; otherwise the host and port of
		// SERVER_URL are used. Uri.getPort gives -1 when the URL names no port, so the port would
		// then be "-1".
		String ip = System.getProperty("traffic.platform.ip", server.getHost());
		String port = System.getProperty("traffic.platform.port", String.valueOf(server.getPort()));
		progress.setVisibility(View.VISIBLE);
		try {
			mcuplayer.init(session, ip, port);
			player = new mcuplayer();
			player.setMcuative(this);
			// Playback is addressed by the camera's cid, with the stored password as the token.
			player.startVideo(camera.cid, token);
			playing = true;
		} catch (LinkageError e) {
			// The native player library is missing on this device.
			progress.setVisibility(View.GONE);
			MyToast.show(this, "视频播放器加载失败");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
		// Playback restarts on every resume, matching the stop in onPause.
		startPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
		if (playing) {
			playing = false;
			player.stop();
		}
	}

	@Override
	public void onUpdateDisplay(Bitmap bitmap) {
		// The frame is handed to the view by a field, and postInvalidate asks for a redraw; unlike
		// invalidate, it may be called off the main thread.
		viewPlayer.VideoBit = bitmap;
		viewPlayer.postInvalidate();
	}

	@Override
	public void onPlayStart() {
		// The player's callbacks are moved to the main thread before the views are changed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPlayFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPlayFailed(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is cleared first so the next onPause does not call stop on a player
				// that already failed.
				playing = false;
				progress.setVisibility(View.GONE);
				MyToast.show(TrafficVideoActivity.this, "视频播放失败：" + msg);
			}
		});
	}

	// A live preview has no playback position, snapshot or recording: these stay unused.
	@Override
	public void onDisplayProcess(int position) {
	}

	@Override
	public void onPlayBackDuration(int duration) {
	}

	@Override
	public void onSnapResult(int result) {
	}

	@Override
	public void onStartRecord(int result) {
	}

	@Override
	public void onStopRecord(int result) {
	}
}
