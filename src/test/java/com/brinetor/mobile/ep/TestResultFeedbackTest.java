package com.brinetor.mobile.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.sc.R;
import com.rensalia.power.mobileservice.db.TestDBHelper;
import com.rensalia.power.mobileservice.db.pojos.CmdData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stub.feedback.FeedbackServer;
import stub.speedtest.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class TestResultFeedbackTest {

	@Before
	public void setUp() throws Exception {
		SpeedStandIns.setUp();
		// the complaint must go to the stand-in, never to the address the code names
		assertTrue(Configs.FEEDBACK_BY_3G_URL, Configs.FEEDBACK_BY_3G_URL.startsWith("http://127.0.0.1:"));
	}

	/**
	 * The form is built from the very intent the screen started, so any extras the screen put on
	 * it reach TestResultFeedback; if the screen started another activity, the assertEquals fails.
	 */
	private static TestResultFeedback feedbackFrom(MobileEpActivity screen) {
		screen.findViewById(R.id.btn_feedback).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TestResultFeedback.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TestResultFeedback.class, intent).setup().get();
	}

	@Test
	public void aComplaintOnARunGoesOutWithItsFiguresAndTime() throws Exception {
		// Permissions are granted and a location simulated before the run, so the complaint can
		// carry latitude 39.91.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MobileEpActivity screen = MobileEpActivityTest.open();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.36);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// runTest returns the id of the stored run; it is used below to read that run's CmdData.
		int id = MobileEpActivityTest.runTest(screen);

		TestResultFeedback feedback = feedbackFrom(screen);
		EditText address = feedback.findViewById(R.id.edit_address);
		address.setText("北京市西城区金融大街21号");
		((RadioButton) ((RadioGroup) feedback.findViewById(R.id.rgp_items)).getChildAt(1)).setChecked(true);
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("晚上网速慢");
		// The second item of rgp_items (child index 1) was checked above, and it shows as cptt 2
		// in the complaint.
		feedback.findViewById(R.id.btn_submit).performClick();
		// Submitting sends in the background; waitFor idles the main looper until the form
		// finishes, for at most 10 s.
		SpeedStandIns.waitFor(10, feedback::isFinishing);
		assertEquals("反馈已提交，感谢您的支持", ShadowToast.getTextOfLatestToast());

		JSONObject sent = FeedbackServer.start().complaints.get(0);
		CmdData cmd = TestDBHelper.getHelper(screen).getCmdRuntimeDao().queryForId(id);
		ScoreServer score = ScoreServer.start();
		// The start time is kept in milliseconds and sent in seconds: a start at 1 700 000 123 456
		// ms goes out as ti 1 700 000 123.
		assertEquals(cmd.getStartTime() / 1000, sent.getLong("ti"));
		assertEquals(2, sent.getInt("cptt"));
		assertEquals("晚上网速慢", sent.getString("cpto"));
		assertEquals("北京市西城区金融大街21号", sent.getString("uadd"));
		assertEquals(39.91, sent.getDouble("lat"), 1e-6);
		assertEquals(score.pingAvgDelay, sent.getInt("pav"));
		assertEquals(score.ftpDownSpeed, sent.getDouble("fdav"), 0);
		assertEquals(score.ftpUpSpeed, sent.getDouble("fuav"), 0);
		assertTrue(sent.getDouble("fdma") >= sent.getDouble("fdmi") && sent.getDouble("fdmi") > 0);
		// IMEI and number are the ones that SpeedStandIns.setUp and the stub login gave the phone.
		assertEquals(SpeedStandIns.IMEI, sent.getString("imei"));
		assertEquals(StubBackend.PHONE, sent.getString("msisdn"));
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() {
		MobileEpActivity screen = MobileEpActivityTest.open();
		TestResultFeedback feedback = feedbackFrom(screen);
		EditText address = feedback.findViewById(R.id.edit_address);
		EditText text = feedback.findViewById(R.id.edit_feedback);
		// (the fields hold at most 30 and 50 characters)
		String[][] cases = { { "", "慢", "请填写您当前所在地址" }, { "金融大街", "", "请选择或填写反馈信息" } };
		for (String[] c : cases) {
			address.setText(c[0]);
			text.setText(c[1]);
			feedback.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(FeedbackServer.start().complaints.isEmpty());
		// without a run on the screen the complaint carries the time of sending and no figures
		text.setText("打不开网页");
		// The address from the last case stays in place; with no item checked, the complaint goes
		// out as cptt 6.
		feedback.findViewById(R.id.btn_submit).performClick();
		SpeedStandIns.waitFor(10, feedback::isFinishing);
		JSONObject sent = FeedbackServer.start().complaints.get(0);
		assertEquals(6, sent.optInt("cptt"));
		// Up to 30 s of drift is allowed between sending and this check; pav -9999 is what goes
		// out when there are no run figures.
		assertEquals(System.currentTimeMillis() / 1000, sent.optLong("ti"), 30);
		assertEquals(-9999, sent.optInt("pav"));
	}

	@Test
	public void onACdmaNetworkTheComplaintCarriesTheSignalInDbm() {
		MobileEpActivity screen = MobileEpActivityTest.open();
		// The signal is set on the shadow TelephonyManager and the main looper idled, so the
		// screen handles the new reading before the form is opened.
		shadowOf(screen.getSystemService(TelephonyManager.class)).setSignalStrength(cdmaSignal(-80));
		shadowOf(Looper.getMainLooper()).idle();
		TestResultFeedback feedback = feedbackFrom(screen);
		((EditText) feedback.findViewById(R.id.edit_address)).setText("金融大街");
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("信号差");
		feedback.findViewById(R.id.btn_submit).performClick();
		SpeedStandIns.waitFor(10, feedback::isFinishing);
		// The CDMA reading of -80 dBm arrives unchanged in rscp.
		assertEquals(-80, FeedbackServer.start().complaints.get(0).optInt("rscp"));
	}

	/** A CDMA phone's reading: EVDO at dbm (in dBm, as the platform gives it). */
	public static SignalStrength cdmaSignal(int dbm) {
		// The arguments are CDMA dBm, CDMA Ec/Io, EVDO dBm, EVDO Ec/Io and EVDO SNR, and both dBm
		// slots get dbm; every other technology keeps its default, unreported reading.
		return new SignalStrength(new CellSignalStrengthCdma(dbm, -90, dbm, -90, 6), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr());
	}
}
