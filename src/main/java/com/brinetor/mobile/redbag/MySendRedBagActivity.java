/*
 * Shows the user's sent red bags for one year and pages through them. The static startAct fetches
 * page 1 first and opens the screen only on success, passing the raw JSON along; initData parses
 * it into the list, the two-year picker choices and the header. Tapping the year opens
 * RedBagSelectActivity, and its result triggers a page-1 request for the chosen year. Tapping the
 * footer requests the next page. Both go through sendRedBagRequest, which replaces the list when
 * the returned year differs from mYear and appends otherwise, then refreshes the header and the
 * footer.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.redbag.adapter.MySendRedBagAdaper;
import com.brinetor.mobile.redbag.bean.SendRedBagListReqBean;
import com.brinetor.mobile.redbag.bean.SendRedBagListResBean;
import com.brinetor.mobile.redbag.bean.SendSrl;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我发的红包
 */
@ContentViewById(R.layout.activity_my_red_bag)
public class MySendRedBagActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * red_bag_actionbar
     */
    @ViewById(R.id.red_bag_actionbar)
    UIActionBar mUIActionBar;
    /**
     * 显示红包的数目
     */
    @ViewById(R.id.red_bag_number_text)
    private TextView mRedBagNumberText;
    /**
     * 显示年份
     */
    @ViewById(R.id.red_bag_year_time_text)
    private TextView mRedBagYearTimeText;
    /**
     * 年份提示文字
     */
    @ViewById(R.id.red_bag_year_hint_text)
    private TextView mRedBagYearHintText;
    /**
     * 没有红包记录 显示的字
     */
    @ViewById(R.id.no_red_bag_record_text)
    private TextView mNoRedBagRecordText;
    private static final String TAG = MySendRedBagActivity.class.getSimpleName();

    /**
     * 红包列表
     */
    @ViewById(R.id.my_red_bag_listview)
    private PullToRefreshListView mListView;

    /**
     * 年份的数组
     */
    private String[] mYearStrs = new String[2];

    /**
     * 子Adaper
     */
    private MySendRedBagAdaper mMySendRedBagAdaper;
    /**
     * 服务器返回的数据
     */
    private SendRedBagListResBean mSendResBean;
    /**
     * 脚布局
     */
    private View mFootView;
    /**
     * 脚布局内容 点击加载更多
     */
    private TextView mLoadMoreText;
    /**
     * 数据加载中小转轮
     */
    private ProgressBar mLoadMorePro;
    /**
     * 脚布局相对布局
     */
    private RelativeLayout mLoadMoreLayout;
    /**
     * 页数
     */
    private int mCurrPage = 1;

    /**
     * 选择器选择的下标
     */
    private int mSelectIndex = 0;
    /**
     * 年份
     */
    private int mYear;
    /**
     * 转赠数据集合
     */
    private List<SendSrl> mSendSrls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog尺寸满屏
        getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        int toolbarColor = Color.parseColor("#a6473a");
        mUIActionBar.setBackgroundColor(toolbarColor);
        mUIActionBar.setBottomLineVisibility(View.GONE);
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_white_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mUIActionBar.setTitle("我发的红包", Color.WHITE);


        // The footer is inflated once and reused; initData attaches it.
        mFootView = View.inflate(this, R.layout.cell_load_more, null);
        // The footer's child views are looked up once and kept in fields, so the click handler,
        // setLoadMoreEnabled and setLoadMoreNotEnabled all update the same views.
        mLoadMorePro = ((ProgressBar) mFootView.findViewById(R.id.load_more_progress));
        mLoadMoreText = ((TextView) mFootView.findViewById(R.id.load_more_item_text));
        mLoadMoreLayout = ((RelativeLayout) mFootView.findViewById(R.id.load_more_layout));
        // Footer dividers are turned off, so no divider line is drawn between the last row and the
        // load-more row.
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        mListView.setShowIndicator(false);
        // Pull gestures are switched off, so further pages come only from taps on the footer's
        // load-more layout.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);


    }

    @Override
    public void addListener() {
        super.addListener();
        mRedBagYearTimeText.setOnClickListener(this);
        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer shows only when the list overflows the screen and the user has
                // scrolled past the first two rows. For example, 12 rows with 6 visible and row 2
                // at the top show it, while 5 rows that all fit on screen hide it.
                if (totalItemCount > visibleItemCount) {
                    if (firstVisibleItem >= 2) {
                        mFootView.setVisibility(View.VISIBLE);
                    } else {
                        mFootView.setVisibility(View.GONE);
                    }
                } else {
                    mFootView.setVisibility(View.GONE);
                }
            }
        });
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mCurrPage is advanced before the request, so it holds the page being fetched,
                // and the failure path subtracts one again. Taps stop reaching this listener once
                // setLoadMoreNotEnabled has disabled the layout.
                mLoadMorePro.setVisibility(View.VISIBLE);
                mLoadMoreText.setText("正在加载...");
                sendRedBagRequest(++mCurrPage, mYear);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // The extra is the page-1 JSON whose success startAct has already checked, so no isSuccess
        // test is repeated here.
        String data = getIntent().getStringExtra("data");
        mSendResBean = new SendRedBagListResBean(data);
        mSendSrls = mSendResBean.sendSrls;
        // The picker offers only the first response's year and the one before it, so a response
        // year Y gives {"Y", "Y-1"}. Index 0 is the starting year, which matches mSelectIndex's
        // initial value of 0.
        mYearStrs[0] = String.valueOf(mSendResBean.year);
        mYearStrs[1] = String.valueOf(mSendResBean.year - 1);
        // setResInfo tests mSendSrls for emptiness, so it must run after mSendSrls is assigned
        // above.
        setResInfo(mSendResBean);

        mMySendRedBagAdaper = new MySendRedBagAdaper(this, mSendSrls);

        if (mSendSrls.size() == 0) {
            setEmptyText(View.VISIBLE);
        }
        // The footer and the adapter are attached even for an empty or last first page, since a
        // year picked later fills the same list. The footer goes before setAdapter, because older
        // ListView versions reject addFooterView after an adapter is set.
        if (mSendResBean.isend == 1) {
            // A first response that is already the last page disables the footer at once, so the
            // first tap cannot request page 2.
            setLoadMoreNotEnabled();
        }
        mListView.getRefreshableView().addFooterView(mFootView);
        mListView.setAdapter(mMySendRedBagAdaper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_bag_year_time_text:
                HbDataBaseHelper.incrementCount(this, "1.1.8.3.2");
                // The current index is passed so the wheel opens on the year already shown; the
                // chosen index comes back through onActivityResult.
                RedBagSelectActivity.startAct(this, mYearStrs, mSelectIndex);
                break;
        }
    }

    /**
     * 设置信息
     */
    private void setResInfo(SendRedBagListResBean redBagListResBean) {
        // mYear is refreshed from each successful response, and sendRedBagRequest compares the
        // next response's year against it to choose between replacing and appending.
        mYear = redBagListResBean.year;
        // sno 以"个"分隔：前半部分为数目，后半部分为提示文字
        String[] split = redBagListResBean.sno.split("个");
        mRedBagYearTimeText.setText(String.valueOf(mYear));
        // Only the number gets the 2.5x size; the appended 个 stays at normal size. For example,
        // sno "5个abc" splits into "5" and "abc", giving "5个" with the 5 enlarged and the hint
        // "abc". The text after the first 个 must be non-empty, because split drops trailing empty
        // strings and split[1] is read below.
        SpannableString ss = new SpannableString(split[0] + "个");
        ss.setSpan(new RelativeSizeSpan(2.5f), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRedBagNumberText.setText(ss);
        mRedBagYearHintText.setText(split[1]);

        // This check runs after every successful load, so switching to a year that has records
        // hides the empty text again.
        if (mSendSrls.size() == 0) {
            setEmptyText(View.VISIBLE);
        } else {
            setEmptyText(View.GONE);
        }

    }

    /**
     * flag is a View visibility constant such as View.VISIBLE or View.GONE, applied to the
     * empty-record text.
     */
    private void setEmptyText(int flag) {
        mNoRedBagRecordText.setText("您还没有赠送红包记录哦~");
        mNoRedBagRecordText.setVisibility(flag);
    }

    /**
     * 红包记录
     */
    public static void startAct(final Activity context) {
        // The dialog stays up until either callback dismisses it. No year is set on this request,
        // so the year shown first is whatever the response carries.
        LoadingDialog.showDialog(context);
        SendRedBagListReqBean sendRedBagListReq = new SendRedBagListReqBean();
        sendRedBagListReq.num =  new UserInfoSharedPreferences(context).getPhoneNumber();
        sendRedBagListReq.page = 1;
        HttpTools.addRequest(context, sendRedBagListReq, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String json, int reqCode) {
                MLog.d(TAG, json);
                LoadingDialog.dismissDialog(context);
                SendRedBagListResBean sendRedBagListRes = new SendRedBagListResBean(json);

                // The activity opens only on success and receives the unparsed JSON, which
                // initData parses again. On failure the server message is shown as a toast and
                // nothing opens.
                if (sendRedBagListRes.isSuccess()) {
                    Intent intent = new Intent(context, MySendRedBagActivity.class);
                    intent.putExtra("data", json);
                    context.startActivity(intent);
                } else {
                    MyToast.show(context, sendRedBagListRes.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int reqCode) {
                LoadingDialog.dismissDialog(context);
                MyToast.show(context, "网络连接失败！");
            }
        });
    }

    /** A failed further page is asked for again by the next tap, from a footer that is usable. */
    private void loadMoreFailed(int page) {
        // Page 1 is requested only for a year switch, and that path changes neither mCurrPage nor
        // the footer beforehand, so there is nothing to restore. For example, a failed page 3 sets
        // mCurrPage back to 2 and resets the footer from its loading state.
        if (page > 1) {
            mCurrPage = page - 1;
            setLoadMoreEnabled();
        }
    }

    /**
     * page is final so that both callbacks can hand it to loadMoreFailed. The request always
     * carries the stored phone number together with the given year and page.
     */
    private void sendRedBagRequest(final int page, int year) {
        LoadingDialog.showDialog(this);
        SendRedBagListReqBean sendRedBagListReq = new SendRedBagListReqBean();
        sendRedBagListReq.num =   new UserInfoSharedPreferences(this).getPhoneNumber();
        sendRedBagListReq.year = year;
        sendRedBagListReq.page = page;
        HttpTools.addRequest(this, sendRedBagListReq, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String json, int reqCode) {
                MLog.d(TAG, json);
                LoadingDialog.dismissDialog(MySendRedBagActivity.this);
                SendRedBagListResBean sendRedBagListRes = new SendRedBagListResBean(json);

                if (sendRedBagListRes.isSuccess()) {
                    // The footer follows each successful response's isend flag, so a newly chosen
                    // year with more pages re-enables a footer that the previous year had
                    // disabled.
                    if (sendRedBagListRes.isend == 1) {
                        setLoadMoreNotEnabled();
                    } else {
                        setLoadMoreEnabled();
                    }
                    // A year that differs from mYear is treated as a fresh list, so the old rows
                    // are dropped and counting restarts; the same year appends. mSendSrls, handed
                    // to the adapter in initData, is changed in place rather than replaced, and
                    // notifyDataSetChanged follows.
                    if (mYear != sendRedBagListRes.year) {
                        mSendSrls.clear();
                        // 切换年份后从第一页重新计数
                        mCurrPage = 1;
                    }
                    mSendSrls.addAll(sendRedBagListRes.sendSrls);
                    mMySendRedBagAdaper.notifyDataSetChanged();
                    // This must run after the list update, because setResInfo overwrites mYear and
                    // decides the empty text from the updated mSendSrls.
                    setResInfo(sendRedBagListRes);
                } else {
                    // A rejected response takes the same rollback as a network error, so in both
                    // cases the footer becomes usable again for pages above 1.
                    MyToast.show(MySendRedBagActivity.this, sendRedBagListRes.getMessage());
                    loadMoreFailed(page);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int reqCode) {
                LoadingDialog.dismissDialog(MySendRedBagActivity.this);
                MyToast.show(MySendRedBagActivity.this, "网络连接失败！");
                loadMoreFailed(page);
            }
        });
    }

    /**
     * 设置加载更多可用
     */
    private void setLoadMoreEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("点击加载更多");
        mLoadMoreLayout.setEnabled(true);
        mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
    }

    /**
     * 设置加载更多不可用
     */
    private void setLoadMoreNotEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("数据加载完成");
        mLoadMoreLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // A disabled layout no longer triggers its click listener, so no request is made past the
        // last page.
        mLoadMoreLayout.setEnabled(false);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel in the picker finishes without a result, which leaves data null, so only the
        // finish button gets past this check. The request code is not compared; RESULT_CODE alone
        // identifies the picker's answer.
        if (data != null) {
            if (resultCode == RedBagSelectActivity.RESULT_CODE) {
                mSelectIndex = data.getIntExtra("SelectIndex", 0);
                // The index maps back to a year through mYearStrs. Picking the year already shown
                // sends no request.
                int selectYear = Integer.parseInt(mYearStrs[mSelectIndex]);
                if (selectYear != mYear) {
                    sendRedBagRequest(1, selectYear);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }
}
