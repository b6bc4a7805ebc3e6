/*
 * Tests the sent and received packet lists: their counts, pages, years, the empty text and the
 * text message reminder. setUp starts the backend, logs ME in and builds RedBagActivity; each test
 * then adds packets, opens a list through startAct or the select sheet, and builds it from the
 * started intent. rows unwraps the list's HeaderViewListAdapter so counts cover packets only, with
 * pages of ten rows as the 10 then 12 counts show. The year wheel screen picks which year is
 * loaded, and aFailedPageIsAskedForAgain checks a failed page keeps the footer usable.
 */
package com.brinetor.mobile.redbag;

import static com.brinetor.mobile.redbag.RedBagFixture.FRIEND;
import static com.brinetor.mobile.redbag.RedBagFixture.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.redbag.bean.SendSrl;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import antistatic.spinnerwheel.WheelVerticalView;

/** "My red packets": the sent and the received lists, their pages and years, and the reminder by text message. */
@RunWith(RobolectricTestRunner.class)
public class RedBagListsTest {

	/**
	 * Read once per test instance, so every packet in a test is placed against the same time and
	 * year.
	 */
	private final long now = System.currentTimeMillis();
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private RedBagActivity home;

	@Before
	public void setUp() throws Exception {
		StubBackend.start();
		RedBagFixture.loginAs(RuntimeEnvironment.getApplication(), ME);
		home = Robolectric.buildActivity(RedBagActivity.class).setup().get();
	}

	private static ListAdapter rows(android.app.Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_red_bag_listview)).getRefreshableView();
		// The outer adapter also counts header and footer views; the wrapped one holds only the
		// packet rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private void received(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Packet i is sent (i + 2) minutes ago and opened (i + 1) minutes ago: for i = 0, sent
			// two minutes and claimed one minute before now.
			RedBagFixture.packet(FRIEND, ME, now - 60000 * (i + 2), RedBagFixture.time(now - 60000 * (i + 1)));
		}
	}

	@Test
	public void mySheetOpensTheReceivedList() throws Exception {
		received(1);
		// The action bar's first right action, whose first child is the button that opens the
		// sheet.
		ViewGroup action = (ViewGroup) ((UIActionBar) home.findViewById(R.id.red_bag_actionbar)).getRightAction(0);
		action.getChildAt(0).performClick();
		MyRedBagSelectActivity sheet = RedBagFixture.opened(MyRedBagSelectActivity.class);
		sheet.findViewById(R.id.receive_red_bag_btn).performClick();
		// The sheet stays open while it starts the received list.
		assertFalse(sheet.isFinishing());
		MyGetRedBagActivity list = RedBagFixture.opened(MyGetRedBagActivity.class);
		assertEquals(String.valueOf(year), text(list, R.id.red_bag_year_time_text));
		assertEquals("1个", text(list, R.id.red_bag_number_text));
		assertEquals("红包已领取", text(list, R.id.red_bag_year_hint_text));
		View row = rows(list).getView(0, null, null);
		assertEquals("已领取", text(row, R.id.get_state_text));
		assertEquals("20沃贝红包", text(row, R.id.red_bag_name_text));
		assertEquals(FRIEND, text(row, R.id.red_bag_number_text));
	}

	@Test
	public void sentListLoadsItsNextPageAndRemindsTheRecipientByText() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve packets one minute apart, i = 11 the newest and the only one unclaimed; 12 ×
			// 20 gives the 240 in the hint.
			RedBagFixture.packet(ME, FRIEND, now - 60000 * (12 - i), i == 11 ? "" : RedBagFixture.time(now));
		}
		MySendRedBagActivity.startAct(home);
		MySendRedBagActivity list = RedBagFixture.opened(MySendRedBagActivity.class);
		assertEquals("12个", text(list, R.id.red_bag_number_text));
		assertEquals("红包已送出，共花费240沃贝", text(list, R.id.red_bag_year_hint_text));
		// The first page holds ten rows; the footer tap brings the other two, after which the
		// footer disables itself.
		assertEquals(10, rows(list).getCount());
		list.findViewById(R.id.load_more_layout).performClick();
		StubBackend.waitFor(() -> rows(list).getCount() == 12);
		assertEquals("数据加载完成", text(list, R.id.load_more_item_text));
		assertFalse(list.findViewById(R.id.load_more_layout).isEnabled());

		View row = rows(list).getView(0, null, null);
		// Row 0 is the newest packet, the unclaimed one, and only it shows the reminder button.
		assertEquals("未领取", text(row, R.id.get_state_text));
		assertEquals(View.VISIBLE, row.findViewById(R.id.send_red_bag_alarm).getVisibility());
		assertEquals(View.GONE, rows(list).getView(1, null, null).findViewById(R.id.send_red_bag_alarm).getVisibility());
		row.findViewById(R.id.send_red_bag_alarm).performClick();
		// The reminder dialog offers a text message; its tap starts an SMS intent to FRIEND.
		ShadowDialog.getLatestDialog().findViewById(R.id.short_msg_btn).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + FRIEND, sms.getDataString());
		// The message body is the row item's acm field.
		assertEquals(((SendSrl) rows(list).getItem(0)).acm, sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("我给你发了一个20沃贝红包"));
	}

	/** Picks last year on the list's year wheel, as a user does. */
	private static void pickLastYear(android.app.Activity list) {
		list.findViewById(R.id.red_bag_year_time_text).performClick();
		// The wheel screen is started for a result, so it is built from that recorded intent.
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		RedBagSelectActivity wheel = Robolectric.buildActivity(RedBagSelectActivity.class, pick.intent).setup().get();
		((WheelVerticalView) wheel.findViewById(R.id.whell_select)).setCurrentItem(1);
		wheel.findViewById(R.id.select_finish).performClick();
		// Finishing the wheel sets its result, which is handed back to the list by hand, together
		// with the request intent.
		shadowOf(list).receiveResult(pick.intent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
	}

	/**
	 * One year before now, which the lists show under year - 1.
	 */
	private static long lastYear() {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.YEAR, -1);
		return last.getTimeInMillis();
	}

	/** This year has no received packet; last year has two pages of them: its rows show and its second page loads. */
	@Test
	public void aReceivedYearPickedAfterAnEmptyYearShowsItsRowsAndPages() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve packets received last year, each claimed a minute after it was sent.
			RedBagFixture.packet(FRIEND, ME, lastYear() - 60000 * (i + 2), RedBagFixture.time(lastYear() - 60000 * (i + 1)));
		}
		MyGetRedBagActivity.startAct(home);
		MyGetRedBagActivity list = RedBagFixture.opened(MyGetRedBagActivity.class);
		// This year has no received packet, so the list opens on its empty text.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_red_bag_record_text).getVisibility());
		pickLastYear(list);
		// Last year's first page of ten loads, and the footer tap brings the other two.
		StubBackend.waitFor(() -> rows(list).getCount() == 10);
		assertEquals(View.GONE, list.findViewById(R.id.no_red_bag_record_text).getVisibility());
		list.findViewById(R.id.load_more_layout).performClick();
		StubBackend.waitFor(() -> rows(list).getCount() == 12);
	}

	/** This year's sent list fits one page; last year has two: its second page loads, after one that failed. */
	/** The next page fails (session expired): the footer is ready again, and a tap after logging in loads it (12 rows). */
	private static void aFailedPageIsAskedForAgain(android.app.Activity list) throws Exception {
		// Changing the backend's token ends ME's session, so the next page request fails.
		RedBagFixture.expireSession(ME);
		list.findViewById(R.id.load_more_layout).performClick();
		// The footer's tap-to-load text coming back shows the failed load left it ready again.
		StubBackend.waitFor(() -> "点击加载更多".equals(text(list, R.id.load_more_item_text)));
		// Logging in again writes a new token to both the backend and preferences.
		RedBagFixture.loginAs(list, ME);
		list.findViewById(R.id.load_more_layout).performClick();
		// 10 + 2 = 12 shows the failed second page, not a later one, was requested.
		StubBackend.waitFor(() -> rows(list).getCount() == 12);
	}

	@Test
	public void aSentYearWithMorePagesLoadsThemAndRetriesAFailedOne() throws Exception {
		// One packet this year keeps that list at one row, while last year gets twelve.
		RedBagFixture.packet(ME, FRIEND, now - 60000, "");
		for (int i = 0; i < 12; i++) {
			RedBagFixture.packet(ME, FRIEND, lastYear() - 60000 * (i + 1), "");
		}
		MySendRedBagActivity.startAct(home);
		MySendRedBagActivity list = RedBagFixture.opened(MySendRedBagActivity.class);
		assertEquals(1, rows(list).getCount());
		pickLastYear(list);
		StubBackend.waitFor(() -> rows(list).getCount() == 10);
		aFailedPageIsAskedForAgain(list);
	}

	@Test
	public void aYearPickedAfterAnEmptyYearShowsItsRows() throws Exception {
		Calendar last = Calendar.getInstance();
		last.add(Calendar.YEAR, -1);
		// The only packet, sent exactly a year ago and never claimed, is long past its seven days,
		// so it reads as expired.
		RedBagFixture.packet(ME, FRIEND, last.getTimeInMillis(), "");
		MySendRedBagActivity.startAct(home);
		MySendRedBagActivity list = RedBagFixture.opened(MySendRedBagActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_red_bag_record_text).getVisibility());

		pickLastYear(list);
		StubBackend.waitFor(() -> rows(list).getCount() == 1);
		// The year label changes to last year once its rows load.
		assertEquals(String.valueOf(year - 1), text(list, R.id.red_bag_year_time_text));
		assertEquals(View.GONE, list.findViewById(R.id.no_red_bag_record_text).getVisibility());
		assertEquals("已过期", text(rows(list).getView(0, null, null), R.id.get_state_text));
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() throws Exception {
		// Twelve received packets this year give the list a second page to fail.
		received(12);
		MyGetRedBagActivity.startAct(home);
		MyGetRedBagActivity list = RedBagFixture.opened(MyGetRedBagActivity.class);
		aFailedPageIsAskedForAgain(list);
	}
}
