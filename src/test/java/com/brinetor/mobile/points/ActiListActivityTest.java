/*
 * Tests the activity list and its gift lists against the stub backend: activity states, pictures
 * in reused rows, exchanging a gift, and the rules that refuse an exchange. open enters the screen
 * through the home tile. gifts taps an activity and waits until its gift list or the empty view
 * shows. row and tap build and click rows by position, with no laid-out list needed. The account
 * helpers menuFigures and pointsUser read the backend's stored Wobei, gift count and gifts, so
 * tests can both preset and check them.
 */
package com.brinetor.mobile.points;

import static com.brinetor.mobile.AccountSteps.*;
import static com.brinetor.mobile.wom.StubBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinetor.mobile.points.bean.ActiData;
import com.brinetor.mobile.points.bean.ActiGiftData;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.main.MainModuleFactory;
import com.brinetor.mobile.wom.sc.R;

import org.json.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActiListActivityTest {

	private static View row(ListView list, int i) {
		// A fresh view on each call (null convertView), so it shows item i whether or not the list
		// has laid out rows.
		return list.getAdapter().getView(i, null, list);
	}

	private static void tap(ListView list, int i) {
		// Position and id are both i.
		list.performItemClick(row(list, i), i, i);
	}

	/** The activity tile of the home screen opens the screen. */
	private ActiListActivity open(Activity host) {
		ModuleData tile = new ModuleData();
		// Type 3 is the tile type that onPageJump turns into ActiListActivity, as started()
		// checks.
		tile.type = 3;
		MainModuleFactory.onPageJump(host, tile);
		return started(host, ActiListActivity.class);
	}

	private static ListView gifts(ActiListActivity screen, int i) {
		tap(screen.mActiListView, i);
		// Either the gift list or the empty view counts as loaded, so an activity without gifts
		// does not time out.
		waitFor(() -> screen.mGiftListView.getVisibility() == View.VISIBLE
				|| screen.findViewById(R.id.acti_empty).getVisibility() == View.VISIBLE);
		return screen.mGiftListView;
	}

	@Test
	public void activityTileListsTheActivitiesByState() throws Exception {
		ActiListActivity screen = open(host());
		ListView list = screen.mActiListView;
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("沃贝换流量", text(row(list, 0), R.id.name_tv));
		assertEquals("活动进行中", text(row(list, 0), R.id.state_tv));
		assertEquals("2030-01-01 00:00:00 火热开启", text(row(list, 1), R.id.state_tv));
		assertEquals("活动结束", text(row(list, 2), R.id.state_tv));
	}

	private static int pictureHeight(ImageView picture) {
		// 0 until a bitmap has been set, so a placeholder or an empty view never matches a real
		// height.
		return picture.getDrawable() instanceof BitmapDrawable ? picture.getDrawable().getIntrinsicHeight() : 0;
	}

	/** Row 0 is reused for row 1 while its picture (48x64) loads: the old picture is not asked for again, row 1's (48x16) shows. */
	static void reusedRowKeepsTheNewPicture(ListView list) throws Exception {
		// The view is first bound to item 0, whose picture starts loading, then reused for item 1
		// before that load ends.
		View reused = row(list, 0);
		list.getAdapter().getView(1, reused, list);
		ImageView picture = (ImageView) reused.findViewById(R.id.imageView);
		// For 3 s the main looper is idled every 10 ms, and the view's pending URI must never
		// point back at item 0's picture; after that, item 1's bitmap, 16 px high, must be the one
		// shown.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(String.valueOf(ImageLoader.getInstance().getLoadingUriForView(picture)).contains("startad_top"));
		}
		assertEquals(16, pictureHeight(picture));
	}

	@Test
	public void reusedRowsKeepTheirNewPictures() throws Exception {
		ActiListActivity screen = open(host());
		// The picture server is on the port after BackendServer.PORT unless wom.stub.files.port is
		// set.
		String files = "http://127.0.0.1:" + Integer.getInteger("wom.stub.files.port", BackendServer.PORT + 1) + "/";
		// A per-run query string makes the URLs new to ImageLoader's caches, so each picture
		// really loads and the reuse race can happen; the gift URLs add 1 so they differ from the
		// activity ones.
		String fresh = "?" + System.nanoTime();
		ListView actis = screen.mActiListView;
		((ActiData) actis.getAdapter().getItem(0)).addr = files + "startad_top.png" + fresh;
		((ActiData) actis.getAdapter().getItem(1)).addr = files + "startad_bottom.png" + fresh;
		reusedRowKeepsTheNewPicture(actis);
		ListView gifts = gifts(screen, 0);
		((ActiGiftData) gifts.getAdapter().getItem(0)).img = files + "startad_top.png" + fresh + "1";
		((ActiGiftData) gifts.getAdapter().getItem(1)).img = files + "startad_bottom.png" + fresh + "1";
		reusedRowKeepsTheNewPicture(gifts);
	}

	@Test
	public void exchangingAGiftSpendsWobeiAndAddsItToMyGifts() throws Exception {
		ActiListActivity screen = open(host());
		ListView gifts = gifts(screen, 0);
		assertEquals(3, gifts.getAdapter().getCount());
		assertEquals("100沃贝", text(row(gifts, 0), R.id.points_tv));
		tap(gifts, 0);
		// Tapping a gift opens a confirm dialog, found by its button.
		Dialog confirm = dialogWith(R.id.comfirm_btn);
		assertEquals("确定花费100沃贝兑换100M省内流量包？", text(confirm, R.id.msg_text));
		confirm.findViewById(R.id.comfirm_btn).performClick();
		// The flag is set once the exchange answer arrives; the answer dialog is looked up only
		// after that.
		waitFor(() -> SingletonData.getInstance().notUsedGiftCountChanged);
		Dialog answer = dialogWith(R.id.msg_text);
		assertEquals("恭喜您成功兑换100M省内流量包\n分享给好友？", text(answer, R.id.msg_text));
		// After spending 100 Wobei the backend holds 1180 Wobei and 3 unused gifts, and the new
		// gift is last in the user's list.
		assertEquals(1180, menuFigures().getInt("points"));
		assertEquals(3, menuFigures().getInt("gifts"));
		JSONArray mine = pointsUser().getJSONArray("gifts");
		assertEquals("100M省内流量包", mine.getJSONObject(mine.length() - 1).getString("name"));
	}

	/** What decides an exchange: the activity runs, the gift's time has come, the Wobei suffice. */
	@Test
	public void exchangeRules() throws Exception {
		Activity host = host();
		// Set before the screen opens, so the account has 100 Wobei.
		menuFigures().put("points", 100);
		ActiListActivity screen = open(host);
		ListView gifts = gifts(screen, 0);
		// Gift 2 has not reached its exchange time, so the refusal comes as a toast with no
		// dialog.
		tap(gifts, 2);
		assertEquals("2030-06-01 10:00:00 开始兑换", ShadowToast.getTextOfLatestToast());
		tap(gifts, 1);
		dialogWith(R.id.comfirm_btn).findViewById(R.id.comfirm_btn).performClick();
		waitFor(() -> "您的沃贝不足，兑换该礼品需要500沃贝".equals(ShadowToast.getTextOfLatestToast()));
		// The refused exchange leaves the Wobei at 100.
		assertEquals(100, menuFigures().getInt("points"));
		// Back returns from the gift list to the activities, so that activity 2, which has ended,
		// can be tapped.
		screen.onBackPressed();
		tap(gifts(screen, 2), 0);
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		// No refused exchange added a gift: the list still holds 4.
		assertTrue(pointsUser().getJSONArray("gifts").length() == 4);
	}
}
