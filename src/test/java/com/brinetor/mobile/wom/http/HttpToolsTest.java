/*
 * Checks the request format HttpTools builds, reply parsing in the response beans, and how an
 * expired session reaches a caller. The first test rebuilds the signature independently. It
 * decrypts values with DESUtils, sorts the parameter names, joins every value except hsey, hashes
 * the result with FNVHash1 and compares that with the decrypted hsey. The last test changes the
 * server's token after login so the stored session no longer matches.
 */
package com.brinetor.mobile.wom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.HashAlgorithms;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.bean.comm.LoginResBean;
import com.brinetor.mobile.wom.bean.comm.ReminderReqBean;
import com.brinetor.mobile.wom.bean.comm.ReminderResBean;
import com.brinetor.mobile.wom.configs.Configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The protocol the app's requests rest on: encrypted parameters and their hash, replies and the session check. */
@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {

	@Test
	public void everyValueIsEncryptedAndTheHashCoversThemInKeyOrder() throws Exception {
		StubBackend.login(RuntimeEnvironment.getApplication());
		ReminderReqBean bean = new ReminderReqBean();
		bean.setPhoneNum(StubBackend.PHONE);
		String url = HttpTools.getRequestUrl(RuntimeEnvironment.getApplication(), bean);
		assertTrue(url.startsWith(Configs.SERVER_URL + "/womthr/main_getRemind.cst?"));
		Uri uri = Uri.parse(url);
		DESUtils des = new DESUtils("DESKEY00");
		// num, tk and inv arrive encrypted, while os and ect are sent as plain text.
		assertEquals(StubBackend.PHONE, des.decryptStr(uri.getQueryParameter("num")));
		assertEquals("session-" + StubBackend.PHONE, des.decryptStr(uri.getQueryParameter("tk")));
		assertEquals("14", des.decryptStr(uri.getQueryParameter("inv")));
		assertNull("a null value is left out", uri.getQueryParameter("ch"));
		assertEquals("2", uri.getQueryParameter("os"));
		assertEquals("1", uri.getQueryParameter("ect"));
		// Names are sorted in String natural order, and hsey is skipped because it holds the hash.
		// The values joined are the ones in the URL, so the hash covers the encrypted forms.
		String[] keys = uri.getQueryParameterNames().toArray(new String[0]);
		Arrays.sort(keys);
		StringBuilder joined = new StringBuilder();
		for (String key : keys) {
			if (!key.equals("hsey")) {
				joined.append(uri.getQueryParameter(key));
			}
		}
		assertEquals(String.valueOf(HashAlgorithms.FNVHash1(joined.toString())), des.decryptStr(uri.getQueryParameter("hsey")));
	}

	@Test
	public void repliesAreReadWithoutThrowing() {
		// null, empty, HTML and a JSON array must each leave the bean unsuccessful, with an empty
		// message and empty JSON, rather than throw.
		for (String bad : new String[] { null, "", "<html>", "[1]" }) {
			BaseResponseBean bean = new ReminderResBean(bad);
			assertFalse(bean.isSuccess());
			assertEquals("", bean.getMessage());
			assertEquals(0, bean.getJson().length());
		}
		LoginResBean login = new LoginResBean("{\"success\":false,\"msg\":\"服务密码错误\",\"flag\":0,\"tk\":\"\"}");
		assertFalse(login.isSuccess());
		assertEquals("服务密码错误", login.getMessage());
		assertEquals(0, login.getFlag());
		ReminderResBean remind = new ReminderResBean("{\"success\":true,\"aimg\":[{\"ui\":\"a.png\",\"tp\":2}],\"cr\":\"1.5\"}");
		assertTrue(remind.isSuccess());
		assertEquals(2, remind.getAdList().get(0).type);
		// A reply without the meal field reads as -1.
		assertEquals(-1, remind.getMealCall());
		assertEquals("1.5", remind.getCr());
	}

	@Test
	public void anExpiredSessionReachesTheCallerAsAnEmptyReplyWithoutADialogWhenNotOnTop() throws Exception {
		StubBackend.start();
		StubBackend.login(RuntimeEnvironment.getApplication());
		// Changing only the server's token leaves the app's stored token stale.
		StubBackend.start().data().getJSONObject("users").getJSONObject(StubBackend.PHONE).put("token", "other");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] reply = { null };
		ReminderReqBean bean = new ReminderReqBean();
		bean.setPhoneNum(StubBackend.PHONE);
		HttpTools.addRequest(activity, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				reply[0] = response;
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				reply[0] = "error";
			}
		});
		// reply starts null, so the wait ends on either callback; an error would set "error" and
		// fail the check for an empty string.
		StubBackend.waitFor(() -> reply[0] != null);
		assertEquals("", reply[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
