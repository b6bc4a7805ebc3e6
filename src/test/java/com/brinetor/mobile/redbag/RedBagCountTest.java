/*
 * Checks the count of packets waiting to be claimed on the home screen's side menu and left dot,
 * and the badge on the red packets screen. setUp starts the backend, logs ME in, marks auto login
 * as complete and adds five packets, of which only the two received, unclaimed ones within their
 * seven days count. Each test builds MainActivity itself and polls until the count arrives from
 * the backend.
 */
package com.brinetor.mobile.redbag;

import static com.brinetor.mobile.redbag.RedBagFixture.DAY;
import static com.brinetor.mobile.redbag.RedBagFixture.FRIEND;
import static com.brinetor.mobile.redbag.RedBagFixture.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The count of packets waiting to be claimed: the home screen's menu and dot, and the red packets screen's badge. */
@RunWith(RobolectricTestRunner.class)
public class RedBagCountTest {

	@Before
	public void setUp() throws Exception {
		StubBackend.start();
		RedBagFixture.loginAs(RuntimeEnvironment.getApplication(), ME);
		// Marks auto login as finished on the shared singleton, since the tests build MainActivity
		// directly without a login flow.
		SingletonData.getInstance().mAutoLoginComplete = true;
		long now = System.currentTimeMillis();
		RedBagFixture.packet(FRIEND, ME, now - DAY, "");
		RedBagFixture.packet(FRIEND, ME, now - 2 * DAY, "");
		// Sent eight days ago, while a packet's validity runs seven days from sending.
		RedBagFixture.packet(FRIEND, ME, now - 8 * DAY, ""); // expired
		RedBagFixture.packet(FRIEND, ME, now - 3 * DAY, RedBagFixture.time(now - DAY)); // claimed
		RedBagFixture.packet(ME, FRIEND, now - DAY, ""); // sent, not received
	}

	/** The red-packet share of the home screen's left dot (which also shows messages and settings). */
	private static boolean dot(MainActivity home) {
		// Reads MainActivity's private redBagDotFlag by reflection.
		return ReflectionHelpers.getField(home, "redBagDotFlag");
	}

	@Test
	public void menuShowsTheCountAndOpensRedPacketsWithItsBadge() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView number = (TextView) home.findViewById(R.id.sliding_red_bag_number);
		// 2 counts the packets sent one and two days ago; the expired, claimed and outgoing ones
		// are left out.
		StubBackend.waitFor(() -> "2".equals(number.getText().toString()));
		assertTrue(dot(home));

		home.findViewById(R.id.sliding_red_bag_layout).performClick();
		RedBagActivity screen = RedBagFixture.opened(RedBagActivity.class);
		TextView badge = (TextView) screen.findViewById(R.id.red_bag_number_text);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void loggingOutTurnsTheDotOff() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		StubBackend.waitFor(() -> dot(home));
		// Logging out in preferences and then pausing and resuming the screen makes it recount;
		// the dot and the count are asserted at once, with no wait.
		new UserInfoSharedPreferences(home).setIsLogin(false);
		controller.pause().resume();
		assertFalse(dot(home));
		assertEquals("0", ((TextView) home.findViewById(R.id.sliding_red_bag_number)).getText().toString());
	}
}
