/*
 * Robolectric tests that drive the order-progress query screen the way a user would, from the
 * backend stub and a logged-in app set up before each test. entry opens the progress menu, clicks
 * one of its entries and builds the screen from the intent the menu started. search picks a query
 * type in the popup, types a number and presses search. orders, groupText and noData read the
 * results back from the expandable list's adapter and the error panel. Entries opened within one
 * test share the first-use flag and the cached last query with its timestamp kept in shared
 * preferences, which the tip and cache tests rely on.
 */
package com.brinetor.mobile.broadband;

import static com.brinetor.mobile.broadband.BroadBandFaultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.treatprot.TreartmentTipDialog;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TreatmentProinstallActivityTest {

	/**
	 * Kept so a test can rewrite the backend's data partway through, as the cache test does.
	 */
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started first and then logged in, so every screen opens for a logged-in user whose phone
		// the warranty entry prefills.
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
	}

	/** The progress menu's entry (id), as the menu starts it. */
	static TreatmentProinstallActivity entry(int id) {
		// The menu goes through the full setup before the click, and the started intent is
		// replayed so the screen gets exactly the extras the menu put in.
		TreatmentProActivity menu = Robolectric.buildActivity(TreatmentProActivity.class).setup().get();
		menu.findViewById(id).performClick();
		return Robolectric.buildActivity(TreatmentProinstallActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
	}

	/** Picks the query type titled type in the popup, types qn and searches. */
	static void search(TreatmentProinstallActivity screen, String type, String qn) {
		// A null type leaves the screen's current query type as it is, so only the number is
		// replaced.
		if (type != null) {
			screen.findViewById(R.id.bb_treatpro_war_query_layout).performClick();
			// Reads the latest popup window the app showed, so the click on the query layout above
			// must come first.
			ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.quickaction_tracks);
			// Every row whose title equals type is clicked, without stopping at the first; if none
			// matches, the query type stays unchanged.
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (type.equals(((TextView) rows.getChildAt(i).findViewById(R.id.quickaction_title)).getText().toString())) {
					rows.getChildAt(i).performClick();
				}
			}
		}
		((EditText) screen.findViewById(R.id.bb_treatpro_war_query_edit)).setText(qn);
		screen.findViewById(R.id.bb_treatpro_war_search_btn).performClick();
	}

	static ExpandableListAdapter orders(TreatmentProinstallActivity screen) {
		return ((ExpandableListView) screen.findViewById(R.id.bb_treatpro_process_order_listview)).getExpandableListAdapter();
	}

	static String groupText(TreatmentProinstallActivity screen, int group) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.bb_treatpro_process_order_listview);
		// The row is built straight from the adapter with no recycled view, so it reflects the
		// adapter's data even if the list was never laid out.
		View row = orders(screen).getGroupView(group, false, null, list);
		return ((TextView) row.findViewById(R.id.bb_treatpro_order_process_con_text)).getText().toString();
	}

	private static boolean noData(TreatmentProinstallActivity screen) {
		return screen.findViewById(R.id.treatpro_nodata_error).getVisibility() == View.VISIBLE;
	}

	@Test
	public void hubTileOpensTheMenuWhoseEntriesOpenTheirQuery() {
		BbServicesActivity hub = Robolectric.buildActivity(BbServicesActivity.class).setup().get();
		((GridView) hub.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
		Intent menu = shadowOf(hub).getNextStartedActivity();
		assertEquals(TreatmentProActivity.class.getName(), menu.getComponent().getClassName());
		TreatmentProinstallActivity screen = entry(R.id.bb_treatmentpro_warranty);
		// The entry is checked under two extras, a string under "intents_type" and an int under
		// "intent_type", and both carry 1.
		assertEquals("1", screen.getIntent().getStringExtra("intents_type"));
		assertEquals(1, screen.getIntent().getIntExtra("intent_type", 0));
		// nothing asked yet: the logged-in phone is offered
		assertEquals(StubBackend.PHONE, text(screen, R.id.bb_treatpro_war_query_edit));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bb_treatmentpro_smalltip_text).getVisibility());
	}

	@Test
	public void tipOverlayIsShownOnlyOnTheFirstUse() {
		// The first entry in a test shows the tip dialog, and tapping its mask dismisses it. After
		// ShadowDialog.reset a second entry shows no dialog at all, which proves the first use was
		// remembered.
		entry(R.id.bb_treatmentpro_install);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof TreartmentTipDialog && tip.isShowing());
		tip.findViewById(R.id.test_layoutmask).performClick();
		assertFalse(tip.isShowing());
		ShadowDialog.reset();
		entry(R.id.bb_treatmentpro_install);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchByAccountListsTheOrdersAndAnOpenedOrderShowsItsSteps() {
		TreatmentProinstallActivity screen = entry(R.id.bb_treatmentpro_install);
		search(screen, "宽带账号", BroadBandFaultActivityTest.ACCOUNT);
		// The result arrives asynchronously, so the test polls until the adapter holds the two
		// orders.
		StubBackend.waitFor(() -> orders(screen).getGroupCount() == 2);
		assertTrue(text(screen, R.id.bb_treatmentpro_tip).startsWith("共查询到2条订单"));
		assertEquals("新地址资源核查中", groupText(screen, 0));

		((ExpandableListView) screen.findViewById(R.id.bb_treatpro_process_order_listview)).expandGroup(1);
		// A group's steps load only once it is expanded, so the test waits for group 1 to hold its
		// three children.
		StubBackend.waitFor(() -> orders(screen).getChildrenCount(1) == 3);
		View step = orders(screen).getChildView(1, 0, false, null, null);
		assertEquals("装机完成，工单结束", ((TextView) step.findViewById(R.id.bb_treatpro_detail_content_text)).getText());
		assertEquals("2026-12-02 11:20:00", ((TextView) step.findViewById(R.id.bb_treatpro_detail_time_text)).getText());
	}

	@Test
	public void lastQueryIsRestoredFromTheCacheForAnHourThenAskedAgain() throws Exception {
		TreatmentProinstallActivity first = entry(R.id.bb_treatmentpro_machine);
		search(first, "宽带账号", BroadBandFaultActivityTest.ACCOUNT);
		StubBackend.waitFor(() -> orders(first).getGroupCount() == 2);
		// Emptying the backend's orders means that any orders a later screen shows can only come
		// from the cache.
		server.data().getJSONObject("broadbandFault").put("orders", new JSONArray());

		TreatmentProinstallActivity cached = entry(R.id.bb_treatmentpro_machine);
		assertEquals(2, orders(cached).getGroupCount());
		assertEquals(BroadBandFaultActivityTest.ACCOUNT, text(cached, R.id.bb_treatpro_war_query_edit));
		assertTrue(text(cached, R.id.bb_treatmentpro_tip).startsWith("共查询到2条订单"));

		// Backdating the saved time by two hours puts it past the one-hour limit, so the next
		// entry asks again and now finds no orders.
		SharedPreferencesUtil.putLong(app, "last_time3", System.currentTimeMillis() - 2 * 3600000L);
		TreatmentProinstallActivity asked = entry(R.id.bb_treatmentpro_machine);
		StubBackend.waitFor(() -> noData(asked));
		assertEquals("未查询到相关订单，请核对查询号码", text(asked, R.id.treatpro_nodata_error_text));
		// a failed query is restored as its message, without asking
		TreatmentProinstallActivity failed = entry(R.id.bb_treatmentpro_machine);
		assertTrue(noData(failed));
		assertEquals("未查询到相关订单，请核对查询号码", text(failed, R.id.treatpro_nodata_error_text));
	}

	@Test
	public void tooLongInputIsRefusedWithoutAsking() {
		TreatmentProinstallActivity screen = entry(R.id.bb_treatmentpro_warranty);
		// Nineteen digits are one over the 18-character limit for this type, so the input is
		// refused with a toast and never sent.
		search(screen, "身份证号", "5101041988010123456");
		assertEquals("身份证号最长不能超过18个字符", ShadowToast.getTextOfLatestToast());
		// Thirteen digits exceed this type's 12-character limit.
		search(screen, "联系电话", "1861234567890");
		assertEquals("联系电话最长不能超过12个字符", ShadowToast.getTextOfLatestToast());
		// Runs any pending main-thread work, so the still-visible small tip shows that no result
		// replaced it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bb_treatmentpro_smalltip_text).getVisibility());
		// Exactly 18 characters is accepted and queried.
		search(screen, "身份证号", "510104198801012345");
		StubBackend.waitFor(() -> orders(screen).getGroupCount() == 1);
		assertEquals("故障已修复，工单结束", groupText(screen, 0));
	}
}
