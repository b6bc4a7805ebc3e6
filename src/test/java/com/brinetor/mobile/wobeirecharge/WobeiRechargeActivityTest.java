/*
 * Tests the wobei recharge screen opened from the main menu. It covers the fields that enable OK,
 * the confirm dialog, the success page, a refused card, and the records list with paging and
 * refresh. It also checks that a destroyed screen can be collected. recharge fills both fields,
 * taps OK, checks that the confirm dialog repeats the number and confirms. Results are then read
 * from the screens and from the backend's data through menuFigures and BackendServer.
 */
package com.brinetor.mobile.wobeirecharge;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WobeiRechargeActivityTest {

	private WobeiRechargeActivity open() throws Exception {
		com.brinetor.mobile.wom.main.MainActivity home = menuHost();
		tapMenu(home, R.id.wobei_recharge_layout);
		return started(home, WobeiRechargeActivity.class);
	}

	private static void fill(WobeiRechargeActivity screen, String number, String card) {
		((EditText) screen.findViewById(R.id.wbrecharge_num_edit)).setText(number);
		((EditText) screen.findViewById(R.id.wbrecharge_kh_edit)).setText(card);
	}

	private static void recharge(WobeiRechargeActivity screen, String number, String card) {
		fill(screen, number, card);
		screen.findViewById(R.id.wbrecharge_btn).performClick();
		// dialogWith finds the dialog holding the OK button, whose top line must echo the number
		// being recharged.
		Dialog dialog = dialogWith(R.id.recharge_dialog_ok);
		assertEquals(number, text(dialog, R.id.dialog_top_message));
		dialog.findViewById(R.id.recharge_dialog_ok).performClick();
	}

	@Test
	public void rechargeMovesTheCardsWobeiToTheNumber() throws Exception {
		WobeiRechargeActivity screen = open();
		// The number field starts out filled with the logged-in number.
		assertEquals(StubBackend.PHONE, text(screen, R.id.wbrecharge_num_edit));
		recharge(screen, "18687654321", "WB20260001");
		RechargeOkActivity done = started(screen, RechargeOkActivity.class);
		View page = done.getWindow().getDecorView();
		assertEquals("充值成功", text(page, R.id.rechargeok_tips));
		assertEquals("充值号码：18687654321", text(page, R.id.rechargeok_num));
		assertEquals("获得沃贝：100", text(page, R.id.rechargeok_wobei));
		// The card field is emptied after a successful recharge.
		assertEquals("", text(screen, R.id.wbrecharge_kh_edit));
		// The card's points go to the target number, and the backend records the card as used by
		// that number.
		assertEquals(160, menuFigures("18687654321").getInt("points"));
		assertEquals("18687654321", BackendServer.start().data().getJSONObject("points").getJSONObject("cards")
				.getJSONObject("WB20260001").getString("usedBy"));
		done.findViewById(R.id.rechargeok_btn).performClick();
		// The success page's button finishes the page.
		assertTrue(done.isFinishing());
	}

	/** A screen that was left is not kept alive by its views. */
	@Test
	public void aDestroyedScreenIsReleased() throws Exception {
		ActivityController<WobeiRechargeActivity> screen = Robolectric.buildActivity(WobeiRechargeActivity.class).setup();
		WeakReference<WobeiRechargeActivity> left = new WeakReference<>(screen.get());
		screen.pause().stop().destroy();
		// Nulling the controller drops the last strong reference the test holds; without it the
		// activity could never be collected.
		screen = null;
		// The garbage collector is asked up to 50 times with 20 ms pauses, about one second in
		// all, stopping as soon as the reference is cleared.
		for (int i = 0; i < 50 && left.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(left.get());
	}

	@Test
	public void okIsEnabledOnlyForElevenDigitsAndACard() throws Exception {
		WobeiRechargeActivity screen = open();
		View ok = screen.findViewById(R.id.wbrecharge_btn);
		fill(screen, "1868765432", "WB20260001");
		// A 10-digit number keeps OK unclickable even with a card filled in.
		assertFalse(ok.isClickable());
		screen.findViewById(R.id.wbrecharge_kh_edit).requestFocus();
		// Focusing the card field makes wbrecharge_num_text visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wbrecharge_num_text).getVisibility());
		// A card made of a single space counts as empty.
		fill(screen, "18687654321", " ");
		assertFalse(ok.isClickable());
		fill(screen, "18687654321", "WB20260001");
		assertTrue(ok.isClickable());
	}

	@Test
	public void aUsedCardIsRefusedWithItsMessage() throws Exception {
		WobeiRechargeActivity screen = open();
		recharge(screen, StubBackend.PHONE, "WB20250009");
		waitFor(() -> "该充值卡已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// A refused card stays in its field, and the balance stays at 1280.
		assertEquals("WB20250009", text(screen, R.id.wbrecharge_kh_edit));
		assertEquals(1280, menuFigures().getInt("points"));
	}

	@Test
	public void recordsListLoadsMoreAndRefreshes() throws Exception {
		WobeiRechargeActivity screen = open();
		// The action bar's first right-hand action opens the records.
		rightAction(screen.findViewById(R.id.wbrecharge_actionbar), 0).performClick();
		WobeiRRcordsActivity records = started(screen, WobeiRRcordsActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.rechargerecords_listview);
		ListView list = pull.getRefreshableView();
		// The adapter counts one row more than there are records, hence the minus one; row 0 is
		// already a record.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("WB20250111", text(list.getAdapter().getView(0, null, list), R.id.recharger_kh));
		View more = records.findViewById(R.id.load_more_layout);
		assertTrue(more.isEnabled());
		more.performClick();
		// Loading more brings the list to 12 records, after which the more-row is disabled and
		// says that loading is done.
		waitFor(() -> list.getAdapter().getCount() - 1 == 12);
		assertFalse(more.isEnabled());
		assertEquals("数据加载完成", text(records, R.id.load_more_item_text));
		// Pull-to-refresh reloads only the first page of 10 and enables loading more again.
		pull(pull);
		waitFor(() -> list.getAdapter().getCount() - 1 == 10);
		assertTrue(more.isEnabled());
	}
}
