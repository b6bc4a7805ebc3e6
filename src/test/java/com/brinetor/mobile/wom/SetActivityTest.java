/*
 * Drives the settings screen under Robolectric against a local BackendServer, which setUp resets
 * before logging the fixed test phone number in. Each test builds SetActivity through open() and
 * clicks its views. It then reads the result from TextViews, the next started Intent, the latest
 * dialog or toast, or SharedPreferences. Server replies come back on Volley threads, so every
 * check that depends on them goes through StubBackend.waitFor, which idles the main looper until
 * the condition holds. The share tests also follow the texts ShareContentUtils builds through
 * ShareEditDialog into the chooser Intent.
 */
package com.brinetor.mobile.wom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetor.mobile.broadband.BbServicesLoginActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.service.DataInitService;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** Settings (J12) through SetActivity as MainActivity.toSettingPage starts it, and its update check and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private Application app;
	/**
	 * Kept so tests can edit or read the server's JSON data; StubBackend.start() resets that data
	 * before each test, so one test's edits do not leak into the next.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Must come before login: start() resets the server data, so calling it afterwards would
		// drop the token that login writes into the user's record.
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and respond
	 * to clicks when this returns.
	 */
	private ActivityController<SetActivity> open() {
		return Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one Intent from the shadow's queue; if nothing was started, the null
	 * Intent makes this throw.
	 */
	private static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logOutThenLogInAgain() {
		// The screen starts logged in, so the button logs out; the click flips the stored login
		// flags, relabels the button and starts LoginActivity.
		ActivityController<SetActivity> controller = open();
		SetActivity set = controller.get();
		assertEquals("注销用户", text(set, R.id.login_button));
		assertEquals(StubBackend.PHONE + " (张三)", text(set, R.id.user_info_tv));
		set.findViewById(R.id.login_button).performClick();
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(app);
		assertFalse(user.isLogin());
		assertTrue(user.isLoginOut());
		assertEquals("点击登录", text(set, R.id.login_button));
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.phone_number_et)).setText(StubBackend.PHONE);
		((EditText) login.findViewById(R.id.passwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login reply arrives on a Volley thread; waiting for LoginActivity to finish ties the
		// next steps to a completed login.
		StubBackend.waitFor(login::isFinishing);
		// Pausing and resuming lets SetActivity read the login state again; the check below
		// expects the logged-in label back.
		controller.pause().resume();
		assertEquals("注销用户", text(set, R.id.login_button));
	}

	@Test
	public void entriesOpenTheirScreens() {
		new UserInfoSharedPreferences(app).setIsLogin(false); // binding then opens from the stored broadband data
		SetActivity set = open().get();
		set.findViewById(R.id.broadband_bind_btn).performClick();
		assertEquals(BbServicesLoginActivity.class.getName(), started(set));
		set.findViewById(R.id.feedback_button).performClick();
		assertEquals(FeedBackActivity.class.getName(), started(set));
		set.findViewById(R.id.about_us_button).performClick();
		assertEquals(AboutUsActivity.class.getName(), started(set));
		set.findViewById(R.id.help_text_button).performClick();
		// The help entry passes its URL, title and zoom flag as extras, with the URL built from
		// the wom.help.url system property. The startsWith check confirms that it points at the
		// loopback server.
		Intent help = shadowOf(set).getNextStartedActivity();
		assertEquals(System.getProperty("wom.help.url") + "/html/help/list.html", help.getStringExtra("url"));
		assertTrue(help.getStringExtra("url").startsWith("http://127.0.0.1:"));
		assertEquals("帮助说明", help.getStringExtra("title"));
		// The default passed here is true, so a false result proves the extra was explicitly set
		// to false.
		assertFalse(help.getBooleanExtra("zoom", true));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class))
				.setup().get();
		// The label joins the app's name with its version name.
		assertEquals("四川沃助手1.0", text(about, R.id.version_tv));
	}

	@Test
	public void wlanDialogStoresTheChoice() {
		SetActivity set = open().get();
		assertEquals("自动登录", text(set, R.id.auto_wlan_login));
		set.findViewById(R.id.wlan_setting_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing the reminder option closes the dialog and stores 2; the default 1 passed to
		// getInt is only what would come back if nothing were stored.
		dialog.findViewById(R.id.remainder_wlan_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, SharedPreferencesUtil.getInt(app, "wlanSettingsVal", 1));
		assertEquals("通知栏提醒登录WLAN", text(set, R.id.auto_wlan_login));
		set.findViewById(R.id.wlan_setting_btn).performClick();
		dialog.findViewById(R.id.no_operate_btn).performClick();
		assertEquals(3, SharedPreferencesUtil.getInt(app, "wlanSettingsVal", 1));
		// A freshly opened screen shows the label for the stored 3, so the label is rebuilt from
		// preferences rather than kept in memory.
		assertEquals("无操作", text(open().get(), R.id.auto_wlan_login));
	}

	@Test
	public void upToDateVersionIsReported() {
		SetActivity set = open().get();
		assertEquals("当前版本为：1.0", text(set, R.id.current_version_tv));
		set.findViewById(R.id.check_update_btn).performClick();
		// The label changes only when the update reply has been handled, so its prefix marks the
		// end of the request.
		StubBackend.waitFor(() -> text(set, R.id.current_version_tv).startsWith("当前版本已为最新"));
		assertEquals("当前版本已为最新：1.0", text(set, R.id.current_version_tv));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Raising the server's default version above the installed 1.0 makes the check report an
		// update and turns the same button into the update action.
		server.data().getJSONObject("appVersion").getJSONObject("default").put("ver", "1.1");
		SetActivity set = open().get();
		set.findViewById(R.id.check_update_btn).performClick();
		StubBackend.waitFor(() -> text(set, R.id.current_version_tv).equals("有新版本：1.1"));
		assertEquals("更新", text(set, R.id.check_update_btn));

		// A second click on the same button downloads. The wait ends once an installer session
		// exists, and the file named after the new version must match the server's file byte for
		// byte.
		set.findViewById(R.id.check_update_btn).performClick();
		StubBackend.waitFor(() -> !app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
		File apk = new File(app.getExternalFilesDir(null), "wom_1.1.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/wom-update.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void everyShareTypeHasADefaultTextForEveryPlatform() {
		ShareContentUtils texts = new ShareContentUtils(app);
		// Types 1 to 12 across six platforms make 72 pairs, and each must give a non-empty text;
		// the assertion message names the failing pair.
		for (int type = 1; type <= 12; type++) {
			for (SHARE_MEDIA way : new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN }) {
				assertFalse(type + " " + way, texts.getContent(type, way).isEmpty());
			}
		}
	}

	/**
	 * Opens the share dialog, picks one platform and unwraps the chooser, where the real share
	 * Intent sits in EXTRA_INTENT with the message in EXTRA_TEXT. Each call consumes one started
	 * Intent.
	 */
	private String shareText(SetActivity set, int wayId) {
		set.findViewById(R.id.share_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareEditDialog);
		dialog.findViewById(wayId).performClick();
		Intent chooser = shadowOf(set).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareUsesTheServersListElseTheDefaults() throws Exception {
		SetActivity set = open().get();
		// Before the server's list has been fetched, QQ gets a bundled default text.
		assertTrue(shareText(set, R.id.share_way_qq).startsWith("我在用掌上营业厅"));

		// the start-up service stores the server's share list (ShareContentUtils.update) and its password help
		Robolectric.buildService(DataInitService.class).create().startCommand(0, 1);
		// The file appearing in the files directory marks the end of the service's work, so the
		// checks below see both stored values.
		StubBackend.waitFor(() -> new File(app.getFilesDir(), "share_msg.txt").exists());
		assertEquals(server.data().getJSONObject("shareMsg").getString("spwd"),
				SharedPreferencesUtil.getString(app, "pwd_help_spwd", null));
		assertEquals("沃助手新版上线，查话费流量更方便！ http://127.0.0.1/share/app.html", shareText(set, R.id.share_way_qq));
		// a platform the server's list lacks falls back to the bundled texts
		assertTrue(shareText(set, R.id.share_way_qzone).startsWith("我在用掌上营业厅"));
	}

	@Test
	public void weChatSharesCallTheCallerBack() {
		// For both WeChat platforms the callback must receive the very same ShareContent before
		// share returns. remove() both checks this and empties the list for the next platform.
		SetActivity set = open().get();
		List<ShareContent> done = new ArrayList<>();
		for (SHARE_MEDIA way : new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE }) {
			ShareContent sc = new ShareContentUtils(set).getShareContent(1, way);
			ShareManager.share(set, sc, done::add);
			assertTrue(way.name(), done.remove(sc));
		}
	}

	@Test
	public void shareWithAPictureIsPassedInAnIntent() {
		// Round-trips an Intent holding a ShareContent with a 4x4 bitmap through a Parcel, rewound
		// with setDataPosition(0) before reading. Reading it back must not throw with the bitmap
		// attached, and the text must survive.
		ShareContent sc = new ShareContentUtils(app).getShareContent(1, SHARE_MEDIA.QQ);
		sc.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Parcel parcel = Parcel.obtain();
		new Intent().putExtra("share", sc).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ShareContent passed = (ShareContent) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("share");
		assertEquals(sc.getContent(), passed.getContent());
	}
}
