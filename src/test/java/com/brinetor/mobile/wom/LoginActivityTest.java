package com.brinetor.mobile.wom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetor.mobile.wom.dialog.LoginIsPsdSimpleDialog;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		StubBackend.start();
	}

	private LoginActivity loginWith(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_number_et)).setText(phone);
		((EditText) login.findViewById(R.id.passwd_et)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void rightPasswordLogsInAndSavesTheUser() {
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
		LoginActivity login = loginWith(StubBackend.PHONE, "000000");
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginIsPsdSimpleDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("服务密码错误，请重新输入或重置服务密码",
				((TextView) dialog.findViewById(R.id.psd_dialog_msg)).getText().toString());
		assertFalse(new UserInfoSharedPreferences(login).isLogin());
	}
}
