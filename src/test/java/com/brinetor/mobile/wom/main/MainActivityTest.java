/*
 * Drives MainActivity through Robolectric against the BackendServer returned by
 * StubBackend.start(). Each test edits that server's JSON data() before launching and reads it
 * back afterwards. The helpers repeat the launcher start and hand the DataInitService intent that
 * the activity queued to a built service. They poll for asynchronous results with
 * StubBackend.waitFor. next, started and forResult drain Robolectric's queues of started
 * activities, so each assertion sees only the newest start. The other home-screen tests in this
 * package reuse these static helpers.
 */
package com.brinetor.mobile.wom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetor.mobile.message.MessageDetailsActivity;
import com.brinetor.mobile.wom.AdverActivity;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.db.DataMapUtils;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.service.DataInitService;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import stub.backend.BackendServer;

/** Start-up (J1) and the home screen (J2-J9) as the launcher starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Default account for the tests; because it equals StubBackend.PHONE, lookups by that key in
	 * server.data() hit the same user.
	 */
	static final String PHONE = StubBackend.PHONE;
	private Application app;
	private BackendServer server;

	@Before
	public void setUp() {
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		// SingletonData outlives a single test, so the flag that launch() waits on is reset here;
		// a true value left over would let waitFor return before this test's login has run.
		SingletonData.getInstance().mAutoLoginComplete = false;
		SingletonData.getInstance().loginStateChanged = false;
	}

	/** Starts the home screen as the launcher does and runs the DataInitService that it starts, up to its login broadcast. */
	static MainActivity launch() {
		// setup() runs create, start and resume; the DataInitService start is only queued, because
		// Robolectric does not run started services by itself.
		MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Start id 1 with no flags; launch() is also used when the stored password is refused, so
		// mAutoLoginComplete marks the end of the login attempt, not its success.
		Robolectric.buildService(DataInitService.class, dataInit()).create().startCommand(0, 1);
		StubBackend.waitFor(() -> SingletonData.getInstance().mAutoLoginComplete);
		return home;
	}

	/** The start of DataInitService among the services that the home screen started. */
	static Intent dataInit() {
		Intent i;
		// Consumes the started-service queue up to the match, so other queued services are
		// discarded and a second call will not find this one again.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(DataInitService.class.getName())) {
				return i;
			}
		}
		// Reached when the queue empties without a match, for example when an earlier call already
		// took the DataInitService start.
		throw new AssertionError("DataInitService not started");
	}

	/**
	 * Fails with ClassCastException when the view is not a TextView and with NullPointerException
	 * when the id is absent from the layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest screen started; the older starts are dropped (Robolectric hands them out latest first). */
	static Intent next(Activity a) {
		// Returns null when nothing was started; tests use that to assert that a tap opened no
		// screen.
		Intent latest = shadowOf(a).getNextStartedActivity();
		// The loop body is empty because each call removes one entry; the loop ends when the queue
		// is empty.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return latest;
	}

	/** Waits for a screen to be started (several open after their first request answers) and returns the last. */
	static Intent started(Activity a) {
		// A one-element array lets the lambda hand back the intent, because captured locals must
		// be effectively final.
		Intent[] got = { null };
		// Each poll drains the queue, so if several screens start between polls, only the newest
		// is returned.
		StubBackend.waitFor(() -> (got[0] = next(a)) != null);
		return got[0];
	}

	/** The latest screen started for a result; all older starts are dropped. */
	static ShadowActivity.IntentForResult forResult(Activity a) {
		// Drains the plain start queue first, so a later next(a) only sees screens started after
		// this call.
		next(a);
		ShadowActivity.IntentForResult latest = shadowOf(a).getNextStartedActivityForResult();
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		return latest;
	}

	/**
	 * Seeds the stored phone, password and auto-login flags that the start-up login uses; isLogin
	 * is not set here, so the outcome depends on the server accepting the password, as the 999999
	 * case shows.
	 */
	static void loggedIn(String phone, String pwd) {
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(RuntimeEnvironment.getApplication());
		user.setPhoneNumber(phone);
		user.setPasswd(pwd);
		user.setIsLoginOut(false);
		user.setIsAutoLogin(true);
	}

	@Test
	public void startUpLogsInAutomaticallyAndDismissesTheLoadingDialog() throws Exception {
		// Mounted external storage is needed for the ad image file that is checked at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn(PHONE, "123456");
		// Built without the launcher intent; the loading dialog is already showing after setup,
		// before the service has run.
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Robolectric.buildService(DataInitService.class, dataInit()).create().startCommand(0, 1);
		// The dialog closes when the login finishes; the saved token must then equal the server's
		// token for PHONE.
		StubBackend.waitFor(() -> !loading.isShowing());
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(app);
		assertTrue(user.isLogin());
		assertEquals(server.data().getJSONObject("users").getJSONObject(PHONE).getString("token"), user.getToken());
		// The ad data and the password-help data are polled together, so both are present before
		// either is read.
		StubBackend.waitFor(() -> SharedPreferencesUtil.getString(app, "ad_image_url", null) != null
				&& !SharedPreferencesUtil.getString(app, "pwd_help_spwd", "").isEmpty());
		assertTrue(SharedPreferencesUtil.getLong(app, "current_system_time", 0) > 0);
		assertEquals(server.data().getJSONObject("shareMsg").getString("spwd"),
				SharedPreferencesUtil.getString(app, "pwd_help_spwd", ""));
		JSONObject ad = new JSONObject(SharedPreferencesUtil.getString(app, "ad_image_url", null));
		assertTrue(ad.getBoolean("flag1") && ad.getBoolean("flag2"));
		assertEquals(3000, ad.getLong("duration"));

		// J9: back from the background after more than 4 h shows the downloaded ad.
		SharedPreferencesUtil.putLong(app, "home_stop_time", System.currentTimeMillis() - 5 * 3600 * 1000L);
		// home_stop_time is set 5 h back, which is more than the 4 h limit, so this second home
		// screen starts AdverActivity during setup.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Read from the application's queue, which this test has not drained; its first entry is
		// the newest start.
		Intent adIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(AdverActivity.class.getName(), adIntent.getComponent().getClassName());
		AdverActivity adver = Robolectric.buildActivity(AdverActivity.class, adIntent).setup().get();
		assertFalse(adver.isFinishing());
		assertEquals(View.VISIBLE, adver.findViewById(R.id.ad_view_top).getVisibility());
		// ad_img_02 is the name under which the downloaded image sits on external storage below
		// the package name and adimg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/adimg/ad_img_02").isFile());
	}

	@Test
	public void wrongStoredPasswordStartsLoggedOut() {
		// 999999 is not the server's password for PHONE, so the automatic login is refused.
		loggedIn(PHONE, "999999");
		MainActivity home = launch();
		// The loading dialog closing marks the end of the refused login.
		StubBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new UserInfoSharedPreferences(app).isLogin());
		assertEquals(app.getString(R.string.slidingmenu_login_tips), text(home, R.id.user_info_tv));
	}

	@Test
	public void balanceStripShowsTheAccountsFiguresAndOpensMyMeal() {
		loggedIn(PHONE, "123456");
		MainActivity home = launch();
		// Only the message field is polled and the other two are read at once, which relies on one
		// update filling all three.
		StubBackend.waitFor(() -> text(home, R.id.msg_remainder_tv).equals("23.46元"));
		assertEquals("86分", text(home, R.id.call_remainder_tv));
		assertEquals("312MB", text(home, R.id.traffic_remainder_tv));
		// The main_ad_data cache is expected to be filled by the time the balance shows.
		assertNotNull(DataMapUtils.getDataMap(home, "main_ad_data"));
		home.findViewById(R.id.main_meal_layout).performClick();
		assertEquals("com.brinetor.mobile.meal.MyMealActivity", started(home).getComponent().getClassName());
	}

	@Test
	public void twoGUserSeesOnlyTheBalance() {
		loggedIn("18600001111", "111111");
		MainActivity home = launch();
		// This account's balance shows as 5.20, while its call and traffic fields keep two em
		// dashes.
		StubBackend.waitFor(() -> text(home, R.id.msg_remainder_tv).equals("5.20元"));
		assertEquals("\u2014 \u2014", text(home, R.id.call_remainder_tv));
		assertEquals("\u2014 \u2014", text(home, R.id.traffic_remainder_tv));
	}

	@Test
	public void loggedOutBalanceStripAsksForLoginForTheMealModule() throws Exception {
		// the meal tile (type 1) needs a login, the flow tile (type 2) not
		server.data().getJSONObject("main").getJSONArray("btns").getJSONObject(1).put("lgc", 0);
		// No loggedIn call, so the user stays logged out; index 1 of btns already had its lgc set
		// to 0.
		MainActivity home = launch();
		int modules = server.data().optJSONObject("main").optJSONArray("btns").length();
		// Waiting for the server's full module count confirms that the server data reached the
		// grid before the strip is read.
		StubBackend.waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getAdapter().getCount() == modules);
		assertEquals("\u2014 \u2014", text(home, R.id.msg_remainder_tv));
		home.findViewById(R.id.main_meal_layout).performClick();
		// The meal entry of the strip uses the same request code, 1007, and startType 1 as the
		// meal tile in ModuleRoutingTest.
		ShadowActivity.IntentForResult login = forResult(home);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1007, login.requestCode);
		assertEquals(1, login.intent.getIntExtra("startType", 0));
	}

	@Test
	public void adBannerClickLogsInFirstThenOpensTheAdWithThePhone() throws Exception {
		MainActivity home = launch();
		ViewPager pager = (ViewPager) home.findViewById(R.id.ad_pager);
		StubBackend.waitFor(() -> pager.getAdapter() != null);
		// Checked modulo 2 rather than against 0, so the pager may start on any even item; with
		// two dots, that still shows the first ad.
		assertEquals(0, pager.getCurrentItem() % 2);
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.page_dot_layer)).getChildCount());
		currentAd(pager).performClick();
		// The first ad needs a login, so the click starts LoginActivity for result with code 1002.
		ShadowActivity.IntentForResult login = forResult(home);
		assertEquals(1002, login.requestCode);
		StubBackend.login(app);
		// On RESULT_OK the home screen opens the ad's page; the url carries PHONE because
		// StubBackend.login stored that account.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
		Intent web = next(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/act/flow.html?womweb=yes&num=" + PHONE + "&pnum=&from=ad", web.getStringExtra("url"));
		((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + 1)).performClick();
		// The following ad opens its address through an ACTION_VIEW intent instead of
		// WebViewActivity, and no login is asked for.
		Intent browser = next(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/act/broadband.html", browser.getDataString());
	}

	/** The page the banner shows, as its adapter makes it. */
	private static View currentAd(ViewPager pager) {
		// instantiateItem builds the page for the position, so the click reaches the listener the
		// adapter set, without a layout pass.
		return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	@Test
	public void moduleGridComesFromTheStandInAndIsCached() throws Exception {
		// nanoTime makes the name unique, so a module list cached by an earlier test cannot
		// satisfy the wait.
		String name = "沃家庭" + System.nanoTime();
		int modules = server.data().getJSONObject("main").getJSONArray("btns").length();
		// Renames the server's last module, so the last tile shows this name only once the
		// server's list has been applied.
		server.data().getJSONObject("main").getJSONArray("btns").getJSONObject(modules - 1).put("n_btn", name);
		MainActivity home = launch();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		StubBackend.waitFor(() -> name.equals(moduleName(grid, modules - 1)));
		assertTrue(DataMapUtils.getDataValue(home, "main_module_data").contains(name));
		// This activity is only created and its DataInitService is never run, so the name it shows
		// must come from the main_module_data cache.
		GridView again = (GridView) Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.gridView);
		assertEquals(name, moduleName(again, modules - 1));
	}

	static String moduleName(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.module_item_name)).getText().toString();
	}

	@Test
	public void unreadNewsShowTheDotAndTheMessagePopsUpOnce() throws Exception {
		loggedIn(PHONE, "123456");
		MainActivity home = launch();
		// Waiting for a dialog that has dialog_title passes over other dialogs shown during
		// start-up.
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("话费账单已出", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// Child 1 of message_btn is its red dot.
		assertEquals(View.VISIBLE, ((ViewGroup) home.findViewById(R.id.message_btn)).getChildAt(1).getVisibility());
		// OK opens the message's details; the server's pop entry for PHONE is gone afterwards,
		// which keeps the popup from showing again.
		dialog.findViewById(R.id.ok_button).performClick();
		Intent details = next(home);
		assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("m1002", details.getStringExtra("msgId"));
		assertTrue(details.getBooleanExtra("isPush", false));
		assertEquals(1, details.getIntExtra("isShowBar", 0));
		assertFalse(server.data().getJSONObject("main").getJSONObject("accounts").getJSONObject(PHONE).has("pop"));
	}

	@Test
	public void newerForcedVersionShowsTheSettingDotAndAForcedDialog() throws Exception {
		// Raises the server's default version to 2.0 with lev 1; the test expects a forced update
		// dialog for this combination.
		server.data().getJSONObject("appVersion").getJSONObject("default").put("ver", "2.0").put("lev", "1");
		MainActivity home = launch();
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button) != null);
		// The forced dialog hides its cancel button, and child 1 of setting_btn, its dot, is
		// shown.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) home.findViewById(R.id.setting_btn)).getChildAt(1).getVisibility());
	}

	@Test
	public void signInButtonLogsInFirst() throws Exception {
		MainActivity home = launch();
		UIActionBar bar = (UIActionBar) home.findViewById(R.id.ui_actionbar_home);
		((ViewGroup) bar.getRightAction(0)).getChildAt(0).performClick();
		// The sign-in action is child 0 of the first right action; while logged out, clicking it
		// asks for a login with code 1019.
		ShadowActivity.IntentForResult login = forResult(home);
		assertEquals(1019, login.requestCode);
		StubBackend.login(app);
		// Answered with empty result data; SignInActivity is started only after this result
		// arrives.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals("com.brinetor.mobile.wom.module.signin.SignInActivity", started(home).getComponent().getClassName());
	}

	@Test
	public void backTwiceExitsButOtherKeysKeepTheAppRunning() {
		MainActivity home = launch();
		// A key other than back must not stop DataInitService.
		home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(shadowOf(app).getNextStoppedService());
		// The first back press only shows a toast and keeps the activity; the second stops
		// DataInitService.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键则退出沃助手", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(DataInitService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void expiredSessionAsksToLogInAgain() throws Exception {
		// Starts logged in with the automatic login marked complete, so the new home screen skips
		// the start-up login.
		StubBackend.login(app);
		SingletonData.getInstance().mAutoLoginComplete = true;
		// The shadow ActivityManager is told that MainActivity is on top; code that asks for
		// running tasks would otherwise see none.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Changing the server's token makes the locally saved token stale, so the next request is
		// treated as an expired session.
		server.data().getJSONObject("users").getJSONObject(PHONE).put("token", "another-session");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_btn) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.msg_text)).getText().toString());
		assertEquals("\u2014 \u2014", text(home, R.id.msg_remainder_tv));
		// Confirming clears the stored password, so no automatic login can follow; the login
		// screen gets startType 3, unlike the 1 used by gated tiles.
		dialog.findViewById(R.id.comfirm_btn).performClick();
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(app);
		assertFalse(user.isLogin());
		assertTrue(user.isLoginOut());
		assertEquals("", user.getPasswd());
		Intent login = next(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("startType", 0));
	}
}
