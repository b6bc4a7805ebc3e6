/*
 * Tests the feedback form for a logged-in and a logged-out user. setUp starts the backend and
 * keeps its server object, and stored reads that server's data to count the entries saved under a
 * phone number. A test fills the form, taps send, and waits for the form to finish. It then checks
 * the toast and the entry the backend saved.
 */
package com.brinetor.mobile.wom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The feedback form (J14) as SetActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private Application app;
	private BackendServer server;

	@Before
	public void setUp() {
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	private FeedBackActivity open() {
		return Robolectric.buildActivity(FeedBackActivity.class, new Intent(app, FeedBackActivity.class)).setup().get();
	}

	private JSONArray stored(String number) throws Exception {
		JSONArray list = server.data().getJSONObject("feedback").optJSONArray(number);
		// A number with no feedback yet has no array, so an empty one is returned and its length
		// reads 0.
		return list == null ? new JSONArray() : list;
	}

	@Test
	public void loggedInUserSendsWithTheStoredNumber() throws Exception {
		StubBackend.login(app);
		FeedBackActivity form = open();
		// A logged-in user is not asked for a contact; the entry is stored under the logged-in
		// number instead.
		assertEquals(View.GONE, form.findViewById(R.id.contact_edit).getVisibility());
		// The count before sending gives the index at which the new entry must appear.
		int before = stored(StubBackend.PHONE).length();
		((EditText) form.findViewById(R.id.feed_edit)).setText("宽带经常掉线");
		form.findViewById(R.id.send_message).performClick();
		StubBackend.waitFor(form::isFinishing);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		JSONArray list = stored(StubBackend.PHONE);
		assertEquals(before + 1, list.length());
		assertEquals("宽带经常掉线", list.getJSONObject(before).getString("con"));
	}

	@Test
	public void loggedOutUserSendsWithTheContactAndEmptyContentIsRefused() throws Exception {
		FeedBackActivity form = open();
		assertEquals(View.VISIBLE, form.findViewById(R.id.contact_edit).getVisibility());
		((EditText) form.findViewById(R.id.contact_edit)).setText("13900001111");
		form.findViewById(R.id.send_message).performClick();
		// With empty content the form shows a toast right away and stays open.
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.feed_edit)).setText("希望增加账单导出");
		form.findViewById(R.id.send_message).performClick();
		StubBackend.waitFor(form::isFinishing);
		// The logged-out entry is stored under the typed contact number, as the first entry for
		// that number.
		assertEquals("希望增加账单导出", stored("13900001111").getJSONObject(0).getString("con"));
	}
}
