/*
 * Checks the plan screen MyMealActivity against the stub backend's account. It covers the header
 * and plan figures, the bill rows and how they change when a bill month is chosen, the hall and
 * ranking links, and the MENU key. Every test builds a host with AccountSteps.host() and opens the
 * screen the way the plan tile does via open. It then reads the bill rows through rows and picks
 * months in the month dialog through chooseMonth. Loading after a month choice is asynchronous, so
 * those tests wait on the rows with StubBackend.waitFor before asserting.
 */
package com.brinetor.mobile.meal;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinetor.mobile.view.BillDialogCell;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.main.MainModuleFactory;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyMealActivityTest {

	/** The plan tile of the home screen opens the screen. */
	private MyMealActivity open(Activity host) {
		// The screen is reached through MainModuleFactory rather than built directly, so it runs
		// with the intent the factory makes.
		MainModuleFactory.toMealPage(host, null, "1.3");
		return started(host, MyMealActivity.class);
	}

	private static String rows(MyMealActivity screen) {
		// Each row of bill_content_layout becomes label=value; so that a whole bill compares as
		// one string, e.g. 账户余额=86.50元; for the balance row.
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.bill_content_layout);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			all.append(text(rows.getChildAt(i), R.id.bill_item_text1)).append('=')
					.append(text(rows.getChildAt(i), R.id.bill_item_text2)).append(';');
		}
		return all.toString();
	}

	private static String monthsAgo(int n) {
		// Calendar.add steps the year back when needed, so n = 1 in January gives December of the
		// year before; only year and month are printed, so the day of the month does not matter.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -n);
		return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(c.getTime());
	}

	private static void chooseMonth(MyMealActivity screen, String label) {
		// The dialog exists only after bill_select_month is clicked; cells are matched by their
		// label, and the first match is clicked.
		screen.findViewById(R.id.bill_select_month).performClick();
		ViewGroup cells = (ViewGroup) screen.mMonthDialog.findViewById(R.id.dialog_select_content);
		for (int i = 0; i < cells.getChildCount(); i++) {
			BillDialogCell cell = (BillDialogCell) cells.getChildAt(i);
			if (label.equals(text(cell, R.id.select_item_text))) {
				cell.performClick();
				return;
			}
		}
		// Fails the test when the dialog offers no such month.
		throw new AssertionError("no month " + label);
	}

	@Test
	public void opensWithThePlanItsRingsAndThisMonthsBalance() throws Exception {
		// These values are asserted right after opening with no wait, so the plan and this month's
		// rows must be in place once the screen is set up.
		MyMealActivity screen = open(host());
		assertEquals("【张三】", text(screen, R.id.username));
		assertEquals("沃4G畅享58元套餐", text(screen, R.id.mealType));
		assertEquals("86.50", text(screen, R.id.meal_user_remain));
		assertEquals("80分钟", text(screen.oneExpandable, R.id.head_item2));
		assertEquals("580MB", text(screen.twoExpandable, R.id.head_item2));
		assertEquals(" ( 3 ) ", text(screen.fourExpandable, R.id.head_item2));
		LinearLayout flowItems = (LinearLayout) screen.twoExpandable.findViewById(R.id.myContent);
		assertEquals(2, flowItems.getChildCount());
		// This month shows the date, the charges so far and the balance; a past month shows its
		// bill instead, as the next test checks.
		assertEquals("账单日期=" + monthsAgo(0) + ";本月已产生话费=58.00元;账户余额=86.50元;", rows(screen));
		assertEquals("(本月)", text(screen, R.id.bill_month));
		// Clicking the first child of the flow panel opens the panel and starts the arrow's
		// animation.
		screen.twoExpandable.getChildAt(0).performClick();
		assertTrue(screen.twoExpandable.isOpened());
		assertTrue(screen.arrow2.getAnimation() != null);
	}

	@Test
	public void choosingABillMonthLoadsItsBillAndThisMonthTheBalance() throws Exception {
		MyMealActivity screen = open(host());
		chooseMonth(screen, monthsAgo(1));
		// The total row appears only once the chosen month's bill has loaded.
		waitFor(() -> rows(screen).contains("账单合计"));
		assertEquals("账单日期=" + monthsAgo(1) + ";账单合计=66.60元;套餐月费=58.00元;夜间流量包=5.00元;套餐外通话费=3.60元;",
				rows(screen));
		assertEquals("(" + monthsAgo(1) + ")", text(screen, R.id.bill_month));
		// Choosing 本月 brings back the balance rows and the month label.
		chooseMonth(screen, "本月");
		waitFor(() -> rows(screen).contains("账户余额"));
		assertEquals("(本月)", text(screen, R.id.bill_month));
	}

	@Test
	public void aMonthWithoutBillShowsTheServersMessage() throws Exception {
		MyMealActivity screen = open(host());
		// Three months back has no bill: only the date row remains, and the server's message is
		// shown as a toast.
		chooseMonth(screen, monthsAgo(3));
		waitFor(() -> rows(screen).startsWith("账单日期=" + monthsAgo(3)));
		assertEquals("账单日期=" + monthsAgo(3) + ";", rows(screen));
		assertEquals("您查询的月份暂无账单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void businessHallOpensThePlansWebPage() throws Exception {
		MyMealActivity screen = open(host());
		screen.findViewById(R.id.business_hall_btn).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("手机营业厅", page.getStringExtra("title"));
		// The page URL is built on the stub backend's base URL.
		assertEquals(stub.backend.BackendServer.URL + "/html/hall/index.html", page.getStringExtra("url"));
	}

	@Test
	public void topRightMenuOpensThePlanRanking() throws Exception {
		MyMealActivity screen = open(host());
		// Right action 0 of the action bar opens the popup, and the popup's view_itemlist entry
		// starts MealTopActivity.
		rightAction(screen.findViewById(R.id.ui_actionbar_meal), 0).performClick();
		assertTrue(screen.mPopupWindow.isShowing());
		screen.mPopupWindow.getContentView().findViewById(R.id.view_itemlist).performClick();
		MealTopActivity top = started(screen, MealTopActivity.class);
		LinearLayout ranks = (LinearLayout) top.findViewById(R.id.meal_top_content);
		// The ranking lists three plans, numbered from 1.
		assertEquals(3, ranks.getChildCount());
		assertEquals("1", text(ranks.getChildAt(0), R.id.top_sort_num_text));
		assertTrue(text(ranks.getChildAt(0), R.id.top_desc_text).startsWith("沃4G畅享38元套餐"));
	}

	/** User type "3" has no menu action: the MENU key opens nothing (and does not fail). */
	@Test
	public void menuKeyWithoutTheMenuActionOpensNothing() throws Exception {
		Activity host = host();
		// The type is stored before the screen opens, so the action bar is built without a right
		// action and mPopupWindow stays null.
		new UserInfoSharedPreferences(host).setType("3");
		MyMealActivity screen = open(host);
		assertNull(((UIActionBar) screen.findViewById(R.id.ui_actionbar_meal)).getRightAction(0));
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertNull(screen.mPopupWindow);
	}
}
