/*
 * Tests the login screen against the backend: typed and stored credentials, input checks, the
 * wrong-password dialog, and the password help and change dialogs. It also covers the three
 * startType modes that decide what happens after a successful login. loginWith builds the screen
 * from an Intent, fills in the number and password, and taps login. The tests then wait for the
 * screen to finish and read the saved user from UserInfoSharedPreferences, along with the result
 * or next Intent, the broadcasts, the toasts and the dialogs.
 */
package com.brinetor.mobile.wom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetor.mobile.message.MessageDetailsActivity;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.dialog.LoginIsPsdSimpleDialog;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		StubBackend.start();
	}

	private LoginActivity loginWith(String phone, String pwd) {
		// Without extras, the default Intent gives a plain login.
		return loginWith(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), phone, pwd);
	}

	private LoginActivity loginWith(Intent intent, String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.phone_number_et)).setText(phone);
		((EditText) login.findViewById(R.id.passwd_et)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void rightPasswordLogsInAndSavesTheUser() {
		// 123456 is the password the backend accepts for StubBackend.PHONE; success saves the
		// number, the user's name and a non-empty token.
		LoginActivity login = loginWith(StubBackend.PHONE, "123456");
		StubBackend.waitFor(login::isFinishing);
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(login);
		assertTrue(user.isLogin());
		assertEquals(StubBackend.PHONE, user.getPhoneNumber());
		assertEquals("张三", user.getUserName());
		assertFalse(user.getToken().isEmpty());
	}

	@Test
	public void wrongPasswordOpensTheResetDialogWithTheServersMessage() {
		// A wrong password opens the reset dialog with the server's text and leaves the user
		// logged out.
		LoginActivity login = loginWith(StubBackend.PHONE, "000000");
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginIsPsdSimpleDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("服务密码错误，请重新输入或重置服务密码",
				((TextView) dialog.findViewById(R.id.psd_dialog_msg)).getText().toString());
		assertFalse(new UserInfoSharedPreferences(login).isLogin());
	}

	@Test
	public void emptyOrMalformedInputIsRefusedWithItsMessage() {
		// Each row holds a number, a password and the expected toast, which is read right after
		// loginWith returns with no waiting. For example, "1861234567" has ten digits and
		// "abcdefghijk" eleven letters, and both get the 11-digit message.
		String[][] cases = { { "", "", "请输入手机号和服务密码！" }, { "", "123456", "请输入手机号！" },
				{ "1861234567", "123456", "请输入正确的11位手机号！" }, { "abcdefghijk", "123456", "请输入正确的11位手机号！" },
				{ StubBackend.PHONE, "", "请输入服务密码！" } };
		// Each case builds a fresh screen, so no earlier input carries over.
		for (String[] c : cases) {
			loginWith(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void storedNumberAndPasswordLogInByThemselves() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(app);
		user.setPhoneNumber(StubBackend.PHONE);
		user.setPasswd("123456");
		// A screen built with no extras, given a saved number and password, logs in without a tap
		// and sends LOGIN_BROADCAST.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StubBackend.waitFor(login::isFinishing);
		assertTrue(user.isLogin());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> LoginActivity.LOGIN_BROADCAST.equals(i.getAction())));

		// a user who logged out types the password again
		user.setIsLoginOut(true);
		// Once the logged-out flag is set, the new screen must not start that login by itself, so
		// no dialog is left showing.
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startTypeOneReturnsItsData() {
		ModuleData module = new ModuleData();
		module.name = "营业厅";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("startType", 1)
				.putExtra("data", module);
		LoginActivity login = loginWith(intent, StubBackend.PHONE, "123456");
		// The login-first toast is already present when loginWith returns, before the login
		// completes.
		assertEquals("请先登录沃助手", ShadowToast.getTextOfLatestToast());
		StubBackend.waitFor(login::isFinishing);
		// startType 1 ends with RESULT_OK and returns the ModuleData it received in the "data"
		// extra.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("营业厅", ((ModuleData) shadowOf(login).getResultIntent().getSerializableExtra("data")).name);
	}

	@Test
	public void startTypeTwoOpensTheGivenScreen() {
		// startType 2 names the next screen in the "activity" extra, and msgId and isShowBar must
		// be passed on to it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("startType", 2)
				.putExtra("activity", MessageDetailsActivity.class).putExtra("msgId", "m1002").putExtra("isShowBar", 1);
		LoginActivity login = loginWith(intent, StubBackend.PHONE, "123456");
		StubBackend.waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1002", next.getStringExtra("msgId"));
		assertEquals(1, next.getIntExtra("isShowBar", 0));
	}

	@Test
	public void startTypeThreeGoesHomeWithoutTheBroadcast() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("startType", 3);
		LoginActivity login = loginWith(intent, StubBackend.PHONE, "123456");
		StubBackend.waitFor(login::isFinishing);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The bit test allows other flags as long as FLAG_ACTIVITY_CLEAR_TOP is set; unlike the
		// stored-credential login, no LOGIN_BROADCAST is sent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> LoginActivity.LOGIN_BROADCAST.equals(i.getAction())));
	}

	@Test
	public void passwordHelpShowsTheServersTextOrTheDefault() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.pwd_help_img).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		// Without a stored text, the help dialog shows the pwd_help resource after
		// StringUtils.toDBC.
		assertEquals(StringUtils.toDBC(login.getString(R.string.pwd_help)),
				((TextView) help.findViewById(R.id.pwd_help_text_wrap)).getText().toString());
		help.findViewById(R.id.pwd_help_close_btn).performClick();
		StubBackend.waitFor(() -> !help.isShowing());

		// A text saved under "pwd_help_spwd" replaces the default the next time the help opens,
		// again passed through toDBC.
		SharedPreferencesUtil.putString(login, "pwd_help_spwd", "发送MMCZ#新密码到10010");
		login.findViewById(R.id.pwd_help_img).performClick();
		assertEquals(StringUtils.toDBC("发送MMCZ#新密码到10010"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_help_text_wrap)).getText().toString());
	}

	@Test
	public void changePasswordSendsTheSmsTo10010() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.change_password_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_update_ok).performClick();
		// An empty new password is refused by a toast and starts nothing.
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		((TextView) dialog.findViewById(R.id.new_pwd)).setText("654321");
		dialog.findViewById(R.id.login_update_ok).performClick();
		// A filled-in password starts a SENDTO Intent whose body is "MMCZ#" followed by the
		// password, e.g. "MMCZ#654321", and closes the dialog.
		Intent sms = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("MMCZ#654321", sms.getStringExtra("sms_body"));
		assertFalse(dialog.isShowing());
	}
}
