/*
 * Tests the traffic module reached from home tile 8. It covers districts, roads and cameras loaded
 * page by page, the camera player with collect and uncollect, the recent cameras on the district
 * screen, and the collection screen. The tests read screen state through fields such as list,
 * mLoadMoreLayout and collectBtn. They edit the server's traffic data to cover refused pages and
 * outages. Cameras stored locally through VideoCamareHelper are cleared before each test, so the
 * recent list starts empty.
 */
package com.brinetor.mobile.wom.module.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brinetor.mobile.wom.module.Screens.next;
import static com.brinetor.mobile.wom.module.Screens.rightAction;
import static com.brinetor.mobile.wom.module.Screens.started;
import static com.brinetor.mobile.wom.module.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.brinetor.mobile.wom.StubBackend;
import com.brinetor.mobile.wom.module.Screens;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.db.VideoCamareHelper;
import com.brinetor.mobile.wom.module.traffic.event.TrafficVideoCollectionRefreshEvent;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.greenrobot.event.EventBus;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Screens.loggedIn();
		VideoCamareHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(TrafficCamera.class).deleteBuilder().delete();
	}

	private static TrafficActivity openFromTile() {
		return next(Screens.tapTile(8), TrafficActivity.class);
	}

	/** Districts from the traffic tile: the first page, load more, the search box, the platform login stored daily. */
	@Test
	public void tileOpensDistrictsWithLoadMoreSearchAndPlatformLogin() throws Exception {
		TrafficActivity screen = openFromTile();
		ListView districts = (ListView) screen.findViewById(R.id.traffic_listview);
		// The first page holds 20 of the 22 districts in the server data.
		assertEquals(20, screen.list.size());
		assertEquals("锦江区", text(districts.getAdapter().getView(0, null, districts), R.id.traffic_listview_text));
		// The platform login is stored only after the screen opens, so the number is waited for.
		// The password is written with it.
		StubBackend.waitFor(() -> "wt18612345678".equals(SharedPreferencesUtil.getString(screen, "TrafficLoginNum", "")));
		assertEquals("tp5821", SharedPreferencesUtil.getString(screen, "TrafficLoginPwd", ""));

		// The second page brings the last 2 districts, 22 in all, and the footer then reports that
		// loading is done.
		screen.mLoadMoreLayout.performClick();
		StubBackend.waitFor(() -> screen.list.size() == 22);
		assertEquals("数据加载完成", text(districts, R.id.load_more_item_text));

		screen.findViewById(R.id.traffic_search_btn).performClick();
		// An empty search box gives a prompt toast.
		assertEquals("请输入路口/关键字进行搜索", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.traffic_edit)).setText("春熙路");
		screen.findViewById(R.id.traffic_search_btn).performClick();
		// With a keyword the search still only shows a toast, and no screen opens.
		assertEquals("需求这样写的、其实并没有这个功能", ShadowToast.getTextOfLatestToast());

		// The platform login is fetched once a day.
		server.data().getJSONObject("traffic").getJSONObject("users").getJSONObject(StubBackend.PHONE).put("un", "changed");
		// The screen opened again the same day keeps the stored number, even though the server's
		// un has changed.
		assertEquals("wt18612345678", SharedPreferencesUtil.getString(openFromTile(), "TrafficLoginNum", ""));
	}

	/** Load more asks for each next page once (no page twice) and stays usable; a tap past the rows opens nothing. */
	@Test
	public void loadMoreAsksEachPageOnceAndStaysUsable() throws Exception {
		JSONArray areas = server.data().getJSONObject("traffic").getJSONArray("areas");
		// 22 districts plus 23 added make 45, loaded in pages of 20, 20 and 5.
		for (int i = 0; i < 23; i++) {
			areas.put(new JSONObject().put("area", "测试区" + i).put("grade", 3));
		}
		TrafficActivity screen = openFromTile();
		ListView districts = (ListView) screen.findViewById(R.id.traffic_listview);
		screen.mLoadMoreLayout.performClick();
		// After one tap, 40: the second page was added exactly once.
		StubBackend.waitFor(() -> screen.list.size() == 40);
		// The footer stays clickable for the last page.
		assertTrue(screen.mLoadMoreLayout.isClickable());
		screen.mLoadMoreLayout.performClick();
		StubBackend.waitFor(() -> screen.list.size() == 45);
		// 45 distinct names show that no page was appended twice.
		assertEquals(45, screen.list.stream().map(district -> district.area).distinct().count());
		// Position 45 is one past the last district, whose positions run 0 to 44.
		districts.performItemClick(districts, 45, 45);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Roads with load more; a camera played (picture: TrafficVideoPictureTest), collected, uncollected, stopped, recent. */
	@Test
	public void roadsLoadMoreCameraAndRecent() throws Exception {
		TrafficActivity screen = openFromTile();
		// The district is tapped only after the platform login is stored.
		StubBackend.waitFor(() -> !"".equals(SharedPreferencesUtil.getString(screen, "TrafficLoginNum", "")));
		ListView districts = (ListView) screen.findViewById(R.id.traffic_listview);
		Screens.tapRow(districts, 0);
		TrafficRoadActivity roads = next(screen, TrafficRoadActivity.class);
		assertEquals(20, roads.list.size());
		ExpandableListView list = (ExpandableListView) roads.findViewById(R.id.traffic_road_expanlistview);
		// The footer is shown while only 20 of the 22 roads are loaded.
		assertEquals(View.VISIBLE, roads.mFootView.getVisibility());
		roads.mLoadMoreLayout.performClick();
		StubBackend.waitFor(() -> roads.list.size() == 22);
		// The last of the 22 roads, from the second page.
		assertEquals("锦华路", roads.list.get(21).road);

		list.expandGroup(0);
		// After expanding group 0, flat position 0 is its header, so position 2 is its second
		// camera.
		list.performItemClick(list, 2, 2);
		ActivityController<TrafficVideoActivity> controller = started(roads, TrafficVideoActivity.class);
		TrafficVideoActivity video = controller.get();
		// The name joins the district and the road.
		assertEquals("锦江区 东大街", video.name.getText().toString());
		// Playing with the spinner gone means the stream has started.
		StubBackend.waitFor(() -> video.playing && video.progress.getVisibility() == View.GONE);
		// The collect state is known only after the server answers.
		StubBackend.waitFor(() -> "收藏".contentEquals(video.collectBtn.getText()));
		video.collectBtn.performClick();
		StubBackend.waitFor(() -> "取消收藏".contentEquals(video.collectBtn.getText()));
		JSONArray collected = server.data().getJSONObject("traffic").getJSONObject("users").getJSONObject(StubBackend.PHONE)
				.getJSONArray("cameras");
		// The camera just collected is added after the one the user already had, at index 1.
		assertEquals("C0002 东大街", collected.getJSONObject(1).getString("cId") + " " + collected.getJSONObject(1).getString("road"));
		video.collectBtn.performClick();
		StubBackend.waitFor(() -> "收藏".contentEquals(video.collectBtn.getText()));
		// Uncollecting removes it, leaving the one camera the user started with.
		assertEquals(1, collected.length());
		controller.pause();
		// Pausing the activity stops playback.
		assertFalse(video.playing);
		new UserInfoSharedPreferences(video).setIsLogin(false);
		video.collectBtn.performClick();
		// Logged out, collecting is refused with a toast.
		assertEquals("请先登录后再收藏", ShadowToast.getTextOfLatestToast());

		// Back on the district screen, the camera just watched appears as one recent entry.
		StubBackend.waitFor(() -> screen.recentLayout.getChildCount() == 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.traffic_zjll).getVisibility());
		List<TrafficCamera> recent = VideoCamareHelper.getHelper(screen).queryVideoCamare();
		// The recent record keeps the camera name cn and is read from the local database.
		assertEquals("东大街-中段", recent.get(0).cn);
		screen.recentLayout.getChildAt(0).findViewById(R.id.traffic_recent_layout).performClick();
		// Tapping the recent entry opens the player with that camera passed as a serializable
		// extra.
		assertEquals("C0002", ((TrafficCamera) shadowOf(screen).getNextStartedActivity().getSerializableExtra("camera")).cid);
	}

	/** Roads: a page that the server refuses leaves load more ready for another tap. */
	@Test
	public void roadsLoadMoreRefusedCanBeTappedAgain() throws Exception {
		TrafficActivity screen = openFromTile();
		Screens.tapRow((ListView) screen.findViewById(R.id.traffic_listview), 0);
		TrafficRoadActivity roads = next(screen, TrafficRoadActivity.class);
		JSONObject all = server.data().getJSONObject("traffic").getJSONObject("roads");
		// Removing the first district's roads makes the next page refused. The array is kept so it
		// can be put back.
		JSONArray jinjiang = (JSONArray) all.remove("锦江区");
		roads.mLoadMoreLayout.performClick();
		StubBackend.waitFor(() -> "该区域暂无路况视频".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the footer text is reset and stays clickable.
		assertEquals("点击加载更多", roads.mLoadMoreText.getText().toString());
		assertTrue(roads.mLoadMoreLayout.isClickable());
		all.put("锦江区", jinjiang);
		roads.mLoadMoreLayout.performClick();
		// With the roads back, the same tap loads the second page: 22 roads.
		StubBackend.waitFor(() -> roads.list.size() == 22);
	}

	/** My collection with the server down: load more can be tapped again; a refresh after a change empties the rows. */
	@Test
	public void collectionSurvivesTheServerBeingDown() throws Exception {
		JSONObject user = server.data().getJSONObject("traffic").getJSONObject("users").getJSONObject(StubBackend.PHONE);
		// 20 cameras added to the one already collected make 21, so the first page of 20 leaves
		// one to load.
		for (int i = 0; i < 20; i++) {
			user.getJSONArray("cameras").put(new JSONObject().put("cId", "D" + i).put("cn", "测试" + i).put("area", "锦江区").put("road", "测试路"));
		}
		// Built directly, not through the traffic screen.
		ActivityController<TrafficMyCollectionActivity> controller = Robolectric.buildActivity(TrafficMyCollectionActivity.class).setup();
		TrafficMyCollectionActivity collection = controller.get();
		StubBackend.waitFor(() -> collection.list.size() == 20);
		ListView rows = (ListView) collection.findViewById(R.id.traffic_collec_listview);
		// Measured and laid out at 480 by 300, so that the scroll below has rows to move.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 300);
		// With outage set, the next request ends in the connection-failure toast.
		user.put("outage", true);
		collection.mLoadMoreLayout.performClick();
		StubBackend.waitFor(() -> "服务器连接失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点击加载更多", collection.mLoadMoreText.getText().toString());
		assertTrue(collection.mLoadMoreLayout.isClickable());

		// Cleared so the wait below sees a new toast, not the earlier one.
		ShadowToast.reset();
		EventBus.getDefault().post(new TrafficVideoCollectionRefreshEvent());
		// The refresh event followed by a resume makes the screen reload, and that reload fails
		// again.
		controller.pause().resume();
		StubBackend.waitFor(() -> "服务器连接失败！".equals(ShadowToast.getTextOfLatestToast()));
		// the user scrolls the emptied list
		rows.scrollListBy(200);
		// The failed refresh leaves the list empty, and scrolling it must not throw.
		assertTrue(collection.list.isEmpty());
	}

	/** My collection: the cameras, opening one, refreshed after a change on the player; none when logged out. */
	@Test
	public void collectionListsRefreshesAndOpens() throws Exception {
		TrafficActivity screen = openFromTile();
		// The bar's first right action opens the collection.
		rightAction(screen, R.id.traffic_actionbar).performClick();
		ActivityController<TrafficMyCollectionActivity> controller = started(screen, TrafficMyCollectionActivity.class);
		TrafficMyCollectionActivity collection = controller.get();
		// The user starts with one collected camera.
		StubBackend.waitFor(() -> collection.list.size() == 1);
		ListView rows = (ListView) collection.findViewById(R.id.traffic_collec_listview);
		Screens.tapRow(rows, 0);
		TrafficVideoActivity video = next(collection, TrafficVideoActivity.class);
		// The player gets the camera from the collection row.
		assertEquals("西大街", video.camera.road);
		StubBackend.waitFor(() -> "取消收藏".contentEquals(video.collectBtn.getText()));
		video.collectBtn.performClick();
		StubBackend.waitFor(() -> "收藏".contentEquals(video.collectBtn.getText()));

		controller.pause().resume();
		// The resume after uncollecting reloads, finds no cameras, and shows the empty message.
		StubBackend.waitFor(() -> collection.list.isEmpty() && collection.findViewById(R.id.traffic_collec_error).getVisibility() == View.VISIBLE);
		assertEquals("您还没有收藏记录哦！", text(collection, R.id.traffic_collec_error));

		new UserInfoSharedPreferences(collection).setIsLogin(false);
		TrafficMyCollectionActivity loggedOut = Robolectric.buildActivity(TrafficMyCollectionActivity.class).setup().get();
		// Logged out, the list is hidden and the same empty message shows.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.traffic_collec_listview).getVisibility());
		assertEquals("您还没有收藏记录哦！", text(loggedOut, R.id.traffic_collec_error));
	}
}
