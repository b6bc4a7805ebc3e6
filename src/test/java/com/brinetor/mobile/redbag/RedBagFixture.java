/*
 * Helpers shared by the red packet tests, all working on the JSON data returned by
 * BackendServer.start(), which tests edit in place to set up and inspect backend state. packet
 * appends to the redbag packets array, loginAs and expireSession change a user's token there, and
 * opened turns the next started intent into a running activity.
 */
package com.brinetor.mobile.redbag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.backend.BackendServer;

/** Test support for the red packets: two numbers, packets put into the stand-in's state, screens opened as started. */
final class RedBagFixture {
	static final String ME = StubBackend.PHONE;
	static final String FRIEND = "18687654321";
	/**
	 * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000; the long literal makes the product a
	 * long.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	static JSONObject red() throws Exception {
		return BackendServer.start().data().getJSONObject("redbag");
	}

	/** The number's Wobei figures (the balance is "points"). */
	static JSONObject wobei(String num) throws Exception {
		return BackendServer.start().data().getJSONObject("main").getJSONObject("accounts").getJSONObject(num);
	}

	/** Logs phone in as the app stores a login, with a session the stand-in knows. */
	static void loginAs(Context context, String phone) throws Exception {
		// The token is written on the backend's user first, then copied into preferences, so the
		// app's requests carry a session the backend accepts.
		JSONObject user = BackendServer.start().data().getJSONObject("users").getJSONObject(phone);
		user.put("token", "session-" + phone);
		UserInfoSharedPreferences shared = new UserInfoSharedPreferences(context);
		shared.setPhoneNumber(phone);
		shared.setToken(user.getString("token"));
		shared.setUserName(user.getString("name"));
		shared.setIsLogin(true);
		shared.setIsLoginOut(false);
	}

	/** Ends phone's session on the stand-in (its requests answer stt 1). */
	static void expireSession(String phone) throws Exception {
		BackendServer.start().data().getJSONObject("users").getJSONObject(phone).put("token", "other");
	}

	static String time(long ms) {
		// A new SimpleDateFormat on each call, as the class is not thread safe; it formats in the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** A packet of gift "20沃贝红包" from one number to another, sent at the given time; opened "" = unclaimed. */
	static JSONObject packet(String from, String to, long sent, String opened) throws Exception {
		JSONArray packets = red().getJSONArray("packets");
		// rid counts up from 2000 by position, so the third packet added gets 2002; valid is sent
		// plus seven days, state is 0 when opened is empty and 1 otherwise, and paid is 20.
		JSONObject p = new JSONObject().put("rid", 2000 + packets.length()).put("num", from).put("gnum", to)
				.put("gid", 3).put("name", "20沃贝红包").put("type", 2).put("sent", time(sent))
				.put("valid", time(sent + 7 * DAY)).put("state", opened.isEmpty() ? 0 : 1).put("opened", opened)
				.put("paid", 20);
		packets.put(p);
		return p;
	}

	/** Waits for the app to start an activity of that class and builds it from the started Intent. */
	static <T extends Activity> T opened(Class<T> type) {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep what it polled; each getNextStartedActivity call takes
		// one intent off Robolectric's queue, so the first intent started is the one checked.
		StubBackend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Any other activity started first fails the test, naming its intent.
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0]);
		}
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
