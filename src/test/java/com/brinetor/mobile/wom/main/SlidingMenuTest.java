/*
 * Checks the home screen's sliding menu. The user header and the gift and point counts are filled
 * from the BackendServer account, and the red packet count arrives through EventBus. Entries ask
 * for a login with their own request code before opening their screens. Launching and draining the
 * started-activity queues use MainActivityTest's static helpers, and click reaches the real button
 * inside UIButtonRedDot wrappers.
 */
package com.brinetor.mobile.wom.main;

import static com.brinetor.mobile.wom.main.MainActivityTest.forResult;
import static com.brinetor.mobile.wom.main.MainActivityTest.launch;
import static com.brinetor.mobile.wom.main.MainActivityTest.next;
import static com.brinetor.mobile.wom.main.MainActivityTest.started;
import static com.brinetor.mobile.wom.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinetor.mobile.redbag.event.GetNumRedBagEvent;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.SetActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.feedback.FeedbackActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;
import stub.backend.BackendServer;

/** The home screen's sliding menu (J10) and the screens its entries open after a login (J17). */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	private Application app;
	private BackendServer server;

	@Before
	public void setUp() {
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		// Cleared so launch() waits for this test's login.
		SingletonData.getInstance().mAutoLoginComplete = false;
	}

	@Test
	public void openingShowsTheUsersGiftsAndPoints() throws Exception {
		MainActivityTest.loggedIn(StubBackend.PHONE, "123456");
		MainActivity home = launch();
		StubBackend.waitFor(() -> text(home, R.id.my_points_number).equals("1280"));
		assertEquals("2", text(home, R.id.my_prizes_number));
		// The header joins the phone and the account's name in parentheses.
		assertEquals(StubBackend.PHONE + " (张三)", text(home, R.id.user_info_tv));

		JSONObject account = server.data().getJSONObject("main").getJSONObject("accounts").getJSONObject(StubBackend.PHONE);
		// Raises the gift count on the server; the 5 appears only after the menu button is
		// clicked, so opening the menu fetches the account again.
		account.put("gifts", 5);
		leftButton(home).getChildAt(0).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		StubBackend.waitFor(() -> text(home, R.id.my_prizes_number).equals("5"));
	}

	@Test
	public void entriesLogInFirstThenOpenTheirScreens() throws Exception {
		MainActivity home = launch();
		assertEquals(app.getString(R.string.slidingmenu_login_tips), text(home, R.id.user_info_tv));
		// Each row holds the clicked view id, the login request code and the screen opened after a
		// successful login.
		Object[][] entries = { { R.id.sliding_red_bag_layout, 1015, "com.brinetor.mobile.redbag.RedBagActivity" },
				{ R.id.util_layout, 1016, "com.brinetor.mobile.utility.UtilityActivity" },
				{ R.id.wobei_recharge_layout, 1018, "com.brinetor.mobile.wobeirecharge.WobeiRechargeActivity" },
				{ R.id.sliding_invite_friends_layout, 1020, "com.brinetor.mobile.wom.module.infriends.InviteFriendsActivity" },
				{ R.id.message_btn, 1004, "com.brinetor.mobile.message.MessageCenterListActivity" },
				{ R.id.my_prizes_layout, 1005, "com.brinetor.mobile.points.MyGiftsActivity" },
				{ R.id.my_points_layout, 1010, "com.brinetor.mobile.points.MyPointsActivity" } };
		for (Object[] e : entries) {
			click(home, (Integer) e[0]);
			// While logged out, every entry first starts LoginActivity for result with its own
			// code.
			ShadowActivity.IntentForResult login = forResult(home);
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(e[1], login.requestCode);
			StubBackend.login(app);
			shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
			assertEquals(e[2], started(home).getComponent().getClassName());
			// Logs out again, so the next entry is gated too.
			new UserInfoSharedPreferences(app).setIsLogin(false);
		}
		// The login button makes a plain start rather than one for result, so next() reads it.
		home.findViewById(R.id.login_image_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

		// Now logged in, the same entries open their screens directly without a login step.
		StubBackend.login(app);
		for (Object[] e : entries) {
			click(home, (Integer) e[0]);
			assertEquals(e[2], started(home).getComponent().getClassName());
		}
		// Settings open without a login step, and the intent carries a data extra.
		click(home, R.id.setting_btn);
		Intent settings = next(home);
		assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getExtras().containsKey("data"));
		// The feedback screen receives the phone and a login flag in its extras.
		home.findViewById(R.id.feedback_layout).performClick();
		Intent feedback = next(home);
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(StubBackend.PHONE, feedback.getStringExtra("phone"));
		assertTrue(feedback.getBooleanExtra("isLogin", false));
	}

	@Test
	public void redPacketCountShowsWithTheMenuDot() {
		MainActivity home = launch();
		EventBus.getDefault().post(new GetNumRedBagEvent(3));
		// Example: a count of 3 shows the menu button's dot, and 0 hides it, while the label still
		// shows 0.
		assertEquals("3", text(home, R.id.sliding_red_bag_number));
		assertEquals(View.VISIBLE, leftButton(home).getChildAt(1).getVisibility());
		EventBus.getDefault().post(new GetNumRedBagEvent(0));
		assertEquals("0", text(home, R.id.sliding_red_bag_number));
		assertEquals(View.GONE, leftButton(home).getChildAt(1).getVisibility());
	}

	/** The action bar's menu button and its red dot. */
	private static ViewGroup leftButton(Activity home) {
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.ui_actionbar_home)).getChildAt(0);
	}

	/** A menu entry; the message and setting buttons are UIButtonRedDot, whose first child is the button. */
	private static void click(Activity home, int id) {
		View v = home.findViewById(id);
		// A wrapper without its own click listener passes the click to its first child; a view
		// with a listener is clicked directly, and an absent id fails with NullPointerException.
		if (v instanceof ViewGroup && !(v.hasOnClickListeners())) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		v.performClick();
	}
}
