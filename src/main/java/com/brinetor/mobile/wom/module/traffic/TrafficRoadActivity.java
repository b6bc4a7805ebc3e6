/*
 * Shows the roads of one area as expandable groups whose children are traffic cameras, starting
 * from a road list and area taken from the intent, and fetches further pages when the footer is
 * tapped. onCreate builds the action bar and footer, then wires the adapter and list listeners,
 * then the footer click. A tap calls httpClientData, which requests page + 1 and, on success,
 * appends to the list the adapter was given and advances page. The footer switches between a
 * tappable state and a finished state through the two helper methods.
 */
package com.brinetor.mobile.wom.module.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.traffic.adapter.RoadsAdapter;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoad;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoadReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoadResBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 交通页面
 * 
 */
@ContentViewById(R.layout.activity_trafficroad)
public class TrafficRoadActivity extends BaseActivity {
	@ViewById(R.id.traffic_road_actionbar)
	UIActionBar actionbar;
	@ViewById(R.id.traffic_road_expanlistview)
	ExpandableListView exlistView;

	/**
	 * Given to the adapter and indexed by the child-click listener; load-more results are appended
	 * to this same list before notifyDataSetChanged.
	 */
	List<TrafficRoad> list;
	RoadsAdapter adapter;
	String area;
	int page;

	// 加载更多的底部视图
	View mFootView;
	RelativeLayout mLoadMoreLayout;
	ProgressBar mLoadMorePro;
	TextView mLoadMoreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initDatas sets the footer's visibility and setListeners uses
		// mLoadMoreLayout, both created in initUI.
		initUI();
		initDatas();
		setListeners();
		MLog.d("test", "oncreate");
	}

	private void initUI() {
		actionbar.setOnLeftBtnToBack(this, true);
		actionbar.setTitle("沃·交通");
		actionbar.addRightAction(new UIActionBar.TextAction() {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(TrafficRoadActivity.this,
						TrafficMyCollectionActivity.class);
				startActivity(intent);
			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getText() {
				return "我的收藏";
			}

		});

		// The footer is added to the list before initDatas calls setAdapter, and it stays hidden
		// until initDatas sees how many roads arrived.
		mFootView = View.inflate(this, R.layout.cell_load_more, null);
		mLoadMorePro = (ProgressBar) mFootView
				.findViewById(R.id.load_more_progress);
		mLoadMoreText = (TextView) mFootView
				.findViewById(R.id.load_more_item_text);
		mLoadMoreLayout = (RelativeLayout) mFootView
				.findViewById(R.id.load_more_layout);

		exlistView.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);

	}

	@SuppressWarnings("unchecked")
	public void initDatas() {
		super.initData();
		list = new ArrayList<TrafficRoad>();
		list = (List<TrafficRoad>) getIntent().getSerializableExtra(
				"intentRoads");
		adapter = new RoadsAdapter(this, list);
		exlistView.setAdapter(adapter);
		// The first page (20 roads) came from TrafficActivity; a full page may have more after it.
		page = 1;
		// Worked case: 20 roads shows the footer; 12 roads hides it, since a short first page
		// means nothing follows.
		mFootView.setVisibility(list.size() < 20 ? View.GONE : View.VISIBLE);

		// Kept so every load-more request asks for the same area.
		area = getIntent().getStringExtra("intentArea");
		// 设置一个分组展开的监听器
		exlistView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {

						HbDataBaseHelper.incrementCount(
								TrafficRoadActivity.this, "1.13.3.1");

						// 获得分组总数
						int cnt = exlistView.getExpandableListAdapter()
								.getGroupCount();
						// Keeps at most one group open: expanding group 2 collapses every other
						// group that is expanded.
						for (int i = 0; i < cnt; i++) {
							if (groupPosition != i) {
								// 若该组是展开的，则合并他
								if (exlistView.isGroupExpanded(i))
									exlistView.collapseGroup(i);
							}
						}
					}
				});

		exlistView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Relies on the adapter's groups and children following the order of list
						// and of each road's cameralist.
						TrafficCamera camera = list.get(groupPosition).cameralist
								.get(childPosition);
						HbDataBaseHelper.incrementCount(
								TrafficRoadActivity.this, "1.13.3.1.1");
						TrafficVideoActivity.startTrafficVideoActivity(
								TrafficRoadActivity.this, camera);
						// Returning true marks the click as handled.
						return true;
					}
				});

	}

	/**
	 * 
	 * 设置点击加载更多的事件
	 */
	private void setListeners() {
		mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadMorePro.setVisibility(View.VISIBLE);
				mLoadMoreText.setText("正在加载...");
				// Blocks repeat taps so only one request is in flight; setLoadMoreEnabled makes
				// the footer clickable again, while setLoadMoreNotEnabled leaves it unclickable.
				mLoadMoreLayout.setClickable(false);
				httpClientData(area);
			}
		});
	}

	private void httpClientData(final String area) {
		LoadingDialog.showDialog(this);
		TrafficRoadReqBean reqBean = new TrafficRoadReqBean();
		// With page at 1 this asks for page 2; page itself changes only after a successful
		// response.
		reqBean.page = page + 1;
		reqBean.area = area;
		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(TrafficRoadActivity.this);
				TrafficRoadResBean resBean = new TrafficRoadResBean(response,
						area);
				if (resBean.isSuccess()) {
					// When lpn is set, the footer is hidden only if page is still 1 and at most 20
					// roads came back; otherwise it stays visible in the finished state, for
					// example on page 3.
					if (resBean.lpn) {
						if (resBean.list.size() <= 20
								&& page == 1) {
							mFootView.setVisibility(View.GONE);
						} else {
							mFootView.setVisibility(View.VISIBLE);
						}
						setLoadMoreNotEnabled();
					} else {
						setLoadMoreEnabled();
					}
					// page is the last page shown (1 for the first page that came with the intent)
					// and rises by one per successful response.
					page++;
					// Rows are appended even when lpn is set, so the final page is still shown.
					list.addAll(resBean.list);
					adapter.notifyDataSetChanged();
				} else {
					setLoadMoreEnabled();
					MyToast.show(TrafficRoadActivity.this,
							resBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				// page is left unchanged, so the next tap asks for the same page again.
				LoadingDialog.dismissDialog(TrafficRoadActivity.this);
				setLoadMoreEnabled();
				MyToast.show(TrafficRoadActivity.this, "服务器连接失败！");
			}
		});
	}

	/**
	 * Restores the tappable footer after a page that is not the last one, or after a failure.
	 */
	private void setLoadMoreEnabled() {
		mLoadMorePro.setVisibility(View.GONE);
		mLoadMoreText.setText("点击加载更多");
		mLoadMoreLayout.setEnabled(true);
		mLoadMoreLayout.setClickable(true);
		mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
	}

	/**
	 * Finished state: the footer stays disabled, so no further requests are sent.
	 */
	private void setLoadMoreNotEnabled() {
		mLoadMorePro.setVisibility(View.GONE);
		mLoadMoreText.setText("数据加载完成");
		mLoadMoreLayout
				.setBackgroundResource(R.color.load_more_item_bg_pressed);
		mLoadMoreLayout.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with UmengUtils.onPause below so the analytics session opens and closes with the
		// screen.
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}
}
