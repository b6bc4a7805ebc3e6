/*
 * Opens FeedbackActivity for the logged-in phone and checks two things: the conversation the
 * server holds for that number, loaded into a ListView, and the sending of a new message. Rows are
 * read by asking the adapter for each row view. Server effects are read from its JSON data once
 * waitFor has seen the list reach the expected size.
 */
package com.brinetor.mobile.wom.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The feedback conversation, as startFeedbackActivity (menu, home, browser) opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private Application app;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
	}

	private FeedbackActivity open() {
		Intent intent = new Intent(app, FeedbackActivity.class).putExtra("phone", StubBackend.PHONE).putExtra("isLogin", true);
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	private static String row(ListView list, int i, int id) {
		// getView with a null convertView inflates a fresh row, so any row can be read even if the
		// ListView never laid it out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void conversationIsShownAndTheReplyMarkCleared() throws Exception {
		// Setting the flag first lets the test show that loading the conversation clears it and
		// marks the server's reply, at index 1, as read.
		SingletonData.getInstance().showFeedbackNewImg = true;
		FeedbackActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.feedback_msg_list);
		StubBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("流量查询和短信提醒的数字对不上", row(list, 0, R.id.msg_tv));
		assertEquals("您好，短信提醒有延迟，以客户端查询为准。", row(list, 1, R.id.msg_tv));
		assertEquals("2026-12-01 15:30", row(list, 1, R.id.date_tv));
		assertFalse(SingletonData.getInstance().showFeedbackNewImg);
		assertTrue(server.data().getJSONObject("feedback").getJSONArray(StubBackend.PHONE).getJSONObject(1).getBoolean("read"));
		// With isLogin true in the Intent, the contact field stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.feedback_contact_edit).getVisibility());
	}

	@Test
	public void newMessageIsSentAndAppended() throws Exception {
		FeedbackActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.feedback_msg_list);
		// Waiting for the two stored messages first means the count of 3 below can only come from
		// the sent one.
		StubBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) screen.findViewById(R.id.feedback_msg_edit)).setText("现在正常了，谢谢");
		screen.findViewById(R.id.feedback_msg_send).performClick();
		StubBackend.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("现在正常了，谢谢", row(list, 2, R.id.msg_tv));
		JSONArray stored = server.data().getJSONObject("feedback").getJSONArray(StubBackend.PHONE);
		assertEquals("现在正常了，谢谢", stored.getJSONObject(2).getString("con"));
		// A successful send clears the input box.
		assertEquals("", ((EditText) screen.findViewById(R.id.feedback_msg_edit)).getText().toString());
	}
}
