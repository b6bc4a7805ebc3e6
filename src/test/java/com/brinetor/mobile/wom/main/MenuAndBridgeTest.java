/*
 * Tests two MainActivity hooks outside start-up. The first is requestFeedbackMark, which sets
 * SingletonData.showFeedbackNewImg from the logged-in user's feedback on the BackendServer. The
 * second is the JavaScript object of a MyWebView created on the home screen, whose jumpToNative
 * call opens SetActivity.
 */
package com.brinetor.mobile.wom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brinetor.mobile.wom.SetActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.view.MyWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The home screen's part in the settings area's jobs: the menu's feedback mark, and the page bridge's jump to settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndBridgeTest {

	@Test
	public void markIsSetForAnUnreadReplyAndClearedOnceRead() throws Exception {
		BackendServer server = StubBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The flag is shared state; clearing it first shows that this request set it.
		SingletonData.getInstance().showFeedbackNewImg = false;
		home.requestFeedbackMark();
		StubBackend.waitFor(() -> SingletonData.getInstance().showFeedbackNewImg);

		// Entry 1 of PHONE's feedback list is the unread reply; once it is marked read, the next
		// request clears the flag.
		JSONObject reply = server.data().getJSONObject("feedback").getJSONArray(StubBackend.PHONE).getJSONObject(1);
		reply.put("read", true);
		home.requestFeedbackMark();
		StubBackend.waitFor(() -> !SingletonData.getInstance().showFeedbackNewImg);
		assertFalse(SingletonData.getInstance().showFeedbackNewImg);
	}

	@Test
	public void pageBridgeOpensSettingsOverTheHomeScreen() throws Exception {
		StubBackend.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the screens opened during setup, so only the bridge's start is read.
		shadowOf(home).clearNextStartedActivities();
		Object bridge = new MyWebView(home).getJsObject();
		// Called by reflection because the bridge's class is not referenced here; argument 16
		// leads to SetActivity, and idling the main looper lets the posted start happen.
		bridge.getClass().getMethod("jumpToNative", int.class).invoke(bridge, 16);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
