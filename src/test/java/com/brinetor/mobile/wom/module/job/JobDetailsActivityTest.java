/*
 * Tests the task-detail screen that a to-do task row opens, and its static click-log helpers.
 * openDetail goes through the task list: it waits for the three to-do tasks, taps a row, and
 * builds the detail activity from the intent the list started for a result. The step helpers read
 * rows built fresh from the steps adapter, where row 3 holds the reward button. Progress is
 * checked on the server's data through JobListActivityTest.progress. Both local log tables are
 * emptied before each test, so clicks stored by one test never count in another.
 */
package com.brinetor.mobile.wom.module.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.job.model.ClickLog;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.job.model.Job;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.module.Screens;
import com.brinetor.mobile.wom.sc.R;

import com.umeng.share.ShareEditDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsActivityTest {

	BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Unlike the other module tests, the session is set up here without Screens.loggedIn, so
		// mAutoLoginComplete is left as it is.
		server = StubBackend.start();
		StubBackend.login(RuntimeEnvironment.getApplication());
		// Earlier stored clicks or data logs would change the step counts and the click log these
		// tests expect, so both tables are cleared.
		DBUtil.getClickLogDao().deleteBuilder().delete();
		DBUtil.getDataLogDao().deleteBuilder().delete();
	}

	private ActivityController<JobDetailsActivity> openDetail(int row) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobListActivity.class).putExtra("isRedFlag", true);
		JobListActivity list = Robolectric.buildActivity(JobListActivity.class, intent).setup().get();
		ListView tasks = (ListView) list.findViewById(R.id.listview_starting_jobs);
		// Waits for the three to-do tasks from the server, so rows 0 and 1 used by the tests
		// exist.
		StubBackend.waitFor(() -> tasks.getAdapter().getCount() == 3);
		Screens.tapRow(tasks, row);
		StubBackend.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		// The detail is started for a result, so its intent sits in the for-result queue. The
		// result code it sets, 1001, is checked later.
		Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(JobDetailsActivity.class, detail).setup();
	}

	private static View row(JobDetailsActivity detail, int position) {
		ListView steps = (ListView) detail.findViewById(R.id.listview_job_detail_steps);
		// Builds a new row on every call, so the text read reflects the adapter's data after a
		// reload.
		return steps.getAdapter().getView(position, null, steps);
	}

	private static String rowText(JobDetailsActivity detail, int position, int id) {
		return Screens.text(row(detail, position), id);
	}

	private static void tapRow(JobDetailsActivity detail, int position) {
		((ListView) detail.findViewById(R.id.listview_job_detail_steps)).performItemClick(row(detail, position), position, position);
	}

	private static void claim(JobDetailsActivity detail) {
		// For the tasks used here, row 3 of the steps list carries the reward button.
		row(detail, 3).findViewById(R.id.btn_job_reward).performClick();
	}

	private JSONObject progress(String tid) {
		return JobListActivityTest.progress(server, tid);
	}

	/** Task detail: steps and progress, a web step visited, a click step counted, the reward refused then received. */
	@Test
	public void stepsVisitedThenRewardClaimed() throws Exception {
		ActivityController<JobDetailsActivity> controller = openDetail(0);
		JobDetailsActivity detail = controller.get();
		assertEquals("1. 查看我的套餐", rowText(detail, 1, R.id.text_step_name));
		// Step rows start at 1. Progress shows done/required until the step is complete.
		assertEquals("0/1", rowText(detail, 1, R.id.text_step_progress));
		claim(detail);
		// A claim before every step is done is refused with a toast.
		assertEquals("请完成全部活动步骤", ShadowToast.getTextOfLatestToast());

		tapRow(detail, 2);
		Intent web = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/html/task/act1.html?num=" + StubBackend.PHONE, web.getStringExtra("url"));
		// Visiting the web step alone is enough for the server to count S10010002 once.
		StubBackend.waitFor(() -> progress("T1001").toString().contains("\"S10010002\":1"));

		// The meal step: the meal screen logs the "1.3" click, counted by the reload on return.
		tapRow(detail, 1);
		DBUtil.saveClickLog("1.3");
		controller.pause().resume();
		// Both steps must read completed before the claim below can succeed.
		StubBackend.waitFor(() -> "已完成".equals(rowText(detail, 1, R.id.text_step_progress))
				&& "已完成".equals(rowText(detail, 2, R.id.text_step_progress)));

		claim(detail);
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEditDialog);
		ListView rewards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_reward_list);
		// The reward dialog lists two lines for this task. Row 0 gives the traffic reward result.
		assertEquals(2, rewards.getAdapter().getCount());
		assertEquals("领取成功：50M省内流量", Screens.text(rewards.getAdapter().getView(0, null, rewards), R.id.text_reward_result));
		// 1001 is the result that makes the task list read its tasks again, as JobListActivityTest
		// checks.
		assertEquals(1001, shadowOf(detail).getResultCode());
		// 1290 is the balance the server holds after crediting the task's Wobei.
		assertEquals(1290, Screens.points(server));

		claim(detail);
		// Once the reward has been taken, a second claim gets a refusal toast.
		StubBackend.waitFor(() -> "您已领取过该任务的奖励".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The share step: a message-only step, sharing counted by the click rules at once, a repeatable reward. */
	@Test
	public void shareStepCountedAndRepeatableTaskStartsAgain() throws Exception {
		// Task row 1 has a share step at row 1 and a step not yet open at row 2.
		JobDetailsActivity detail = openDetail(1).get();
		tapRow(detail, 2);
		assertEquals("该步骤暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());

		tapRow(detail, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_way_sina).performClick();
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("一起来做任务"));
		// The share counts as soon as a platform is chosen, with no pause or resume needed.
		StubBackend.waitFor(() -> "已完成".equals(rowText(detail, 1, R.id.text_step_progress)));

		claim(detail);
		StubBackend.waitFor(() -> progress("T1002").optInt("got") == 1);
		// For this repeatable task the claim sets got to 1 and empties fnum, the per-step counts,
		// so the task can start again from zero.
		assertEquals(0, progress("T1002").getJSONObject("fnum").length());
		assertEquals(1285, Screens.points(server));
	}

	/** Click log: one click per interval, no entry (nor trailing ';') for a step without clicks, counted clicks skipped. */
	@Test
	public void clickLogCountsByIntervalAndSkipsCountedClicks() throws Exception {
		Job job = new Job();
		job.id = "T9";
		// The task runs from ten hours ago until one hour ahead, so all three clicks below fall
		// inside it.
		job.startTime = System.currentTimeMillis() - 10 * 3600000L;
		job.endTime = System.currentTimeMillis() + 3600000L;
		// S90000001 lists the 1.3 button. S90000002 lists 1.5, which never gets a click, so it
		// must leave no entry in the log.
		job.btns = "S90000001-1.3,1.3.1;3,2|S90000002-1.5;1,0";
		long t0 = job.startTime + 1000;
		// Three 1.3 clicks at 0, 1 and 3 hours after the start. The expected count is 2, not 3,
		// which is what the interval rule must yield.
		for (long at : new long[] { t0, t0 + 3600000L, t0 + 3 * 3600000L }) {
			ClickLog click = new ClickLog();
			click.btnId = "1.3";
			click.phoneNumber = StubBackend.PHONE;
			click.ctime = at;
			DBUtil.getClickLogDao().create(click);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array and a list hold the callback's results, because the lambda cannot
		// assign local variables.
		String[] log = new String[1];
		List<DataLog> kept = new ArrayList<DataLog>();
		JobDetailsActivity.getClickLog(activity, StubBackend.PHONE, job, (clickLog, dataLogs) -> {
			log[0] = clickLog;
			kept.addAll(dataLogs);
		});
		StubBackend.waitFor(() -> log[0] != null);
		// Only S90000001 appears, with a count of 2. The log ends there, with no ';' or entry for
		// S90000002.
		assertTrue(log[0], log[0].endsWith("/T9-S90000001,2"));
		// The kept data log records the latest counted click, at t0 plus three hours.
		assertEquals(t0 + 3 * 3600000L, kept.get(0).ctime);

		// Saving the kept data logs marks these clicks as counted, so the same call must now
		// report nothing.
		JobDetailsActivity.saveDataLog(kept);
		StubBackend.waitFor(() -> DBUtil.getDataLogDao().queryForAll().size() == 1);
		log[0] = null;
		JobDetailsActivity.getClickLog(activity, StubBackend.PHONE, job, (clickLog, dataLogs) -> log[0] = clickLog);
		StubBackend.waitFor(() -> log[0] != null);
		// The result is an empty string, not null, when every click is already counted.
		assertEquals("", log[0]);
	}
}
