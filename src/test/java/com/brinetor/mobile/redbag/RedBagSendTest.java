/*
 * Drives the red-packet sending screen from start to finish under Robolectric. setUp starts the
 * backend, logs in as ME, registers a contacts provider, and reaches SendBagActivity by tapping
 * the home screen's send button. Each test then types or picks a recipient, waits for the number
 * check's cue, picks a gift through the real wheel activity and confirms. Results are read back
 * from the screen, the dialogs, the toasts and RedBagFixture's account data. The first test also
 * switches the login to FRIEND to see the packet on the claiming side.
 */
package com.brinetor.mobile.redbag;

import static com.brinetor.mobile.redbag.RedBagFixture.FRIEND;
import static com.brinetor.mobile.redbag.RedBagFixture.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.sc.R;
import com.umeng.share.ShareEditDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.WheelVerticalView;

/** Sending a red packet: the number (typed or from contacts) checked, the gift chosen on the wheel, confirmed, sent. */
@RunWith(RobolectricTestRunner.class)
public class RedBagSendTest {

	/** The phone's contacts (the system's provider, which the app only reads): 李四 with a formatted number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection, so the columns come back in whatever order
			// the screen asks for them.
			MatrixCursor c = new MatrixCursor(projection);
			// A contact URI such as contacts/7 carries the id in its path, while other queries,
			// like the phone-data one, carry it in the selection arguments.
			boolean byId = uri.getPathSegments().contains("contacts");
			// Only id "7" matches, and a query with no arguments is treated as asking for it. Any
			// other id gets an empty cursor, e.g. args ["8"] yields zero rows.
			if ((byId ? uri.getLastPathSegment() : args == null ? "7" : args[0]).equals("7")) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// The number column gets a formatted number and the display-name column a
					// six-character name. Every other column, such as _ID or CONTACT_ID, reads
					// "7", so id lookups lead back to this same row.
					row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "+86 186-8765-4321"
							: projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? "李四同学会长" : "7";
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below do nothing
			// because the screen only queries.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private SendBagActivity send;

	@Before
	public void setUp() throws Exception {
		// Order matters here: the backend and the login come first, and the provider is registered
		// before any screen exists, so the screen's first queries and checks reach them.
		StubBackend.start();
		RedBagFixture.loginAs(RuntimeEnvironment.getApplication(), ME);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		RedBagActivity home = Robolectric.buildActivity(RedBagActivity.class).setup().get();
		// The send screen is reached through the home screen's button rather than built directly,
		// so it opens with the Intent the home screen starts it with.
		home.findViewById(R.id.red_bag_send_bag_btn).performClick();
		send = RedBagFixture.opened(SendBagActivity.class);
	}

	private TextView text(int id) {
		return (TextView) send.findViewById(id);
	}

	private void typeAndWaitForCue(String number, String cue) {
		// Setting the text is what starts the screen's number check. The cue is polled through
		// waitFor until it shows the expected message, since the answer may come later than this
		// call.
		text(R.id.phone_number_edit).setText(number);
		StubBackend.waitFor(() -> cue.equals(text(R.id.phone_num_cue_text).getText().toString()));
	}

	/** Picks entry index of the gift wheel as the user does: open it, turn it, tap 完成. */
	private void chooseGift(int index) {
		send.findViewById(R.id.red_bag_select).performClick();
		// The wheel is started for a result, and its Intent is used both to build the wheel
		// activity and to deliver the result back to the send screen.
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		RedBagSelectActivity wheel = Robolectric.buildActivity(RedBagSelectActivity.class, pick.intent).setup().get();
		((WheelVerticalView) wheel.findViewById(R.id.whell_select)).setCurrentItem(index);
		// Tapping 完成 sets the wheel's result code and Intent, which receiveResult hands to the
		// send screen as if the wheel had finished.
		wheel.findViewById(R.id.select_finish).performClick();
		shadowOf(send).receiveResult(pick.intent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		// the wheel's start stays in the application's list too: drop it, so that later starts are read alone
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void sendsAGiftThatTheFriendThenSeesToClaim() throws Exception {
		// Gift index 2 is expected to be the 20-wobei packet, and the confirmation names its
		// price, the gift and the recipient.
		typeAndWaitForCue(FRIEND, "对方是沃助手用户，红包将直接送达");
		chooseGift(2);
		assertEquals("20沃贝红包", text(R.id.red_bag_name_text).getText().toString());
		send.findViewById(R.id.send_red_bag_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定花费20沃贝将20沃贝红包送给" + FRIEND + "吗？",
				((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// button1 is the dialog's confirming button; the share dialog appearing marks the send as
		// done.
		confirm.findViewById(R.id.button1).performClick();
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEditDialog);
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("红包已送出！赶快分享给好友吧！", ((TextView) share.findViewById(R.id.share_point_msg)).getText().toString());
		// 1260 is ME's balance after the 20 spent on this gift.
		assertEquals(1260, RedBagFixture.wobei(ME).getInt("points"));

		share.findViewById(R.id.share_way_qq).performClick();
		// The share target starts a chooser, and the text actually shared sits in the Intent
		// wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Passing the shared text as the message puts it into the failure report.
		assertTrue(sent, sent.contains("用沃贝给好友送了20沃贝红包，请在20"));

		// Switching the stored login to FRIEND lets the claim list load as the recipient, whose
		// first row must show ME as the sender.
		RedBagFixture.loginAs(send, FRIEND);
		GoAndGetRedBagActivity.startAct(send);
		GoAndGetRedBagActivity claim = RedBagFixture.opened(GoAndGetRedBagActivity.class);
		android.view.View row = ((android.widget.ListView) claim.findViewById(R.id.go_and_get_red_bag_list)).getAdapter()
				.getView(0, null, null);
		assertEquals(ME, ((TextView) row.findViewById(R.id.send_phone_number_text)).getText().toString());
		assertEquals("20沃贝红包", ((TextView) row.findViewById(R.id.red_bag_name_text)).getText().toString());
	}

	@Test
	public void recipientPickedFromContactsIsCheckedWithItsName() {
		send.findViewById(R.id.phone_book_img).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// -1 is RESULT_OK, and the contact URI ending in 7 goes through the provider's path-id
		// branch.
		shadowOf(send).receiveResult(pick.intent, -1,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The provider's formatted number must arrive in the field equal to FRIEND, and the
		// six-character name as its first four characters followed by "...".
		assertEquals(FRIEND, text(R.id.phone_number_edit).getText().toString());
		assertEquals("李四同学...", text(R.id.phone_name_text).getText().toString());
		StubBackend.waitFor(() -> "对方是沃助手用户，红包将直接送达".equals(text(R.id.phone_num_cue_text).getText().toString()));
	}

	@Test
	public void ownNumberIsRefusedAndOtherNetworksGetOnlyTheirGifts() {
		// The gift is chosen before any number is typed, so the later cue is seen to override that
		// choice.
		chooseGift(0);
		typeAndWaitForCue(ME, "不能给自己发红包哦");
		// The refusal cue is also checked by its exact ARGB text colour, and sending stays
		// disabled.
		assertEquals(0xffbc4333, text(R.id.phone_num_cue_text).getCurrentTextColor());
		assertFalse(send.findViewById(R.id.send_red_bag_btn).isEnabled());

		// A number the check places outside the network forces the free trial packet into the
		// selection and still allows sending.
		typeAndWaitForCue("13800138000", "对方不是联通号码，只能赠送体验红包");
		assertEquals("沃助手体验红包", text(R.id.select_text).getText().toString());
		assertTrue(send.findViewById(R.id.send_red_bag_btn).isEnabled());
	}

	@Test
	public void aFailedRecheckFromTheKeyboardBlocksSending() throws Exception {
		typeAndWaitForCue(FRIEND, "对方是沃助手用户，红包将直接送达");
		chooseGift(3);
		assertTrue(send.findViewById(R.id.send_red_bag_btn).isEnabled());
		// Expiring ME's session makes the keyboard's Done recheck fail. Its loading dialog must
		// show at once, and the send button must be disabled once it closes.
		RedBagFixture.expireSession(ME);
		((EditText) text(R.id.phone_number_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		StubBackend.waitFor(() -> !loading.isShowing());
		assertFalse(send.findViewById(R.id.send_red_bag_btn).isEnabled());
	}

	@Test
	public void aGiftBeyondTheWobeiBalanceIsRefusedAndAFreeOneCostsNothing() throws Exception {
		// With only 20 points, gift index 1 must be refused by a toast naming the balance, and no
		// packet may be stored.
		RedBagFixture.wobei(ME).put("points", 20);
		typeAndWaitForCue("18600000001", "对方还不是沃助手用户，登录沃助手后即可领取");
		chooseGift(1);
		send.findViewById(R.id.send_red_bag_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		StubBackend.waitFor(() -> "您的沃贝不足（剩余20沃贝），无法赠送100M流量红包".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, RedBagFixture.red().getJSONArray("packets").length());

		// Gift index 3 costs nothing: the packet is stored for the unregistered number with paid
		// 0, and the balance stays at 20.
		chooseGift(3);
		send.findViewById(R.id.send_red_bag_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEditDialog);
		JSONObject packet = RedBagFixture.red().getJSONArray("packets").getJSONObject(0);
		assertEquals("18600000001", packet.getString("gnum"));
		assertEquals(0, packet.getInt("paid"));
		assertEquals(20, RedBagFixture.wobei(ME).getInt("points"));
	}
}
