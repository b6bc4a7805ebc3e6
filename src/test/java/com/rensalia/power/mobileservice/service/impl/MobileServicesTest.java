/*
 * Runs the mobile-service background services against stub CMS, FTP and score servers: the
 * heartbeat service's registration and heartbeats, tests ordered by the server, the 4G result path
 * over the CMS socket, and the resend and purge of stored rows. Each test queues orders or seeds
 * the ORMLite databases, starts services through Robolectric controllers recorded for destruction
 * in tearDown, then polls the stub servers and database rows until the asynchronous work has
 * finished.
 */
package com.rensalia.power.mobileservice.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.brinetor.mobile.ep.MobileEpActivity;
import com.brinetor.mobile.ep.MobileEpActivityTest;
import com.brinetor.mobile.ep.SpeedStandIns;
import com.brinetor.mobile.ep.TestResultFeedbackTest;
import com.brinetor.mobile.ep.test.TestConfigUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.rensalia.power.mobileservice.comm.CommMessage;
import com.rensalia.power.mobileservice.db.HeartDBHelper;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.rensalia.power.mobileservice.db.pojos.CellData;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.HeartData;
import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;
import com.rensalia.power.mobileservice.db.pojos.Result;
import com.rensalia.power.mobileservice.db.util.DBUtil;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.service.ITestService;
import com.rensalia.power.mobileservice.util.MobileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.cms.CmsServer;
import stub.cms.FtpServer;
import stub.speedtest.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class MobileServicesTest {
	/**
	 * Every service controller started by a test is kept here so tearDown can destroy it and no
	 * service outlives its test.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();
	private Application app;
	private CmsServer cms;

	@Before
	public void setUp() throws Exception {
		SpeedStandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		cms = CmsServer.start();
		// The services read their settings from the stored configuration, so the default test
		// configuration is saved before any service starts.
		TestConfigUtil.saveDefaultConfigs(app, TestConfigUtil.getTestConfigData(app));
	}

	@After
	public void tearDown() {
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		// One test sets ping.throw.times; it is cleared so the setting does not carry into later
		// tests.
		System.clearProperty("ping.throw.times");
	}

	private ServiceController<HeartService> startHeartService() {
		ServiceController<HeartService> heart = Robolectric.buildService(HeartService.class,
				new Intent(app, HeartService.class).putExtra("isFirst", true)).create().startCommand(0, 1);
		services.add(heart);
		return heart;
	}

	private static String order(int serial, int testObject) throws Exception {
		// Builds a command as the CMS sends it, with the creation time in whole seconds and the
		// ping target on the local host; the same JSON also serves as a user command once its
		// commType is changed.
		return new JSONObject().put("serialNum", serial).put("commCreatTime", (int) (System.currentTimeMillis() / 1000))
				.put("instanceId", 5).put("testObject", testObject).put("testMode", 1).put("pingTar", "127.0.0.1")
				.toString();
	}

	private List<CmdData> commands() {
		return TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForAll();
	}

	@Test
	public void theHeartServiceRegistersAndReportsItsHeartbeats() {
		// A one-element array lets the anonymous receiver record the broadcast flag for the
		// polling lambda.
		final boolean[] registered = new boolean[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				registered[0] = intent.getBooleanExtra("isRegistModel", false);
			}
		}, new IntentFilter("com.rensalia.power.mobileservice.register"));
		// The device starts unregistered, so the flag checked after the heartbeat service runs can
		// only come from that run.
		assertFalse(DBUtil.isRegist(app));
		startHeartService();
		SpeedStandIns.waitFor(10, () -> registered[0] && cms.heartbeats.size() == 1);
		assertTrue(DBUtil.isRegist(app));
		assertEquals(Collections.singletonList(SpeedStandIns.IMEI), cms.registered);
		JSONObject beat = cms.heartbeats.get(0);
		assertEquals(1, beat.optInt("heartbeatType"));
		assertEquals(80, beat.optInt("battery"));
		assertEquals(android.os.Build.MODEL, beat.optString("phoneModel"));
		// A heartbeat row is written and only counts as sent once its state is 1, which happens
		// after the CMS answer, so it is polled separately.
		SpeedStandIns.waitFor(5, () -> {
			List<HeartData> rows = HeartDBHelper.getHelper(app).getHeartRuntimeDao().queryForAll();
			return rows.size() == 1 && rows.get(0).getState() == 1;
		});
		HeartData row = HeartDBHelper.getHelper(app).getHeartRuntimeDao().queryForAll().get(0);
		assertEquals(beat.optInt("serialNumber"), row.getSerialNumber());
		// The cell rows for a heartbeat are stored under the heartbeat row's id.
		assertEquals(1, HeartDBHelper.getHelper(app).getCellRuntimeDao().queryForEq("id", row.getId()).size());
	}

	@Test
	public void aTestTheServerOrdersRunsOnTheSameEngineAndReportsBack() throws Exception {
		cms.orders.add(order(77, 2));
		MobileEpActivity screen = MobileEpActivityTest.open();
		MobileEpActivityTest.runTest(screen);
		// Two reports are expected, the screen's own run and the ordered one; the ordered one is
		// second and carries serial 77.
		SpeedStandIns.waitFor(20, () -> cms.reports.size() == 2 && cms.heartbeats.size() == 1);
		JSONObject ordered = cms.reports.get(1);
		assertEquals(77, ordered.getInt("serialNum"));
		assertEquals(2, ordered.getInt("commType"));
		assertEquals(5, ordered.getJSONArray("pings").length());
		assertEquals(0, ordered.getJSONArray("ftps").length());
		assertEquals(4, cms.heartbeats.get(0).getInt("heartbeatType"));
		// The order is acknowledged to the server by its serial number, and its command row ends
		// in state 2.
		assertEquals(Collections.singletonList(77), cms.acks);
		assertEquals(2, TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForEq("serialNum", 77).get(0).getState());
		// the screen scored its own run only, not the one the server ordered
		SpeedStandIns.waitFor(5, () -> !screen.isTesting());
		// Only one request reached the score server, so the ordered run was not scored on the
		// screen.
		assertEquals(1, ScoreServer.start().requests);
	}

	@Test
	public void anOrderInAHeartbeatsAnswerIsRunReportedAndAcknowledged() throws Exception {
		cms.orders.add(order(79, 2));
		// With the test service bound, the order queued at the CMS arrives in the answer to a
		// heartbeat, not through the screen.
		services.add(SpeedStandIns.bindTestService());
		startHeartService();
		SpeedStandIns.waitFor(20, () -> cms.reports.size() == 1 && cms.acks.size() == 1);
		assertEquals(Collections.singletonList(79), cms.acks);
		assertEquals(79, cms.reports.get(0).getInt("serialNum"));
		assertEquals(2, cms.reports.get(0).getInt("commType"));
		SpeedStandIns.waitFor(5, () -> commands().get(0).getState() == 2);
	}

	@Test
	public void anOrderedTestIsAbandonedWhenTheLineIsBusyAndKeptPingsAreNumberedFromZero() throws Exception {
		System.setProperty("ping.throw.times", "2");
		cms.orders.add(order(78, 2));
		// The bound binder is wrapped as an ITestService so singleTest goes through the same
		// interface that clients use.
		ITestService service = ITestService.Stub.asInterface(SpeedStandIns.bindTestService().get().onBind(null));
		CommMessage user = CommMessage.fromJsonString(order(11, 2));
		user.setCommType(1);
		// A positive return means the user command was accepted.
		assertTrue(service.singleTest(user.toJsonString()) > 0);
		// Waiting for two command rows ensures that the ordered command has been stored beside the
		// user's one before the line is made busy.
		SpeedStandIns.waitFor(15, () -> cms.reports.size() == 1 && commands().size() == 2);
		// the line carries 10 MB/s while the ordered test samples the idle traffic
		Thread busy = new Thread(() -> {
			// The received-byte count grows by 1,000,000 every 100 ms, which is 10 MB/s, for at
			// most 59 steps; the thread stops early when interrupted.
			for (int i = 1; i < 60 && !Thread.interrupted(); i++) {
				ShadowTrafficStats.setTotalRxBytes(i * 1000000);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		busy.start();
		SpeedStandIns.waitFor(10, () -> commands().get(1).getState() == CmdData.STATE_DESTROY);
		busy.interrupt();
		JSONArray pings = cms.reports.get(0).getJSONArray("pings");
		// The kept pings of the report must be numbered 0, 1, 2 and so on with no gaps.
		for (int i = 0; i < pings.length(); i++) {
			assertEquals(i, pings.getJSONObject(i).getInt("num"));
		}
		assertEquals(1, cms.reports.size());
		// the service is free again
		SpeedStandIns.waitFor(5, () -> {
			try {
				return service.singleTest(user.toJsonString()) > 0;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void anUploadGivenNoTimeEndsWithAZeroAverageAndIsReported() throws Exception {
		ConfigsData configs = DBUtil.getConfigsData(app);
		// An upload count of 0 gives the upload no time, which must still produce a report, with
		// an average speed of 0.
		configs.setFtpTestUpCount(0);
		DBUtil.saveConfigsData(app, configs);
		ITestService service = ITestService.Stub.asInterface(SpeedStandIns.bindTestService().get().onBind(null));
		CommMessage upload = CommMessage.fromJsonString(order(12, 4));
		// testObject 4 with ftpTestType 1 selects the upload test; the report's single FTP entry
		// has type 4.
		upload.setCommType(1);
		upload.setFtpTestType(1);
		assertTrue(service.singleTest(upload.toJsonString()) > 0);
		SpeedStandIns.waitFor(15, () -> cms.reports.size() == 1);
		JSONArray ftps = cms.reports.get(0).getJSONArray("ftps");
		assertEquals(1, ftps.length());
		assertEquals(4, ftps.getJSONObject(0).getInt("type"));
		assertEquals(0, ftps.getJSONObject(0).getDouble("appSpeed"), 0);
	}

	@Test
	public void theEngineKeepsACdmaSignalInDbmAndCountsGsmAs2G() {
		ServiceController<TestService> service = SpeedStandIns.bindTestService();
		services.add(service);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(TestResultFeedbackTest.cdmaSignal(-80));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
		// Idling the main looper delivers the signal and network-type changes to the service
		// before KPIs are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		KpiResult kpi = service.get().getKpiResult(1, 0, new GPSTlv());
		// The CDMA signal stays as given in dBm (-80), and the GSM network type maps to the 2G
		// class.
		assertEquals(-80, kpi.rssi);
		assertEquals(MobileUtil.NETWORK_CLASS_2_G, kpi.ntst);
	}

	@Test
	public void theTestDatabaseIsPrivateToTheApp() {
		// The helper must open test.db at the app's private database path, not on external
		// storage.
		assertEquals(app.getDatabasePath("test.db").getPath(),
				TestDBHelper.getHelper(app).getReadableDatabase().getPath());
	}

	@Test
	public void aFileThatCannotBeMovedIsSaidSo() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "mobileservice/ftp");
		// Moving a file that does not exist reports false; a real file is moved into the sent
		// subfolder under its own name.
		assertFalse(MobileUtil.moveFile(new File(dir, "missing.dat"), dir.getPath() + "/sent"));
		dir.mkdirs();
		File data = new File(dir, "a.dat");
		assertTrue(data.createNewFile());
		assertTrue(MobileUtil.moveFile(data, dir.getPath() + "/sent"));
		assertTrue(new File(dir, "sent/a.dat").isFile());
	}

	@Test
	public void on4GTheResultAndItsKpisGoOverTheCmsSocket() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An LTE mobile connection makes the finished run take the 4G path, so its result goes to
		// the CMS socket instead of the report upload.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		MobileEpActivity screen = MobileEpActivityTest.open();
		int id = MobileEpActivityTest.runTest(screen);
		// runTest returns the command id; state 2 on that row marks the run as completed and sent.
		SpeedStandIns.waitFor(10, () -> TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForId(id).getState() == 2);
		Result result = TestDBHelper.getHelper(app).getResultDao().queryForEq("cmdId", id).get(0);
		assertEquals(2, result.state);
		assertTrue(cms.reports.isEmpty());
		JSONObject sent = cms.results.get(0);
		assertEquals(SpeedStandIns.IMEI, sent.getString("imei"));
		// secr is 0 on a first send; the resend in the next test carries 1.
		assertEquals(0, sent.getInt("secr"));
		assertEquals(ScoreServer.start().ftpDownSpeed, sent.getDouble("fdavp"), 0);
		JSONArray kpis = sent.getJSONArray("tcc");
		// The KPI entries are counted by their datp value, which the array size assumes lies
		// between 0 and 6; one of type 1 and five each of types 2, 5 and 6 are expected.
		int[] count = new int[7];
		for (int i = 0; i < kpis.length(); i++) {
			count[kpis.getJSONObject(i).getInt("datp")]++;
		}
		assertEquals(1, count[1]);
		assertEquals(5, count[2]);
		assertEquals(5, count[5]);
		assertEquals(5, count[6]);
	}

	@Test
	public void repeatReportResendsUploadsAndPurgesOldRows() throws Exception {
		// The device is marked registered so that starting the heartbeat service resends stored
		// data instead of registering first.
		DBUtil.setRegist(app, true);
		// old lies four days back, beyond the three days after which rows are purged.
		int now = (int) (System.currentTimeMillis() / 1000), old = now - 4 * 24 * 3600;
		int[] ids = new int[3];
		// Seeds three finished commands with a ping each: serial 100 recent, 101 recent and ended
		// on 4G, and 102 old, since only i == 2 gets the old time.
		for (int i = 0; i < 3; i++) {
			CmdData cmd = new CmdData();
			cmd.setSerialNum(100 + i);
			cmd.setCommType(1);
			cmd.setCommCreatTime(i == 2 ? old : now);
			cmd.setState(i == 1 ? CmdData.STATE_TEST_END_4G : CmdData.STATE_TEST_END);
			cmd.setIsRepay(1);
			TestDBUtils.createCommond(app, cmd);
			ids[i] = cmd.getId();
			PingTestData ping = new PingTestData();
			ping.setId(cmd.getId());
			ping.setDelay(30);
			TestDBUtils.insertPingData(app, Collections.singletonList(ping));
		}
		Result result = new Result();
		result.cmdId = ids[1];
		// A result in state 1 with one KPI belongs to the 4G command 101; the resend must move it
		// to state 2.
		result.state = 1;
		result.imei = SpeedStandIns.IMEI;
		TestDBHelper.getHelper(app).getResultDao().create(result);
		KpiResult kpi = new KpiResult();
		kpi.resultId = result.id;
		kpi.datp = 2;
		TestDBHelper.getHelper(app).getKpiResultDao().create(kpi);
		RuntimeExceptionDao<HeartData, Integer> hearts = HeartDBHelper.getHelper(app).getHeartRuntimeDao();
		// Two heartbeats, ten minutes old and four days old, are left unsent, each with one main
		// cell under its id.
		for (int start : new int[] { now - 600, old }) {
			HeartData heart = new HeartData();
			heart.setSerialNumber(start);
			heart.setStartTime(start);
			hearts.create(heart);
			CellData cell = new CellData();
			cell.setId(heart.getId());
			cell.setIsMain(1);
			HeartDBHelper.getHelper(app).getCellRuntimeDao().create(cell);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "mobileservice/ftp");
		dir.mkdirs();
		// The file name joins the IMEI and serial 100, tying the upload to the first command;
		// after the upload it must have left the folder.
		File data = new File(dir, SpeedStandIns.IMEI + "_100.dat");
		try (FileOutputStream out = new FileOutputStream(data)) {
			out.write(new byte[] { 1, 2, 3 });
		}

		startHeartService();
		SpeedStandIns.waitFor(15, () -> cms.results.size() == 1
				&& TestDBHelper.getHelper(app).getResultDao().queryForId(result.id).state == 2);
		assertEquals(1, cms.results.get(0).getInt("secr"));
		assertEquals(2, TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForId(ids[1]).getState());
		assertEquals(2, TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForId(ids[0]).getState());
		assertEquals(3, FtpServer.start().files.get(data.getName()).length);
		assertFalse(data.exists());
		List<Integer> resent = new ArrayList<>();
		for (JSONObject r : cms.reports) {
			resent.add(r.getInt("serialNum"));
		}
		// Both recent command 100 and old command 102 are reported again before the old rows are
		// purged.
		assertTrue(resent.toString(), resent.contains(100) && resent.contains(102));
		// three heartbeats: the new one and the two unsent ones
		assertEquals(3, cms.heartbeats.size());
		// rows older than three days are gone, with their pings and cells
		assertEquals(null, TestDBHelper.getHelper(app).getCmdRuntimeDao().queryForId(ids[2]));
		assertTrue(TestDBHelper.getHelper(app).getPingRuntimeDao().queryForEq("id", ids[2]).isEmpty());
		List<HeartData> left = hearts.queryForAll();
		// The old heartbeat is purged, leaving the new one and the recent resent one, both marked
		// sent and both newer than old.
		assertEquals(2, left.size());
		for (HeartData h : left) {
			assertEquals(1, h.getState());
			assertTrue(h.getStartTime() > old);
		}
		// Purging a heartbeat removes its cell too, so exactly the two cells of the remaining
		// heartbeats stay.
		assertEquals(2, HeartDBHelper.getHelper(app).getCellRuntimeDao().queryForAll().size());
	}
}
