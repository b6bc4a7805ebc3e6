/*
 * Robolectric tests of the broadband hub and its login, bind, unbind and renewal flows, driven
 * through Bb and AccountSteps against StubBackend and BackendServer's broadband state. Each test
 * starts with the backend running, no cached broadband login and the hub's static beRefresh set.
 * It then walks a flow by opening each screen from the Intent the previous one launched. Screens
 * are created with setup only, so a child's finish reaches its parent only through Bb.handBack.
 */
package com.brinetor.mobile.broadband;

import static com.brinetor.mobile.broadband.Bb.AN;
import static com.brinetor.mobile.broadband.Bb.click;
import static com.brinetor.mobile.broadband.Bb.open;
import static com.brinetor.mobile.broadband.Bb.started;
import static com.brinetor.mobile.broadband.Bb.text;
import static com.brinetor.mobile.broadband.Bb.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.brinetor.mobile.AccountSteps;
import com.brinetor.mobile.broadband.bean.commt.BbBindInfo;
import com.brinetor.mobile.broadband.bean.commt.BbLoginResBean;
import com.brinetor.mobile.broadband.utilt.BbUtils;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.SetActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.umeng.share.ShareEditDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The broadband hub (BbServicesActivity, as MainModuleFactory starts it), its logins, binding and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class BbServicesActivityTest {
	private Application app;

	@Before
	public void setUp() {
		StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		// beRefresh is static and outlives a test. It makes a new or resumed hub reload the
		// account, so tests set it again before building a second hub or resuming one.
		BbServicesActivity.beRefresh = true;
		Bb.forgetLogin(app);
	}

	/**
	 * Each call creates, starts and resumes a new hub, and returns the controller so a test can
	 * pause and resume it.
	 */
	private ActivityController<BbServicesActivity> hub() {
		return Robolectric.buildActivity(BbServicesActivity.class, new Intent(app, BbServicesActivity.class)).setup();
	}

	/**
	 * Fires the grid's item listener with no row view, passing position as the id too. The tiles
	 * used here are 0 speed-up, 1 fault, 2 progress and 3 renewal.
	 */
	private static void tile(BbServicesActivity hub, int position) {
		((GridView) hub.findViewById(R.id.gridView)).performItemClick(null, position, position);
	}

	/**
	 * Polls because the account card fills in only after the backend answers. A bound card hides
	 * the bind button.
	 */
	private static void cardShows(BbServicesActivity hub, String account) {
		StubBackend.waitFor(() -> text(hub, R.id.broadband_account).equals(account));
		assertEquals(View.GONE, hub.findViewById(R.id.broadband_bind_btn).getVisibility());
	}

	@Test
	public void boundUserSeesTheAccountCardAndTheTilesOpenTheirScreens() throws Exception {
		// The logged-in test user is bound to AN in the backend state, so the hub shows the card
		// without asking for a login.
		StubBackend.login(app);
		BbServicesActivity hub = hub().get();
		cardShows(hub, AN);
		assertEquals("张三", text(hub, R.id.broadband_user_name));
		assertEquals("100M光纤宽带", text(hub, R.id.broadband_type));
		assertEquals("宽带到期日期：2027-06-30", text(hub, R.id.expiration_date));
		tile(hub, 0);
		Intent speed = started(hub).intent;
		assertEquals(BbSpeedUpActivity.class.getName(), speed.getComponent().getClassName());
		// The speed-up screen gets the login answer as the serializable "data" extra.
		assertEquals("sp1001", ((BbLoginResBean) speed.getSerializableExtra("data")).uid);
		tile(hub, 2);
		assertEquals(TreatmentProActivity.class.getName(), started(hub).intent.getComponent().getClassName());
	}

	@Test
	public void faultTileAsksForALoginThenOpensTheFaultPage() throws Exception {
		BbServicesActivity hub = hub().get();
		// Not logged in and with nothing cached, the fault tile first opens the login choice for a
		// result.
		tile(hub, 1);
		IntentForResult choice = started(hub);
		WomAccountLoginActivity wom = open(WomAccountLoginActivity.class, choice.intent);
		click(wom, R.id.wom_login_broadband_btn);
		IntentForResult request = started(wom);
		// The broadband choice opens the login page in its login mode.
		assertEquals(BbServicesLoginActivity.FLAG_LOGIN, request.intent.getIntExtra("flag", -1));
		BbServicesLoginActivity login = open(BbServicesLoginActivity.class, request.intent);
		type(login, R.id.broad_band_bind_acc, AN);
		// A wrong second field is answered with a toast, and the page stays open for another try.
		type(login, R.id.broad_band_bind_acc_name, "bb0000");
		click(login, R.id.login_btn);
		StubBackend.waitFor(() -> "宽带账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		type(login, R.id.broad_band_bind_acc_name, "bb1234");
		click(login, R.id.login_btn);
		// Results go back in order: the login page to the choice page, then the choice page to the
		// hub.
		Bb.handBack(wom, request, login);
		Bb.handBack(hub, choice, wom);
		// opty 3 marks the broadband path, while the phone path in the next test returns 1.
		assertEquals(3, shadowOf(wom).getResultIntent().getIntExtra("opty", 0));
		cardShows(hub, AN);
		// Once logged in, the hub goes on to the fault page that was tapped.
		assertEquals(BroadBandFaultActivity.class.getName(), started(hub).intent.getComponent().getClassName());
		BbBindInfo cached = BbUtils.getBroadbandInfo(app);
		// The value typed into the second field, bb1234, is cached as bbUserName.
		assertEquals("bb1234", cached.bbUserName);
		assertEquals(AN, cached.bbbandnum);
	}

	@Test
	public void phoneChoiceLogsTheAppInFirst() throws Exception {
		// Opened with no extras. The phone choice logs the app in first, then returns the
		// broadband login bound to that phone.
		WomAccountLoginActivity wom = open(WomAccountLoginActivity.class, new Intent(app, WomAccountLoginActivity.class));
		click(wom, R.id.wom_login_phone_btn);
		IntentForResult appLogin = started(wom);
		LoginActivity login = open(LoginActivity.class, appLogin.intent);
		type(login, R.id.phone_number_et, StubBackend.PHONE);
		type(login, R.id.passwd_et, "123456");
		click(login, R.id.login_btn);
		Bb.handBack(wom, appLogin, login);
		StubBackend.waitFor(wom::isFinishing);
		Intent result = shadowOf(wom).getResultIntent();
		assertEquals(1, result.getIntExtra("opty", 0));
		assertEquals(AN, ((BbLoginResBean) result.getSerializableExtra("data")).an);
	}

	/** A direct jump to the progress page leaves no pending jump for a later login. */
	@Test
	public void progressTileDoesNotReopenAfterALaterLogin() throws Exception {
		// Caches a broadband login before the hub opens, so the hub starts logged in.
		BbUtils.recountLoginData(app, AN, "bb1234", 3, AN);
		ActivityController<BbServicesActivity> controller = hub();
		BbServicesActivity hub = controller.get();
		cardShows(hub, AN);
		tile(hub, 2);
		assertEquals(TreatmentProActivity.class.getName(), started(hub).intent.getComponent().getClassName());
		// Clearing the card text makes cardShows below wait for a real reload instead of passing
		// on the old value.
		type(hub, R.id.broadband_account, "");
		BbServicesActivity.beRefresh = true;
		// With beRefresh set, pause and resume reload the account, and that reload must not replay
		// the progress jump.
		controller.pause().resume();
		cardShows(hub, AN);
		// The earlier started call consumed the progress start, so any start seen here comes from
		// the reload.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	/** The old speed-up auto login counts only a bound answer, and keeps the password for the next auto login. */
	@Test
	public void rememberedSpeedUpLoginIsKeptOnlyWhenBound() throws Exception {
		// speedIsRemember with acc and pass makes the hub try the remembered speed-up login. This
		// first account is not bound to any broadband account.
		SharedPreferencesUtil.putBoolean(app, "speedIsRemember", true);
		SharedPreferencesUtil.putString(app, "acc", "oldspeed01");
		SharedPreferencesUtil.putString(app, "pass", "sp5678");
		BbServicesActivity unbound = hub().get();
		// Waits until the dialog shown during that attempt has closed.
		StubBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, unbound.findViewById(R.id.broadband_bind_btn).getVisibility());
		// An unbound answer caches nothing.
		assertNull(BbUtils.getBroadbandInfo(app));

		// The second remembered account is bound to AN.
		SharedPreferencesUtil.putString(app, "acc", "zhangsan01");
		SharedPreferencesUtil.putString(app, "pass", "sp1234");
		BbServicesActivity.beRefresh = true;
		cardShows(hub().get(), AN);
		// The speed-up password is cached as bbUserName, and the remembered pass is cleared to an
		// empty string.
		assertEquals("sp1234", BbUtils.getBroadbandInfo(app).bbUserName);
		assertEquals("", SharedPreferencesUtil.getString(app, "pass", "x"));
		BbServicesActivity.beRefresh = true;
		// With pass cleared, a third hub still shows the card from the cached login.
		cardShows(hub().get(), AN);
	}

	@Test
	public void unboundUserBindsFromTheHub() throws Exception {
		StubBackend.login(app);
		// Clearing the phone on AN's account in the backend leaves the logged-in user unbound.
		Bb.state("accounts", AN).put("phone", "");
		BbServicesActivity hub = hub().get();
		tile(hub, 0);
		IntentForResult bind = started(hub);
		// For an unbound user, the speed-up tile opens the login page in FLAG_BIND mode.
		assertEquals(BbServicesLoginActivity.FLAG_BIND, bind.intent.getIntExtra("flag", -1));
		BbServicesLoginActivity page = open(BbServicesLoginActivity.class, bind.intent);
		type(page, R.id.broad_band_bind_acc, AN);
		type(page, R.id.broad_band_bind_acc_name, "bb1234");
		click(page, R.id.login_btn);
		Bb.handBack(hub, bind, page);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// Binding writes the user's phone onto the account in the backend state.
		assertEquals(StubBackend.PHONE, Bb.state("accounts", AN).getString("phone"));
		cardShows(hub, AN);
		// After binding, the hub goes on to the speed-up screen that was tapped.
		assertEquals(BbSpeedUpActivity.class.getName(), started(hub).intent.getComponent().getClassName());
	}

	@Test
	public void settingsUnbindSendsTheAccountItself() throws Exception {
		StubBackend.login(app);
		SetActivity set = open(SetActivity.class, new Intent(app, SetActivity.class));
		click(set, R.id.broadband_bind_btn);
		Intent next = started(set).intent;
		assertEquals(BbServicesLoginActivity.FLAG_UNBIND, next.getIntExtra("flag", -1));
		BbServicesLoginActivity page = open(BbServicesLoginActivity.class, next);
		// In unbind mode the fields show the bound account as labels.
		assertEquals("宽带账号：" + AN, text(page, R.id.broad_band_bind_acc));
		assertEquals("取消绑定", text(page, R.id.login_btn));
		click(page, R.id.login_btn);
		Dialog confirm = Bb.dialogWith(R.id.comfirm_btn);
		assertEquals("确定要取消当前宽带账号绑定？", Bb.text(confirm, R.id.msg_text));
		confirm.findViewById(R.id.comfirm_btn).performClick();
		StubBackend.waitFor(page::isFinishing);
		// Confirming clears the phone on the account in the backend.
		assertEquals("", Bb.state("accounts", AN).getString("phone"));
	}

	/** A cached speed-up login bound to no broadband opens the old user's bind page; binding logs in. */
	@Test
	public void oldSpeedUpUserBindsTheBroadband() throws Exception {
		// The cached speed-up login has an empty broadband number, so the hub starts the old-user
		// bind page at once, without a tile tap.
		BbUtils.recountLoginData(app, "oldspeed01", "sp5678", 2, "");
		BbServicesActivity hub = hub().get();
		IntentForResult oldBind = started(hub);
		assertEquals(BbServicesLoginActivity.FLAG_OLD_BIND, oldBind.intent.getIntExtra("flag", -1));
		// uid carries the cached speed-up account's id to the bind page.
		assertEquals("sp1002", oldBind.intent.getStringExtra("uid"));
		BbServicesLoginActivity page = open(BbServicesLoginActivity.class, oldBind.intent);
		type(page, R.id.broad_band_bind_acc, "02812345678");
		type(page, R.id.broad_band_bind_acc_name, "bb5678");
		click(page, R.id.login_btn);
		Bb.handBack(hub, oldBind, page);
		// The card switches to the newly bound account.
		cardShows(hub, "02812345678");
		assertEquals("李四", text(hub, R.id.broadband_user_name));
		// The broadband account now carries the speed-up uid.
		assertEquals("sp1002", Bb.state("accounts", "02812345678").getString("uid"));
	}

	/** Logged out, the settings entry shows the cached binding (never its password) and unbinding forgets it. */
	@Test
	public void loggedOutUnbindForgetsTheCachedLogin() {
		BbUtils.recountLoginData(app, AN, "bb1234", 3, AN);
		SetActivity set = open(SetActivity.class, new Intent(app, SetActivity.class));
		// Logged out, the settings button opens the page from the cached binding alone.
		click(set, R.id.broadband_bind_btn);
		BbServicesLoginActivity page = open(BbServicesLoginActivity.class, started(set).intent);
		assertEquals("宽带账号：" + AN, text(page, R.id.broad_band_bind_acc));
		// The label ends at its colon, so the cached second field is not shown.
		assertEquals("开户名：", text(page, R.id.broad_band_bind_acc_name));
		click(page, R.id.login_btn);
		// There is no wait after confirming, because the cache and the button label change at
		// once.
		Bb.dialogWith(R.id.comfirm_btn).findViewById(R.id.comfirm_btn).performClick();
		// The cache entry remains, but its bbAccount is empty.
		assertEquals("", BbUtils.getBroadbandInfo(app).bbAccount);
		assertEquals("账号绑定", text(page, R.id.login_btn));
	}

	/** bt 3: the broadband has no speed-up account; registering one, binding it, then the phone binding goes through. */
	@Test
	public void bindingWithoutSpeedUpAccountRegistersOneFirst() throws Exception {
		StubBackend.login(app);
		String other = "02812345678";
		// FLAG_BIND is opened directly, for a broadband account that has no speed-up account in
		// the backend.
		BbServicesLoginActivity page = open(BbServicesLoginActivity.class,
				new Intent(app, BbServicesLoginActivity.class).putExtra("flag", BbServicesLoginActivity.FLAG_BIND));
		type(page, R.id.broad_band_bind_acc, other);
		type(page, R.id.broad_band_bind_acc_name, "bb5678");
		click(page, R.id.login_btn);
		Dialog prompt = Bb.dialogWith(R.id.comfirm_btn);
		assertEquals("您当前宽带没有被提速账号绑定，请先注册提速账号并绑定宽带！", Bb.text(prompt, R.id.msg_text));
		prompt.findViewById(R.id.comfirm_btn).performClick();
		IntentForResult register = started(page);
		BroadBandNewAccActivity newAcc = open(BroadBandNewAccActivity.class, register.intent);
		type(newAcc, R.id.broad_band_new_acc, "lisi");
		type(newAcc, R.id.broad_band_bind_new_acc_name, "lisi1234");
		type(newAcc, R.id.broad_band_new_acc_pass, "18687654321");
		click(newAcc, R.id.broad_band_new_acc_btn);
		// The first account name has only 4 characters and is refused with a toast before any
		// request is sent.
		assertEquals("请输入6到16位宽带提速账号！", ShadowToast.getTextOfLatestToast());
		// Spaces around both entries are trimmed before sending, as the stored ud and pwd below
		// show.
		type(newAcc, R.id.broad_band_new_acc, "lisi0001 ");
		type(newAcc, R.id.broad_band_bind_new_acc_name, " lisi1234");
		click(newAcc, R.id.broad_band_new_acc_btn);
		Dialog done = Bb.dialogWith(R.id.broad_band_bind);
		assertEquals("成功开通宽带提速", Bb.text(done, R.id.broad_band_msg_title));
		// The bind button of the success dialog finishes the registration page, whose result
		// carries the new uid.
		done.findViewById(R.id.broad_band_bind).performClick();
		Bb.handBack(page, register, newAcc);
		String uid = shadowOf(newAcc).getResultIntent().getStringExtra("uid");
		assertEquals("lisi0001", Bb.state("speed", uid).getString("ud"));
		assertEquals("lisi1234", Bb.state("speed", uid).getString("pwd"));

		// Back on the bind page, the same entries now go through.
		click(page, R.id.login_btn);
		StubBackend.waitFor(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(uid, Bb.state("accounts", other).getString("uid"));
		assertEquals(StubBackend.PHONE, Bb.state("accounts", other).getString("phone"));
		// Binding the other account moves the phone off AN's account.
		assertEquals("", Bb.state("accounts", AN).getString("phone"));
		assertTrue(BbUtils.getBroadbandInfo(app).bbbandnum.equals(other));
	}

	/** The renewal tile opens the broadband page, whose share counts under the renewal share ids. */
	@Test
	public void renewalTileOpensThePageThatShares() {
		BbServicesActivity hub = hub().get();
		tile(hub, 3);
		Intent intent = started(hub).intent;
		// The renewal URL is built from the wom.help.url system property.
		assertEquals("续约宽带", intent.getStringExtra("title"));
		assertEquals(System.getProperty("wom.help.url") + "/html/broadband/renewals.html", intent.getStringExtra("url"));
		BroadBandWebViewActivity page = open(BroadBandWebViewActivity.class, intent);
		// The first right action of the page's action bar opens the share dialog.
		AccountSteps.rightAction(page.findViewById(R.id.ui_actionbar_home), 0).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareEditDialog);
		share.findViewById(R.id.share_way_sina).performClick();
		// The share starts a chooser, and the send Intent wrapped in EXTRA_INTENT carries the
		// share text.
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("宽带业务"));
		// One share is counted once under each of the two ids.
		Map<String, Integer> counts = HbDataBaseHelper.getCounts(app);
		assertEquals(Integer.valueOf(1), counts.get("2.0.3.1"));
		assertEquals(Integer.valueOf(1), counts.get("2.0.3.1.2"));
	}
}
