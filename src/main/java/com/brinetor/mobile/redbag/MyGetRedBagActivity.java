/*
 * Shows the red bags the user has received for one year: a count headline above a list that grows
 * a page at a time when the footer is tapped. The static startAct fetches page one and opens the
 * activity only on success, passing the raw response, which initData parses again to fill the
 * header, the year choices and the adapter's list. A footer tap asks for the next page of the year
 * shown, and a year picked in RedBagSelectActivity comes back through onActivityResult and asks
 * for that year's page one. Both replies go through usedRedBagRequest, which updates the shared
 * mGetRgls list in place, the page counter, the footer state and the header.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.redbag.adapter.MyGetRedBagAdaper;
import com.brinetor.mobile.redbag.bean.GetRedBagUsedReqBean;
import com.brinetor.mobile.redbag.bean.GetRedBagUsedResBean;
import com.brinetor.mobile.redbag.bean.GetRgl;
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

@ContentViewById(R.layout.activity_my_red_bag)
public class MyGetRedBagActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyGetRedBagActivity.class.getSimpleName();
    /**
     * The two years offered in the picker: index 0 holds the year of the first response and index
     * 1 the year before it, so for a year Y it holds Y and Y-1 as text.
     */
    private String[] mYearStrs = new String[2];
    private View mFootView;
    private ProgressBar mLoadMorePro;
    private TextView mLoadMoreText;
    private GetRedBagUsedResBean mUsedResBean;
    /**
     * Year currently shown; usedRedBagRequest compares a reply's year with it before setResInfo
     * overwrites it, which is how a year switch is told apart from a further page.
     */
    private int mYear;
    /**
     * The same list instance the adapter holds, so it is only cleared and appended to, and
     * notifyDataSetChanged makes the changes show.
     */
    private List<GetRgl> mGetRgls;
    /**
     * Last page asked for; the footer tap increments it before its request, and loadMoreFailed
     * steps it back.
     */
    private int mCurrPage = 1;
    @ViewById(R.id.red_bag_actionbar)
    UIActionBar mUIActionBar;

    @ViewById(R.id.red_bag_year_hint_text)
    private TextView mRedBagYearHintText;

    @ViewById(R.id.red_bag_number_text)
    private TextView mRedBagNumberText;

    @ViewById(R.id.red_bag_year_time_text)
    private TextView mRedBagYearTimeText;

    @ViewById(R.id.my_red_bag_listview)
    private PullToRefreshListView mListView;

    @ViewById(R.id.no_red_bag_record_text)
    private TextView mNoRedBagRecordText;

    private MyGetRedBagAdaper mMyGetRedBagAdaper;
    private RelativeLayout mLoadMoreLayout;
    /**
     * Index into mYearStrs of the chosen year, passed to the picker and replaced by the index it
     * returns in onActivityResult.
     */
    private int mSelectIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        int toolbarColor = Color.parseColor("#a6473a");
        mUIActionBar.setBackgroundColor(toolbarColor);
        mUIActionBar.setBottomLineVisibility(View.GONE);
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_white_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mUIActionBar.setTitle("我领取的红包", Color.WHITE);

        mFootView = View.inflate(this, R.layout.cell_load_more, null);
        mLoadMorePro = (ProgressBar) mFootView.findViewById(R.id.load_more_progress);
        mLoadMoreText = (TextView) mFootView.findViewById(R.id.load_more_item_text);
        mLoadMoreLayout = (RelativeLayout) mFootView.findViewById(R.id.load_more_layout);
        // 设置listview分隔线
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        mListView.setShowIndicator(false);
        // Pull-to-refresh is off, so tapping the footer is the only way to load more rows.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void addListener() {
        super.addListener();
        mRedBagYearTimeText.setOnClickListener(this);
        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstIndex, int visibleCout, int totalCount) {
                // The footer shows only when the list is longer than the screen and scrolled past
                // its first two rows; with 20 rows and 8 visible it appears at first index 2 and
                // hides again at 1, and a list that fits on screen never shows it.
                if (totalCount > visibleCout) {
                    if (firstIndex >= 2) {
                        mFootView.setVisibility(View.VISIBLE);
                    } else
                        mFootView.setVisibility(View.GONE);
                } else
                    mFootView.setVisibility(View.GONE);

            }
        });
        mLoadMoreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mLoadMorePro.setVisibility(View.VISIBLE);
                mLoadMoreText.setText("正在加载...");
                // The pre-increment moves mCurrPage to the page being asked for, so with page 1
                // shown a tap requests page 2 of the year shown and leaves mCurrPage at 2.
                usedRedBagRequest(++mCurrPage, mYear);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        String data = getIntent().getStringExtra("data");
        // The extra holds the response text that startAct passed on after it parsed as a success,
        // so the bean is rebuilt from that same text.
        mUsedResBean = new GetRedBagUsedResBean(data);
        mGetRgls = mUsedResBean.getRgls;
        mYearStrs[0] = String.valueOf(mUsedResBean.year);
        mYearStrs[1] = String.valueOf(mUsedResBean.year - 1);
        // setResInfo reads mGetRgls for the empty hint, so the list has to be assigned before this
        // call.
        setResInfo(mUsedResBean);
        mMyGetRedBagAdaper = new MyGetRedBagAdaper(this, mGetRgls);
        if (mGetRgls.size() == 0)
            setEmptyText(View.VISIBLE);
        // The footer and the adapter are attached even for an empty or last first page, since a
        // year picked later fills the same list. The footer goes before setAdapter, which older
        // ListView versions require.
        if (mUsedResBean.isend == 1)
            setLoadMoreNotEnabled();
        mListView.getRefreshableView().addFooterView(mFootView);
        mListView.setAdapter(mMyGetRedBagAdaper);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
        case R.id.red_bag_year_time_text:
            // Records the tap with HbDataBaseHelper under its event key before the picker opens.
            HbDataBaseHelper.incrementCount(this, "1.1.8.4.1");
            // The picker gets both year strings and the current index; its answer arrives in
            // onActivityResult.
            RedBagSelectActivity.startAct(this, mYearStrs, mSelectIndex);
            break;

        default:
            break;
        }
    }


    private void setResInfo(GetRedBagUsedResBean bean) {
        mYear = bean.year;
        // Expects sno to contain 个 with text after it: for "3个X" the split gives "3" and "X", the
        // number text reads "3个" with "3" drawn 2.5 times larger, and "X" becomes the year hint.
        String[] sno = bean.sno.split("个");
        mRedBagYearTimeText.setText(String.valueOf(mYear));
        SpannableString ss = new SpannableString(sno[0] + "个");
        ss.setSpan(new RelativeSizeSpan(2.5f), 0, sno[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRedBagNumberText.setText(ss);
        mRedBagYearHintText.setText(sno[1]);
        // The empty hint follows the list as it now stands, so after a year switch it reflects
        // only the new year's rows.
        if (mGetRgls.size() == 0)
            setEmptyText(View.VISIBLE);
        else
            setEmptyText(View.GONE);
    }

    private void setEmptyText(int visible) {
        mNoRedBagRecordText.setText("您还没有红包领取记录哦~");
        mNoRedBagRecordText.setVisibility(visible);
    }


    /**
     * Opens the list only after page one has loaded; the loading dialog and any toast appear on
     * the calling activity, and an error or an unsuccessful reply leaves the caller where it is.
     */
    public static void startAct(final Activity context) {
        LoadingDialog.showDialog(context);
        GetRedBagUsedReqBean reqBean = new GetRedBagUsedReqBean();
        reqBean.num = new UserInfoSharedPreferences(context).getPhoneNumber();
        // No year is set here, so the year shown first comes from the response.
        reqBean.page = 1;
        HttpTools.addRequest(context, reqBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int what) {
                MLog.d(TAG, response);
                LoadingDialog.dismissDialog(context);
                GetRedBagUsedResBean bean = new GetRedBagUsedResBean(response);
                if (bean.isSuccess()) {
                    Intent intent = new Intent(context, MyGetRedBagActivity.class);
                    // The whole response text travels as the "data" extra and is parsed again in
                    // initData.
                    intent.putExtra("data", response);
                    context.startActivity(intent);
                } else
                    MyToast.show(context, bean.getMessage());
            }

            @Override
            public void onErrorResponse(VolleyError erro, int what) {
                LoadingDialog.dismissDialog(context);
                MyToast.show(context, "网络连接失败！");
            }
        });
    }

    /**
     * Serves both the footer tap (the next page of mYear) and a year switch (page 1 of the picked
     * year); the handler tells the two apart by the year in the reply.
     */
    private void usedRedBagRequest(final int page, final int year) {
        LoadingDialog.showDialog(this);
        GetRedBagUsedReqBean reqBean = new GetRedBagUsedReqBean();
        reqBean.num = new UserInfoSharedPreferences(this).getPhoneNumber();
        reqBean.year = year;
        reqBean.page = page;
        HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int what) {
                MLog.d(TAG, response);
                LoadingDialog.dismissDialog(MyGetRedBagActivity.this);
                GetRedBagUsedResBean bean = new GetRedBagUsedResBean(response);
                if (bean.isSuccess()) {
                    // The footer state follows every successful reply, so switching to a year with
                    // more pages re-enables a footer that an earlier last page had disabled.
                    if (bean.isend == 1)
                        setLoadMoreNotEnabled();
                    else
                        setLoadMoreEnabled();
                    // A reply for another year replaces the rows, while a reply for the year shown
                    // is appended after them; showing year Y at page 2 and picking Y-1 clears the
                    // rows and sets mCurrPage to 1.
                    if (mYear != bean.year) {
                        mGetRgls.clear();
                        // a new year starts again from its first page
                        mCurrPage = 1;
                    }

                    mGetRgls.addAll(bean.getRgls);
                    mMyGetRedBagAdaper.notifyDataSetChanged();
                    // Runs after the rows change so the empty hint sees the merged list, and it
                    // sets mYear to the reply's year.
                    setResInfo(bean);
                } else {
                    MyToast.show(MyGetRedBagActivity.this, bean.getMessage());
                    loadMoreFailed(page);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int what) {
                LoadingDialog.dismissDialog(MyGetRedBagActivity.this);
                MyToast.show(MyGetRedBagActivity.this, "网络连接失败！");
                loadMoreFailed(page);
            }
        });
    }

    /** A failed further page is asked for again by the next tap, from a footer that is usable. */
    private void loadMoreFailed(int page) {
        // A failed page 1 is a year switch, so the rows, mYear and the page counter stay as they
        // were; a failed page 3 sets mCurrPage back to 2, so the next tap asks for page 3 again.
        if (page > 1) {
            mCurrPage = page - 1;
            setLoadMoreEnabled();
        }
    }

    private void setLoadMoreEnabled() {
        // Hides the spinner a tap showed and makes the footer tappable again.
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("点击加载更多");
        mLoadMoreLayout.setEnabled(true);
        mLoadMoreLayout.setBackgroundResource(R.drawable.load_more_item_bg);
    }

    private void setLoadMoreNotEnabled() {
        mLoadMorePro.setVisibility(View.GONE);
        mLoadMoreText.setText("数据加载完成");
        mLoadMoreLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // Disabling the layout turns later taps away until a reply re-enables it.
        mLoadMoreLayout.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with data and the picker's result code is handled; any other result leaves
        // everything unchanged.
        if (data != null && resultCode == RedBagSelectActivity.RESULT_CODE) {
            mSelectIndex = data.getIntExtra("SelectIndex", 0);
            int year = Integer.parseInt(mYearStrs[mSelectIndex]);
            // Picking the year already shown sends no request.
            if (year != mYear)
                usedRedBagRequest(1, year);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The UmengUtils pause and resume calls are paired across the lifecycle.
        UmengUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

}
