/*
 * Drives the gifts screen end to end under Robolectric, reached from the home screen's side menu
 * through AccountSteps, with the gifts served by the stub backend. Small helpers find the list,
 * build a row through its adapter, open the screen or a gift's detail screen, and reach the detail
 * screen's action buttons. Each step builds the next screen from the intent the previous tap
 * started, so a tap that starts nothing or something else stops the test there.
 */
package com.brinetor.mobile.points;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.points.bean.GiftData;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyGiftsActivityTest {

	private static ListView list(MyGiftsActivity screen) {
		return (ListView) screen.findViewById(R.id.my_gifts_listview);
	}

	/**
	 * Builds a new view for position i with no recycled view, so the texts come straight from the
	 * adapter's current data and not from whatever the ListView has laid out.
	 */
	private static View row(MyGiftsActivity screen, int i) {
		return list(screen).getAdapter().getView(i, null, list(screen));
	}

	/**
	 * Taps the side menu's gifts entry, then builds the MyGiftsActivity from the intent that tap
	 * started.
	 */
	private MyGiftsActivity open(MainActivity home) {
		tapMenu(home, R.id.my_prizes_layout);
		return started(home, MyGiftsActivity.class);
	}

	/** Taps row i and opens the gift screen that it starts for a result. */
	private static VirtualCardActivity openGift(MyGiftsActivity screen, int i) {
		// Passes a freshly built row, the position and i as the id, so the list's item click
		// listener fires as it would for a real tap.
		list(screen).performItemClick(row(screen, i), i, i);
		return started(screen, VirtualCardActivity.class);
	}

	/**
	 * Going up from the first right action gives the container that holds all of them; the tests
	 * index it directly, child 0 for sharing and child 1 for deleting, each child wrapping its
	 * button as its own first child.
	 */
	private static ViewGroup actions(VirtualCardActivity card) {
		return (ViewGroup) ((UIActionBar) card.findViewById(R.id.virtualc_actionbar)).getRightAction(0).getParent();
	}

	@Test
	public void menuOpensAllGiftsAndTheUnusedTab() throws Exception {
		MyGiftsActivity screen = open(menuHost());
		// All four gifts show before a tab is chosen; the unused tab narrows them to two.
		assertEquals(4, list(screen).getAdapter().getCount());
		assertEquals("100M省内流量包", text(row(screen, 0), R.id.name_tv));
		assertEquals("未使用", text(row(screen, 0), R.id.state_tv));
		screen.findViewById(R.id.my_gifts_tab_unused).performClick();
		// The tab reloads asynchronously, so the count is polled with waitFor rather than asserted
		// at once.
		waitFor(() -> list(screen).getAdapter().getCount() == 2);
		assertTrue(screen.findViewById(R.id.my_gifts_tab_unused).isSelected());
	}

	@Test
	public void aGiftShowsItsDetailsAndShares() throws Exception {
		// Row 1 is the second gift; its name, price, serial, card number and password are checked
		// against the backend's data.
		VirtualCardActivity card = openGift(open(menuHost()), 1);
		View page = card.getWindow().getDecorView();
		assertEquals("10元话费充值卡", text(page, R.id.virtualc_name));
		assertEquals("500沃贝", text(page, R.id.virtualc_points));
		assertEquals("G1002", text(page, R.id.virtualc_serial_num));
		assertEquals("WK56781002", text(page, R.id.virtualc_kh));
		assertEquals("175306", text(page, R.id.virtualc_pwd));
		((ViewGroup) actions(card).getChildAt(0)).getChildAt(0).performClick();
		// The share tap opens a dialog, found by the share-way button it contains before that
		// button is tapped.
		Dialog share = dialogWith(R.id.share_way_sina);
		share.findViewById(R.id.share_way_sina).performClick();
		// The share way starts a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT, so it is unwrapped to check ACTION_SEND and the text naming the gift.
		Intent sent = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("领到了10元话费充值卡"));
	}

	/** A row reused for another gift while its picture loads does not ask for the old picture again, and shows the new one. */
	@Test
	public void aReusedRowKeepsItsNewGiftsPicture() throws Exception {
		MyGiftsActivity screen = open(menuHost());
		// The picture server's port comes from the wom.stub.files.port system property, falling
		// back to one above BackendServer.PORT.
		String files = "http://127.0.0.1:" + Integer.getInteger("wom.stub.files.port", BackendServer.PORT + 1) + "/";
		// The nanoTime query makes both URLs new to this run, so no earlier cached download can
		// satisfy the load.
		String fresh = "?" + System.nanoTime();
		((GiftData) list(screen).getAdapter().getItem(0)).imgUrl = files + "startad_top.png" + fresh;
		((GiftData) list(screen).getAdapter().getItem(1)).imgUrl = files + "startad_bottom.png" + fresh;
		// Rows 0 and 1 now point at different pictures, which the shared check needs when it
		// reuses one row for the other gift.
		ActiListActivityTest.reusedRowKeepsTheNewPicture(list(screen));
	}

	@Test
	public void deletingAfterConfirmingReloadsTheListAndTheMenuCount() throws Exception {
		MainActivity home = menuHost();
		MyGiftsActivity screen = open(home);
		VirtualCardActivity card = openGift(screen, 0);
		((ViewGroup) actions(card).getChildAt(1)).getChildAt(0).performClick();
		// The delete action is child 1; its tap opens a confirm dialog found by its confirm
		// button.
		Dialog confirm = dialogWith(R.id.comfirm_btn);
		assertEquals("您确定要删除该礼品？", text(confirm, R.id.msg_text));
		confirm.findViewById(R.id.comfirm_btn).performClick();
		// The card screen finishes only after the delete is answered, so the wait must come before
		// the result code is read.
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// The card's result is handed to the gifts screen by hand; RESULT_OK makes it reload, and
		// four gifts less the deleted one leaves three rows.
		shadowOf(screen).receiveResult(new Intent(screen, VirtualCardActivity.class), Activity.RESULT_OK, new Intent());
		waitFor(() -> list(screen).getAdapter().getCount() == 3);
		// Pausing and resuming the home screen makes the side menu ask for its counts again, after
		// which the gifts count reads 1.
		homeScreen.pause().resume();
		TextView count = (TextView) home.getSlidingMenu().findViewById(R.id.my_prizes_number);
		waitFor(() -> "1".equals(count.getText().toString()));
	}
}
