/*
 * Taps every tile of the home grid and checks where each module type leads, using ROUTES, which
 * maps a type to a login request code and a target screen. A tile is gated when its route has a
 * nonzero code and the tile's flag is 1, or when it is of type 7. A gated tap starts LoginActivity
 * for result, and answering RESULT_OK after StubBackend.login opens the screen. The login is
 * cleared after each tile, so every tile is tried logged out.
 */
package com.brinetor.mobile.wom.main;

import static com.brinetor.mobile.wom.main.MainActivityTest.forResult;
import static com.brinetor.mobile.wom.main.MainActivityTest.launch;
import static com.brinetor.mobile.wom.main.MainActivityTest.next;
import static com.brinetor.mobile.wom.main.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The home grid's tiles (J4) through MainModuleFactory (J18): each type's screen, behind its login gate. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRoutingTest {
	/** type -> login request code (0: none), screen */
	private static final Map<Integer, Object[]> ROUTES = new HashMap<>();
	static {
		// Each value is an Integer request code and a String class name; a type left out, such as
		// 12, expects a tap to start nothing.
		ROUTES.put(1, new Object[] { 1007, "com.brinetor.mobile.meal.MyMealActivity" });
		ROUTES.put(2, new Object[] { 1006, "com.brinetor.mobile.business.FlowPreActivity" });
		ROUTES.put(3, new Object[] { 1009, "com.brinetor.mobile.points.ActiListActivity" });
		ROUTES.put(4, new Object[] { 1011, "com.brinetor.mobile.ep.MobileEpActivity" });
		ROUTES.put(5, new Object[] { 0, "com.brinetor.mobile.broadband.BbServicesActivity" });
		ROUTES.put(6, new Object[] { 0, "com.brinetor.mobilewlan.wifi.WifiMainPageActivity" });
		ROUTES.put(7, new Object[] { 1101, "com.brinetor.mobile.wom.module.job.JobListActivity" });
		ROUTES.put(8, new Object[] { 1008, "com.brinetor.mobile.wom.module.video.VideoActivity" });
		ROUTES.put(13, new Object[] { 1017, "com.brinetor.mobile.wom.module.traffic.TrafficActivity" });
		ROUTES.put(10, new Object[] { 1003, WebViewActivity.class.getName() });
		// No class for type 11: the test compares the ACTION_VIEW data with the tile's url
		// instead.
		ROUTES.put(11, new Object[] { 1003, null });
	}

	@Before
	public void setUp() {
		StubBackend.start();
		// Reset so launch() waits for this test's login, not for a flag left by another test.
		SingletonData.getInstance().mAutoLoginComplete = false;
	}

	private static GridView grid(Activity home) {
		return (GridView) home.findViewById(R.id.gridView);
	}

	private static void tap(GridView grid, int i) {
		// Passes a freshly built tile with position and id both i, which reaches the grid's item
		// click listener without a layout pass.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	@Test
	public void eachTileOpensItsScreenAfterTheLoginItNeeds() throws Exception {
		MainActivity home = launch();
		GridView grid = grid(home);
		// Waiting for all 12 server modules keeps the taps off a grid that is still showing
		// earlier data.
		StubBackend.waitFor(() -> grid.getAdapter().getCount() == 12);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ModuleData m = (ModuleData) grid.getAdapter().getItem(i);
			Object[] route = ROUTES.get(m.type);
			tap(grid, i);
			if (route == null) {
				// ShadowToast keeps the latest toast of the whole test, so expecting null also
				// requires that no earlier tile showed a toast.
				assertEquals(m.type == 12 ? "沃家庭即将上线，敬请期待" : null, ShadowToast.getTextOfLatestToast());
				assertNull(next(home));
				continue;
			}
			// Example: the meal tile (type 1, code 1007) with flag 1 is gated; the broadband tile
			// (type 5, code 0) never is; the job tile (type 7) is gated whatever its flag.
			boolean gated = (Integer) route[0] != 0 && (m.flag == 1 || m.type == 7);
			if (gated) {
				ShadowActivity.IntentForResult login = forResult(home);
				assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
				assertEquals(m.name, route[0], login.requestCode);
				assertEquals(1, login.intent.getIntExtra("startType", 0));
				// StubBackend.login saves the account, so the screen started on RESULT_OK finds a
				// user, as the type 10 url carrying PHONE shows.
				StubBackend.login(home);
				shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
			}
			Intent screen = started(home);
			if (m.type == 11) {
				assertEquals(Intent.ACTION_VIEW, screen.getAction());
				assertEquals(m.url, screen.getDataString());
			} else {
				assertEquals(m.name, route[1], screen.getComponent().getClassName());
			}
			if (m.type == 10) {
				assertEquals("http://127.0.0.1/hall/index.html?num=" + StubBackend.PHONE + "&from=app", screen.getStringExtra("url"));
				assertEquals(m.name, screen.getStringExtra("title"));
			}
			// Clears the login, so the next tile's gate is tested from a logged-out state.
			new UserInfoSharedPreferences(home).setIsLogin(false);
		}
	}

	@Test
	public void loggedInTilesOpenAtOnceAndTheJobTileCarriesItsDot() throws Exception {
		MainActivityTest.loggedIn(StubBackend.PHONE, "123456");
		MainActivity home = launch();
		GridView grid = grid(home);
		StubBackend.waitFor(() -> grid.getAdapter().getCount() == 12);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ModuleData m = (ModuleData) grid.getAdapter().getItem(i);
			Object[] route = ROUTES.get(m.type);
			// Only tiles with a screen class are tapped; while logged in, each opens at once
			// without a login request.
			if (route != null && route[1] != null) {
				tap(grid, i);
				Intent screen = started(home);
				assertEquals(m.name, route[1], screen.getComponent().getClassName());
				if (m.type == 7) {
					// The default is the opposite of m.redFlag, so a missing extra fails the
					// check.
					assertEquals(m.redFlag, screen.getBooleanExtra("isRedFlag", !m.redFlag));
				}
			}
		}
	}

	@Test
	public void tilesNeedingLoginWaitForTheAutomaticLogin() {
		MainActivity home = launch();
		// Cleared after launch, which makes the tap behave as if the automatic login had not
		// finished.
		SingletonData.getInstance().mAutoLoginComplete = false;
		GridView grid = grid(home);
		// The meal tile needs a login and is refused with the auto-login hint; the WLAN tile (type
		// 6, code 0) opens anyway.
		tap(grid, indexOf(grid, 1));
		assertEquals(home.getString(R.string.auto_login_hint), ShadowToast.getTextOfLatestToast());
		assertNull(next(home));
		tap(grid, indexOf(grid, 6));
		assertTrue(started(home).getComponent().getClassName().endsWith("WifiMainPageActivity"));
	}

	private static int indexOf(GridView grid, int type) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ModuleData) grid.getAdapter().getItem(i)).type == type) {
				return i;
			}
		}
		throw new AssertionError("no tile of type " + type);
	}
}
