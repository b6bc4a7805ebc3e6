/*
 * Robolectric tests of the flow package screen, opened the way the home screen's tile opens it
 * through MainModuleFactory.onPageJump. The AccountSteps helpers supply the host activity and the
 * stubbed account, look up started activities and dialogs, and simulate outages. row finds a
 * package row by its name, and confirm presses its button, fills the service password and
 * confirms. Each test then checks the screen, the answer dialog or toast, and the "pb" value the
 * account record keeps per package id.
 */
package com.brinetor.mobile.business;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.main.MainModuleFactory;
import com.brinetor.mobile.wom.module.job.JobListActivity;
import com.brinetor.mobile.wom.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowPreActivityTest {

	/** The flow tile of the home screen opens the screen. */
	private FlowPreActivity open(Activity host) {
		ModuleData tile = new ModuleData();
		// Tile type 2 routes to this screen, and started expects the host to have started
		// FlowPreActivity.
		tile.type = 2;
		MainModuleFactory.onPageJump(host, tile);
		return started(host, FlowPreActivity.class);
	}

	private static View row(FlowPreActivity screen, String name) {
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.meal_scroll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.meal_name))) {
				return rows.getChildAt(i);
			}
		}
		// Fails with the missing name instead of returning null to the caller.
		throw new AssertionError("no row " + name);
	}

	private static Dialog confirm(View row, String pwd) {
		row.findViewById(R.id.meal_banli).performClick();
		// Waits for the dialog that holds the password field, and returns it so a caller can check
		// its title or whether it is still showing.
		Dialog dialog = dialogWith(R.id.service_pwd);
		((EditText) dialog.findViewById(R.id.service_pwd)).setText(pwd);
		dialog.findViewById(R.id.login_insure_ok).performClick();
		return dialog;
	}

	@Test
	public void showsAllowanceRingAndPackageRows() throws Exception {
		FlowPreActivity screen = open(host());
		// 500MB of the plan + 500MB of the night package, 420MB used
		assertEquals("1000MB", text(screen, R.id.flow_total_data));
		// The remaining 580MB is 1000 − 420, and the ring's 42% is 420 / 1000.
		assertEquals("580MB", text(screen, R.id.remain_flow_data));
		assertEquals("42%", text(screen, R.id.progress_price));
		assertEquals(5, ((LinearLayout) screen.findViewById(R.id.meal_scroll)).getChildCount());
		assertEquals("办理", text(row(screen, "10元流量包（省内）"), R.id.meal_banli));
		assertEquals("退订", text(row(screen, "夜间流量包"), R.id.meal_banli));
	}

	@Test
	public void orderingWithTheServicePasswordShowsTheAnswerAndReloads() throws Exception {
		FlowPreActivity screen = open(host());
		confirm(row(screen, "10元流量包（省内）"), "123456");
		Dialog answer = dialogWith(R.id.transaction_flow_ok);
		assertEquals("10元流量包订购成功!", text(answer, R.id.transaction_title_remain));
		assertEquals("76.50 元", text(answer, R.id.transaction_flow_fee_now));
		// After ordering, the backend records pb 2 for package 331073, the same value that makes a
		// row offer unsubscribing in the exclusive-group test.
		assertEquals(2, accountUser().getJSONObject("packages").getJSONObject("331073").getInt("pb"));
		answer.findViewById(R.id.transaction_flow_ok).performClick();
		// The reload after dismissing the answer brings the total from 1000MB to 1100MB, so the
		// ordered package adds 100MB.
		waitFor(() -> "1100MB".equals(text(screen, R.id.flow_total_data)));
		assertEquals("退订", text(row(screen, "10元流量包（省内）"), R.id.meal_banli));
	}

	@Test
	public void unsubscribingASubscribedPackageTakesEffectNextMonth() throws Exception {
		FlowPreActivity screen = open(host());
		Dialog dialog = confirm(row(screen, "夜间流量包"), "123456");
		assertEquals("退订夜间流量包（次月生效）", text(dialog, R.id.dialog_top));
		waitFor(() -> "已办理".equals(text(row(screen, "夜间流量包"), R.id.meal_banli)));
		assertEquals("您已成功退订夜间流量包，次月生效", ShadowToast.getTextOfLatestToast());
		assertFalse(row(screen, "夜间流量包").findViewById(R.id.meal_banli).isEnabled());
		// Unsubscribing records pb 3 and leaves the row's button disabled until the next month.
		assertEquals(3, accountUser().getJSONObject("packages").getJSONObject("332021").getInt("pb"));
	}

	/** One package of the exclusive group (tp "0") at a time: a subscribed one can be unsubscribed, no other ordered. */
	@Test
	public void packageStateDecidesOrderOrUnsubscribe() throws Exception {
		Activity host = host();
		// The 20-yuan package is marked subscribed before the screen opens, so the exclusive-group
		// rule already applies on the first load.
		accountUser().getJSONObject("packages").put("331068", new org.json.JSONObject().put("pb", 2));
		FlowPreActivity screen = open(host);
		row(screen, "10元流量包（省内）").findViewById(R.id.meal_banli).performClick();
		assertEquals("您已办理了20元流量包，不能重复办理其他流量包", ShadowToast.getTextOfLatestToast());
		Button subscribed = (Button) row(screen, "20元流量包（省内）").findViewById(R.id.meal_banli);
		assertEquals("退订", subscribed.getText().toString());
		subscribed.performClick();
		assertEquals("退订20元流量包（次月生效）", text(dialogWith(R.id.service_pwd).getWindow().getDecorView(), R.id.dialog_top));
	}

	@Test
	public void wrongServicePasswordIsRefusedAndAsksAgain() throws Exception {
		FlowPreActivity screen = open(host());
		Dialog dialog = confirm(row(screen, "10元流量包（省内）"), "000000");
		waitFor(() -> "服务密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog stays open so the password can be entered again, and no package is recorded.
		waitFor(dialog::isShowing);
		assertFalse(accountUser().getJSONObject("packages").has("331073"));
	}

	@Test
	public void receiveFlowOpensTheTaskCentre() throws Exception {
		Activity host = host();
		FlowPreActivity screen = open(host);
		screen.findViewById(R.id.receive_flow).performClick();
		assertEquals(JobListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkErrorOnReloadShowsTheErrorPage() throws Exception {
		FlowPreActivity screen = open(host());
		// The outage starts only after the first load, so the initial query succeeds and only the
		// reload after unsubscribing fails.
		outage("/womthr/flow_query.cst");
		confirm(row(screen, "夜间流量包"), "123456"); // reloads after unsubscribing
		waitFor(() -> screen.findViewById(R.id.myMealerrorImg).getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.network_error_prompt), text(screen, R.id.error_text_show));
	}
}
