/*
 * Robolectric tests for broadband fault reporting, from the hub's fault tile through
 * BroadBandFaultActivity's steps (broadband type, fault type, contact and description) to the
 * report status it shows afterwards. fromHub runs the real hub against the StubBackend server and
 * returns the intent the tile starts, so the backend records decide which screen opens. Side
 * screens (add message, submit, edit address, base info) are opened from the intents the fault
 * screen started, and their results are fed back with receiveResult. Stored reports are read from
 * the backend's "broadbandFault" data. open and pick idle the main looper after acting, so posted
 * UI work has run before views are read.
 */
package com.brinetor.mobile.broadband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.db.FaultCountyDataHelper;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BroadBandFaultActivityTest {

	static final String ACCOUNT = "02887654321";
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server is kept so that the tests can read and edit its data.
		server = StubBackend.start();
		app = RuntimeEnvironment.getApplication();
		StubBackend.login(app);
	}

	private JSONObject fault() throws Exception {
		// The fault data holds both the fault accounts and the list of stored reports.
		return server.data().getJSONObject("broadbandFault");
	}

	private JSONArray reports() throws Exception {
		return fault().getJSONArray("reports");
	}

	/** The hub's fault tile, once the hub knows the bound account: the screen that loadFaultList starts. */
	static Intent fromHub() {
		BbServicesActivity hub = Robolectric.buildActivity(BbServicesActivity.class).setup().get();
		// The info layer becomes visible only after the hub knows the bound account, and the tile
		// needs that account to decide what to start.
		StubBackend.waitFor(() -> hub.findViewById(R.id.broadband_info_layer).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) hub.findViewById(R.id.gridView);
		// Grid position 1 is the fault tile. No view is passed, which the tile's handler accepts.
		grid.performItemClick(null, 1, 1);
		StubBackend.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		// getNextStartedActivity also consumes the intent, so each call to fromHub needs a new
		// hub.
		return shadowOf(hub).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(Activity a, String item, boolean longPress) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.list_broad_band_fault);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by equality with the adapter's items. A label the list does not
			// offer fails the test with the AssertionError below.
			if (item.equals(list.getAdapter().getItem(i))) {
				if (longPress) {
					// The long-click listener is called directly, with the same index as both
					// position and id.
					list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				} else {
					list.performItemClick(null, i, i);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/** Steps 0-2: broadband type, fault type, description; then submit and wait for the accept step. */
	private static void report(BroadBandFaultActivity fault, String type, String faultType, String description) {
		pick(fault, type, false);
		pick(fault, faultType, false);
		((EditText) fault.findViewById(R.id.edit_fault_phenomenon)).setText(description);
		fault.findViewById(R.id.btn_fault_submit).performClick();
		// The report title view does not exist until the accepted step is in place, so its
		// presence ends the wait.
		StubBackend.waitFor(() -> fault.findViewById(R.id.text_report_title) != null);
	}

	@Test
	public void reportFromTheHubTileGoesThroughTheStepsAndIsStored() throws Exception {
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		assertEquals("张三", text(fault, R.id.text_broad_fault_name));
		assertEquals(ACCOUNT, text(fault, R.id.text_broad_fault_account));
		assertEquals("请选择宽带类型", text(fault, R.id.text_broad_band_tip));
		pick(fault, "光纤宽带", false);
		pick(fault, "网速慢", false);
		// The step bar is hidden at the contact step; it shows again on the accepted report below.
		assertEquals(View.GONE, fault.findViewById(R.id.ui_time_line).getVisibility());
		// The contact phone is prefilled with the logged-in phone number.
		assertEquals(StubBackend.PHONE, text(fault, R.id.edit_fault_contact_phone));
		((EditText) fault.findViewById(R.id.edit_fault_phenomenon)).setText("晚上经常断网");
		fault.findViewById(R.id.btn_fault_submit).performClick();
		StubBackend.waitFor(() -> fault.findViewById(R.id.text_report_title) != null);

		assertEquals("已受理，等待处理", text(fault, R.id.text_broad_state));
		assertEquals(View.VISIBLE, fault.findViewById(R.id.ui_time_line).getVisibility());
		assertEquals("故障描述：晚上经常断网", text(fault, R.id.text_report_phenomenon));
		// New reports are appended, so the last entry is the one just sent.
		JSONObject stored = reports().getJSONObject(reports().length() - 1);
		assertEquals(ACCOUNT, stored.getString("subsNum"));
		assertEquals("F102", stored.getString("fc"));
		assertEquals("光纤宽带", stored.getString("btype"));
		// the address label's leading space is not sent
		assertEquals("成都武侯区人民南路四段1号", stored.getString("addr"));
		assertEquals("张三", stored.getString("un"));
		// the repair progress query finds it
		TreatmentProinstallActivity progress = TreatmentProinstallActivityTest.entry(R.id.bb_treatmentpro_warranty);
		TreatmentProinstallActivityTest.search(progress, "宽带账号", ACCOUNT);
		StubBackend.waitFor(() -> TreatmentProinstallActivityTest.orders(progress).getGroupCount() == 2);
		assertEquals("您的报障已受理，工单号" + stored.getString("oi"), TreatmentProinstallActivityTest.groupText(progress, 0));
	}

	@Test
	public void openReportShowsAcceptedThenProcessingAndTakesAMessage() throws Exception {
		BroadBandFaultActivity first = open(BroadBandFaultActivity.class, fromHub());
		// An empty description is accepted.
		report(first, "LAN宽带", "经常掉线", "");
		// Opening from the hub again, with a report open, goes straight to the report status
		// instead of the steps.
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		assertEquals("您的报障已受理", text(fault, R.id.text_report_title));
		assertEquals("故障类型：经常掉线", text(fault, R.id.text_report_fault_type));
		assertEquals("宽带类型：LAN宽带", text(fault, R.id.text_report_bb_type));
		assertEquals(View.INVISIBLE, fault.findViewById(R.id.text_modify_address).getVisibility());

		// The first action press moves the report to processing. The second press starts the
		// add-message screen for the same account.
		fault.findViewById(R.id.btn_report_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的报障正在处理中", text(fault, R.id.text_report_title));
		fault.findViewById(R.id.btn_report_action).performClick();
		Intent add = shadowOf(fault).getNextStartedActivity();
		assertEquals(ACCOUNT, add.getStringExtra("subPh"));
		BroadBandAddMessageActivity msg = open(BroadBandAddMessageActivity.class, add);
		((EditText) msg.findViewById(R.id.edit_add_msg)).setText("光猫红灯闪烁");
		msg.findViewById(R.id.img_add_msg_success).performClick();
		StubBackend.waitFor(msg::isFinishing);
		// receiveResult hands the message screen's result to the fault screen, as Android would on
		// return.
		shadowOf(fault).receiveResult(add, shadowOf(msg).getResultCode(), shadowOf(msg).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(text(fault, R.id.text_report_messages).endsWith("光猫红灯闪烁"));
		JSONArray steps = reports().getJSONObject(reports().length() - 1).getJSONArray("steps");
		assertEquals("用户补充信息：光猫红灯闪烁", steps.getJSONObject(steps.length() - 1).getString("con"));
	}

	@Test
	public void longPressOnAFaultRegistersItInOneDialogAndReopensTheScreen() throws Exception {
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		pick(fault, "ADSL宽带", false);
		// A long press on a fault type skips the description step and starts the submit screen
		// right away.
		pick(fault, "无法上网", true);
		Intent submitIntent = shadowOf(fault).getNextStartedActivity();
		BroadBandSubmitActivity submit = open(BroadBandSubmitActivity.class, submitIntent);
		assertEquals("无法上网", text(submit, R.id.text_dialog_fault_info));
		assertEquals(StubBackend.PHONE, text(submit, R.id.edit_phone));
		submit.findViewById(R.id.btn_submit_phone).performClick();
		StubBackend.waitFor(submit::isFinishing);
		shadowOf(fault).receiveResult(submitIntent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());

		// After the submit result the fault screen closes. A new screen is then started from the
		// application with the updated state as JSON in "data".
		assertTrue(fault.isFinishing());
		StubBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		JSONObject state = new JSONObject(shadowOf(app).getNextStartedActivity().getStringExtra("data"));
		assertEquals(3, state.getInt("st"));
		assertEquals("ADSL宽带", state.getString("btype"));
		assertEquals("A101", reports().getJSONObject(reports().length() - 1).getString("fc"));
	}

	@Test
	public void editedAddressKeepsTheNameAndIsWhatTheReportSends() throws Exception {
		// With tp 0 on the fault account, the name can no longer be edited, but the address still
		// can.
		fault().getJSONObject("accounts").getJSONObject(ACCOUNT).put("tp", 0);
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		assertEquals(View.GONE, fault.findViewById(R.id.text_modify_user_info).getVisibility());
		fault.findViewById(R.id.text_modify_address).performClick();
		Intent edit = shadowOf(fault).getNextStartedActivity();
		BroadBandEditAddressActivity address = open(BroadBandEditAddressActivity.class, edit);
		((EditText) address.findViewById(R.id.edit_address)).setText("成都武侯区科华北路2号");
		address.findViewById(R.id.img_edit_address_success).performClick();
		shadowOf(fault).receiveResult(edit, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

		assertEquals("张三", text(fault, R.id.text_broad_fault_name));
		report(fault, "光纤宽带", "无法上网", "");
		JSONObject stored = reports().getJSONObject(reports().length() - 1);
		assertEquals("成都武侯区科华北路2号", stored.getString("addr"));
		assertEquals("张三", stored.getString("un"));
	}

	@Test
	public void baseInfoEditedFromTheFaultScreenUpdatesItsHeader() throws Exception {
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		// The base-info form can show the district only once county 102 is in the local table, so
		// the test waits for the hub's download.
		StubBackend.waitFor(() -> FaultCountyDataHelper.getHelper(app).queryCountyById(102) != null);
		fault.findViewById(R.id.text_modify_user_info).performClick();
		Intent edit = shadowOf(fault).getNextStartedActivity();
		// The fault screen opens base info in modify mode (Flag 1).
		assertEquals(1, edit.getIntExtra("Flag", 0));
		BroadBandBaseInfoActivity info = open(BroadBandBaseInfoActivity.class, edit);
		assertEquals("武侯区", text(info, R.id.adda_district_text));
		((EditText) info.findViewById(R.id.broad_band_name_edit)).setText("张小三");
		((EditText) info.findViewById(R.id.adda_detail)).setText("人民南路四段9号");
		info.findViewById(R.id.sure_btn).performClick();
		StubBackend.waitFor(info::isFinishing);
		shadowOf(fault).receiveResult(edit, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

		assertEquals("张小三", text(fault, R.id.text_broad_fault_name));
		// The address label keeps a leading space, so it is trimmed before the comparison.
		assertEquals("成都武侯区人民南路四段9号", text(fault, R.id.text_broad_fault_address).trim());
	}

	@Test
	public void stepBackFromTheContactStepShowsTheBarAtStepOneAgain() {
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		pick(fault, "光纤宽带", false);
		pick(fault, "网速慢", false);
		fault.findViewById(R.id.btn_fault_pre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, fault.findViewById(R.id.ui_time_line).getVisibility());
		assertEquals("请选择故障类型", text(fault, R.id.text_broad_band_tip));
		// node 3 is no longer shown as reached
		assertEquals(R.drawable.point2, shadowOf(fault.findViewById(R.id.ui_time_line_node_3).getBackground())
				.getCreatedFromResId());
		assertEquals(R.drawable.point1, shadowOf(fault.findViewById(R.id.ui_time_line_node_2).getBackground())
				.getCreatedFromResId());
		// node 1 leads back to step 0
		fault.findViewById(R.id.ui_time_line_node_1).performClick();
		assertEquals("请选择宽带类型", text(fault, R.id.text_broad_band_tip));
	}

	@Test
	public void wrongInputIsRefusedBeforeAnythingIsSent() throws Exception {
		BroadBandFaultActivity fault = open(BroadBandFaultActivity.class, fromHub());
		pick(fault, "光纤宽带", false);
		pick(fault, "网速慢", false);
		((EditText) fault.findViewById(R.id.edit_fault_contact_phone)).setText("12345");
		fault.findViewById(R.id.btn_fault_submit).performClick();
		// A phone number that is not 11 digits is refused with a toast before anything is sent.
		assertEquals("请输入正确的11位手机号！", ShadowToast.getTextOfLatestToast());
		int before = reports().length();
		((EditText) fault.findViewById(R.id.edit_fault_contact_phone)).setText(StubBackend.PHONE);
		((TextView) fault.findViewById(R.id.text_broad_fault_address)).setText(" ");
		fault.findViewById(R.id.btn_fault_submit).performClick();
		assertEquals(app.getString(R.string.input_broadband_install_address), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets any posted request run, so an unchanged count shows that nothing
		// reached the backend.
		assertEquals(before, reports().length());
	}

	@Test
	public void accountWithoutBaseInfoIsSentToCollectItFirst() throws Exception {
		// This edits the hub's "broadband" account record, not the fault data. A cid of 0 sends
		// the tile to base info in add mode.
		server.data().getJSONObject("broadband").getJSONObject("accounts").getJSONObject(ACCOUNT).put("cid", 0);
		Intent started = fromHub();
		assertEquals(BroadBandBaseInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("Flag", -1));
	}

	@Test
	public void accountUnderRepairGetsTheHubsPromptInstead() throws Exception {
		// An account with st 2 gets the cue screen, which shows the backend's pro text.
		server.data().getJSONObject("broadband").getJSONObject("accounts").getJSONObject(ACCOUNT).put("st", 2)
				.put("pro", "您所在区域正在抢修，预计今晚恢复");
		BroadBandFaultCueActivity cue = open(BroadBandFaultCueActivity.class, fromHub());
		assertEquals("您所在区域正在抢修，预计今晚恢复", text(cue, R.id.fault_cue_text));
		cue.findViewById(R.id.btn_cue_sure).performClick();
		assertTrue(cue.isFinishing());
	}
}
