/*
 * Tests the utility screens reached from the main menu: the number-location lookup, filling its
 * field from contacts, and the page list that opens web pages. AccountSteps supplies the
 * navigation: menuHost gives the main screen, tapMenu taps a menu entry, and started returns the
 * activity a screen started. open and lookup chain these to reach each screen. Lookup answers come
 * from the backend and are awaited with waitFor, while checks made on the device are asserted at
 * once.
 */
package com.brinetor.mobile.utility;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityActivityTest {

	/** The phone's contacts: one, id 7, number "186-8765 4321". */
	public static class Contacts extends ContentProvider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Selection, arguments and projection are all ignored, so every query, whether for the
			// contact or for its phones, gets this one row with an _ID and a NUMBER column.
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, Phone.NUMBER});
			contact.addRow(new Object[] {"7", "186-8765 4321"});
			return contact;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private UtilityActivity open() throws Exception {
		MainActivity home = menuHost();
		tapMenu(home, R.id.util_layout);
		return started(home, UtilityActivity.class);
	}

	private AttributionActivity lookup() throws Exception {
		UtilityActivity tools = open();
		tools.findViewById(R.id.utility_attribution).performClick();
		return started(tools, AttributionActivity.class);
	}

	private static void search(AttributionActivity screen, String number) {
		((EditText) screen.findViewById(R.id.attribution_search_input)).setText(number);
		screen.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void numberLookupFindsWhereANumberBelongs() throws Exception {
		AttributionActivity screen = lookup();
		search(screen, "18612345678");
		// The address is polled because it arrives from the backend; the other fields are read
		// once it has appeared.
		waitFor(() -> "北京 北京".equals(text(screen, R.id.address)));
		assertEquals("中国联通 WCDMA卡", text(screen, R.id.type));
		assertEquals("010", text(screen, R.id.area_code));
		assertEquals("100000", text(screen, R.id.zip_code));
	}

	@Test
	public void numberLookupRefusesAShortNumberAndAnUnknownSegment() throws Exception {
		AttributionActivity screen = lookup();
		search(screen, "1861234567");
		// A 10-digit number is refused by the screen itself, so its toast is present right after
		// the tap with no wait.
		assertEquals("请输入11位手机号码！", ShadowToast.getTextOfLatestToast());
		search(screen, "13312345678");
		waitFor(() -> "未查询到该号码的归属地信息".equals(ShadowToast.getTextOfLatestToast()));
		// After the not-found toast, the address field shows "无".
		assertEquals("无", text(screen, R.id.address));
	}

	@Test
	public void contactFillsTheNumber() throws Exception {
		// The provider is registered before the screen opens so that the lookups made for the pick
		// result reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AttributionActivity screen = lookup();
		screen.findViewById(R.id.attribution_search_from_contact_btn).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The stored "186-8765 4321" must come back with its dash and space removed.
		assertEquals("18687654321", text(screen, R.id.attribution_search_input));
	}

	@Test
	public void wonderful3GOpensItsPages() throws Exception {
		UtilityActivity tools = open();
		tools.findViewById(R.id.utility_wonderful).performClick();
		Wonderful3GActivity screen = started(tools, Wonderful3GActivity.class);
		ListView pages = (ListView) screen.findViewById(R.id.wonderful_listview);
		// The list holds four pages. Clicking position 1 must open WebViewActivity with that
		// page's title and a URL built on Configs.SERVER_URL.
		assertEquals(4, pages.getAdapter().getCount());
		pages.performItemClick(pages.getAdapter().getView(1, null, pages), 1, 1);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("务悦在线", page.getStringExtra("title"));
		assertEquals(Configs.SERVER_URL + "/html/wonderful/site.html", page.getStringExtra("url"));
	}
}
