/*
 * Tests the task centre reached from home tile 6: the red dot on that tile, the to-do and received
 * tabs, and the hot-activity list with praise, opening, sharing and pull to refresh. Each test
 * edits the server's data before building screens, so the values asserted come from what the
 * server returns. progress is also used by JobDetailsActivityTest to read one user's counts for
 * one task straight from the server.
 */
package com.brinetor.mobile.wom.module.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.module.Screens;
import static com.brinetor.mobile.wom.module.Screens.text;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest {

	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Screens.loggedIn();
		// Stored clicks are cleared so only the click a test saves is sent.
		DBUtil.getClickLogDao().deleteBuilder().delete();
		DBUtil.getDataLogDao().deleteBuilder().delete();
	}

	static JSONObject progress(BackendServer server, String tid) {
		JSONObject users = server.data().optJSONObject("tasks").optJSONObject("users");
		JSONObject user = users.optJSONObject(StubBackend.PHONE);
		// Returns an empty object instead of null when the user or the task has no record, so
		// callers can use optInt or put on it directly. Writes to that fresh empty object do not
		// reach the server's data; only an existing record is shared.
		return user == null || user.optJSONObject(tid) == null ? new JSONObject() : user.optJSONObject(tid);
	}

	static View homeTile(MainActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// A fresh view from the adapter, so the dot shows the adapter's state at the moment of the
		// call.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Home: a recorded step click, counted by the server, lights the task tile's dot; its tap opens the to-do tab. */
	@Test
	public void homeDotFollowsTheUsersTaskProgress() throws Exception {
		// The user starts with step S10010002 of T1001 already counted once.
		server.data().getJSONObject("tasks").getJSONObject("users")
				.put(StubBackend.PHONE, new JSONObject("{'T1001': {'fnum': {'S10010002': 1}}}"));
		// A stored 1.3 click that the home screen sends when it starts. The server counts it as
		// S10010001, as checked below.
		DBUtil.saveClickLog("1.3");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// jobFlag becomes true once the home screen has its task answer, and only then is the dot
		// read.
		StubBackend.waitFor(() -> SingletonData.getInstance().jobFlag);
		assertEquals(View.VISIBLE, homeTile(home, 6).findViewById(R.id.module_item_red_dot).getVisibility());
		assertEquals(1, progress(server, "T1001").getJSONObject("fnum").getInt("S10010001"));
		// The sent click is kept as one data log, which marks it counted.
		StubBackend.waitFor(() -> DBUtil.getDataLogDao().queryForAll().size() == 1);
		Screens.tapRow((GridView) home.findViewById(R.id.gridView), 6);
		// Opening from the lit tile selects the to-do tab.
		assertTrue(Screens.next(home, JobListActivity.class).findViewById(R.id.text_tab_starting_jobs).isSelected());
	}

	private static ListView tasks(JobListActivity list) {
		return (ListView) list.findViewById(R.id.listview_starting_jobs);
	}

	/** Task centre from the tile: to-do tasks, read again on a detail's 1001 (data or not); received tasks. */
	@Test
	public void taskTileOpensToDoAndReceivedTasks() throws Exception {
		JobListActivity list = Screens.next(Screens.tapTile(6), JobListActivity.class);
		list.findViewById(R.id.text_tab_starting_jobs).performClick();
		// The list is looked up again on each poll because a tab switch can put a different list
		// in place.
		StubBackend.waitFor(() -> tasks(list) != null && tasks(list).getAdapter().getCount() == 3);
		assertEquals("查套餐 领流量", text(tasks(list).getAdapter().getView(0, null, tasks(list)), R.id.text_job_title));
		progress(server, "T1001").put("got", 1);
		// With T1001 marked got, result 1001 with null data makes the list reread the server and
		// drop that task: 3 tasks become 2.
		list.onActivityResult(1, 1001, null);
		StubBackend.waitFor(() -> tasks(list).getAdapter().getCount() == 2);

		// The to-do list is kept so the next wait can tell when the received tab has put its own
		// list in place.
		ListView todo = tasks(list);
		list.findViewById(R.id.text_tab_received_jobs).performClick();
		StubBackend.waitFor(() -> tasks(list) != todo && tasks(list) != null && tasks(list).getAdapter().getCount() == 2);
		// The task just received now heads the received tab.
		assertEquals("查套餐 领流量", text(tasks(list).getAdapter().getView(0, null, tasks(list)), R.id.text_job_title));
	}

	private static ListView hotList(Activity activity) {
		// The pull-to-refresh wrapper holds the actual ListView.
		return ((PullToRefreshListView) activity.findViewById(R.id.listview_hot_jobs)).getRefreshableView();
	}

	/** An activity that the server sends without its menu ids ("me") is listed and opens like the others. */
	@Test
	public void hotActivityWithoutMenuIdsIsListed() throws Exception {
		// Removes me from the second hot activity only, so the first still has it.
		server.data().getJSONObject("hotacti").getJSONArray("list").getJSONObject(1).remove("me");
		JobListActivity list = Screens.next(Screens.tapTile(6), JobListActivity.class);
		StubBackend.waitFor(() -> hotList(list).getAdapter() != null && hotList(list).getAdapter().getCount() == 2);
		View row = hotList(list).getAdapter().getView(1, null, hotList(list));
		assertEquals("新年抽奖", text(row, R.id.job_title));
		row.findViewById(R.id.job_all).performClick();
		// This activity opens through the intent's data string. The first activity, in the next
		// test, opens WebViewActivity with a url extra instead.
		assertEquals("http://127.0.0.1/html/hot/a2002.html", shadowOf(list).getNextStartedActivity().getDataString());
	}

	/** Hot activities: the list, a praise counted once, opening one, sharing one, pulling to refresh. */
	@Test
	public void hotActivitiesPraiseOpenShareRefresh() throws Exception {
		JobListActivity list = Screens.next(Screens.tapTile(6), JobListActivity.class);
		StubBackend.waitFor(() -> hotList(list).getAdapter() != null && hotList(list).getAdapter().getCount() == 2);
		View row = hotList(list).getAdapter().getView(0, null, hotList(list));
		assertEquals("进行中", text(row, R.id.job_state));
		assertEquals("12", text(row, R.id.job_dz));

		row.findViewById(R.id.dz).performClick();
		// The praise is recorded on the server under A2001.
		StubBackend.waitFor(() -> server.data().toString().contains("\"praised\":[\"A2001\"]"));
		// Advances the main looper two seconds, and the count is read only after that.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// 12 plus this praise gives 13.
		assertEquals("13", text(row, R.id.job_dz));
		row.findViewById(R.id.dz).performClick();
		// A second praise on the same activity is refused with a toast.
		assertEquals("您已经赞过这个活动咯！", ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.job_all).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://127.0.0.1/html/hot/a2001.html", open.getStringExtra("url"));

		row.findViewById(R.id.job_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_way_qq).performClick();
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("热门任务"));

		// Pull to refresh asks again: the server's like count comes back.
		server.data().getJSONObject("hotacti").getJSONArray("list").getJSONObject(0).put("nu", 40);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview_hot_jobs);
		long t = SystemClock.uptimeMillis();
		// A down at y 0, then moves to 40 and 2000, drags the list far down to start a refresh.
		// The up after the loop releases it.
		for (float y : new float[] { 0, 40, 2000 }) {
			pull.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
		// The refresh reads the server again, so the 40 set above replaces the 13 shown.
		StubBackend.waitFor(() -> "40".equals(text(hotList(list).getAdapter().getView(0, null, hotList(list)), R.id.job_dz)));
		// Refreshing has ended by the time the new count shows.
		assertFalse(pull.isRefreshing());
	}
}
