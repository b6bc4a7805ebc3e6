/*
 * Lists a user's recharge records with pull-to-refresh and a click-to-load-more footer. The first
 * page arrives in the intent and is shown by initData. Later pages are fetched by httpClient with
 * the stored phone number and currentPage and appended to the list shared with the adapter. A pull
 * resets currentPage to 1 so the reply replaces the list, and each reply's isend flag and size
 * decide whether the footer stays clickable.
 */
package com.brinetor.mobile.wobeirecharge;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wobeirecharge.adapter.RechargeRecordsAdapter;
import com.brinetor.mobile.wobeirecharge.bean.RechargeRecords;
import com.brinetor.mobile.wobeirecharge.bean.RechargeRecordsReqBean;
import com.brinetor.mobile.wobeirecharge.bean.RechargeRecordsResBean;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 * 
 */
@ContentViewById(R.layout.activity_rechargerecords)
public class WobeiRRcordsActivity extends BaseActivity {

	@ViewById(R.id.rechargerecords_actionbar)
	UIActionBar actionbar;// 标题栏

	@ViewById(R.id.rechargerecords_listview)
	PullToRefreshListView listview;// 列表
	@ViewById(R.id.rechargerecords_nodata)
	TextView nodata;

	RechargeRecordsAdapter adapter;
	List<RechargeRecords> list;
	RechargeRecordsResBean bean;
	private View mFootView;

	private ProgressBar mLoadMorePro;
	private TextView mLoadMoreText;
	private RelativeLayout mLoadMoreLayout;

	UserInfoSharedPreferences userinfo;

	/** 列表数据请求当前页 */
	int currentPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refrash uses listview and mLoadMoreLayout, so it relies on initComponents having set
		// them during super.onCreate.
		refrash();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		actionbar.setOnLeftBtnToBack(this, true);
		actionbar.setTitle("充值记录");

		mFootView = View.inflate(this, R.layout.cell_load_more, null);
		mLoadMorePro = (ProgressBar) mFootView.findViewById(R.id.load_more_progress);
		mLoadMoreText = (TextView) mFootView.findViewById(R.id.load_more_item_text);
		mLoadMoreLayout = (RelativeLayout) mFootView.findViewById(R.id.load_more_layout);
		listview.getRefreshableView().addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);

		// The adapter holds this same list object, so later code changes it in place and calls
		// notifyDataSetChanged instead of replacing it.
		list = new ArrayList<RechargeRecords>();
		adapter = new RechargeRecordsAdapter(this, list);
		listview.getRefreshableView().setAdapter(adapter);

	}

	@Override
	public void initData() {
		super.initData();
		userinfo = new UserInfoSharedPreferences(this);
		// The "data" extra and its list must be present, or this throws; an isend value of 1 shows
		// the footer as finished.
		bean = (RechargeRecordsResBean) getIntent().getSerializableExtra("data");
		String msg = getIntent().getStringExtra("MSG");
		MLog.d("yy", "isend=" + bean.isend);
		if (bean.list.size() > 0) {
			list.addAll(bean.list);
			adapter.notifyDataSetChanged();
			listview.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			mFootView.setVisibility(View.VISIBLE);
			if (bean.isend == 1) {
				setLoadMoreNotEnabled();
			} else {
				setLoadMoreEnabled();
			}
		} else {
			// With no records the list is hidden and the "MSG" extra is shown as the empty
			// message.
			listview.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			nodata.setText(msg);
		}

	}

	private void refrash() {
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新显示的文字
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so the reply clears the old rows; a failed reply leaves
				// currentPage at 1 and the old rows in place.
				currentPage = 1;

				httpClient();
			}
		});
		listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer shows only when the list is taller than the screen and the first
				// visible row index is at least 2; with 15 rows, 8 visible and first visible 3 it
				// shows, with first visible 1 it hides.
				if (totalItemCount > visibleItemCount && firstVisibleItem >= 2) {
					mFootView.setVisibility(View.VISIBLE);
				} else {
					mFootView.setVisibility(View.GONE);
				}

			}
		});

		mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The footer is disabled once loading is finished, so this runs only while more
				// pages may remain.
				mLoadMorePro.setVisibility(View.VISIBLE);
				mLoadMoreText.setText("正在加载...");
				httpClient();
			}
		});
	}

	public void httpClient() {
		LoadingDialog.showDialog(this);
		RechargeRecordsReqBean reqBean = new RechargeRecordsReqBean();
		reqBean.num = userinfo.getPhoneNumber();
		reqBean.page = currentPage;

		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				listview.onRefreshComplete();
				LoadingDialog.dismissDialog(WobeiRRcordsActivity.this);
				RechargeRecordsResBean resBean = new RechargeRecordsResBean(response);
				if (resBean.isSuccess()) {
					if (currentPage == 1) {
						list.clear();
					}
					// currentPage starts at 2 because page 1 came through the intent; each success
					// adds one, so one load-more makes it 3, and a refresh sets 1 before the
					// request and 2 after the reply.
					currentPage++;
					list.addAll(resBean.list);
					adapter.notifyDataSetChanged();
					// Loading stops only when the reply has fewer than 10 rows and isend is 1; 7
					// rows with isend 1 disables the footer, while 7 rows with isend 0 or 10 rows
					// with isend 1 keep it enabled.
					if (resBean.list.size() < 10 && resBean.isend == 1) {
						setLoadMoreNotEnabled();
					} else {
						setLoadMoreEnabled();
					}
				} else {
					MyToast.show(WobeiRRcordsActivity.this, resBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				// currentPage is not changed here, so the next request asks for the same page.
				LoadingDialog.dismissDialog(WobeiRRcordsActivity.this);
				listview.onRefreshComplete();
				MyToast.show(WobeiRRcordsActivity.this, "网络连接失败！");
			}
		});
	}

	/**
	 * Hides the spinner shown on click and makes the footer clickable again.
	 */
	private void setLoadMoreEnabled() {
		mLoadMorePro.setVisibility(View.GONE);
		mLoadMoreText.setText("点击加载更多");
		mLoadMoreLayout.setEnabled(true);
		mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
	}

	/**
	 * The disabled footer ignores clicks until a later reply enables it.
	 */
	private void setLoadMoreNotEnabled() {
		mLoadMorePro.setVisibility(View.GONE);
		mLoadMoreText.setText("数据加载完成");
		mLoadMoreLayout.setBackgroundResource(R.color.load_more_item_bg_pressed);
		mLoadMoreLayout.setEnabled(false);
	}
}
