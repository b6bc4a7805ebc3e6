/*
 * Lists the user's gifts under two tabs that select the server's list type. The static starter
 * fetches the first list before opening, tab taps fetch again with the new type, and a tapped
 * gift's details are fetched and handed to VirtualCardActivity for a result. mType holds the
 * selected tab: showList reads it to mark the tab, and loadList reads it to build the request.
 * listRequest is the one place the type becomes the request's string field, so the starter and
 * every reload send the same form.
 */
package com.brinetor.mobile.points;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.points.adapter.MyGiftsListViewAdapter;
import com.brinetor.mobile.points.bean.GiftData;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.points.comm.PointsListResBean;
import com.brinetor.mobile.wom.points.comm.GiftInfoReqBean;
import com.brinetor.mobile.wom.points.comm.GiftInfoResBean;
import com.brinetor.mobile.wom.points.comm.MyGiftsListReqBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼品：“全部”(type 1) / “未使用”(type 2) 两个标签；点一项取详情并打开 VirtualCardActivity，
 * 礼品被删除（RESULT_OK）后重新加载并标记 notUsedGiftCountChanged。
 */
@ContentViewById(R.layout.activity_my_gifts)
public class MyGiftsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MyGiftsActivity.class.getSimpleName();
	public static final int TYPE_ALL = 1;
	public static final int TYPE_NOT_USED = 2;
	private static final int REQUEST_GIFT_INFO = 1;

	@ViewById(R.id.my_gifts_actionbar)
	UIActionBar mUIActionBar;

	@ViewById(R.id.my_gifts_tab_all)
	TextView mTabAll;

	@ViewById(R.id.my_gifts_tab_unused)
	TextView mTabUnused;

	@ViewById(R.id.my_gifts_listview)
	ListView mListView;

	@ViewById(R.id.my_gifts_empty)
	TextView mEmptyText;

	private final List<GiftData> mGifts = new ArrayList<GiftData>();
	private MyGiftsListViewAdapter mAdapter;
	private String mPhoneNum;
	private int mType;

	/**
	 * Fetches the gift list of the given type (1 all, 2 unused); the screen opens only on success.
	 */
	public static void startMyGiftsActivity(final Activity context, final String phoneNum, final int type) {
		LoadingDialog.showDialog(context);
		// The first list is fetched from the caller's screen, so a failure shows a toast there and
		// this screen never opens; the phone and type travel as extras so that later reloads use
		// the same values.
		HttpTools.addRequest(context, listRequest(phoneNum, type), new DialogResponseListener(context, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				MLog.d(TAG, response);
				PointsListResBean bean = new PointsListResBean(response);
				if (bean.isSuccess()) {
					// The open is logged only when the fetch succeeds.
					DBUtil.saveClickLog(MenuId.SIDEBAR_MYGIFT);
					Intent intent = new Intent(context, MyGiftsActivity.class);
					intent.putExtra("data", response);
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("type", type);
					context.startActivity(intent);
				} else {
					MyToast.show(context, bean.getMessage());
				}
			}
		});
	}

	private static MyGiftsListReqBean listRequest(String phoneNum, int type) {
		MyGiftsListReqBean bean = new MyGiftsListReqBean();
		bean.num = phoneNum;
		// The type is sent as its decimal string, so 2 becomes "2".
		bean.type = String.valueOf(type);
		return bean;
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.my_gifts_title));
		mAdapter = new MyGiftsListViewAdapter(this, 0, mGifts, imageLoader);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mEmptyText);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		mPhoneNum = intent.getStringExtra("phoneNum");
		// Any type other than 2, including a missing extra, is treated as all; for example 3 gives
		// TYPE_ALL.
		mType = intent.getIntExtra("type", TYPE_ALL) == TYPE_NOT_USED ? TYPE_NOT_USED : TYPE_ALL;
		// The first list comes from the starter's response, so opening the screen sends no
		// request.
		showList(new PointsListResBean(intent.getStringExtra("data")));
	}

	@Override
	public void addListener() {
		mTabAll.setOnClickListener(this);
		mTabUnused.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				requestGiftInfo(mGifts.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any view other than the unused tab counts as the all tab, so only the two tab views
		// should use this listener.
		int type = v.getId() == R.id.my_gifts_tab_unused ? TYPE_NOT_USED : TYPE_ALL;
		String menuId = type == TYPE_NOT_USED ? MenuId.MYGIFT_NOT_USED : MenuId.MYGIFT_ALL;
		DBUtil.saveClickLog(menuId);
		HbDataBaseHelper.incrementCount(this, menuId);
		// mType is set before loadList because listRequest reads it; the tab highlight changes
		// only when showList runs on a successful reply.
		mType = type;
		loadList();
	}

	private void showList(PointsListResBean bean) {
		// The tab highlight follows mType and is redrawn with each list, including the first one
		// from initData.
		mTabAll.setSelected(mType == TYPE_ALL);
		mTabUnused.setSelected(mType == TYPE_NOT_USED);
		mGifts.clear();
		// mGifts is refilled in place because the adapter and the item click both hold this list;
		// only myGiftList is read from the response.
		mGifts.addAll(bean.myGiftList);
		mAdapter.notifyDataSetChanged();
	}

	private void loadList() {
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, listRequest(mPhoneNum, mType), new DialogResponseListener(this, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				PointsListResBean bean = new PointsListResBean(response);
				if (bean.isSuccess()) {
					showList(bean);
				} else {
					MyToast.show(MyGiftsActivity.this, bean.getMessage());
				}
			}
		});
	}

	private void requestGiftInfo(GiftData gift) {
		LoadingDialog.showDialog(this);
		GiftInfoReqBean bean = new GiftInfoReqBean();
		bean.num = mPhoneNum;
		// fn alone identifies the gift to the detail request.
		bean.fn = gift.fn;
		HttpTools.addRequest(this, bean, new DialogResponseListener(this, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				GiftInfoResBean info = new GiftInfoResBean(response);
				if (info.isSuccess()) {
					Intent intent = new Intent(MyGiftsActivity.this, VirtualCardActivity.class);
					// The parsed GiftInfoResBean itself is put as the extra, so it has to be a
					// type that putExtra accepts.
					intent.putExtra("data", info);
					// REQUEST_GIFT_INFO lets onActivityResult tell this result apart from any
					// other.
					startActivityForResult(intent, REQUEST_GIFT_INFO);
				} else {
					MyToast.show(MyGiftsActivity.this, info.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gift was deleted: the side menu's unused-gift count and this list are out of date.
		if (requestCode == REQUEST_GIFT_INFO && resultCode == RESULT_OK) {
			SingletonData.getInstance().notUsedGiftCountChanged = true;
			// The reload keeps the current tab, because loadList reads mType.
			loadList();
		}
	}

	@Override
	protected void onResume() {
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
}
