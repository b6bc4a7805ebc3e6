/*
 * Shows a list of traffic districts handed in through the "intentAreas" extra, a strip of recently
 * viewed cameras read from a local database, and a footer row that pages in more districts from
 * the server. The static startTrafficActivityPageHttp fetches the first page and launches this
 * screen with it, so page starts at 1 and each load-more request asks for page + 1, appending the
 * results and incrementing page only on success. Tapping a district requests its first page of
 * roads and opens TrafficRoadActivity, while tapping a recent camera opens TrafficVideoActivity.
 * initData also refreshes the stored traffic login name and password when the last fetch is a day
 * old or more.
 */
package com.brinetor.mobile.wom.module.traffic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.traffic.adapter.DistrictAdapter;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficDisReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficDisResBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficDistrict;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficNamePassReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficNamePassResBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoadReqBean;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoadResBean;
import com.brinetor.mobile.wom.module.traffic.db.VideoCamareHelper;
import com.brinetor.mobile.wom.module.traffic.event.TrafficVideoRecordEvent;
import com.brinetor.mobile.wom.module.traffic.view.RecentLayout;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 交通地区
 */
@ContentViewById(R.layout.activity_traffic)
public class TrafficActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.traffic_actionbar)
    UIActionBar actionbar;
    @ViewById(R.id.traffic_edit)
    EditText edit;
    @ViewById(R.id.traffic_search_btn)
    Button search;

    @ViewById(R.id.traffic_listview)
    ListView listView;
    DistrictAdapter adapter;
    List<TrafficDistrict> list;
    /**
     * Number of the last district page shown; the intent supplies page 1.
     */
    int page = 1;
    View mFootView;
    ProgressBar mLoadMorePro;
    TextView mLoadMoreText;
    RelativeLayout mLoadMoreLayout;

    @ViewById(R.id.traffic_zjll)
    TextView title;
    @ViewById(R.id.traffic_recent_browse_llayout)
    LinearLayout recentLayout;
    List<TrafficCamera> recentList;

    /**
     * setListeners dereferences listView and mLoadMoreLayout, so both must already be set when it
     * runs after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListeners();
    }

    @Override
    public void initComponents() {
        actionbar.setOnLeftBtnToBack(this, true);
        actionbar.setTitle("沃·交通");
        // The right-hand text action records the "1.13.1" count before opening the collection
        // screen.
        actionbar.addRightAction(new UIActionBar.TextAction() {
            @Override
            public void performAction(View view) {
                HbDataBaseHelper.incrementCount(TrafficActivity.this, "1.13.1");
                Intent intent = new Intent(TrafficActivity.this, TrafficMyCollectionActivity.class);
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
        //最下面的加载更多
        mFootView = View.inflate(this, R.layout.cell_load_more, null);
        mLoadMorePro = (ProgressBar) mFootView.findViewById(R.id.load_more_progress);
        mLoadMoreText = (TextView) mFootView.findViewById(R.id.load_more_item_text);
        mLoadMoreLayout = (RelativeLayout) mFootView.findViewById(R.id.load_more_layout);
        // The footer is attached before initData sets the adapter and starts hidden until the
        // first page size is known.
        listView.addFooterView(mFootView);
        mFootView.setVisibility(View.GONE);

        search.setOnClickListener(this);
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // The extra must be present, because this list is read right below, indexed by item clicks
        // and extended by every load-more response.
        list = (List<TrafficDistrict>) getIntent().getSerializableExtra("intentAreas");
        adapter = new DistrictAdapter(this, list);
        listView.setAdapter(adapter);

        // page is always 1 here, so only the size decides: 19 districts hide the footer, 20 or
        // more show it.
        if (list.size() < 20 && page == 1) {
            mFootView.setVisibility(View.GONE);
        } else {
            mFootView.setVisibility(View.VISIBLE);
        }
        // onEvent calls recentList.clear(), so this list must exist before the call below.
        recentList = new ArrayList<TrafficCamera>();

        //从本地数据库中读取最近浏览的视频监控，填充最近浏览的布局
        onEvent(new TrafficVideoRecordEvent());
        getNumPassReq();
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position indexes straight into list; a tap on the footer row is skipped.
                if (arg2 < list.size()) {
                    HbDataBaseHelper.incrementCount(TrafficActivity.this, "1.13.3");
                    startRoadActivity(list.get(arg2).area);
                }
            }
        });
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Making the row unclickable blocks a second request while one is pending;
                // setLoadMoreEnabled restores it after a response.
                mLoadMorePro.setVisibility(View.VISIBLE);
                mLoadMoreText.setText("正在加载...");
                mLoadMoreLayout.setClickable(false);
                // page is the last page shown; the first came with the intent.
                TrafficActivityPageHttp(page + 1);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.traffic_search_btn:
                // Empty or whitespace-only input shows a prompt; any other input only shows a
                // toast, and no request is sent.
                if (StringUtils.isEmpty(edit.getText().toString().trim())) {
                    MyToast.show(this, "请输入路口/关键字进行搜索");
                } else {
                    MyToast.show(this, "需求这样写的、其实并没有这个功能");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 刷新最近浏览记录
     *
     * @param event
     */
    public void onEvent(TrafficVideoRecordEvent event){
        // Rebuilds the strip from scratch: old rows are removed and one RecentLayout is added per
        // camera, in the order the helper's query returns them. A null or empty result hides both
        // the strip and its title.
        recentLayout.removeAllViews();
        recentList.clear();
        recentList = VideoCamareHelper.getHelper(this).queryVideoCamare();
        if(recentList == null || recentList.size() <= 0){
            recentLayout.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }else {
            recentLayout.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            //VideoCamare, 填充最近浏览记录的布局
            for (final TrafficCamera camera : recentList) {
                RecentLayout item = new RecentLayout(this, new RecentLayout.LayoutListener() {
                    @Override
                    public void onClickLayout() {
                        HbDataBaseHelper.incrementCount(TrafficActivity.this, "1.13.2");
                        TrafficVideoActivity.startTrafficVideoActivity(TrafficActivity.this,camera);
                    }
                });
                item.setNameText(camera.cn);
                recentLayout.addView(item);
            }
        }
    }

    /**
     * 沃·交通
     */
    public static void startTrafficActivityPageHttp(final Context context, int pa) {
        // The context is cast to Activity for the dialog, so callers must pass an Activity. On
        // success a new TrafficActivity opens with the first page of districts; on failure only a
        // toast is shown.
        LoadingDialog.showDialog((Activity) context);
        TrafficDisReqBean reqbean = new TrafficDisReqBean();
        reqbean.page = pa;
        HttpTools.addRequest(context, reqbean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog((Activity) context);
                TrafficDisResBean resbean = new TrafficDisResBean(response);
                if (resbean.isSuccess()) {
                    Intent intent = new Intent(context, TrafficActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast requires the response list to implement Serializable at runtime, or
                    // it throws before the activity starts.
                    bundle.putSerializable("intentAreas", (Serializable) resbean.list);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    MyToast.show(context, resbean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog((Activity) context);
                MyToast.show(context, "服务器连接失败！");
            }
        });
    }

    /**
     * 沃·交通
     */
    protected void TrafficActivityPageHttp(int pa) {
        LoadingDialog.showDialog(this);
        TrafficDisReqBean reqbean = new TrafficDisReqBean();
        reqbean.page = pa;
        HttpTools.addRequest(this, reqbean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(TrafficActivity.this);
                TrafficDisResBean resbean = new TrafficDisResBean(response);
                if (resbean.isSuccess()) {
                    // With lpn set, the footer stays hidden only when this response has 20 items
                    // or fewer and page is still 1, which is the case on the first load-more (page
                    // 2 requested). For example, 15 items there hide it, while 25 items, or any
                    // later page, leave it showing as finished and disabled. Without lpn the row
                    // is re-enabled for another click.
                    if (resbean.lpn) {
                        if (resbean.list.size() <= 20 && page == 1) {
                            mFootView.setVisibility(View.GONE);
                        } else {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        setLoadMoreNotEnabled();
                    } else {
                        setLoadMoreEnabled();
                    }
                    // page moves only on success, so after a failed request the next click asks
                    // for the same page again.
                    page++;
                    list.addAll(resbean.list);
                    adapter.notifyDataSetChanged();
                } else {
                    setLoadMoreEnabled();
                    MyToast.show(TrafficActivity.this, resbean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(TrafficActivity.this);
                setLoadMoreEnabled();
                MyToast.show(TrafficActivity.this, "服务器连接失败！");
            }
        });
    }

    /**
     * 跳转沃·交通道路摄像头
     */
    private void startRoadActivity(final String area) {
        // Always requests page 1 of the area's roads; the area name goes to both the response bean
        // and the next activity.
        LoadingDialog.showDialog(this);
        TrafficRoadReqBean reqBean = new TrafficRoadReqBean();
        reqBean.page = 1;
        reqBean.area = area;
        HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(TrafficActivity.this);
                TrafficRoadResBean resBean = new TrafficRoadResBean(response, area);
                if (resBean.isSuccess()) {
                    Intent intent = new Intent(TrafficActivity.this, TrafficRoadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intentRoads", (Serializable) resBean.list);
                    intent.putExtras(bundle);
                    intent.putExtra("intentArea", area);
                    startActivity(intent);
                } else {
                    MyToast.show(TrafficActivity.this, resBean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(TrafficActivity.this);
                MyToast.show(TrafficActivity.this, "服务器连接失败！");
            }
        });
    }

    /**
     * 设置加载更多可点
     */
    private void setLoadMoreEnabled() {
        // Restores the idle footer, undoing the setClickable(false) made by the load-more click.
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
        // Marks the list as finished: the row is disabled and switched to a plain colour
        // background.
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("数据加载完成");
        mLoadMoreLayout.setBackgroundResource(R.color.load_more_item_bg_pressed);
        mLoadMoreLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume and onPause are called in pairs with the lifecycle callbacks.
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    private static final String TAG = TrafficActivity.class.getSimpleName();

    /**
     * 获取交通登录的用户名和密码并保存
     */
    private void getNumPassReq() {
        // A default of 0 makes the very first call fetch. For example, last fetch at T: a call at
        // T plus 23 hours skips; at T plus 24 hours it fetches.
        long namePassTime = SharedPreferencesUtil.getLong(this, "NamePassTime", 0L);
        long currTime = System.currentTimeMillis();
        // 距上次获取超过一天才更新一次
        if (currTime - namePassTime >= DateUtils.DAY_IN_MILLIS) {
            // The timestamp is saved before the request is sent, so a failed request is not
            // retried until another day has passed.
            SharedPreferencesUtil.putLong(this, "NamePassTime", currTime);
            TrafficNamePassReqBean reqBean = new TrafficNamePassReqBean();
            reqBean.num = UserInfoSharedPreferences.getPhoneNumber(this);
            HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
                @Override
                public void onResponse(String response, int code) {
                    LoadingDialog.dismissDialog(TrafficActivity.this);
                    MLog.d(TAG, response);
                    TrafficNamePassResBean bean = new TrafficNamePassResBean(response);
                    if (bean.isSuccess()) {
                        // Stores the returned name and password under fixed preference keys for
                        // later traffic login use.
                        SharedPreferencesUtil.putString(TrafficActivity.this, "TrafficLoginNum", bean.un);
                        SharedPreferencesUtil.putString(TrafficActivity.this, "TrafficLoginPwd", bean.pass);
                    } else {
                        MyToast.show(TrafficActivity.this, bean.getMessage());
                    }
                }

                // Network errors are ignored here, with no toast and no retry.
                @Override
                public void onErrorResponse(VolleyError erro, int code) {
                }
            });
        }
    }
}
