/*
 * Robolectric tests drive the speed-up screens against the StubBackend server, checking both the
 * text each page shows and the per-account "speed" record that Bb.state exposes under the uid
 * "sp1001". Every test enters in one of two ways. speedPage hands the hub's speed page a login
 * answer bean built in the test. oldSpeedPage types an account and password into
 * BroadBandLoginActivity and opens whatever intent that login starts. Tests that need a running
 * speed-up seed the record before opening a page, so the page's first load already sees it. pick
 * drives the hour picker dialogs: one step button, then OK.
 */
package com.brinetor.mobile.broadband;

import static com.brinetor.mobile.broadband.Bb.AN;
import static com.brinetor.mobile.broadband.Bb.click;
import static com.brinetor.mobile.broadband.Bb.open;
import static com.brinetor.mobile.broadband.Bb.started;
import static com.brinetor.mobile.broadband.Bb.text;
import static com.brinetor.mobile.broadband.Bb.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stub.backend.BackendServer;

/** Speed-up: the hub's speed page (BbSpeedUpActivity), the speed-up account logins and the old speed page. */
@RunWith(RobolectricTestRunner.class)
public class BbSpeedUpActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The backend must run before StubBackend.login can answer. Bb.forgetLogin comes last, so
		// each test starts from the same broadband login state whatever an earlier test stored.
		StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
		Bb.forgetLogin(app);
	}

	/** BbSpeedUpActivity as BbServicesActivity.jumpSpeedPage starts it, with the login answer of the bound phone. */
	private BbSpeedUpActivity speedPage() {
		// The uid in this answer is the key every test later passes to Bb.state("speed", ...), and
		// AN is the broadband account the pages show.
		BbLoginResBean bean = new BbLoginResBean("{\"success\":true,\"an\":\"" + AN + "\",\"un\":\"张三\",\"uid\":\"sp1001\"}");
		Bundle extras = new Bundle();
		extras.putSerializable("data", bean);
		BbSpeedUpActivity page = open(BbSpeedUpActivity.class, new Intent(app, BbSpeedUpActivity.class).putExtras(extras));
		// The button stays disabled until the page's first query has been answered, so waiting
		// here keeps the text asserts from racing that background request.
		StubBackend.waitFor(() -> page.findViewById(R.id.oneKeySpeedUpBtn).isEnabled());
		return page;
	}

	/**
	 * Changes the picker by exactly one step from whatever value it shows, then confirms. A second
	 * step needs an extra click on the button before calling this.
	 */
	private static void pick(Dialog picker, int button) {
		picker.findViewById(button).performClick();
		picker.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void startThenMoveTheBookedStop() throws Exception {
		BbSpeedUpActivity page = speedPage();
		// The seeded account has 10 hours available before anything is booked.
		assertEquals("10", text(page, R.id.totalSpeedTime));
		assertEquals("一键提速", text(page, R.id.oneKeySpeedUpBtn));
		click(page, R.id.oneKeySpeedUpBtn);
		Dialog picker = Bb.dialogWith(R.id.content);
		assertEquals("可用10小时", Bb.text(picker, R.id.dialog_right));
		// Adding one step to the default and confirming books 3 hours: the record then holds 7 of
		// the 10 hours, as asserted below.
		pick(picker, R.id.progress_add);
		StubBackend.waitFor(() -> text(page, R.id.oneKeySpeedUpBtn).equals("停止提速"));
		JSONObject sp = Bb.state("speed", "sp1001");
		// The has field reads "2" once a speed-up runs. stopAfterConfirming seeds "2" to open a
		// page that is already running and expects "4" after a stop.
		assertEquals("2", sp.getString("has"));
		assertEquals(7, sp.getInt("hours"));
		assertEquals("提速中，剩余10小时", text(page, R.id.speedUpStateText));
		// Only the first 16 characters of eot are shown ("yyyy-MM-dd HH:mm"), so the seconds are
		// dropped.
		assertEquals("将在" + sp.getString("eot").substring(0, 16) + "停止提速", text(page, R.id.stopTimeText));

		click(page, R.id.updateTimeImg);
		picker = Bb.dialogWith(R.id.content);
		picker.findViewById(R.id.progress_reduce).performClick(); // the default is the 2 or 3 hours left
		// With the extra reduce above, this is the second step down, which leaves the picker at 1
		// hour. The record then holds 9 hours, that is 10 minus the 1 hour still booked.
		pick(picker, R.id.progress_reduce);
		assertEquals("1", Bb.text(picker, R.id.dialog_content));
		StubBackend.waitFor(() -> Bb.state("speed", "sp1001").optInt("hours") == 9);
		long left = new SimpleDateFormat(JSON_TIME).parse(sp.getString("eot")).getTime() - System.currentTimeMillis();
		// Dividing the milliseconds left by 3600000 and rounding tolerates the seconds the test
		// itself takes. For example, 3590000 ms left rounds to 1.
		assertEquals(1, Math.round(left / 3600000.0));
	}

	/**
	 * The layout of the eot strings in the backend record. It is used both to seed them and to
	 * parse them back.
	 */
	private static final String JSON_TIME = "yyyy-MM-dd HH:mm:ss";

	@Test
	public void stopAfterConfirming() throws Exception {
		// Seeds a running speed-up with a booked stop (isr "1"): 8 hours are left in the pool, and
		// the end time is 7200000 ms, two hours, ahead.
		Bb.state("speed", "sp1001").put("has", "2").put("isr", "1").put("hours", 8)
				.put("eot", new SimpleDateFormat(JSON_TIME).format(new Date(System.currentTimeMillis() + 7200000)));
		BbSpeedUpActivity page = speedPage();
		assertEquals("停止提速", text(page, R.id.oneKeySpeedUpBtn));
		click(page, R.id.oneKeySpeedUpBtn);
		// The confirm dialog is found by its OK button, because it has no picker content view.
		Dialog confirm = Bb.dialogWith(R.id.dialog_ok);
		assertEquals("确认要停止提速", Bb.text(confirm, R.id.dialog_content));
		confirm.findViewById(R.id.dialog_ok).performClick();
		StubBackend.waitFor(() -> text(page, R.id.oneKeySpeedUpBtn).equals("一键提速"));
		assertEquals("4", Bb.state("speed", "sp1001").getString("has"));
		// Stopping early gives the unused booking back: 8 in the pool plus the 2 booked hours
		// makes 10.
		assertEquals(10, Bb.state("speed", "sp1001").getInt("hours"));
	}

	/** The old speed-up account login on its own: its answer goes through handleRes to the old speed page. */
	@Test
	public void oldSpeedPageStartsASpeedUp() throws Exception {
		BroadBandLoginActivity login = open(BroadBandLoginActivity.class, new Intent(app, BroadBandLoginActivity.class));
		type(login, R.id.broad_band_acc, "zhangsan01");
		type(login, R.id.broad_band_pass, "sp1234");
		click(login, R.id.broad_band_login);
		// Robolectric records the started intent instead of launching it, so the test opens the
		// next page itself from that intent.
		Intent next = started(login).intent;
		// The old login stores the broadband account under "lanid" before the next page is opened.
		assertEquals(AN, SharedPreferencesUtil.getString(app, "lanid", ""));
		BroadBandSpeedUpActivityNew page = open(BroadBandSpeedUpActivityNew.class, next);
		assertEquals("宽带账号 " + AN, text(page, R.id.broadBandUserName));
		assertEquals("提速账号 zhangsan01", text(page, R.id.speedUpUserName));
		assertEquals("一键提速", text(page, R.id.oneKeySpeedUpBtn));
		click(page, R.id.oneKeySpeedUpBtn);
		Dialog picker = Bb.dialogWith(R.id.content);
		// Confirming without touching the steps books the picker's default. Hours fall from 10 to
		// 8, so the default is 2 hours.
		picker.findViewById(R.id.dialog_ok).performClick();
		StubBackend.waitFor(() -> text(page, R.id.speedUpStateText).equals("提速成功！"));
		assertEquals(8, Bb.state("speed", "sp1001").getInt("hours"));
		assertEquals("2", Bb.state("speed", "sp1001").getString("has"));
	}

	@Test
	public void oldSpeedPageStopsAfterConfirming() throws Exception {
		// Running with isr "0": although eot is set, the page reports that no stop is booked.
		Bb.state("speed", "sp1001").put("has", "2").put("isr", "0").put("hours", 9)
				.put("eot", new SimpleDateFormat(JSON_TIME).format(new Date(System.currentTimeMillis() + 3600000)));
		BroadBandLoginActivity login = open(BroadBandLoginActivity.class, new Intent(app, BroadBandLoginActivity.class));
		type(login, R.id.broad_band_acc, "zhangsan01");
		type(login, R.id.broad_band_pass, "sp1234");
		click(login, R.id.broad_band_login);
		BroadBandSpeedUpActivityNew page = open(BroadBandSpeedUpActivityNew.class, started(login).intent);
		assertEquals("提速成功！", text(page, R.id.speedUpStateText));
		assertEquals("您当前尚未预约停止提速", text(page, R.id.stopTimeText));
		click(page, R.id.oneKeySpeedUpBtn);
		Bb.dialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
		StubBackend.waitFor(() -> text(page, R.id.oneKeySpeedUpBtn).equals("一键提速"));
		// After the stop the total is 10 again: the 9 hours in the pool plus the 1 hour that was
		// still running.
		assertEquals("10", text(page, R.id.totalSpeedTime));
		assertEquals("4", Bb.state("speed", "sp1001").getString("has"));
	}

	/** The old speed page as the old speed-up account login opens it. */
	private BroadBandSpeedUpActivityNew oldSpeedPage() {
		BroadBandLoginActivity login = open(BroadBandLoginActivity.class, new Intent(app, BroadBandLoginActivity.class));
		type(login, R.id.broad_band_acc, "zhangsan01");
		type(login, R.id.broad_band_pass, "sp1234");
		click(login, R.id.broad_band_login);
		return open(BroadBandSpeedUpActivityNew.class, started(login).intent);
	}

	/** A refused change of the booked stop leaves the booked stop shown and the pen usable for another try. */
	@Test
	public void oldSpeedPageKeepsTheBookedStopWhenAChangeIsRefused() throws Exception {
		Bb.state("speed", "sp1001").put("has", "2").put("isr", "1").put("hours", 8)
				.put("eot", new SimpleDateFormat(JSON_TIME).format(new Date(System.currentTimeMillis() + 7200000)));
		BroadBandSpeedUpActivityNew page = oldSpeedPage();
		String booked = text(page, R.id.stopTimeText);
		click(page, R.id.updateTimeImg);
		Dialog picker = Bb.dialogWith(R.id.content);
		// The picker was already built from the earlier state. Emptying the pool now makes the
		// backend refuse the change, and the refusal shows as a toast.
		Bb.state("speed", "sp1001").put("hours", 0);
		picker.findViewById(R.id.progress_add).performClick();
		pick(picker, R.id.progress_add);
		StubBackend.waitFor(() -> "预约停止时间超出可用提速时间".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the pen is enabled again, so the user can retry at once.
		assertTrue(page.findViewById(R.id.updateTimeImg).isEnabled());
		assertEquals(booked, text(page, R.id.stopTimeText));
	}

	/** The apply is lost on the way and the state asked next is neither speeding nor idle: the start shows as failed. */
	@Test
	public void oldSpeedPageShowsAFailedStartWhenThePollAnswersAnotherState() throws Exception {
		BroadBandSpeedUpActivityNew page = oldSpeedPage();
		// The apply route is taken out of BackendServer's private route map through reflection, so
		// the apply request gets no handler and the page has to fall back on asking for the state.
		Field field = BackendServer.class.getDeclaredField("routes");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, BackendServer.Route> routes = (Map<String, BackendServer.Route>) field.get(BackendServer.start());
		// remove hands back the route so that the finally block can put the same one back.
		BackendServer.Route apply = routes.remove("/womthr/bro_applyBandSpeed.cst");
		try {
			// With has "3" the state query answers neither the running nor the idle value, which
			// is the case under test.
			Bb.state("speed", "sp1001").put("has", "3");
			click(page, R.id.oneKeySpeedUpBtn);
			Bb.dialogWith(R.id.content).findViewById(R.id.dialog_ok).performClick();
			// The button is enabled again once the page has given up on the start, so this waits
			// for the failure to be shown.
			StubBackend.waitFor(() -> page.findViewById(R.id.oneKeySpeedUpBtn).isEnabled());
			assertEquals("提速失败！", text(page, R.id.speedUpStateText));
		} finally {
			// The route is restored even when an assert above fails, so later tests still have a
			// working apply endpoint.
			routes.put("/womthr/bro_applyBandSpeed.cst", apply);
		}
	}

	/** Login choice 3 with a speed-up account bound to no broadband: bind it, then the login goes back to the hub. */
	@Test
	public void unboundSpeedUpAccountIsBoundThenReturned() throws Exception {
		WomAccountLoginActivity wom = open(WomAccountLoginActivity.class, new Intent(app, WomAccountLoginActivity.class));
		click(wom, R.id.wom_login_speed_btn);
		// The login page is started for a result; request keeps the intent and request code that
		// handBack needs later.
		IntentForResult request = started(wom);
		BroadBandLoginActivity login = open(BroadBandLoginActivity.class, request.intent);
		// Marking the login as started for a result lets it hand its answer back rather than going
		// on to a speed page.
		shadowOf(login).setCallingActivity(new ComponentName(app, WomAccountLoginActivity.class));
		type(login, R.id.broad_band_acc, "oldspeed01");
		type(login, R.id.broad_band_pass, "sp0000");
		click(login, R.id.broad_band_login);
		// A wrong password only raises a toast; the same page is then reused for the retry below.
		StubBackend.waitFor(() -> "提速账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.broad_band_pass, "sp5678");
		click(login, R.id.broad_band_login);
		Bb.dialogWith(R.id.broad_band_bind_ok).findViewById(R.id.broad_band_bind_ok).performClick();
		IntentForResult bindRequest = started(login);
		// The bind page receives the uid from the login answer for the unbound account.
		assertEquals("sp1002", bindRequest.intent.getStringExtra("uid"));
		BroadBandBindActivity bind = open(BroadBandBindActivity.class, bindRequest.intent);
		type(bind, R.id.broad_band_bind_acc, "02812345678");
		type(bind, R.id.broad_band_bind_acc_name, "bb5678");
		click(bind, R.id.broad_band_bind_btn);
		Dialog done = Bb.dialogWith(R.id.broad_band_bind);
		assertEquals("宽带账号绑定成功", Bb.text(done, R.id.broad_band_msg_title));
		assertEquals("oldspeed01", Bb.text(done, R.id.broad_band_acc));
		done.findViewById(R.id.broad_band_bind).performClick();
		// Results are delivered innermost first: bind to login, then login to the choice page, as
		// Android would return them.
		Bb.handBack(login, bindRequest, bind);
		Bb.handBack(wom, request, login);
		Intent result = shadowOf(wom).getResultIntent();
		// The choice page passes its login type on as opty 2, together with the bean now carrying
		// the newly bound account.
		assertEquals(2, result.getIntExtra("opty", 0));
		assertEquals("02812345678", ((BbLoginResBean) result.getSerializableExtra("data")).an);
		assertEquals("sp1002", SharedPreferencesUtil.getString(app, "bindUid", ""));
	}

	/** The speed-up account login page keeps the password (not the holder's name) for the hub's auto login. */
	@Test
	public void speedAccountLoginReturnsTheAccount() throws Exception {
		BbSpeedLoginActivity login = open(BbSpeedLoginActivity.class, new Intent(app, BbSpeedLoginActivity.class));
		type(login, R.id.account_et, "zhangsan01");
		type(login, R.id.passwd_et, "sp1234");
		click(login, R.id.login_btn);
		// The login answer arrives in the background, so the test waits until the page has
		// finished before reading its result.
		StubBackend.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(AN, ((BbLoginResBean) shadowOf(login).getResultIntent().getSerializableExtra("data")).an);
		assertEquals("sp1234", com.brinetor.mobile.broadband.utilt.BbUtils.getBroadbandInfo(app).bbUserName);
	}
}
