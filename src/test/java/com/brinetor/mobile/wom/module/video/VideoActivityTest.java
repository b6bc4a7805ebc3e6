/*
 * Exercises the video-apps screen against a logged-in stub backend: a grid of apps whose taps open
 * dialogs depending on order state and user type. Tapping an ordered app offers its market
 * download. Tapping an app that is not ordered leads to the data-package screen, and the grid
 * reloads on resume so an order placed meanwhile shows. The help action and the 2G/4G branches
 * open web pages or a toast instead.
 */
package com.brinetor.mobile.wom.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.module.Screens;
import com.brinetor.mobile.wom.module.video.bean.VideoItem;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * The stub backend from Screens.loggedIn; one test edits its account data in place to simulate
	 * an order placed elsewhere.
	 */
	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Screens.loggedIn();
	}

	private ActivityController<VideoActivity> openFromTile() {
		// The screen is reached the way a user reaches it, by tapping tile 7 on the logged-in home
		// screen and starting the intent that tap produces.
		return Screens.started(Screens.tapTile(7), VideoActivity.class);
	}

	private static GridView grid(VideoActivity video) {
		return (GridView) video.findViewById(R.id.video_grid_view);
	}

	private static void tap(VideoActivity video, int position) {
		Screens.tapRow(grid(video), position);
	}

	private static Dialog dialog() {
		// Each tap opens a new dialog, so the latest one is always the dialog of the most recent
		// tap.
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return ((TextView) dialog().findViewById(R.id.message_text_view)).getText().toString();
	}

	/** Videos from the tile: the grid; an ordered app not installed offers its download; the help page; 2G/4G users. */
	@Test
	public void tileOpensGridOrderedAppDownloadAndHelp() throws Exception {
		VideoActivity video = openFromTile().get();
		assertEquals(4, grid(video).getAdapter().getCount());
		assertEquals("沃视频", ((TextView) grid(video).getAdapter().getView(0, null, grid(video)).findViewById(R.id.video_item_name)).getText());

		tap(video, 0);
		assertEquals(video.getString(R.string.order_down_hint, "沃视频"), message());
		dialog().findViewById(R.id.video_btn1).performClick();
		// The first button of the download dialog opens the app's market page, identified by its
		// package name in the data URI.
		assertEquals("market://details?id=com.example.wovideo", shadowOf(video).getNextStartedActivity().getDataString());

		Screens.rightAction(video, R.id.ui_actionbar_video).performClick();
		Intent help = shadowOf(video).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		// The help page base comes from the wom.help.url system property, which the next assertion
		// shows points at the local stub server.
		assertEquals(System.getProperty("wom.help.url") + "/html/help/faq3.html", help.getStringExtra("url"));
		assertTrue(help.getStringExtra("url").startsWith("http://127.0.0.1:"));

		// 2G and 4G users: a tap offers the web page; a 2G user's banner tap shows the hint.
		new UserInfoSharedPreferences(video).setType(UserInfoSharedPreferences.TYPE_4G);
		// After the user type is switched to 4G, the same tap on app 0 no longer offers a download
		// but the web-page hint.
		tap(video, 0);
		assertEquals(video.getString(R.string.video_2G_web_hint), message());
		dialog().findViewById(R.id.video_btn1).performClick();
		assertEquals("http://127.0.0.1/html/video/wovideo.html", shadowOf(video).getNextStartedActivity().getStringExtra("url"));
		new UserInfoSharedPreferences(video).setType(UserInfoSharedPreferences.TYPE_2G);
		// The banner does not open anything for a 2G user; it only shows a toast.
		video.findViewById(R.id.top_img).performClick();
		assertEquals(video.getString(R.string.video_wo_2G_hint), ShadowToast.getTextOfLatestToast());
	}

	/** An app not ordered: ordering opens the data packages and the grid is read again on return. */
	@Test
	public void notOrderedOpensPackagesAndRefreshesOnReturn() throws Exception {
		ActivityController<VideoActivity> controller = openFromTile();
		VideoActivity video = controller.get();
		tap(video, 3);
		assertEquals(video.getString(R.string.no_order_hint, "沃体育"), message());
		dialog().findViewById(R.id.video_btn1).performClick();
		// Confirming the order hands the tapped app's package code over through the SingletonData
		// singleton before the packages screen opens.
		assertEquals("333950", SingletonData.getInstance().ScrollCode);
		Screens.next(video, FlowPreActivity.class);

		// The user orders the package there; back on this screen the app shows as ordered.
		server.data().getJSONObject("account").getJSONObject("users").getJSONObject(StubBackend.PHONE)
				.getJSONObject("packages").put("333950", new JSONObject().put("pb", 2));
		// Pausing and resuming makes the screen read the grid again; the reload is asynchronous,
		// so item 3's order flag is polled until it becomes "1".
		controller.pause().resume();
		StubBackend.waitFor(() -> "1".equals(((VideoItem) grid(video).getAdapter().getItem(3)).getOrder()));
		tap(video, 3);
		assertEquals(video.getString(R.string.order_down_hint, "沃体育"), message());

		tap(video, 1);
		// For app 1 the second dialog button is used, which opens the app's web page with its name
		// as the title.
		dialog().findViewById(R.id.video_btn2).performClick();
		Intent web = shadowOf(video).getNextStartedActivity();
		assertEquals("http://127.0.0.1/html/video/wocinema.html", web.getStringExtra("url"));
		assertEquals("沃影院", web.getStringExtra("title"));
	}
}
