/*
 * Displays the result of a traffic query. The static starter sends a FlowQueryReqBean for a phone
 * number and, only on success, launches this activity with the raw reply string as the
 * flowResponse extra. onCreate sets the layout and binds the views. initUI then parses that string
 * again through updateUI, which fills in the totals, the circular progress and a percentage, and
 * setFlowItemView builds one FlowPreItemView per entry. A code left in SingletonData.ScrollCode
 * picks an entry to scroll toward after layout, and doFlowPre repeats the query in place and feeds
 * the same updateUI path.
 */
package com.brinetor.mobile.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.business.bean.comm.FlowBagBean;
import com.brinetor.mobile.business.bean.comm.FlowQueryReqBean;
import com.brinetor.mobile.business.bean.comm.FlowQueryResBean;
import com.brinetor.mobile.business.ui.CircleProgress;
import com.brinetor.mobile.business.ui.FlowPreItemView;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.job.JobListActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.util.ArrayList;
import java.util.List;

public class FlowPreActivity extends BaseActivity {
    private Context context;
    private UIActionBar mUIActionBar;
    private CircleProgress mCircleProgressBar;
    private TextView mProgress;
    private TextView flowtotaldata;
    private TextView remainflowdata;
    private TextView flowprompt;
    private TextView errorShow;
    private TextView errorTextShow;
    private ScrollView scrollView;
    private LinearLayout infoPage;
    private LinearLayout mealLayout;
    private LinearLayout errorImage;
    private Button receiveFlowButton;
    /**
     * Every FlowPreItemView added to mealLayout, in list order; its size feeds the scroll-offset
     * formula in initUI.
     */
    private List<FlowPreItemView> mFlowPreItemViews;
    /**
     * Code copied out of SingletonData.ScrollCode in initUI; an entry whose pd equals it sets
     * mScrollPosition.
     */
    private String mScrollCode;
    /**
     * Index of the last entry matching mScrollCode. It stays 0 when nothing matches, and a match
     * at index 0 also leaves it 0, so in either case no scroll is posted.
     */
    private int mScrollPosition;
    /**
     * Set to true by setFlowItemView when an entry has tp "0" and pb 2 or 3; nothing here sets it
     * back to false.
     */
    public boolean isTransaction=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DBUtil.saveClickLog("1.8");
        // The layout must be set before initComponent looks up views, and initComponent must run
        // before initUI, which uses those views.
        setContentView(R.layout.activity_flowpre);
        initComponent();
        initUI();
        SingletonData.getInstance().mealFlag=true;
    }

    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    private void initComponent() {
        mUIActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_flow_pre);
        mUIActionBar.setTitle("业务办理");
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mProgress = (TextView) findViewById(R.id.progress_price);
        mCircleProgressBar = (CircleProgress) findViewById(R.id.roundBar);
        flowtotaldata = (TextView) findViewById(R.id.flow_total_data);
        remainflowdata = (TextView) findViewById(R.id.remain_flow_data);
        flowprompt = (TextView) findViewById(R.id.meal_prompt);
        errorImage = (LinearLayout) findViewById(R.id.myMealerrorImg);
        errorShow = (TextView) findViewById(R.id.error_show);
        errorTextShow = (TextView) findViewById(R.id.error_text_show);
        infoPage = (LinearLayout) findViewById(R.id.flow_info);
        mealLayout = (LinearLayout) findViewById(R.id.meal_scroll);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        receiveFlowButton = (Button) findViewById(R.id.receive_flow);
        receiveFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HbDataBaseHelper.incrementCount(context,"");
                new UserInfoSharedPreferences(FlowPreActivity.this);
                Intent intent =new Intent(context, JobListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void initUI() {
        infoPage.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorShow.setVisibility(View.GONE);
        mealLayout.removeAllViews();
        String response = getIntent().getStringExtra("flowResponse");
        // A nonzero flag extra from startFlowPreActivity hides the receive button; a missing extra
        // defaults to 0 and keeps the button.
        int flag = getIntent().getIntExtra("flag",0);
        if(flag!=0){
            receiveFlowButton.setVisibility(View.GONE);
        }
        // Takes the pending scroll code and clears it in the singleton, so a later opening of this
        // screen does not reuse it.
        mScrollCode = SingletonData.getInstance().ScrollCode;
        SingletonData.getInstance().ScrollCode = "";
        // The list must exist before updateUI runs, since setFlowItemView appends to it.
        mFlowPreItemViews = new ArrayList<FlowPreItemView>();
        updateUI(response);
        if (mScrollPosition != 0) {
            // Scroll toward the item whose code matched the requested one
            scrollView.post(new Runnable(){
                @Override
                public void run() {
                    // Running through post means the heights are read after layout. Example: a
                    // scroll view 800 px tall, 5 items, a match at index 3 and an info page 200 px
                    // tall give 800 / (5 - 3) + 200 = 600. The index is always below the item
                    // count, so the divisor is at least 1.
                    int scrollHeight = scrollView.getHeight();
                    int infoHeght = infoPage.getHeight();
                    int toHeight = (scrollHeight / (mFlowPreItemViews.size()  - mScrollPosition)) + infoHeght;
                    scrollView.scrollTo(0, toHeight);
                }
            });
        }
    }


    /**
     * Repeats the query for the phone number stored in UserInfoSharedPreferences and redraws this
     * screen through updateUI. A network error shows the error image with the network error string
     * instead of a server message.
     */
    public void doFlowPre() {
        LoadingDialog.showDialog(this);
        FlowQueryReqBean fqBean = new FlowQueryReqBean();
        fqBean.setNum(new UserInfoSharedPreferences(context).getPhoneNumber());
        HttpTools.addRequest(this, fqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response,int actionId) {
                LoadingDialog.dismissDialog(FlowPreActivity.this);
                MLog.d(tag, response);
                updateUI(response);
            }

            @Override
            public void onErrorResponse(VolleyError erro,int actionId) {
                LoadingDialog.dismissDialog(FlowPreActivity.this);
                MLog.e(tag, erro.toString());
                errorImage.setVisibility(View.VISIBLE);
                errorShow.setVisibility(View.VISIBLE);
                errorTextShow.setText(getResources().getString(R.string.network_error_prompt));
            }
        });
    }
    /**
     * Static entry point that shows the loading dialog, queries for phoneNum and parses the reply
     * once to decide what to do. On success it passes the raw string and flag as extras; otherwise
     * it only shows a toast with the server message or a fixed network-failure text.
     */
    public static void startFlowPreActivity(final Activity context,String phoneNum,final int flag){
        LoadingDialog.showDialog(context);
        FlowQueryReqBean fqBean = new FlowQueryReqBean();
        fqBean.setNum(phoneNum);
        HttpTools.addRequest(context, fqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response,int actionId) {
                LoadingDialog.dismissDialog(context);
                MLog.d("FlowPreActivity", response);
                FlowQueryResBean flowWeb = new FlowQueryResBean(response);
                if(flowWeb.isSuccess()) {
                    Intent intent = new Intent(context,FlowPreActivity.class);
                    intent.putExtra("flowResponse",response);
                    intent.putExtra("flag",flag);
                    context.startActivity(intent);
                }else{
                    MyToast.show(context,flowWeb.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro,int actionId) {
                LoadingDialog.dismissDialog(context);
                MLog.e("FlowPreActivity", erro.toString());
                MyToast.show(context,"网络连接失败，请稍后重试");
            }
        });
    }

    /**
     * Plain difference with no clamping: ft 500 and fn 125 give 375, while an fn above ft gives a
     * negative number.
     */
    private int getRemaidTraffic(int totaltraffic, int usetraffic) {
        return (totaltraffic - usetraffic);

    }

    /**
     * On failure the error image shows the server message and nothing else on screen changes.
     */
    private void updateUI(String response) {
        FlowQueryResBean flowWeb = new FlowQueryResBean(response);
        if (!flowWeb.isSuccess()) {
            errorImage.setVisibility(View.VISIBLE);
            errorTextShow.setText(flowWeb.getMessage());
        } else {
            UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(FlowPreActivity.this);
            // 2G users get the info page hidden; all other users see it.
            if (userInfo.is2GUser()){
                infoPage.setVisibility(View.GONE);
            } else {
                infoPage.setVisibility(View.VISIBLE);
            }
            String totaltraffic = flowWeb.getFt() + "MB";
            String remaintraffic = getRemaidTraffic(flowWeb.getFt(), flowWeb.getFn()) + "MB";
            SpannableString ss = new SpannableString(remaintraffic);
            AbsoluteSizeSpan changingSize = new AbsoluteSizeSpan(32, true);
            // The span covers all but the last two characters, which are the "MB" suffix. For
            // "375MB" only "375" is drawn at 32, and the true flag makes that size
            // device-independent pixels.
            ss.setSpan(changingSize, 0, ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            flowtotaldata.setText(totaltraffic);
            remainflowdata.setText(ss);
            mCircleProgressBar.setMaxProgress(flowWeb.getFt());
            mCircleProgressBar.setMainProgress(flowWeb.getFn());
            flowprompt.setText(flowWeb.getTc());
            // Integer percentage of fn over ft, guarded against ft 0 and capped at 100. For
            // example, fn 125 of ft 500 gives 25, and fn 600 of ft 500 gives 120, which is shown
            // as 100.
            int progresss = 0;
            if (flowWeb.getFt() != 0)
                progresss = (flowWeb.getFn() * 100 / flowWeb.getFt());
            progresss =  progresss > 100 ? 100 : progresss;
            mProgress.setText(progresss + "%");
            setFlowItemView(flowWeb);
        }
    }
    /**
     * Hides the keyboard using the window token of the service_pwd field found inside v.
     */
    public void hideSoftInput(View v) {
        EditText servicePwdTv = (EditText) v.findViewById(R.id.service_pwd);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(servicePwdTv.getWindowToken(), 0);
    }
    /**
     * Makes two passes over the entries: the first flags a transaction and saves pn, and the
     * second builds the item views.
     */
    private void setFlowItemView(FlowQueryResBean flowWeb) {
        mealLayout.removeAllViews();
        List<FlowBagBean> list = flowWeb.getFlowBean();
        if (list.size() != 0) {
            scrollView.setVisibility(View.VISIBLE);
            for(int i=0;i<list.size();i++){
                FlowBagBean flowBean = list.get(i);
                if("0".equals(flowBean.getTp())&&(flowBean.getPb()==2||flowBean.getPb()==3)){
                    isTransaction=true;
                    // Each match overwrites the stored "pn", so when several entries match, the
                    // last one stays in preferences.
                    SharedPreferencesUtil.putString(context, "pn", flowBean.getPn());
                }
            }
            for (int i = 0; i < list.size(); i++) {
                FlowBagBean flowBean = list.get(i);
                FlowPreItemView flowItem = new FlowPreItemView(context);
                // The second argument is true only for the final entry.
                flowItem.setData(flowBean, (list.size() == i + 1));
                // An empty scroll code matches nothing; with duplicate pd values the last matching
                // index wins.
                if (!TextUtils.isEmpty(mScrollCode) && mScrollCode.equals(flowBean.getPd())) {
                    mScrollPosition = i;
                }
                mFlowPreItemViews.add(flowItem);
                mealLayout.addView(flowItem);
            }
        }else{
            // An empty list, including the case where the reply has no vas array, hides the scroll
            // view.
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
