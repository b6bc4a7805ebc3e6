package com.brinetor.mobile.ep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.brinetor.mobile.ep.config.Singleton;
import com.brinetor.mobile.wom.StubBackend;
import com.rensalia.power.mobileservice.config.SingletonData;
import com.rensalia.power.mobileservice.db.HeartDBHelper;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.service.impl.TestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.cms.CmsServer;
import stub.cms.FtpServer;
import stub.feedback.FeedbackServer;
import stub.speedtest.EchoServer;
import stub.speedtest.ScoreServer;
import stub.speedtest.SpeedServer;

/**
 * Test support for the speed test: every server address the engine names pointed at the stand-ins on 127.0.0.1
 * (ports 43681-43687), the stand-ins started, a phone that may test (SD card, China Unicom 3G), TestService bound.
 */
public final class SpeedStandIns {
	/**
	 * Handed to the telephony shadow in setUp and compared by tests with the imei field of what is
	 * sent, so both sides use this one constant.
	 */
	public static final String IMEI = "860000000000017";

	static {
		String[][] settings = { { "speed.ping.tar", "127.0.0.1" }, { "ping.echo.port", "43681" },
				{ "speed.ftp.tar", "127.0.0.1" }, { "speed.http.tar", "127.0.0.1" },
				{ "speed.download.url", "http://127.0.0.1:43682/httpDownLoad/httpDown" },
				{ "speed.upload.url", "http://127.0.0.1:43682/httpServer/httptest" },
				{ "score.server.ip", "127.0.0.1" }, { "score.server.start.port", "43683" },
				{ "score.server.stop.port", "43683" }, { "report.server.ip", "127.0.0.1" },
				{ "report.server.start.port", "43684" }, { "report.server.stop.port", "43684" },
				{ "sc.cms.ip", "127.0.0.1" }, { "sc.cms.port", "43685" }, { "report.ftp.port", "43686" },
				{ "wom.feedback.url", "http://127.0.0.1:43687/WNMS/report/userComplaint_reportedData.cst" },
				{ "test.idle.count", "1" } };
		for (String[] s : settings) {
			System.setProperty(s[0], s[1]);
		}
	}

	private SpeedStandIns() {
	}

	/** Starts the stand-ins, clears what the engine keeps in static state, and makes the phone fit for a test. */
	public static void setUp() throws Exception {
		// a run that an earlier test left going ends first
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by name only; join waits at most 30 s for each one, and a thread
			// still running after that is left running.
			if ("TestRunnable2".equals(t.getName())) {
				t.join(30000);
			}
		}
		StubBackend.start();
		EchoServer.start().delayMs = 250;
		SpeedServer.start();
		ScoreServer.start().refuse = false;
		ScoreServer.start().lastScore = -1;
		ScoreServer.start().requests = 0;
		ScoreServer.start().delayMs = 0;
		CmsServer.start().clear();
		FtpServer.start().files.clear();
		FeedbackServer.start().complaints.clear();
		// Both helpers are closed before login, so this test does not go on with a database handle
		// an earlier test opened.
		closeShared(TestDBHelper.class);
		closeShared(HeartDBHelper.class);
		// Star level -1 and zeroed ping and FTP averages wipe what an earlier run left in the
		// engine's singleton.
		Singleton.getInstance().setStarLevel(-1);
		Singleton.getInstance().setPingdelay(0);
		Singleton.getInstance().setFtpDownAvg(0);
		Singleton.getInstance().setFtpUpAvg(0);
		SingletonData.reportFailureCount.set(0);
		Application app = RuntimeEnvironment.getApplication();
		// Login comes after StubBackend.start above, and uses the same application the phone
		// settings below go to.
		StubBackend.login(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sent sticky, so a later registration for ACTION_BATTERY_CHANGED receives level 80 of
		// scale 100 at once, without a new broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Device id, operator and network type go to the shadow of the TelephonyManager that the
		// application's getSystemService returns.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setNetworkOperator("46001");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
	}

	/** Closes a shared, use-counted DB helper left open by an earlier test (its files are gone). */
	private static void closeShared(Class<?> helperClass) throws Exception {
		// Both fields are static (read with get(null)); a class without them makes setUp throw
		// NoSuchFieldException.
		Field helper = helperClass.getDeclaredField("helper");
		helper.setAccessible(true);
		Field counter = helperClass.getDeclaredField("usageCounter");
		counter.setAccessible(true);
		Object open = helper.get(null);
		// Forcing the count to 1 makes this single close() the last use, however many opens were
		// left counted; with no open helper nothing is touched.
		if (open != null) {
			((AtomicInteger) counter.get(null)).set(1);
			((android.database.sqlite.SQLiteOpenHelper) open).close();
		}
	}

	/** Creates TestService and lets a bind to it (the way MobileEpActivity binds) reach it. */
	public static ServiceController<TestService> bindTestService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, TestService.class);
		// create() runs onCreate; onBind is then called by hand and its binder registered with the
		// shadow application, so a later bindService with an equal intent connects to this same
		// service instance.
		ServiceController<TestService> service = Robolectric.buildService(TestService.class, intent).create();
		IBinder binder = service.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, TestService.class), binder);
		// The controller is returned so the test can drive the rest of the service's life.
		return service;
	}

	/** A tap in the middle of a view (the dial's start button is there). */
	public static void tap(View view) {
		// Half of width and height: a 200 x 100 view is tapped at (100, 50); a view that has not
		// been laid out has size 0 and is tapped at (0, 0).
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// DOWN at time 0 and UP at 10 ms at the same point make one short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the main looper until the condition holds, at most seconds s. */
	public static void waitFor(int seconds, BooleanSupplier condition) {
		// For seconds = 10, end lies 10 000 ms after now.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Idling first runs the work posted to the main thread, so results that background
			// threads posted there are visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition met on the last
			// pass still counts.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + seconds + " s");
			}
			try {
				// The 50 ms pause gives background threads time between passes; an interrupt fails
				// the test the same way a timeout does.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
