/*
 * Plays an RTSP stream through VideoPlayerActivity and checks what it shows and how its audio
 * track is handled. The first test waits for the player's ImageView to hold a bitmap frame and
 * then watches that bitmap change. The second reaches the native player wrapper by reflection and
 * calls its audio-metadata callback directly. It checks that each reported format gets its own
 * AudioTrack and that both the replaced and the final tracks are released. Both tests end by
 * driving the activity through pause, stop and destroy.
 */
package com.brinetor.mobile.utility;

import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.widget.ImageView;

import com.brinetor.mobile.wom.sc.R;
import com.ralroza.jniwrapper.cPlayerJniWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The player's frames are RGB_565 bitmaps, which need native graphics: a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {

	/** The browser hands an rtsp:// link that no app takes to the player (WebViewActivity's Intent). */
	@Test
	public void playsAnRtspUrlThroughThePlayerUntilLeft() {
		// Any started Activity can serve as the Context for the explicit Intent; the stream
		// address goes in the "url" extra.
		Intent intent = new Intent(Robolectric.setupActivity(Activity.class), VideoPlayerActivity.class)
				.putExtra("url", "rtsp://127.0.0.1:43639/live/1");
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		ImageView screen = (ImageView) controller.get().findViewById(R.id.video_player_view);
		waitFor(() -> screen.getDrawable() instanceof BitmapDrawable);
		// The same Bitmap object is kept and sampled again, so the wait below passes only if later
		// frames are drawn into this bitmap rather than into a new one.
		Bitmap frame = ((BitmapDrawable) screen.getDrawable()).getBitmap();
		assertEquals(352, frame.getWidth());
		int first = frame.getPixel(5, 5);
		waitFor(() -> frame.getPixel(5, 5) != first);
		// Masking with 0xffffff drops the alpha byte, so the pixel must carry some colour and not
		// be plain black.
		assertNotEquals(0, frame.getPixel(100, 100) & 0xffffff);
		controller.pause().stop().destroy();
	}

	/** The stream's audio format as the native player reports it (rate, sample size, type). */
	private static AudioTrack audioFormat(cPlayerJniWrapper wrapper, int rate) {
		// onAudioMetaData is called by reflection rather than directly; 16 and 1 fill the
		// sample-size and type arguments.
		ReflectionHelpers.callInstanceMethod(wrapper, "onAudioMetaData", ClassParameter.from(int.class, rate),
				ClassParameter.from(int.class, 16), ClassParameter.from(int.class, 1));
		return wrapper.m_audioPlayer;
	}

	@Test
	public void audioPlaysTheReportedFormatAndItsTrackIsReleased() {
		Intent intent = new Intent(Robolectric.setupActivity(Activity.class), VideoPlayerActivity.class)
				.putExtra("url", "rtsp://127.0.0.1:43639/live/2");
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		ImageView screen = (ImageView) controller.get().findViewById(R.id.video_player_view);
		waitFor(() -> screen.getDrawable() instanceof BitmapDrawable);
		// mPlayer and m_playerJniWrapper are read by reflection only after a frame has shown that
		// the player is running.
		Object player = ReflectionHelpers.getField(controller.get(), "mPlayer");
		cPlayerJniWrapper wrapper = ReflectionHelpers.getField(player, "m_playerJniWrapper");

		AudioTrack first = audioFormat(wrapper, 44100);
		assertEquals(44100, first.getSampleRate());
		// the format reported again: a new track, the old one released
		AudioTrack second = audioFormat(wrapper, 16000);
		assertEquals(16000, second.getSampleRate());
		// Reaching STATE_UNINITIALIZED shows the first track was released when the second was
		// made.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		controller.pause().stop().destroy();
		// Destroying the activity must release the current track too.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
	}
}
