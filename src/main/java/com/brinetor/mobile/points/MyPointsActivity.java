/*
 * Shows the user's points total and a paged list of points records. startMyPointsActivity fetches
 * page 1 first and starts the activity only when that reply succeeds, passing the raw reply as the
 * "data" extra, which initData parses into the list and the total. After that, pull-to-refresh
 * asks for page 1 again and the footer row asks for the following pages, both through httpRequest
 * and the shared listener. The listener appends rows and picks the footer text from clickNum,
 * isfirstNum and issecondNum. isRequestting allows one list request from this activity at a time,
 * and once clickNum reaches 3 the footer is disabled until a refresh.
 */
package com.brinetor.mobile.points;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.points.adapter.MyPointsListViewAdapter;
import com.brinetor.mobile.points.bean.PointData;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.event.UpDateWoBeiNumEvent;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.points.comm.MyPointsListReqBean;
import com.brinetor.mobile.wom.points.comm.MyPointsListResBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的沃贝
 */
@ContentViewById(R.layout.activity_my_points)
public class MyPointsActivity extends BaseActivity {

    protected static final String TAG = MyPointsActivity.class.getSimpleName();
    @ViewById(R.id.ui_actionbar_home)
    UIActionBar mUIActionBar;

    @ViewById(R.id.total_points)
    TextView totalPointsTv;

    @ViewById(R.id.no_data_message_text)
    TextView noDataMessageTv;

    /**
     * 我的沃贝.
     */
    private List<PointData> pointsDatalist = new ArrayList<PointData>();
    /**
     * Built in initData over pointsDatalist; every change this class makes to that list is
     * followed by notifyDataSetChanged.
     */
    private MyPointsListViewAdapter adapter;

    /**
     * Footer row added under the list; only its inner mLoadMoreLayout takes taps, and
     * setLoadMoreEnabled or setLoadMoreNotEnabled switches it on or off.
     */
    private View mFootView;
    @ViewById(R.id.listView)
    PullToRefreshListView mListView;

    private ProgressBar mLoadMorePro;

    private TextView mLoadMoreText;

    /**
     * Read once in initData and sent with every page request made here.
     */
    private String phoneNum;
    private RelativeLayout mLoadMoreLayout;

    /**
     * Starts at 1 because page 1 arrives in the launch extra; a load-more tap raises it before
     * requesting, rollBackPage lowers it on failure, and a refresh sets it back to 1.
     */
    private int currentPage = 1;  //当前页
    /**
     * By the code, this counts successful replies since the list was last filled from page 1: it
     * starts at 1 for the launch page, a refresh sets it to 0 so the page-1 reply makes it 1, and
     * the values 1, 2 and 3 choose the footer text in onResponse.
     */
    private int clickNum = 1; //加载更多按钮点击的次数
    /**
     * Whether the page-1 reply had rows; set by initView and by the clickNum 1 branch of
     * onResponse.
     */
    private boolean isfirstNum = true;  //第一次是否有数据
    /**
     * Whether the second reply had rows; each page-1 reply in onResponse resets it to true.
     */
    private boolean issecondNum = true; //第二次是否有数据
    /**
     * Set when httpRequest sends, cleared at the start of both listener callbacks.
     */
    private boolean isRequestting = false; //防止快速点击 加载更多
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initComponents() {

        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        mUIActionBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mUIActionBar.setTitle(getResources().getString(R.string.my_points));
        mUIActionBar.addRightAction(new UIActionBar.TextAction() {

            @Override
            public String getText() {
                return getResources().getString(R.string.how_to_get_it);
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public void performAction(View view) {
                // The same tag goes to both click logs before the help page opens in
                // WebViewActivity.
                DBUtil.saveClickLog("1.1.5.1");
                HbDataBaseHelper.incrementCount(MyPointsActivity.this, "1.1.5.1");
                Intent intent = new Intent(MyPointsActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", Configs.HELP_URL + "/html/help/mall.html");
                intent.putExtra("use", true);
                intent.putExtra("zoom", false);
                startActivity(intent);
            }
        });

		mFootView = View.inflate(this,R.layout.cell_load_more,null);
        mLoadMorePro = (ProgressBar)mFootView.findViewById(R.id.load_more_progress);
        mLoadMoreText = (TextView)mFootView.findViewById(R.id.load_more_item_text);
        mLoadMoreLayout = (RelativeLayout)mFootView.findViewById(R.id.load_more_layout);


		mListView.getRefreshableView().addFooterView(mFootView);
		mListView.setShowIndicator(false);
    }

    @Override
    public void initData() {

        UserInfoSharedPreferences shared = new UserInfoSharedPreferences(this);
        phoneNum = shared.getPhoneNumber();

        adapter = new MyPointsListViewAdapter(this, 0,
                pointsDatalist);
        mListView.getRefreshableView().setAdapter(adapter);

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        initView(data);
    }
    /**
     * 初始化视图
     *
     */
    private void initView(String data) {
        // On failure nothing is shown, the footer keeps its layout default and the total is not
        // set.
        MyPointsListResBean bean = new MyPointsListResBean(data);
        if (bean.isSuccess()) {
            if (bean.getDataList().size()>0){
                pointsDatalist.addAll(bean.getDataList());
                adapter.notifyDataSetChanged();
                setLoadMoreEnabled();
                mLoadMoreText.setText("点击加载更多");
            }else{
                // An empty first page still leaves the footer enabled; isfirstNum false makes the
                // next reply take the "no earlier data" branches.
                mLoadMoreText.setText("您本月没有沃贝收支记录！\n点击加载更多");
                setLoadMoreEnabled();
                isfirstNum=false;
            }
            totalPointsTv.setText(bean.getAllCount());
        }
    }
    @Override
    public void addListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				final String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // clickNum is set to 0 so that the reply's increment brings it to 1 and runs the
                // first-load branch, and the list is cleared there before new rows go in.
                currentPage = 1;
                clickNum = 0;
                httpRequest(currentPage);
			}
		});
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {

                    /**
                     * 加载更多
                     */
                    @Override
                    public void onClick(View arg0) {
                        // A tap while a request is pending asks for nothing, so no page is skipped.
                        if (isRequestting) {
                            return;
                        }
                        mLoadMorePro.setVisibility(View.VISIBLE);
                        mLoadMoreText.setText("正在加载...");
                        // The page is advanced before the request is sent (and rolled back if it
                        // fails), so currentPage holds the last page shown or asked for.
                        currentPage++;
                        httpRequest(currentPage);
                    }

        });
    }
    /**
     * The page number is also passed as the last argument of addRequest; the listener compares its
     * code with 1 to tell page-1 replies from load-more replies.
     */
    private void httpRequest(int page) {
        if (isRequestting == false) {
            isRequestting = true;
            MyPointsListReqBean bean = new MyPointsListReqBean();
            bean.setPhoneNum(phoneNum);
            bean.setPage(page);
            HttpTools.addRequest(MyPointsActivity.this, bean, listener, page);
        }else {
            // While a request is pending nothing is sent or queued; only the loading dialog is
            // dismissed.
            LoadingDialog.dismissDialog(this);
        }
    }



    /**
     * 点击更多的监听，网络请求
     */
    HttpTools.ResponseListener listener = new HttpTools.ResponseListener() {

        @Override
        public void onResponse(String response, int code) {
            // Cleared before anything else, so the footer can send again whatever this reply
            // holds.
            isRequestting = false;
            MLog.d(TAG, "response=" + response);
            // Stops the pull-refresh spinner on every reply, load-more replies included.
            mListView.onRefreshComplete();
            //clickNum用来记录加载更多的点击次数  更多点击，clickNum+1;
            //isfirstNum用来记录第一次加载更多后，data中是否有数据，若有数据，isfirstNum=true;否则为false
            //issecondNum用来记录第二次加载更多后，data中是否有数据，若有数据，issecondNum=true;否则为false

                MyPointsListResBean bean = new MyPointsListResBean(response);
                if (bean.isSuccess()) {
                    // Only successful replies count, so a failed load-more leaves clickNum and
                    // both flags as they were and the same step runs again on the next tap.
                    clickNum++;
                    // A page-1 reply replaces the rows instead of appending to them.
                    if (code == 1) {
                        pointsDatalist.clear();
                    }
                    pointsDatalist.addAll(bean.getDataList());
                    adapter.notifyDataSetChanged();
                    // Trace: the launch page has rows, so clickNum is 1 and isfirstNum true; a tap
                    // asks for page 2, an empty reply makes clickNum 2, takes the isfirstNum true
                    // branch below, shows the "no records last month" text and sets issecondNum
                    // false; the next tap asks for page 3, clickNum becomes 3 and the footer is
                    // disabled.
                    if (clickNum==1){//当第一次点击加载更多时
                        if (bean.getDataList().size()>0){//如果有数据
                            setLoadMoreEnabled();
                            mLoadMoreText.setText("点击加载更多");
                            isfirstNum = true;
                        }else{
                            setLoadMoreEnabled();
                            mLoadMoreText.setText("您本月没有沃贝收支记录！\n点击加载更多");
                            isfirstNum = false;
                        }
                        issecondNum = true;
                    }
                    if (clickNum==2 && isfirstNum==false){//第二次点击加载更多时，前一次没有数据
                        if (bean.getDataList().size()>0){//如果有数据
                            setLoadMoreEnabled();
                            mLoadMoreText.setText("点击加载更多");
                            issecondNum = true;
                        }else{
                            setLoadMoreEnabled();
                            mLoadMoreText.setText("您最近两个月没有沃贝收支记录！\n点击加载更多");
                            issecondNum = false;
                        }
                    }
                    if (clickNum==2 && isfirstNum==true){//第二次点击加载更多时，前一次有数据
                        if (bean.getDataList().size()>0){//如果有数据
                            mLoadMoreText.setText("点击加载更多");
                            setLoadMoreEnabled();
                            issecondNum = true;
                        }else{
                            setLoadMoreEnabled();
                            mLoadMoreText.setText("您上月没有沃贝收支记录！\n点击加载更多");
                            issecondNum = false;
                        }
                    }
                    // Of the eight combinations of isfirstNum, issecondNum and an empty or
                    // non-empty reply, only false, false and empty shows the "no records in the
                    // last three months" text; the other seven show the "last three months shown"
                    // text, and all eight disable the footer.
                    if (clickNum==3 ){//第三次点击加载更多时
                        //前两次都没有数据
                        if (isfirstNum==false && issecondNum==false&&bean.getDataList().size()<=0) {
                            mLoadMoreText.setText("您最近三个月没有沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        if (isfirstNum==true && issecondNum==false&&bean.getDataList().size()<=0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        if (isfirstNum==true && issecondNum==true&&bean.getDataList().size()<=0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        if (isfirstNum==false && issecondNum==true&&bean.getDataList().size()<=0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        //本次有数据
                        if (isfirstNum==false && issecondNum==false&&bean.getDataList().size()>0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        if (isfirstNum==false && issecondNum==true&&bean.getDataList().size()>0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        if (isfirstNum==true && issecondNum==false&&bean.getDataList().size()>0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                        //前两次都有数据
                        if (isfirstNum==true && issecondNum==true&&bean.getDataList().size()>0) {
                            mLoadMoreText.setText("已为您展示最近三个月沃贝收支记录！\n数据加载完成");
                            setLoadMoreNotEnabled();
                        }
                    }
                } else if (code > 1) {
                    // Failed load-more: the page is stepped back; a failed page-1 reply leaves the
                    // page and footer unchanged.
                    rollBackPage();
                }

            // Runs for any page-1 reply, successful or not, and sets the total from it.
            if (code == 1) {
                LoadingDialog.dismissDialog(MyPointsActivity.this);
                totalPointsTv.setText(bean.getAllCount());
            }

        }

        @Override
        public void onErrorResponse(VolleyError erro, int code) {
            isRequestting = false;
            mListView.onRefreshComplete();
            LoadingDialog.dismissDialog(MyPointsActivity.this);
            MyToast.show(MyPointsActivity.this, "网络异常，请稍后再试");
            // Only load-more failures roll the page back; a failed refresh keeps currentPage at 1.
            if (code > 1) {
                rollBackPage();
            }
        }
    };

    /** A load-more that failed: the same month is asked again on the next tap. */
    private void rollBackPage() {
        currentPage--;
        setLoadMoreEnabled();
        mLoadMoreText.setText("点击加载更多");
    }
    /**
     * Hides the spinner and makes the footer tappable again; called after every reply that leaves
     * more to load.
     */
    private void setLoadMoreEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreLayout.setEnabled(true);
        mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
    }
    /**
     * Hides the spinner and stops further taps until a refresh resets the state.
     */
    private void setLoadMoreNotEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreLayout.setBackgroundResource(R.color.load_more_item_bg_pressed);
        mLoadMoreLayout.setEnabled(false);
    }

    /** Every way out (bar, Back, swipe) posts the event, so listeners can refresh their copy of the points count. */
    @Override
    public void finish() {
        EventBus.getDefault().post(new UpDateWoBeiNumEvent());
        super.finish();
    }

    @Override
    protected void onResume() {
        // Umeng session tracking, paired with the call in onPause.
        UmengUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }

    /**
     * 我的沃贝请求
     * @param context
     */
    public static void startMyPointsActivity(final Activity context,String phoneNum) {
        // The dialog shown here is dismissed in both callbacks, and the activity opens only for a
        // reply whose bean reports success, so initView is handed such a reply.
        LoadingDialog.showDialog(context);
        MyPointsListReqBean bean = new MyPointsListReqBean();
        bean.setPhoneNum(phoneNum);
        bean.setPage(1);
        HttpTools.addRequest(context, bean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(context);
                MLog.d(TAG, response);
                MyPointsListResBean bean = new MyPointsListResBean(response);
                if (bean.isSuccess()) {
                    DBUtil.saveClickLog("1.1.5");
                    Intent intent = new Intent(context, MyPointsActivity.class);
                    intent.putExtra("data", response);
                    context.startActivity(intent);

                } else {
                    // The error text shown comes from the reply itself rather than a fixed string.
                    MyToast.show(context, bean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(context);
                MyToast.show(context, "网络连接失败！");

            }
        });
    }


}
