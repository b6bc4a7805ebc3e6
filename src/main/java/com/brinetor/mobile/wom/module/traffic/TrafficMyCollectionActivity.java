/*
 * Lists the logged-in user's collected traffic cameras, fetched page by page with the phone number
 * from UserInfoSharedPreferences, and shows a placeholder message instead of requesting when
 * nobody is logged in. After each response the load-more footer is removed and re-added only when
 * another page may follow or the first page is large, so it is never attached twice. A
 * TrafficVideoCollectionRefreshEvent only sets a flag, and the next onResume clears the list and
 * reloads from page 1.
 */
package com.brinetor.mobile.wom.module.traffic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.traffic.adapter.MyCollectionAdapter;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficMyCollectReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficMyCollectResBean;
import com.brinetor.mobile.wom.module.traffic.event.TrafficVideoCollectionRefreshEvent;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
@ContentViewById(R.layout.activity_traffic_collection)
public class TrafficMyCollectionActivity extends BaseActivity {

    @ViewById(R.id.traffic_collec_actionbar)
    UIActionBar actionbar;
    @ViewById(R.id.traffic_collec_listview)
    ListView listView;
    MyCollectionAdapter adapter;
    List<TrafficCamera> list;
    @ViewById(R.id.traffic_collec_error)
    TextView error;
    /**
     * Next page to request: httpClientData sends it and increments it after each successful
     * response.
     */
    int page = 1;
    View mFootView;
    ProgressBar mLoadMorePro;
    TextView mLoadMoreText;
    RelativeLayout mLoadMoreLayout;
    UserInfoSharedPreferences userinfo;
    /**
     * Set by onEvent and consumed by onResume, so changes made elsewhere are reloaded once the
     * screen is visible again.
     */
    boolean isReFresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListeners();
    }

    @Override
    public void initComponents() {
        super.initComponents();
        actionbar.setOnLeftBtnToBack(this, true);
        actionbar.setTitle("我的收藏");

        // 最下面的加载更多
        mFootView = View.inflate(this, R.layout.cell_load_more, null);
        mLoadMorePro = (ProgressBar) mFootView.findViewById(R.id.load_more_progress);
        mLoadMoreText = (TextView) mFootView.findViewById(R.id.load_more_item_text);
        mLoadMoreLayout = (RelativeLayout) mFootView.findViewById(R.id.load_more_layout);
        // The footer is only built here; httpClientData attaches it once a response needs it.
        listView.removeFooterView(mFootView);
    }

    @Override
    public void initData() {
        super.initData();
        list = new ArrayList<>();
        adapter = new MyCollectionAdapter(this, list);
        listView.setAdapter(adapter);
        loadIfLogin();
    }

    /**
     * 判断是否登录
     */
    private void loadIfLogin() {
        // httpClientData reads the phone number from userinfo, so this assignment must come before
        // any request.
        userinfo = new UserInfoSharedPreferences(this);
        if (userinfo.isLogin()) {
            httpClientData();
        } else {
            error.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            error.setText("您还没有收藏记录哦！");
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                HbDataBaseHelper.incrementCount(TrafficMyCollectionActivity.this, "1.13.1.1");
                // Positions past the last item (the footer row) open nothing, although the click
                // is still counted.
                if (arg2 <= list.size() - 1) {
                    TrafficCamera camera = list.get(arg2);
                    TrafficVideoActivity.startTrafficVideoActivity(TrafficMyCollectionActivity.this, camera);
                }
            }
        });
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mLoadMorePro.setVisibility(View.VISIBLE);
                mLoadMoreText.setText("正在加载...");
                mLoadMoreLayout.setClickable(false);
                // Uses page as already advanced by the previous successful response, so this asks
                // for the following page.
                httpClientData();
            }
        });
    }

    /**
     * 我的收藏
     */
    private void httpClientData() {
        LoadingDialog.showDialog(this);
        TrafficMyCollectReqBean reqbean = new TrafficMyCollectReqBean();
        reqbean.num = userinfo.getPhoneNumber();
        reqbean.page = page;
        HttpTools.addRequest(this, reqbean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(TrafficMyCollectionActivity.this);
                TrafficMyCollectResBean resbean = new TrafficMyCollectResBean(response);
                if (resbean.isSuccess()) {
                    // Removing the footer first lets each branch below re-add it at most once per
                    // response.
                    listView.removeFooterView(mFootView);
                    listView.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    // With lpn set on page 1: 0 items show the placeholder, and 1 to 20 items
                    // leave no footer. Larger first pages, or later pages, add the footer in its
                    // finished state. Without lpn the footer is added and clickable.
                    if (resbean.lpn) {
                        if (resbean.list.size() <= 20 && page == 1) {
                            if (resbean.list.size() <= 0) {
                                listView.setVisibility(View.GONE);
                                error.setVisibility(View.VISIBLE);
                                error.setText("您还没有收藏记录哦！");
                            }
                            mFootView.setVisibility(View.GONE);
                        } else {
                            listView.addFooterView(mFootView);
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        setLoadMoreNotEnabled();
                    } else {
                        listView.addFooterView(mFootView);
                        setLoadMoreEnabled();
                    }
                    page++;
                    list.addAll(resbean.list);
                    adapter.notifyDataSetChanged();
                } else {
                    // Any unsuccessful response hides the whole list behind the placeholder,
                    // including pages already loaded.
                    listView.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setText("您还没有收藏记录哦！");
                    MyToast.show(TrafficMyCollectionActivity.this, resbean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(TrafficMyCollectionActivity.this);
                // The footer goes back to its clickable state so the user can retry.
                setLoadMoreEnabled();
                MyToast.show(TrafficMyCollectionActivity.this, "服务器连接失败！");
            }
        });
    }

    /**
     * 设置加载更多可点
     */
    private void setLoadMoreEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("点击加载更多");
        mLoadMoreLayout.setEnabled(true);
        mLoadMoreLayout.setClickable(true);
        mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
    }

    /**
     * 设置加载更多不可点，加载完成
     */
    private void setLoadMoreNotEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("数据加载完成");
        mLoadMoreLayout.setBackgroundResource(R.color.load_more_item_bg_pressed);
        mLoadMoreLayout.setEnabled(false);
    }

    /**
     * 收藏有变化，回到界面时重新加载
     *
     * @param event
     */
    public void onEvent(TrafficVideoCollectionRefreshEvent event) {
        isReFresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // The flag is cleared first, then page and list reset, so the reload starts again at page
        // 1 with an empty adapter.
        if (isReFresh) {
            isReFresh = false;
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            httpClientData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }
}
