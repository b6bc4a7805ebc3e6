/*
 * Opens WebViewActivity with a help-page Intent and checks, through Robolectric's ShadowWebView,
 * what it loads and which links it hands to other activities. It also calls its three JavaScript
 * interfaces, wom, android and uppay, directly. Interface calls take effect on the main thread, so
 * tests idle the main looper before checking. Started activities are read from the shadow's queue,
 * and each read consumes one Intent. setUp logs in and marks auto-login complete in SingletonData
 * before any page opens.
 */
package com.brinetor.mobile.wom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brinetor.mobile.message.MessageCenterListActivity;
import com.brinetor.mobile.utility.UtilityActivity;
import com.brinetor.mobile.utility.VideoPlayerActivity;
import com.brinetor.mobile.utility.Wonderful3GActivity;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.feedback.FeedbackActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.brinetor.mobilewlan.wifi.WifiMainPageActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/** The in-app browser (J15) with its JavaScript bridges, as SetActivity and the modules open it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * Also acts as the page's own site in the link test, where a URL on it stays in the WebView.
	 */
	private static final String URL = "http://127.0.0.1:43629/html/help/list.html";
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		SingletonData.getInstance().mAutoLoginComplete = true;
	}

	private WebViewActivity open(boolean showBar) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", URL).putExtra("title", "帮助说明")
				.putExtra("zoom", false).putExtra("showBar", showBar);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web));
	}

	/**
	 * mTitleView is private in UIActionBar, so it is read through reflection; renaming that field
	 * breaks these tests at run time, not at compile time.
	 */
	private static String title(WebViewActivity a) throws Exception {
		Field f = UIActionBar.class.getDeclaredField("mTitleView");
		f.setAccessible(true);
		return ((android.widget.TextView) f.get(a.mUIActionBar)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, and the action for an implicit Intent without a
		// component, so one helper covers both kinds.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void pageLoadsWithTitleBarAndCallerHeader() throws Exception {
		WebViewActivity page = open(true);
		assertEquals(URL, web(page).getLastLoadedUrl());
		// The load carries the logged-in phone number as a request header.
		assertEquals(StubBackend.PHONE, web(page).getLastAdditionalHttpHeaders().get("x-up-calling-line-id"));
		assertEquals("帮助说明", title(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.control_bar).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.network_err).getVisibility());
		// History entries are pushed by hand, so back and then forward must move between the two,
		// which is checked through getOriginalUrl.
		web(page).pushEntryToHistory(URL + "#top");
		web(page).pushEntryToHistory(URL + "#faq");
		page.findViewById(R.id.webkit_back).performClick();
		assertEquals(URL + "#top", ((WebView) page.findViewById(R.id.web)).getOriginalUrl());
		page.findViewById(R.id.webkit_advance).performClick();
		assertEquals(URL + "#faq", ((WebView) page.findViewById(R.id.web)).getOriginalUrl());
	}

	@Test
	public void offlineShowsTheErrorPageAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the error view shows and nothing is loaded, so the last loaded
		// URL stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebViewActivity page = open(false);
		assertEquals(View.VISIBLE, page.findViewById(R.id.network_err).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.control_bar).getVisibility());
		assertNull(web(page).getLastLoadedUrl());
	}

	@Test
	public void phoneSmsVideoAndDownloadLinksLeaveThePage() {
		WebViewActivity page = open(false);
		WebView view = (WebView) page.findViewById(R.id.web);
		// tel: and sms: links start an activity whose data is the same URI.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10010");
		assertEquals("tel:10010", shadowOf(page).getNextStartedActivity().getDataString());
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "sms:10010");
		assertEquals("sms:10010", shadowOf(page).getNextStartedActivity().getDataString());
		// no player on the device takes rtsp: the app's own player does
		shadowOf(app).checkActivities(true);
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "rtsp://127.0.0.1/live/1");
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("rtsp://127.0.0.1/live/1", player.getStringExtra("url"));
		shadowOf(app).checkActivities(false);
		// a link to another site opens in the browser, away from this page's bridges; the page's own site stays here
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/pay.html"));
		assertEquals("http://example.com/pay.html", shadowOf(page).getNextStartedActivity().getDataString());
		// false means the WebView goes on loading this URL itself.
		assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(view, URL + "#faq"));
		// A download starts ACTION_VIEW on the file's URL rather than fetching it inside the page.
		web(page).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "application/vnd.android.package-archive", 1);
		Intent download = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/a.apk", download.getDataString());
	}

	@Test
	public void womBridgeShowsTheBarAndSetsTheTitle() throws Exception {
		WebViewActivity page = open(false);
		WebViewActivity.JavaScripdtObject wom = (WebViewActivity.JavaScripdtObject) web(page).getJavascriptInterface("wom");
		// "1" shows the bar and "0" hides it; the checks follow idle() because the changes are
		// posted to the main thread.
		wom.showControlBar("1");
		wom.setTitle("流量专区");
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.control_bar).getVisibility());
		assertEquals("流量专区", title(page));
		wom.showControlBar("0");
		idle();
		assertEquals(View.GONE, page.findViewById(R.id.control_bar).getVisibility());
	}

	@Test
	public void androidBridgeJumpsToEachNativePage() throws Exception {
		WebViewActivity page = open(false);
		Object bridge = web(page).getJavascriptInterface("android");
		Map<Integer, String> targets = new LinkedHashMap<>();
		targets.put(6, WifiMainPageActivity.class.getName());
		targets.put(9, UtilityActivity.class.getName());
		targets.put(10, Wonderful3GActivity.class.getName());
		targets.put(14, FeedbackActivity.class.getName());
		targets.put(15, MessageCenterListActivity.class.getName());
		targets.put(19, LoginActivity.class.getName());
		for (Map.Entry<Integer, String> t : targets.entrySet()) {
			// The bridge's class is not named here, so jumpToNative is called through reflection,
			// with a null string. The LinkedHashMap keeps insertion order, so a failure names the
			// first flag that opened the wrong screen.
			bridge.getClass().getMethod("jumpToNative", int.class, String.class).invoke(bridge, t.getKey(), null);
			idle();
			assertEquals("jumpFlag " + t.getKey(), t.getValue(), startedClass(page));
		}
		// a flag the page does not route (16 is the home screen's settings jump) opens nothing here
		bridge.getClass().getMethod("jumpToNative", int.class).invoke(bridge, 16);
		idle();
		// Earlier iterations consumed their intents, so any Intent found here could only come from
		// flag 16.
		assertNull(startedClass(page));
	}

	@Test
	public void uppayAnswersTheUnpaidStateToThePage() throws Exception {
		WebViewActivity page = open(false);
		WebViewActivity.JavaScriptUPPay uppay = (WebViewActivity.JavaScriptUPPay) web(page).getJavascriptInterface("uppay");
		// the page's script calls from the JavaBridge thread
		Thread bridge = new Thread(() -> uppay.startPay("{\"tn\":\"T1001\",\"type\":\"01\",\"sysBackUrl\":\"http://127.0.0.1/back\"}"));
		bridge.start();
		bridge.join();
		// the pay screen and the payment's fields are the main thread's, not the bridge's
		assertNull(shadowOf(page).peekNextStartedActivityForResult());
		idle();
		// The pay mode comes from the JSON type field.
		Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("01", pay.getStringExtra("mode"));
		PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// Feeding the pay screen's result code and Intent back makes the page load a pay_result
		// call with the state, the tn as id and the sysBackUrl.
		shadowOf(page).receiveResult(pay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		assertEquals("javascript:pay_result({\"state\":\"1\",\"id\":\"T1001\",\"sysBackUrl\":\"http://127.0.0.1/back\"})",
				web(page).getLastLoadedUrl());

		// Invalid JSON still produces a pay_result call, with empty id and sysBackUrl.
		Thread bad = new Thread(() -> uppay.startPay("not json"));
		bad.start();
		bad.join();
		// the answer reaches the WebView on its own thread, not on the bridge's
		assertEquals("javascript:pay_result({\"state\":\"1\",\"id\":\"T1001\",\"sysBackUrl\":\"http://127.0.0.1/back\"})",
				web(page).getLastLoadedUrl());
		idle();
		assertEquals("javascript:pay_result({\"state\":\"1\",\"id\":\"\",\"sysBackUrl\":\"\"})", web(page).getLastLoadedUrl());
	}

	@Test
	public void aLoginAfterAPaymentLeftWithoutDataOpensItsPage() throws Exception {
		WebViewActivity page = open(false);
		WebViewActivity.JavaScriptUPPay uppay = (WebViewActivity.JavaScriptUPPay) web(page).getJavascriptInterface("uppay");
		uppay.startPay("{\"tn\":\"T1002\",\"type\":\"00\",\"sysBackUrl\":\"http://127.0.0.1/back\"}");
		idle();
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		new com.brinetor.mobile.wom.shared.UserInfoSharedPreferences(app).setIsLogin(false);
		Object bridge = web(page).getJavascriptInterface("android");
		bridge.getClass().getMethod("jumpToNative", int.class).invoke(bridge, 9);
		idle();
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(UtilityActivity.class.getName(), startedClass(page));
	}
}
