/*
 * Small helpers for the broadband tests. They build activities with setup, read and set text
 * views, click, wait for started activities and dialogs, return a child's result to its parent,
 * and read BackendServer's broadband state. Every wait goes through StubBackend.waitFor.
 */
package com.brinetor.mobile.broadband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.DataMapUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Test support for the broadband screens: opening, typing, clicking, results handed back, the stand-in's state. */
final class Bb {
	/**
	 * Broadband account number that the tests expect to find bound for the test user.
	 */
	static final String AN = "02887654321";

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the activity starts another one (for a result or not) and returns it. */
	static ShadowActivity.IntentForResult started(Activity a) {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Takes the next start from the for-result queue, then pops the plain started-activity
		// queue once to keep the two queues in step.
		StubBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		shadowOf(a).getNextStartedActivity();
		return next[0];
	}

	/** Waits for a shown dialog that holds view id. */
	static Dialog dialogWith(int id) {
		StubBackend.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null
					&& d.findViewById(id).getVisibility() == View.VISIBLE;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Hands a finished child's result back to its parent, as the system does. */
	static void handBack(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
		// Waits until the child is finishing, then delivers its result code and Intent to the
		// parent. receiveResult finds the request by the original request intent.
		StubBackend.waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Forgets the broadband login that BbUtils keeps (its database outlives a test). */
	static void forgetLogin(Context context) {
		// After this, BbUtils.getBroadbandInfo returns null, and the tests rely on that.
		DataMapUtils.putDataMap(context, "broadband_info", "");
	}

	static JSONObject state(String kind, String key) {
		// optJSONObject returns null instead of throwing. A missing kind makes the next call throw
		// NullPointerException, and a missing key returns null.
		return BackendServer.start().data().optJSONObject("broadband").optJSONObject(kind).optJSONObject(key);
	}
}
