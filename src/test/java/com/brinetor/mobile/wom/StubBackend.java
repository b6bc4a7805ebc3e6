/*
 * Gives every test class here the same setup steps. start resets the server data and the request
 * queue, login writes a logged-in user into the app's preferences, and waitFor pumps the main
 * looper until an asynchronous reply has been handled.
 */
package com.brinetor.mobile.wom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Test support: the backend stand-in started and reset, a logged-in user, waiting for answers on the main looper. */
public final class StubBackend {

	/**
	 * Must be a key in the server's users data, since login reads that record.
	 */
	public static final String PHONE = "18612345678";

	/**
	 * Starts the stand-in (once) with the state of its data file, and gives the test a new request queue: Robolectric
	 * drops the main looper's pending answers when a test ends, and Volley holds back every later request for the same
	 * URL until such a dropped one is finished.
	 */
	public static BackendServer start() {
		BackendServer server = BackendServer.start();
		server.reset();
		HttpTools.stop();
		return server;
	}

	/** Logs PHONE in as the app stores a login, with a session that the stand-in knows. */
	public static void login(Context context) throws Exception {
		// start() is called only to get the running server; the token is put into the server's
		// record first and then copied into preferences, so both hold the same value.
		JSONObject user = BackendServer.start().data().getJSONObject("users").getJSONObject(PHONE);
		user.put("token", "session-" + PHONE);
		UserInfoSharedPreferences shared = new UserInfoSharedPreferences(context);
		shared.setPhoneNumber(PHONE);
		shared.setPasswd(user.getString("pwd"));
		shared.setToken(user.getString("token"));
		shared.setUserName(user.getString("name"));
		shared.setType(user.getString("type"));
		shared.setIsLogin(true);
		shared.setIsAutoLogin(true);
		shared.setIsLoginOut(false);
	}

	/** Runs the main looper until the condition holds (answers arrive from Volley's threads), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked after the condition, so a condition that is already true returns
		// even if the deadline has passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the tasks Volley has posted to the main looper; the sleep gives its
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
