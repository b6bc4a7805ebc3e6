/*
 * Checks the points screen reached from the side menu: the balance, this month's records, earlier
 * months loaded through the footer, pull to refresh, the help page and the menu's counts after
 * leaving. The records sit in the ListView inside a PullToRefreshListView whose adapter also
 * counts the load-more footer, so rows subtracts footers to get record rows. Tests change
 * balances, records or outages on the stub backend through AccountSteps and then poll with
 * waitFor, since every load is asynchronous.
 */
package com.brinetor.mobile.points;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPointsActivityTest {

	private static ListView list(MyPointsActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
	}

	private static int rows(MyPointsActivity screen) {
		// The adapter count includes the load-more footer: three records plus one footer gives 4 -
		// 1 = 3.
		return list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount();
	}

	private MyPointsActivity open(MainActivity home) {
		tapMenu(home, R.id.my_points_layout);
		return started(home, MyPointsActivity.class);
	}

	@Test
	public void menuOpensTheBalanceAndThisMonthsRecords() throws Exception {
		MyPointsActivity screen = open(menuHost());
		assertEquals("1280", text(screen, R.id.total_points));
		assertEquals(3, rows(screen));
		View first = list(screen).getAdapter().getView(0, null, list(screen));
		assertEquals("完成任务奖励", text(first, R.id.name_tv));
		// The first record is an income of 10, so its type label is the income string.
		assertEquals("+10", text(first, R.id.my_points_number));
		assertEquals(screen.getString(R.string.income), text(first, R.id.type_name_tv));
	}

	/** Load more shows last month, then the one before and ends; a failed one asks for the same month again. */
	@Test
	public void loadMoreAddsEarlierMonthsAndRetriesAFailedOne() throws Exception {
		MyPointsActivity screen = open(menuHost());
		View more = screen.findViewById(R.id.load_more_layout);
		// outage makes the backend fail requests to the points list path, so this load fails and
		// the footer goes back to its tap-to-load text.
		outage("/womthr/points_myPointsList.cst");
		more.performClick();
		waitFor(() -> "点击加载更多".equals(text(screen, R.id.load_more_item_text)));
		// An empty path ends the outage; the retry must ask for last month again, not the month
		// before, giving 3 + 2 = 5 rows.
		outage("");
		more.performClick();
		waitFor(() -> rows(screen) == 5);
		// Row 3 is the first of last month's records, placed after this month's three.
		assertTrue(text(list(screen).getAdapter().getView(3, null, list(screen)), R.id.name_tv).startsWith("兑换10元话费充值卡"));
		more.performClick();
		// The third tap loads the month before; three months shown ends the list, so the footer
		// disables itself and shows its done text.
		waitFor(() -> !more.isEnabled());
		assertEquals("已为您展示最近三个月沃贝收支记录！\n数据加载完成", text(screen, R.id.load_more_item_text));
	}

	/** A second tap while last month is loading asks for nothing: the next tap brings the month before. */
	@Test
	public void aTapWhileLoadingSkipsNoMonth() throws Exception {
		MyPointsActivity screen = open(menuHost());
		View more = screen.findViewById(R.id.load_more_layout);
		more.performClick();
		// This tap lands while the first load is still running; if it asked for a month, the next
		// tap would load a fourth instead of ending the list.
		more.performClick();
		waitFor(() -> rows(screen) == 5);
		more.performClick();
		waitFor(() -> !more.isEnabled());
		assertEquals("已为您展示最近三个月沃贝收支记录！\n数据加载完成", text(screen, R.id.load_more_item_text));
	}

	@Test
	public void pullToRefreshReloadsBalanceAndThisMonth() throws Exception {
		MyPointsActivity screen = open(menuHost());
		// The balance rises to 1300 and one record is added with ago 0, which places it in this
		// month, so the refreshed list shows four rows.
		menuFigures().put("points", 1300);
		pointsUser().getJSONArray("records").put(new JSONObject().put("ago", 0).put("at", "04 08:00:00")
				.put("type", 2).put("content", "签到奖励").put("count", "+20"));
		pull((PullToRefreshListView) screen.findViewById(R.id.listView));
		waitFor(() -> "1300".equals(text(screen, R.id.total_points)));
		assertEquals(4, rows(screen));
	}

	@Test
	public void helpOpensTheWobeiHelpPage() throws Exception {
		MyPointsActivity screen = open(menuHost());
		// The help button is the action bar's first right action.
		rightAction(screen.findViewById(R.id.ui_actionbar_home), 0).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The page url is the wom.help.url system property plus the mall help path, and must point
		// at the local server.
		assertEquals(System.getProperty("wom.help.url") + "/html/help/mall.html", page.getStringExtra("url"));
		assertTrue(page.getStringExtra("url").startsWith("http://127.0.0.1:"));
	}

	/** Leaving the screen (here by the bar's back button) makes the side menu ask for its counts again. */
	@Test
	public void backRefreshesTheMenusCounts() throws Exception {
		MainActivity home = menuHost();
		MyPointsActivity screen = open(home);
		// The figures change while the points screen is open, so only a fresh menu request can
		// show 1500 and 3.
		menuFigures().put("points", 1500).put("gifts", 3);
		tapBack(screen.findViewById(R.id.ui_actionbar_home));
		// tapBack must finish the screen; the home screen's menu counts are then polled until the
		// new balance appears.
		assertTrue(screen.isFinishing());
		TextView count = (TextView) home.getSlidingMenu().findViewById(R.id.my_points_number);
		waitFor(() -> "1500".equals(count.getText().toString()));
		assertEquals("3", ((TextView) home.getSlidingMenu().findViewById(R.id.my_prizes_number)).getText().toString());
	}
}
