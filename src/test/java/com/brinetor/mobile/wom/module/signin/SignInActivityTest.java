/*
 * Tests the sign-in flow started from the home action bar. The bar's button is tapped, and a dot
 * beside it shows whether today's sign-in is still open. tapSignIn waits for the launch because
 * the home screen decides on the server's answer whether to open the sign-in screen or a web page.
 * The second test shows both cases, with and without a url in the server's signin data.
 */
package com.brinetor.mobile.wom.module.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinetor.mobile.points.ActiListActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.module.Screens;
import static com.brinetor.mobile.wom.module.Screens.text;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	BackendServer server;
	MainActivity home;

	@Before
	public void setUp() throws Exception {
		server = Screens.loggedIn();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ViewGroup signButton() {
		// Right action 0 of the home bar groups the tap target (child 0) and the dot (child 1).
		return (ViewGroup) ((UIActionBar) home.findViewById(R.id.ui_actionbar_home)).getRightAction(0);
	}

	private Intent tapSignIn() {
		signButton().getChildAt(0).performClick();
		StubBackend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Sign-in from the home screen: the month, signing in once a day for Wobei, the home dot put out. */
	@Test
	public void signingInGivesWobeiOncePerDay() throws Exception {
		// Waits until the home screen shows the dot, before anyone has signed in today.
		StubBackend.waitFor(() -> signButton().getChildAt(1).getVisibility() == View.VISIBLE);
		Intent intent = tapSignIn();
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		// Before signing in: 1280 Wobei, and no days signed this month.
		assertEquals("1280", text(screen, R.id.my_wobei_value));
		assertEquals("本月已签到0天", text(screen, R.id.sigin_in_for_day));

		screen.findViewById(R.id.sign_in_btn).performClick();
		// The button is disabled only once the server has answered, so the checks below wait for
		// that.
		StubBackend.waitFor(() -> !screen.findViewById(R.id.sign_in_btn).isEnabled());
		assertEquals("已签到", text(screen, R.id.sign_in_btn));
		// 1280 plus the 5 shown by the animation gives 1285, which matches the server below.
		assertEquals("1285", text(screen, R.id.my_wobei_value));
		assertEquals("+5", text(screen, R.id.sign_in_anim_text));
		assertEquals("本月已签到1天", text(screen, R.id.sigin_in_for_day));
		// Signing in also hides the home dot.
		assertEquals(View.GONE, signButton().getChildAt(1).getVisibility());
		assertEquals(1285, Screens.points(server));

		// Opened again the same day, the screen shows the day signed; a stale screen's second try is refused.
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class, tapSignIn()).setup().get();
		assertFalse(again.findViewById(R.id.sign_in_btn).isEnabled());
		// Built from the intent captured before the sign-in. Its tap is refused by the server with
		// a toast, and the balance stays 1285.
		SignInActivity stale = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		stale.findViewById(R.id.sign_in_btn).performClick();
		StubBackend.waitFor(() -> "您今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1285, Screens.points(server));
	}

	/** The web-mode answer opens its page; "grab Wobei" opens the Wobei activities. */
	@Test
	public void webModeOpensThePageAndGrabOpensActivities() throws Exception {
		// A non-empty url in the server's signin data makes the home button open a web page
		// instead of the sign-in screen.
		server.data().getJSONObject("signin").put("url", "http://127.0.0.1/html/sign/index.html");
		Intent web = tapSignIn();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/html/sign/index.html", web.getStringExtra("url"));
		// The page must be shown without the bar: showBar is false, and the default of true would
		// fail this check.
		assertFalse(web.getBooleanExtra("showBar", true));

		// An empty url brings back the sign-in screen.
		server.data().getJSONObject("signin").put("url", "");
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, tapSignIn()).setup().get();
		screen.findViewById(R.id.grab_wobei_btn).performClick();
		StubBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(ActiListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
