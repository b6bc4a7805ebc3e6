/*
 * Robolectric tests of the speed-test screen. setUp prepares SpeedStandIns before each test, and
 * open binds TestService and waits for the connection. runTest taps the dial, requires that no
 * refusal toast was shown and that one command row was created, then waits for the dial to return
 * to its idle label. Results are checked in three places: the test database read through
 * TestDBHelper and TestDBUtils, what ScoreServer received and scored, and the screen's views.
 * Singleton holds the last score and averages across screens, so tests set or reset it before
 * opening.
 */
package com.brinetor.mobile.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.ep.config.Singleton;
import com.brinetor.mobile.ep.ui.SpeedSurfaceView;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.main.MainModuleFactory;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.rensalia.power.mobileservice.data.PingData;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.TestDBUtils;
import com.rensalia.power.mobileservice.db.pojos.CmdData;
import com.rensalia.power.mobileservice.db.pojos.FtpTestData;
import com.rensalia.power.mobileservice.service.impl.HeartService;
import com.rensalia.power.mobileservice.util.DataFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.List;

import stub.cms.CmsServer;
import stub.speedtest.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class MobileEpActivityTest {

	@Before
	public void setUp() throws Exception {
		SpeedStandIns.setUp();
	}

	/** The screen as the speed-test tile opens it, with TestService bound. */
	public static MobileEpActivity open() {
		SpeedStandIns.bindTestService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileEpActivity.class);
		MobileEpActivity screen = Robolectric.buildActivity(MobileEpActivity.class, intent).setup().get();
		// testService is filled in asynchronously once the binding connects, and a tap made before
		// then finds no service.
		SpeedStandIns.waitFor(5, () -> screen.testService != null);
		return screen;
	}

	/** Taps the dial and waits for the run to be scored (or refused); returns the run's command id. */
	public static int runTest(MobileEpActivity screen) throws Exception {
		// A refused tap shows a toast and creates no command, so comparing toast counts makes a
		// refusal fail here instead of in the wait below.
		int before = ShadowToast.shownToastCount();
		SpeedStandIns.tap(screen.findViewById(R.id.speed_surfaceview));
		assertEquals("no refusal", before, ShadowToast.shownToastCount());
		List<CmdData> cmds = TestDBHelper.getHelper(screen).getCmdRuntimeDao().queryForAll();
		// Exactly one command row means this tap started exactly one run on an empty database.
		assertEquals(1, cmds.size());
		SpeedStandIns.waitFor(60, () -> "测速".equals(((SpeedSurfaceView) screen.findViewById(R.id.speed_surfaceview))
				.getText()) && !screen.isTesting());
		return cmds.get(0).getId();
	}

	private static int star(Activity screen, int id) {
		// A star is identified by the drawable resource its background was created from.
		return shadowOf(((ImageView) screen.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTileOpensTheScreenAfterLoginWithTheLastScore() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// While logged out, with auto-login marked complete, the tile starts LoginActivity for a
		// result. After the login flag is set, the same tile starts the screen directly.
		new UserInfoSharedPreferences(home).setIsLogin(false);
		com.brinetor.mobile.wom.db.SingletonData.getInstance().mAutoLoginComplete = true;
		ModuleData tile = new ModuleData();
		tile.type = 4;
		tile.flag = 1;
		MainModuleFactory.onPageJump(home, tile);
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		new UserInfoSharedPreferences(home).setIsLogin(true);
		MainModuleFactory.onPageJump(home, tile);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MobileEpActivity.class.getName(), intent.getComponent().getClassName());

		// The preset last result is shown on opening. A ping of 31 shows "31.00", and 4096 shows
		// "4.10" because 4096 / 1000 = 4.096 rounds to two places. A level of 3.5 gives three full
		// stars, a half fourth star and an empty fifth.
		Singleton.getInstance().setStarLevel(3.5);
		Singleton.getInstance().setPingdelay(31);
		Singleton.getInstance().setFtpDownAvg(4096);
		SpeedStandIns.bindTestService();
		MobileEpActivity screen = Robolectric.buildActivity(MobileEpActivity.class, intent).setup().get();
		SpeedStandIns.waitFor(5, () -> screen.testService != null);
		// The latest dialog is expected to be closed once the screen has opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent heart = null;
		// Keeps the last HeartService start found, which must carry isFirst set to true.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (started.getComponent().getClassName().equals(HeartService.class.getName())) {
				heart = started;
			}
		}
		assertNotNull(heart);
		assertTrue(heart.getBooleanExtra("isFirst", false));
		assertEquals("31.00", ((TextView) screen.findViewById(R.id.ping_text)).getText().toString());
		assertEquals("4.10", ((TextView) screen.findViewById(R.id.download_text)).getText().toString());
		assertEquals(R.drawable.small_star, star(screen, R.id.smallStar3));
		assertEquals(R.drawable.small_half_star, star(screen, R.id.smallStar4));
		assertEquals(R.drawable.transparent_bg, star(screen, R.id.smallStar5));
	}

	@Test
	public void aRunMeasuresPingDownloadAndUploadHereAndShowsItsStars() throws Exception {
		MobileEpActivity screen = open();
		SpeedSurfaceView dial = screen.findViewById(R.id.speed_surfaceview);
		SpeedStandIns.tap(dial);
		// Waits until the run is underway, so the second tap and the back key hit the running
		// state.
		SpeedStandIns.waitFor(10, screen::isTesting);
		// a second tap and the back key are refused while it runs
		SpeedStandIns.tap(dial);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("正在测速中,请稍后...", ShadowToast.getTextOfLatestToast());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		// The run is over once the score server holds a score of zero or more and the dial shows
		// its idle label again.
		SpeedStandIns.waitFor(60, () -> ScoreServer.start().lastScore >= 0 && "测速".equals(dial.getText()));

		List<CmdData> cmds = TestDBHelper.getHelper(screen).getCmdRuntimeDao().queryForAll();
		assertEquals(1, cmds.size());
		int id = cmds.get(0).getId();
		// The finished run's command row ends in state 2.
		assertEquals(2, cmds.get(0).getState());
		PingData ping = DataFactory.getPingData(TestDBUtils.getPingTestData(screen, id));
		// the echo answers after 250 ms
		assertTrue("delay " + ping.getAvgDelay(), ping.getAvgDelay() >= 250 && ping.getAvgDelay() < 300);
		double down = 0, up = 0;
		for (FtpTestData f : TestDBUtils.getFtpTestData(screen, id)) {
			// FTP rows of type 3 are the download and type 4 the upload; if there are several of a
			// type, the last one read wins.
			if (f.getType() == 3) {
				down = f.getAppSpeed();
			} else if (f.getType() == 4) {
				up = f.getAppSpeed();
			}
		}
		// the stand-in serves 512 KiB/s down and takes 1 MiB/s up (in bursts): 4096 and 8192 Kbps as the app counts
		assertTrue("down " + down, down > 4096 * 0.85 && down < 4096 * 1.15);
		assertTrue("up " + up, up > 8192 * 0.5 && up < 8192 * 1.5);
		ScoreServer score = ScoreServer.start();
		assertEquals(ping.getAvgDelay(), score.pingAvgDelay);
		assertEquals(down, score.ftpDownSpeed, 0);
		assertEquals(up, score.ftpUpSpeed, 0);
		assertEquals(SpeedStandIns.IMEI, score.lastImei);
		// The score server's own formula, applied to the same delay, loss, download and upload,
		// must reproduce the stored score, and Singleton must then hold it as the star level.
		assertEquals(ScoreServer.score(ping.getAvgDelay(), ping.getLossRate(), down, up), score.lastScore, 0);
		assertEquals(score.lastScore, Singleton.getInstance().getStarLevel(), 0);
		// The integer average delay is shown with ".00" appended.
		assertEquals(ping.getAvgDelay() + ".00", ((TextView) screen.findViewById(R.id.ping_text)).getText().toString());
		// shown as the screen formats it (DecimalFormat rounds half to even: 4095 Kbps shows 4.09)
		assertEquals(new DecimalFormat("#0.00").format(down / 1000), ((TextView) screen.findViewById(R.id.download_text)).getText().toString());
		assertEquals("Mbps", ((TextView) screen.findViewById(R.id.diagnostic_up_text)).getText().toString());
		// the stars come one by one: full ones, a half one for the tenths, then empty ones
		int[] stars = { R.id.smallStar1, R.id.smallStar2, R.id.smallStar3, R.id.smallStar4, R.id.smallStar5 };
		int[] want = new int[5];
		for (int i = 0; i < 5; i++) {
			// Worked example: a score of 3.5 gives full stars for i 0 to 2, a half star at i 3
			// because 3.5 % 1 = 0.5 > 0, and an empty star at i 4. A score of 4.0 gives four full
			// stars and an empty fifth.
			want[i] = i < (int) score.lastScore ? R.drawable.small_star
					: i == (int) score.lastScore && score.lastScore % 1 > 0 ? R.drawable.small_half_star
					: R.drawable.transparent_bg;
		}
		// The stars are drawn one by one, so the test polls until all five match.
		SpeedStandIns.waitFor(5, () -> {
			for (int i = 0; i < 5; i++) {
				if (want[i] != star(screen, stars[i])) {
					return false;
				}
			}
			return true;
		});
		// The share button shows only for a score above 3.
		assertEquals(score.lastScore > 3 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.flow_packet_go).getVisibility());
		// reported over UDP to the data server, with the kept pings numbered from 0
		JSONObject report = CmsServer.start().reports.get(0);
		// The first report received must carry the expected comm type and app test type, and five
		// pings numbered from 0.
		assertEquals(1, report.getInt("commType"));
		assertEquals(6, report.getInt("appTestType"));
		assertEquals(5, report.getJSONArray("pings").length());
		assertEquals(0, report.getJSONArray("pings").getJSONObject(0).getInt("num"));
	}

	@Test
	public void aRefusedScoreSaysSoAndShowsNoStars() throws Exception {
		ScoreServer score = ScoreServer.start();
		// Refusing after a 3000 ms delay leaves a window in which the score is still awaited, long
		// enough to try the back key.
		score.refuse = true;
		score.delayMs = 3000;
		MobileEpActivity screen = open();
		SpeedStandIns.tap(screen.findViewById(R.id.speed_surfaceview));
		SpeedStandIns.waitFor(60, () -> score.requests == 1);
		// leaving is refused while the score is awaited
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("正在评分中,请稍后...", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		SpeedStandIns.waitFor(10, () -> ShadowToast.getTextOfLatestToast().startsWith("评分失败"));
		assertEquals("评分失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		// After a refused score the level is -1, no star is drawn and the share button stays
		// hidden.
		assertEquals(-1, Singleton.getInstance().getStarLevel(), 0);
		assertEquals(R.drawable.transparent_bg, star(screen, R.id.smallStar1));
		assertEquals(View.GONE, screen.findViewById(R.id.flow_packet_go).getVisibility());
	}

	@Test
	public void aTestIsRefusedWithoutStorageOrTheRightNetwork() {
		MobileEpActivity screen = open();
		View dial = screen.findViewById(R.id.speed_surfaceview);
		// With the external storage removed, the tap is refused before any network check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SpeedStandIns.tap(dial);
		assertEquals("SDcard未加载!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.telephony.TelephonyManager tm = screen.getSystemService(android.telephony.TelephonyManager.class);
		// With this operator code the tap is refused, and with the other one a GPRS network type
		// is refused as well.
		shadowOf(tm).setNetworkOperator("46000");
		SpeedStandIns.tap(dial);
		assertEquals("请切换到3G或4G网络下再进行测试", ShadowToast.getTextOfLatestToast());
		shadowOf(tm).setNetworkOperator("46001");
		shadowOf(tm).setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_GPRS);
		SpeedStandIns.tap(dial);
		assertEquals("请切换到3G或4G网络下再进行测试", ShadowToast.getTextOfLatestToast());
		// None of the refused taps created a command row.
		assertTrue(TestDBHelper.getHelper(screen).getCmdRuntimeDao().queryForAll().isEmpty());
	}

	@Test
	public void theShareButtonPutsTheMeasuredValuesInTheText() throws Exception {
		MobileEpActivity screen = open();
		runTest(screen);
		View share = screen.findViewById(R.id.flow_packet_go);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_way_qq).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		ScoreServer score = ScoreServer.start();
		// The shared text builds download and upload with the screen's own getSpeedText, and the
		// delay in ms, from the values the score server received.
		assertTrue(text, text.contains("下载" + screen.getSpeedText(score.ftpDownSpeed) + "，上传"
				+ screen.getSpeedText(score.ftpUpSpeed) + "，延迟" + score.pingAvgDelay + "ms"));
	}

	@Test
	public void theHistoryListsThePastRunsFromTheDatabase() {
		Singleton.getInstance().setStarLevel(-1);
		MobileEpActivity screen = open();
		for (int i = 0; i < 3; i++) {
			CmdData cmd = new CmdData();
			// The third command has comm type 2 and the others 1; only two rows are expected, so
			// the type-2 run is left out of the history. Download speeds are 2048, 4096 and 6144.
			cmd.setCommType(i == 2 ? 2 : 1);
			cmd.setStartTime(1700000000000L + i * 60000);
			cmd.setEndTime(1700000030000L + i * 60000);
			TestDBUtils.createCommond(screen, cmd);
			FtpTestData down = new FtpTestData();
			down.setId(cmd.getId());
			down.setType(3);
			down.setAppSpeed(2048 * (i + 1));
			TestDBUtils.insertFtpData(screen, java.util.Collections.singletonList(down));
		}
		// The history button is the first child of the action bar's first right action.
		View history = ((android.view.ViewGroup) ((com.brinetor.mobile.wom.view.UIActionBar) screen
				.findViewById(R.id.ui_actionbar_home)).getRightAction(0)).getChildAt(0);
		history.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewResultActivity.class.getName(), intent.getComponent().getClassName());
		NewResultActivity list = Robolectric.buildActivity(NewResultActivity.class, intent).setup().get();
		android.widget.ListView rows = list.findViewById(R.id.result_list);
		SpeedStandIns.waitFor(5, () -> rows.getAdapter().getCount() == 2);
		// The newest type-1 run comes first: 4096 / 1000 shows 4.10 and 2048 / 1000 shows 2.05.
		assertTrue(rows.getAdapter().getItem(0).toString().contains("下载 4.10Mbps"));
		assertTrue(rows.getAdapter().getItem(1).toString().contains("下载 2.05Mbps"));
	}

	@Test
	public void leavingResetsTheScoreAndReleasesTheService() {
		// Non-default values are set first so that the reset to -1 and 0 on leaving can be seen.
		Singleton.getInstance().setStarLevel(4);
		Singleton.getInstance().setFtpUpAvg(800);
		SpeedStandIns.bindTestService();
		org.robolectric.android.controller.ActivityController<MobileEpActivity> controller = Robolectric
				.buildActivity(MobileEpActivity.class).setup();
		MobileEpActivity screen = controller.get();
		SpeedStandIns.waitFor(5, () -> screen.testService != null);
		View back = findImageButton(screen.findViewById(R.id.ui_actionbar_home));
		assertNotNull(back);
		back.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(-1, Singleton.getInstance().getStarLevel(), 0);
		assertEquals(0, Singleton.getInstance().getFtpUpAvg(), 0);
		// Destroying the finished screen must release exactly one service connection.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void theScreenOutlivesALostServiceAndGoesOnWhenItIsBack() throws Exception {
		java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions from any thread, such as the poller, are collected instead of ending the run,
		// and the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			MobileEpActivity screen = open();
			android.content.ServiceConnection connection = null;
			for (android.content.ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication())
					.getBoundServiceConnections()) {
				// The screen's own connection is the one whose class is nested in
				// MobileEpActivity.
				if (c.getClass().getEnclosingClass() == MobileEpActivity.class) {
					connection = c;
				}
			}
			android.content.ComponentName name = new android.content.ComponentName(screen,
					com.rensalia.power.mobileservice.service.impl.TestService.class);
			// The binder is saved before the disconnect so that the same service can be
			// reconnected afterwards.
			android.os.IBinder binder = screen.testService.asBinder();
			connection.onServiceDisconnected(name);
			// the poller asks the lost service once a second, and a tap finds no service
			Thread.sleep(1500);
			SpeedStandIns.tap(screen.findViewById(R.id.speed_surfaceview));
			assertTrue(crashes.toString(), crashes.isEmpty());
			assertTrue(TestDBHelper.getHelper(screen).getCmdRuntimeDao().queryForAll().isEmpty());
			connection.onServiceConnected(name, binder);
			assertNotNull(screen.testService);
			runTest(screen);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	private static View findImageButton(View v) {
		// A depth-first search that returns the first ImageButton it finds, which in the action
		// bar is the back button.
		if (v instanceof android.widget.ImageButton) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findImageButton(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
