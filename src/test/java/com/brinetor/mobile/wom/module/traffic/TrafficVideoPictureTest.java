/*
 * Drives the traffic-camera video screen under Robolectric's native graphics mode, so the decoded
 * frame bitmap holds real pixels. A plain activity stores the login and starts the video screen
 * for one camera. The test then waits for the first frame and checks that later frames replace it,
 * and finally that pausing the screen stops playback.
 */
package com.brinetor.mobile.wom.module.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The camera's picture: RGB_565 frames need native graphics, a sandbox of its own, so no backend here (one port). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficVideoPictureTest {

	@Test
	public void cameraPictureIsDrawnUntilLeft() {
		// A bare activity serves only as the caller, so its shadow can capture the intent the
		// video screen is started with.
		Activity roads = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferencesUtil.putString(roads, "TrafficLoginNum", "wt18612345678");
		SharedPreferencesUtil.putString(roads, "TrafficLoginPwd", "tp5821");
		TrafficCamera camera = new TrafficCamera();
		camera.cid = "C0001";
		camera.cn = "东大街-路口";
		camera.area = "锦江区";
		camera.road = "东大街";
		TrafficVideoActivity.startTrafficVideoActivity(roads, camera);
		// The activity is built from the captured intent so the camera passed to
		// startTrafficVideoActivity reaches it as extras, exactly as a real start would.
		Intent intent = shadowOf(roads).getNextStartedActivity();
		ActivityController<TrafficVideoActivity> controller = Robolectric.buildActivity(TrafficVideoActivity.class, intent).setup();
		TrafficVideoActivity video = controller.get();
		// Playback is asynchronous, so the test polls until a frame bitmap exists and the progress
		// view is gone before reading any pixel.
		StubBackend.waitFor(() -> video.viewPlayer.VideoBit != null && video.progress.getVisibility() == View.GONE);
		assertEquals(352, video.viewPlayer.VideoBit.getWidth());
		int first = video.viewPlayer.VideoBit.getPixel(5, 5);
		// A different colour at the same pixel proves that a later frame was decoded into the
		// bitmap, not just the first one.
		StubBackend.waitFor(() -> video.viewPlayer.VideoBit.getPixel(5, 5) != first);
		// Masking with 0xffffff drops the alpha byte, so an opaque black pixel still counts as
		// empty.
		assertNotEquals(0, video.viewPlayer.VideoBit.getPixel(100, 100) & 0xffffff);

		controller.pause();
		assertEquals(false, video.playing);
	}
}
