package com.brinetor.mobile.utility;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.sc.R;

/**
 * Plays the rtsp:// stream of extra "url" full screen with the framework VideoView; finishes at the end, on an
 * error (with a toast) or on back.
 */
public class VideoPlayerActivity extends Activity {

	private VideoView mVideoView;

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
		mVideoView = (VideoView) findViewById(R.id.video_player_view);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MyToast.show(VideoPlayerActivity.this, "视频无法播放");
				finish();
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
