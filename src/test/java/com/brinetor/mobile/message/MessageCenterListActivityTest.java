/*
 * Exercises the message list and message details against the stub backend. It covers opening a
 * message from the list and marking it read on the server, and the details' bar that leads back to
 * the list. It also covers the login detour for a push that arrives while logged out, and an
 * unknown message id. setUp starts the backend, logs in and clears readNewMessageFlag; details
 * builds MessageDetailsActivity from the same three extras the app passes. Loading is
 * asynchronous, so each test waits with StubBackend.waitFor before asserting.
 */
package com.brinetor.mobile.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The message center and a message's details, from the menu, the news dialog and a push before login. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterListActivityTest {
	private Application app;
	/**
	 * The running stub backend; its data() holds the stored messages, so a test can check what the
	 * app changed there.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		// Cleared so that the later assertion that the flag is set proves this test set it.
		SingletonData.getInstance().readNewMessageFlag = false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * isShowBar is an int extra; the tests pass 1 to show the bar and 0 to hide it.
	 */
	private MessageDetailsActivity details(String msgId, boolean isPush, int isShowBar) {
		Intent intent = new Intent(app, MessageDetailsActivity.class).putExtra("msgId", msgId).putExtra("isPush", isPush)
				.putExtra("isShowBar", isShowBar);
		return Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void listOpensAMessageWhichIsThenRead() throws Exception {
		Intent intent = new Intent(app, MessageCenterListActivity.class).putExtra("phone", StubBackend.PHONE);
		MessageCenterListActivity center = Robolectric.buildActivity(MessageCenterListActivity.class, intent).setup().get();
		ListView list = (ListView) center.findViewById(R.id.message_list);
		// The list fills only after the backend answers; two messages are expected.
		StubBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("话费账单已出", ((TextView) first.findViewById(R.id.message_item_title)).getText().toString());
		// The dot is visible on the first row and invisible on the second.
		assertEquals(View.VISIBLE, first.findViewById(R.id.message_item_dot).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.message_item_dot).getVisibility());

		// Clicking row 0 starts the details with msgId m1002, and the details are built from that
		// same intent.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals("m1002", next.getStringExtra("msgId"));
		MessageDetailsActivity detail = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
		StubBackend.waitFor(() -> text(detail, R.id.message_details_title).length() > 0);
		assertEquals("话费账单已出", text(detail, R.id.message_details_title));
		assertEquals("您的11月账单已出，请登录查看。", text(detail, R.id.message_details_content));
		// The list's intent carries no isShowBar, and the bar stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.message_details_bar).getVisibility());
		// Reading the message sets isr to 1 on the server's stored copy, at index 1 of this
		// phone's array.
		assertEquals(1, server.data().getJSONObject("msgCenter").getJSONArray(StubBackend.PHONE).getJSONObject(1).getInt("isr"));
		assertTrue(SingletonData.getInstance().readNewMessageFlag);
	}

	@Test
	public void newsDialogOpensDetailsWithTheBarToTheCenter() {
		MessageDetailsActivity detail = details("m1001", true, 1);
		StubBackend.waitFor(() -> text(detail, R.id.message_details_title).equals("流量包优惠"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.message_details_bar).getVisibility());
		detail.findViewById(R.id.message_details_center_btn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageCenterListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(StubBackend.PHONE, next.getStringExtra("phone"));
	}

	@Test
	public void pushBeforeLoginReturnsToTheMessageAfterLogin() {
		// Both flags mark the user as logged out, so the details send the user to LoginActivity
		// first.
		new UserInfoSharedPreferences(app).setIsLogin(false);
		new UserInfoSharedPreferences(app).setIsLoginOut(true);
		MessageDetailsActivity detail = details("m1002", true, 0);
		Intent toLogin = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.phone_number_et)).setText(StubBackend.PHONE);
		((EditText) login.findViewById(R.id.passwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		StubBackend.waitFor(login::isFinishing);
		// After the login succeeds and the screen finishes, its next started activity must be the
		// details of the same message.
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("m1002", back.getStringExtra("msgId"));
	}

	@Test
	public void unknownMessageShowsTheServersMessage() {
		details("m9999", false, 0);
		// Passes only once the server's message for the missing id has been shown as a toast.
		StubBackend.waitFor(() -> "该消息不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
	}
}
