/*
 * Tests the WLAN module through the real WomApplication: setup registers the real WlanService and
 * WlanUtilService binders with the shadow application, so the app's own bind calls connect to
 * them. The connected network is faked through the WifiManager shadow. The tests cover the main
 * page's login and logoff on the expected network, the refusal on any other, how loginControl acts
 * on each stored setting value, and that unbinding logs off and clears the bound references.
 */
package com.brinetor.mobilewlan.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.brinetor.mobile.wom.WomApplication;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobilewlan.service.WlanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The WLAN module: both services bound by WomApplication, the stored setting, and the "轻松上网" page. */
@RunWith(RobolectricTestRunner.class)
public class WifiMainPageActivityTest {
	/**
	 * The running application under test, whose bind and login methods are called directly.
	 */
	private WomApplication app;
	/**
	 * The system WifiManager, whose shadow's connection info decides which network the app sees.
	 */
	private WifiManager wifi;

	@Before
	public void setUp() {
		app = (WomApplication) RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// the real services answer the binds, as on a device
		Intent wlan = new Intent(app, WlanService.class);
		Intent util = new Intent(app, WlanUtilService.class);
		// Each bind intent is answered with the binder from a freshly created real service, so the
		// connection the app receives talks to real service code.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(wlan, new ComponentName(app, WlanService.class),
				Robolectric.buildService(WlanService.class, wlan).create().get().onBind(wlan));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(util, new ComponentName(app, WlanUtilService.class),
				Robolectric.buildService(WlanUtilService.class, util).create().get().onBind(util));
		app.bindWlanService();
		app.bindWlanUtilService();
		// Service connections are delivered on the main looper, so it must be idled before the
		// app's service fields are set.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void connect(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// A null SSID gets network id -1, which the framework uses for no network; any named SSID
		// is given id 3.
		shadowOf(info).setNetworkId(ssid == null ? -1 : 3);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static String text(WifiMainPageActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pageShowsTheSessionAndLogsOff() {
		connect("ChinaUnicom");
		WifiMainPageActivity page = Robolectric.buildActivity(WifiMainPageActivity.class).setup().get();
		assertEquals("已连接：ChinaUnicom", text(page, R.id.wifi_state_tv));
		assertEquals("未登录", text(page, R.id.wifi_session_tv));
		page.findViewById(R.id.wifi_login_btn).performClick();
		// A successful login changes the session text and disables the login button so it cannot
		// be pressed twice.
		assertTrue(text(page, R.id.wifi_session_tv).startsWith("已登录"));
		assertFalse(page.findViewById(R.id.wifi_login_btn).isEnabled());

		page.findViewById(R.id.wifi_logoff_btn).performClick();
		assertEquals("未登录", text(page, R.id.wifi_session_tv));
		// Logoff resets the stored session start under PREF_START to 0, the same value as never
		// logged in.
		assertEquals(0, SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0));
	}

	@Test
	public void loginOnAnotherNetworkIsRefused() {
		// Only a connection to the expected SSID may log in; on this other network the click
		// leaves the session untouched.
		connect("HomeWifi");
		WifiMainPageActivity page = Robolectric.buildActivity(WifiMainPageActivity.class).setup().get();
		page.findViewById(R.id.wifi_login_btn).performClick();
		assertEquals("未登录", text(page, R.id.wifi_session_tv));
	}

	@Test
	public void hotspotIsHandledAsTheSettingSays() {
		connect("ChinaUnicom");
		SharedPreferencesUtil.putInt(app, "wlanSettingsVal", 3);
		// With setting 3 loginControl neither logs in nor posts a notification; with 2 it posts
		// one notification but still does not log in; only with 1 does a session start time get
		// stored.
		app.loginControl(0);
		assertEquals(0, SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		SharedPreferencesUtil.putInt(app, "wlanSettingsVal", 2);
		app.loginControl(0);
		assertEquals(0, SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		SharedPreferencesUtil.putInt(app, "wlanSettingsVal", 1);
		app.loginControl(0);
		assertTrue(SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0) != 0);
	}

	@Test
	public void unbindLogsOffAndLetsTheServicesBeBoundAgain() {
		connect("ChinaUnicom");
		// loginControl(1) logs in regardless of the stored setting, giving the unbind calls an
		// open session to close.
		app.loginControl(1);
		assertTrue(SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0) != 0);
		app.unBindWlanService();
		app.unbindWlanUtilService();
		assertEquals(0, SharedPreferencesUtil.getLong(app, WlanService.PREF_START, 0));
		assertNull(app.iWlanservice);
		assertNull(app.wlanUtilService);

		// not logged in: unbinding still unbinds
		app.bindWlanService();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(app.iWlanservice);
		app.unBindWlanService();
		assertNull(app.iWlanservice);
	}
}
