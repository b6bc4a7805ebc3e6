/*
 * Drives the invite-friends screen opened from the home menu. It checks the invitation counts read
 * from the server, the send intent from the share dialog, the return to the home menu, and the
 * case with no invitations. Each test starts with Screens.loggedIn. openFromMenu keeps the home
 * activity in a field so the first test can watch the menu refresh after the invite screen closes.
 */
package com.brinetor.mobile.wom.module.infriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.module.Screens;
import static com.brinetor.mobile.wom.module.Screens.text;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Screens.loggedIn();
	}

	/**
	 * Set by openFromMenu and read after back is tapped, so it holds a screen only once
	 * openFromMenu has run.
	 */
	MainActivity home;

	private InviteFriendsActivity openFromMenu() {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu entry is clicked directly, without opening any drawer first.
		home.findViewById(R.id.sliding_invite_friends_layout).performClick();
		return Screens.next(home, InviteFriendsActivity.class);
	}

	/** The invitation text and the Wobei earned; inviting through a platform; back refreshes the menu. */
	@Test
	public void menuOpensInvitationInviteAndBack() throws Exception {
		InviteFriendsActivity screen = openFromMenu();
		assertEquals("每成功邀请1位好友，即可获得50沃贝", text(screen, R.id.infriends_tip));
		assertEquals("您已成功邀请3位好友，共获得沃贝：", text(screen, R.id.infriends_inrecords));
		// 3 friends at 50 Wobei each gives the 150 shown.
		assertEquals("150", text(screen, R.id.infriends_img));
		assertEquals(View.GONE, screen.findViewById(R.id.infriends_norecords).getVisibility());

		screen.findViewById(R.id.infriends_invite_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_way_sina).performClick();
		// Choosing a platform starts a chooser, and the actual send intent travels as its
		// EXTRA_INTENT extra.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
				send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://127.0.0.1/html/invite/index.html?inviter=" + StubBackend.PHONE));

		// Back: the menu reads its counts again (the Wobei the invitations brought).
		server.data().getJSONObject("main").getJSONObject("accounts").getJSONObject(StubBackend.PHONE).put("points", 1430);
		java.util.ArrayList<View> back = new java.util.ArrayList<View>();
		// The back control has no id to look up, so it is found by its content description.
		screen.findViewById(R.id.infriends_actionbar).findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		back.get(0).performClick();
		assertTrue(screen.isFinishing());
		// Polled because the menu reloads the balance from the server. 1430 was written to the
		// server just before, so seeing it proves the menu read the server again.
		StubBackend.waitFor(() -> "1430".equals(text(home, R.id.my_points_number)));
	}

	/** A user with no invitations sees the plain text; a one-digit Wobei amount is highlighted whole. */
	@Test
	public void noInvitationsAndShortAmounts() throws Exception {
		// Before the screen reads them, sets the reward per invitation to 5 and the user's hasps
		// count to 0.
		server.data().getJSONObject("invite").put("wb", 5).getJSONObject("users").getJSONObject(StubBackend.PHONE).put("hasps", 0);
		InviteFriendsActivity screen = openFromMenu();
		assertEquals("您还没有成功邀请过好友，快去邀请吧", text(screen, R.id.infriends_norecords));
		assertEquals(View.GONE, screen.findViewById(R.id.infriends_inrecords).getVisibility());
		Spanned tip = (Spanned) ((TextView) screen.findViewById(R.id.infriends_tip)).getText();
		ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
		// spans[1] is the second coloured span in the tip. With a one-digit amount it must cover
		// exactly the 5, no more and no less.
		assertEquals("5", tip.subSequence(tip.getSpanStart(spans[1]), tip.getSpanEnd(spans[1])).toString());
	}
}
