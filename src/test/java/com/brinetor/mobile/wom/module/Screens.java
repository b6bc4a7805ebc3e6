/*
 * Helpers shared by the module tests. loggedIn prepares the server and the session. tapTile and
 * tapRow drive the home grid and lists. started and next follow an activity launch. text,
 * rightAction and points read screens and server data. The usual order is loggedIn in a setup
 * method, then building a screen, a tap, and started or next to get the screen the tap opened.
 */
package com.brinetor.mobile.wom.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.main.MainActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

/** Test support of the module screens: a logged-in user, the home screen, the screens the app starts. */
public final class Screens {

	/** The stand-in reset, StubBackend.PHONE logged in, auto-login done. */
	public static BackendServer loggedIn() throws Exception {
		BackendServer server = StubBackend.start();
		StubBackend.login(RuntimeEnvironment.getApplication());
		// Set after login, so screens built later find auto-login marked complete.
		SingletonData.getInstance().mAutoLoginComplete = true;
		return server;
	}

	/** The home screen after a tap on its module tile at position (0-based). */
	public static MainActivity tapTile(int position) {
		// setup() runs create, start and resume, so the home activity is fully started before the
		// tap.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapRow((GridView) home.findViewById(R.id.gridView), position);
		return home;
	}

	/** The screen the activity starts next (waited for), built from its intent. */
	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Waits because some launches happen only after a server reply. peek leaves the intent
		// queued and the get on the next line takes it, so each launch can be followed only once.
		StubBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the captured intent, so it sees the extras the caller put in
		// it.
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return started(from, type).get();
	}

	public static void tapRow(AbsListView list, int position) {
		// Asks the adapter for a fresh row view instead of a laid-out child, so the click works on
		// a list that was never measured. The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The button of the action bar's first right action. */
	public static View rightAction(Activity screen, int bar) {
		// Right action 0 is a group whose child 0 is the tappable button. SignInActivityTest also
		// reads its child 1.
		return ((ViewGroup) ((UIActionBar) screen.findViewById(bar)).getRightAction(0)).getChildAt(0);
	}

	/** The Wobei balance of StubBackend.PHONE (the home menu's). */
	public static int points(BackendServer server) throws Exception {
		// Reads the server's own record, so it shows what the server credited, not what a screen
		// displays.
		return server.data().getJSONObject("main").getJSONObject("accounts").getJSONObject(StubBackend.PHONE).getInt("points");
	}
}
