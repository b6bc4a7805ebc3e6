package com.brinetor.mobile.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.sc.R;
import com.ralroza.mcu.player.MCUActive;
import com.ralroza.mcu.player.mcuplayer;

/**
 * Plays the rtsp:// stream of extra "url" full screen with the app's RTSP player (mcuplayer.playByUrl), drawing its
 * frames; finishes at the end of the stream, on an error (with a toast) or on back.
 */
public class VideoPlayerActivity extends Activity implements MCUActive {
	private ImageView mScreen;
	private mcuplayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		mScreen = (ImageView) findViewById(R.id.video_player_view);
		try {
			mPlayer = new mcuplayer();
			mPlayer.setMcuative(this);
			mPlayer.playByUrl(url);
		} catch (LinkageError e) {
			// The native player library is missing on this device.
			mPlayer = null;
			onPlayFailed("播放器加载失败");
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/** Called on the play thread with the same Bitmap for every frame. */
	@Override
	public void onUpdateDisplay(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScreen.setImageBitmap(bitmap);
				mScreen.invalidate();
			}
		});
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onPlayFailed(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyToast.show(VideoPlayerActivity.this, "视频无法播放：" + msg);
				finish();
			}
		});
	}

	// A stream has no position, snapshot or recording here.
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
