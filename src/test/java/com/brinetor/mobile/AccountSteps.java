/*
 * Helpers shared by account-area tests under Robolectric. They start StubBackend, log the test
 * user in, drive screens and dialogs, and read or change the JSON state that BackendServer holds.
 * Waiting goes through StubBackend.waitFor with a condition, so steps that depend on background
 * work poll until it holds. homeScreen is a static field set by menuHost, so it refers to the last
 * home screen built in the process.
 */
package com.brinetor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stub.backend.BackendServer;

/** Test support for the account area's screens: a host screen, the screen that it starts, the stand-in's state. */
public final class AccountSteps {

	/** A logged-in user on a screen from which the app's entry points are called. */
	public static Activity host() throws Exception {
		StubBackend.start();
		// setup creates, starts and resumes a bare Activity before login is called with it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StubBackend.login(host);
		return host;
	}

	/** The home screen of the last menuHost(), to pause and resume it. */
	public static ActivityController<MainActivity> homeScreen;

	/** The home screen with its side menu, of a logged-in user. */
	public static MainActivity menuHost() throws Exception {
		StubBackend.start();
		// Login goes through the application context because MainActivity does not exist yet.
		StubBackend.login(RuntimeEnvironment.getApplication());
		SingletonData.getInstance().mAutoLoginComplete = true; // DataInitService's auto-login (services don't run here)
		homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		return homeScreen.get();
	}

	/** Taps an entry of the home screen's side menu. */
	public static void tapMenu(MainActivity home, int id) {
		home.getSlidingMenu().findViewById(id).performClick();
	}

	/** Waits until host starts an activity of that class (others are passed over) and creates it with the app's Intent. */
	public static <T extends Activity> T started(Activity host, Class<T> type) {
		Intent[] found = new Intent[1];
		// Each poll drains the queued start intents and passes over those of other classes, until
		// one of the wanted class is seen. waitFor repeats the poll until that happens.
		StubBackend.waitFor(() -> {
			for (Intent next = shadowOf(host).getNextStartedActivity(); next != null && found[0] == null;
					next = shadowOf(host).getNextStartedActivity()) {
				if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		// The found Intent is used to build the activity, so the activity receives the extras the
		// app put in it.
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The button of right action i of an action bar. */
	public static View rightAction(View bar, int i) {
		// getRightAction returns a container whose first child is the clickable button. bar must
		// be a UIActionBar, or the cast throws.
		return ((ViewGroup) ((UIActionBar) bar).getRightAction(i)).getChildAt(0);
	}

	/** Pulls a pull-to-refresh list down and lets go. */
	public static void pull(PullToRefreshBase<?> view) {
		long t = SystemClock.uptimeMillis();
		// All four events share one timestamp and x 10. The finger goes down at y 0, moves a
		// little to 100, drags on to 3000 and is released there, a pull of 3000 px.
		int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 3000},
				{MotionEvent.ACTION_UP, 3000}};
		for (int[] step : steps) {
			view.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
	}

	/** Taps the back button ("返回") of an action bar. */
	public static void tapBack(View bar) {
		ArrayList<View> found = new ArrayList<>();
		// The button is found by its content description. found.get(0) throws when the bar has no
		// such view.
		bar.findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	/** Waits for a shown dialog holding a view of that id. */
	public static Dialog dialogWith(int id) {
		// Only the latest dialog is checked, so an older dialog still showing under a newer one is
		// not found.
		StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Makes the stand-in answer the request tag with HTTP 503 (a server that is down); "" for none. */
	public static void outage(String tag) throws Exception {
		// put replaces the whole outage list with one tag, so only the latest call takes effect.
		BackendServer.start().data().getJSONObject("account").put("outage", new JSONArray().put(tag));
	}

	/** The stand-in's Wobei, gift and recharge state of the test user. */
	public static JSONObject pointsUser() throws Exception {
		// These getters return the live nested JSONObject, so a test can change BackendServer's
		// data in place. A missing key throws JSONException.
		return BackendServer.start().data().getJSONObject("points").getJSONObject("users").getJSONObject(StubBackend.PHONE);
	}

	/** The home screen's figures of the test user (Wobei balance "points", unused gifts "gifts"). */
	public static JSONObject menuFigures() throws Exception {
		return menuFigures(StubBackend.PHONE);
	}

	public static JSONObject menuFigures(String number) throws Exception {
		// Throws JSONException when number has no entry under main accounts.
		return BackendServer.start().data().getJSONObject("main").getJSONObject("accounts").getJSONObject(number);
	}

	/** The stand-in's account state of the test user. */
	public static JSONObject accountUser() throws Exception {
		return BackendServer.start().data().getJSONObject("account").getJSONObject("users").getJSONObject(StubBackend.PHONE);
	}
}
