/*
 * Checks that each click is counted twice, in the click log reached through DBUtil and in
 * HbDataBaseHelper's per-button counts. It then checks that HeartBeatUtil reports those counts to
 * the server and removes them afterwards. isDue is tested as a pure function of the last report
 * time, the current time and the counts. subtractCounts is tested against clicks that arrive after
 * a snapshot has been taken.
 */
package com.brinetor.mobile.wom.hb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.wom.SetActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stub.backend.BackendServer;

/** Usage counting (DBUtil, HbDataBaseHelper) and the heartbeat that reports the counts after login. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatUtilTest {

	@Test
	public void clicksAreCountedAndReportedByTheHeartbeat() throws Exception {
		BackendServer server = StubBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		// Compares against the starting count rather than zero, so earlier rows in the click log
		// cannot upset the check.
		long clicksBefore = DBUtil.getClickLogDao().queryBuilder().where().eq("btnId", "1.1.6").and()
				.eq("phoneNumber", StubBackend.PHONE).countOf();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
		set.findViewById(R.id.about_us_button).performClick();
		set.findViewById(R.id.about_us_button).performClick();
		assertEquals(clicksBefore + 2, DBUtil.getClickLogDao().queryBuilder().where().eq("btnId", "1.1.6").and()
				.eq("phoneNumber", StubBackend.PHONE).countOf());
		// The about-us button is counted under 1.1.6.
		assertEquals(Integer.valueOf(2), HbDataBaseHelper.getCounts(app).get("1.1.6"));

		HeartBeatUtil.startCollectData(app);
		StubBackend.waitFor(() -> server.data().optJSONObject("heartbeat").has(StubBackend.PHONE));
		JSONArray beats = server.data().getJSONObject("heartbeat").getJSONArray(StubBackend.PHONE);
		JSONObject beat = beats.getJSONObject(0);
		// cnt joins button id and count with a comma, so two clicks on 1.1.6 give 1.1.6,2.
		assertEquals("1.1.6,2", beat.getString("cnt"));
		assertEquals(StubBackend.PHONE, beat.getString("num"));
		assertEquals("1.0", beat.getString("op"));
		// After a successful report, the counts that were sent are removed locally.
		StubBackend.waitFor(() -> HbDataBaseHelper.getCounts(app).isEmpty());
	}

	@Test
	public void heartbeatIsDueFirstDailyOrWhenEnoughUseIsCounted() {
		// now lies 100 intervals in, so subtracting one interval still leaves a positive time.
		// Last time 0 is due, and one unit ago with THRESHOLD - 1 counts is not. Adding one more
		// count elsewhere reaches THRESHOLD and is due, and a full interval ago is due even with
		// no counts.
		long now = 100L * Configs.HEARTBEAT_ALARM_INTERVAL_MILLIS;
		Map<String, Integer> few = Collections.singletonMap("1.1.6", Configs.HEARTBEAT_THRESHOLD - 1);
		Map<String, Integer> many = new HashMap<>();
		many.put("1.1.6", Configs.HEARTBEAT_THRESHOLD - 1);
		many.put("1.3", 1);
		assertTrue(HeartBeatUtil.isDue(0, now, few));
		assertFalse(HeartBeatUtil.isDue(now - Configs.HEARTBEAT_UNIT, now, few));
		assertTrue(HeartBeatUtil.isDue(now - Configs.HEARTBEAT_UNIT, now, many));
		assertTrue(HeartBeatUtil.isDue(now - Configs.HEARTBEAT_ALARM_INTERVAL_MILLIS, now, Collections.emptyMap()));
	}

	@Test
	public void countsSentAreSubtractedAndLaterClicksKept() {
		Application app = RuntimeEnvironment.getApplication();
		HbDataBaseHelper.incrementCount(app, "1.3");
		HbDataBaseHelper.incrementCount(app, "1.3");
		// The snapshot holds 1.3 = 2 and the empty key. After two more clicks and the subtraction,
		// 1.3 is 3 - 2 = 1 and 1.8 is 1, and size 2 proves the empty key is not left behind.
		HbDataBaseHelper.incrementCount(app, "");
		Map<String, Integer> sent = HbDataBaseHelper.getCounts(app);
		HbDataBaseHelper.incrementCount(app, "1.3");
		HbDataBaseHelper.incrementCount(app, "1.8");
		HbDataBaseHelper.subtractCounts(app, sent);
		Map<String, Integer> left = HbDataBaseHelper.getCounts(app);
		assertEquals(Integer.valueOf(1), left.get("1.3"));
		assertEquals(Integer.valueOf(1), left.get("1.8"));
		assertEquals(2, left.size());
	}
}
