/*
 * Tests claiming red packets sent to ME, from the claim list opened off the red packets screen.
 * setUp logs in through the menu host, registers a contacts provider so a sender's number shows as
 * a contact name, adds two unclaimed packets from FRIEND, then opens the red packets screen and
 * taps into the claim screen, each built from the intent it started. The tests keep the backend's
 * packet objects and read or change them directly.
 */
package com.brinetor.mobile.redbag;

import static com.brinetor.mobile.redbag.RedBagFixture.FRIEND;
import static com.brinetor.mobile.redbag.RedBagFixture.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.AccountSteps;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.umeng.share.ShareEditDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Claiming the packets sent to this number, from the red packets screen. */
@RunWith(RobolectricTestRunner.class)
public class RedBagClaimTest {

	/**
	 * The packet sent 30 seconds ago, which the list shows on row 0 ahead of the older one.
	 */
	private JSONObject first;
	private RedBagActivity home;
	private GoAndGetRedBagActivity claim;
	private MainActivity menu;

	@Before
	public void setUp() throws Exception {
		menu = AccountSteps.menuHost();
		// Registers the contacts provider from RedBagSendTest, which supplies the name the row
		// shows instead of FRIEND's number.
		Robolectric.setupContentProvider(RedBagSendTest.Contacts.class, ContactsContract.AUTHORITY);
		long now = System.currentTimeMillis();
		// The older packet, sent a minute ago; it is the one left after the first claim.
		RedBagFixture.packet(FRIEND, ME, now - 60000, "");
		first = RedBagFixture.packet(FRIEND, ME, now - 30000, "");
		RedBagActivity.startRedBagActivity(menu);
		home = RedBagFixture.opened(RedBagActivity.class);
		home.findViewById(R.id.red_bag_get_bag_layout).performClick();
		claim = RedBagFixture.opened(GoAndGetRedBagActivity.class);
	}

	private ListView list() {
		return (ListView) claim.findViewById(R.id.go_and_get_red_bag_list);
	}

	private View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	@Test
	public void claimingPacketsUpdatesTheListAndTheBadgeAndOffersToShare() throws Exception {
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("李四同学会长", ((TextView) row(0).findViewById(R.id.send_phone_number_text)).getText().toString());
		assertEquals("有效期至 " + first.getString("valid"), ((TextView) row(0).findViewById(R.id.valid_time_text)).getText().toString());

		// The balance is read before the claim, so the packet's 20 can be checked as a difference.
		int wobei = RedBagFixture.wobei(ME).getInt("points");
		row(0).findViewById(R.id.go_and_get_btn).performClick();
		// The share dialog appears only after a successful claim, so waiting for it also waits for
		// the claim's answer.
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEditDialog);
		assertEquals(1, list().getAdapter().getCount());
		// The red packets screen's badge falls from 2 to 1 while the claim screen is on top.
		assertEquals("1", ((TextView) home.findViewById(R.id.red_bag_number_text)).getText().toString());
		// The backend marks the claimed packet with state 1.
		assertEquals(1, first.getInt("state"));
		assertEquals(wobei + 20, RedBagFixture.wobei(ME).getInt("points"));
		StubBackend.waitFor(() -> String.valueOf(wobei + 20).equals(AccountSteps.text(menu.getSlidingMenu(), R.id.my_points_number)));
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_way_weixin).performClick();
		// The share is started from the application, and the chooser carries the send intent as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("抢到了一个20沃贝红包"));

		// Claiming the last packet empties the list, shows the empty hint and hides the home
		// badge.
		row(0).findViewById(R.id.go_and_get_btn).performClick();
		StubBackend.waitFor(() -> list().getAdapter().getCount() == 0);
		assertEquals("暂时没有可以领取的红包哦~", ((TextView) claim.findViewById(R.id.hint_text)).getText().toString());
		assertEquals(View.VISIBLE, claim.findViewById(R.id.hint_text).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.red_bag_number_text).getVisibility());
	}

	@Test
	public void aSecondTapWaitsAndAPacketClaimedElsewhereIsRefused() throws Exception {
		// The packet is marked claimed on the backend only, so the screen still lists it and its
		// claim is refused.
		first.put("state", 1);
		View button = row(0).findViewById(R.id.go_and_get_btn);
		button.performClick();
		// A second tap before the first answer gets the busy toast at once.
		button.performClick();
		assertEquals("正在领取中，稍后再试", ShadowToast.getTextOfLatestToast());
		StubBackend.waitFor(() -> "这个红包已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
		// A refused claim removes no row, leaving both packets listed.
		assertEquals(2, list().getAdapter().getCount());
	}
}
