/*
 * Shows one marketing job's prizes and steps, opens the target of a tapped step (a web page,
 * another screen or a share dialog), and requests the reward once every step has reached its
 * required count. Job data comes through loadData. On a background task, getClickLog counts the
 * locally logged button clicks for each step and sends that tally to the server. The JSON reply
 * either starts this activity with "job" and "data" extras or is parsed again into the running
 * instance by paraseJson. The isReferesh flag records that a step was opened, so upLoadData, run
 * from onResume, reloads the details and sets result code 1001 with the job for the caller. After
 * a successful reply, saveDataLog stores, for each step, the time of the last counted click, so
 * the next tally starts after it.
 */
package com.brinetor.mobile.wom.module.job;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.BbServicesActivity;
import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.ep.MobileEpActivity;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.job.model.ClickLog;
import com.brinetor.mobile.job.model.DataLog;
import com.brinetor.mobile.job.model.Job;
import com.brinetor.mobile.job.model.Prize;
import com.brinetor.mobile.job.model.Reward;
import com.brinetor.mobile.job.model.Step;
import com.brinetor.mobile.meal.MyMealActivity;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.job.adapter.JobStepAdapter;
import com.brinetor.mobile.wom.module.job.adapter.RewardListAdapter;
import com.brinetor.mobile.wom.module.job.bean.JobDetailRequestBean;
import com.brinetor.mobile.wom.module.job.bean.OpenWebsiteRequestBean;
import com.brinetor.mobile.wom.module.job.bean.RewardRequestBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详细活动界面
 */
@ContentViewById(R.layout.activity_job_details)
public class JobDetailsActivity extends BaseActivity {

    public static final String TAG = "JobDetailsActivity";
    /**
     * 头部添加View
     */
    TextView mTextDetailTitle;
    /**
     * 头部添加View
     */
    TextView mTextDetailSubTitle;

    /**
     * ListView,用来展示步骤
     */
    @ViewById(R.id.listview_job_detail_steps)
    ListView mListView;

    @ViewById(R.id.ui_actionbar_job_detail)
    UIActionBar mUIActionBar;

    /**
     * 步骤ADapter
     */
    JobStepAdapter mJobStepAdapter;

    /**
     * 领奖时弹出界面的listView
     */
    ListView mListResult;
    /**
     * 界面传递过来的Job
     */
    Job mJob;
    /**
     * 领奖共享dialog
     */
    Dialog mDialog;
    LinearLayout weixinBtn;
    LinearLayout txWeiboBtn;
    LinearLayout sinaBtn;

    /**
     * paraseJson clears and refills these same list objects, the ones handed to mJobStepAdapter in
     * initData, and then notifies the adapter instead of replacing the references.
     */
    List<Step> mListStep = new ArrayList<Step>();
    List<Prize> mListPrize = new ArrayList<Prize>();
    
    /**
     * Holds the tType of the step opened last; upLoadData passes it to loadData as the request
     * type.
     */
    int mType = 0;

    /**
     * Filled from the "aws" array of a successful reward reply. For share type 4 it is wrapped in
     * a new RewardListAdapter inside the share dialog, and it is emptied when a type 7 share is
     * shown.
     */
    public List<Reward> mListReward = new ArrayList<Reward>();
    /** 领奖结果adapter */
    public RewardListAdapter mListAdapter;
    
    /**
     * Set when a step is opened or when a step submission is rejected. upLoadData clears it and
     * reloads the details, and a SINA or TENCENT share clears it too.
     */
    boolean isReferesh = false;
    
    String mShareContent = "";

    @Override
    public void initComponents() {
        super.initComponents();
        // The header row takes list position 0, so the click handler in addListener subtracts one
        // to index mListStep.
        View mView = LayoutInflater.from(this).inflate(R.layout.cell_job_detail_item_header, null);
        mTextDetailTitle = (TextView) mView.findViewById(R.id.text_job_detail_title);
        mTextDetailSubTitle = (TextView) mView.findViewById(R.id.text_job_detail_sub_title);
        mListView.addHeaderView(mView);
    }

    @Override
    public void initData() {
        super.initData();
        mUIActionBar.setTitle("活动详情");
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mListAdapter = new RewardListAdapter(mListReward, this);
        mJobStepAdapter = new JobStepAdapter(mListStep, mListPrize, this);
        mListView.setAdapter(mJobStepAdapter);
        mJob = (Job) getIntent().getSerializableExtra("job");
        mTextDetailTitle.setText(mJob.title);
        mTextDetailSubTitle.setText(mJob.detailTitle);
        paraseJson(getIntent().getStringExtra("data"));
    }

    @Override
    public void addListener() {
        super.addListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.d("yr", "position=" + position);
                MLog.d("yr", "mListStep=" + mListStep.size());
                // 第0项是头部View
                if (position > 0 && (position -1) < mListStep.size()) {
                    // With three steps, positions 1 to 3 map to mListStep indices 0 to 2; the
                    // bound check ignores any other row.
                    openJobModel(mListStep.get(position - 1));
                }
            }
        });

        // 领取奖品 回调监听
        mJobStepAdapter.setOnRewardClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reward can be requested only when every step's finished count fNumber has
                // reached its minimum mNumber. For example, a step with fnum 1 and mnum 2 blocks
                // the request, while an empty step list lets it through.
                boolean canGet = true;
                for (Step step : mListStep) {

                    if (step.fNumber < step.mNumber) {
                        canGet = false;
                        break;
                    }
                }
                if (!canGet) {
                    MyToast.show(JobDetailsActivity.this, "请完成全部活动步骤");
                } else {
                    rewardRequest();
                }
            }
        });
    }

    /**
     * 领取奖品请求
     */
    private void rewardRequest() {
        // 加载领奖结果，显示领奖dialog
        LoadingDialog.showDialog(this);
        UserInfoSharedPreferences mUserInfo = new UserInfoSharedPreferences(this);
        final String mPhoneNumber = mUserInfo.getPhoneNumber();
        // The request carries the phone number from preferences together with the job's id,
        // isrepeat and md values.
        RewardRequestBean mBean = new RewardRequestBean(mPhoneNumber, mJob.id, mJob.isrepeat, mJob.md);
        HttpTools.addRequest(this, mBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                try {
                    JSONObject mObj = new JSONObject(response);
                    // The 1001 result is set before "aws" is read, so the caller is told to
                    // refresh even if parsing then throws. The catch only logs, and the finally
                    // always closes the loading dialog.
                    if (mObj.optBoolean("success")) {
                        mListReward.clear();
                        Intent mIntent = new Intent();
                        mIntent.putExtra("job", mJob);
                        setResult(1001, mIntent);
                        JSONArray mArray = mObj.getJSONArray("aws");
                        // This local isRefresh is separate from the isReferesh field. It becomes
                        // true when at least one reward entry reports asuc.
                        boolean isRefresh = false;
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mJson = mArray.getJSONObject(i);
                            Reward mReward = new Reward();
                            mReward.isSuccess = mJson.optBoolean("asuc");
                            mReward.msg = mJson.optString("acon");
                            if (mReward.isSuccess) {
                                isRefresh = true;
                            }
                            mListReward.add(mReward);
                        }
                        mListAdapter.notifyDataSetChanged();
                        
                        // The claim is recorded under one fixed id in both the click-log table and
                        // the HbDataBaseHelper counter.
                        DBUtil.saveClickLog("1.7.3.2");
                        HbDataBaseHelper.incrementCount(JobDetailsActivity.this, "1.7.3.2");
                        showShareDialog(4);
                        if (isRefresh) {
                            // Reloads in place (isLocalLoad is true), so the reply is parsed into
                            // this activity and the step counts and prize states update.
                            loadData(JobDetailsActivity.this, mPhoneNumber, mJob, true, 1001, 0);
                        }
                    } else {
                        MyToast.show(JobDetailsActivity.this, mObj.optString("msg"));
                    }

                } catch (Exception e) {
                    MLog.e(TAG, "", e);
                } finally {
                    LoadingDialog.dismissDialog(JobDetailsActivity.this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MyToast.show(JobDetailsActivity.this, "连接服务器失败！");
                LoadingDialog.dismissDialog(JobDetailsActivity.this);
                // On a network error the result code is 1001 with no job extra.
                setResult(1001);
            }
        });

    }

    /***
     * 奖品领取、活动统计共享
     */
    public void showShareDialog(int type) {
        String[] menuIds = ShareContentUtils.JOB_DAILY_OK_SHARE;
        if(type == 7){
            menuIds = ShareContentUtils.JOB_DAILY_SHARE;
            mListReward.clear();
        }
        showShare(type, menuIds);
    }
    
    private void showShare(final int type, final String[] menuIds){
        // When the user picks a channel, the callback builds the share text for this type, fills
        // in the gift placeholder, and logs the channel's menu id in both click stores before
        // calling ShareManager.
        ShareEditDialog shareDialog = new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
            
            @Override
            public void wayCallBack(SHARE_MEDIA way) {
                ShareContentUtils mShareUtil = new ShareContentUtils(JobDetailsActivity.this);
                ShareContent sc = mShareUtil.getShareContent(type, way);
                MLog.d("yr", "type="+type);
                MLog.d("yr", "way="+way);
                MLog.d("yr", "sc="+sc);
                buildShareContent(sc);
                String menuId = mShareUtil.getMenuId(menuIds, way);
                DBUtil.saveClickLog(menuId);
                switch (way) {
                // For these two channels, any reload left pending by an opened step runs now. The
                // flag is then cleared, so the next onResume does not reload again.
                case SINA: case TENCENT:
                    upLoadData();
                    isReferesh = false;
                    break;
                default:
                    break;
                }
                HbDataBaseHelper.incrementCount(JobDetailsActivity.this, menuId);
                ShareManager.share(JobDetailsActivity.this, sc, new ShareManager.ShareCallBackListener(){

                    @Override
                    public void onComplete(ShareContent shareContent) {
                    }});
            }
        });
        // Only the reward share (type 4) shows the list of reward results inside the dialog.
        if(type == 4){
            RewardListAdapter adapter = new RewardListAdapter(mListReward, this);
            shareDialog.setListRewardMessage(adapter);
        }
        shareDialog.show();
    }
    
    private void buildShareContent(ShareContent shareContent){
        MLog.d("yr", "type="+shareContent.getType());
        // Type 7 content is used as is. For other types "@gift" becomes mShareContent; with prizes
        // "A" and "B" that gives "A...".
        if(shareContent.getType() != 7){
            String content = shareContent.getContent();
            content = content.replace("@gift", mShareContent);
            shareContent.setContent(content);
        }
    }

    /**
     * 根据模板类型跳转对应的页面
     * @param step
     */
    public void openJobModel(Step step) {
        // pType 1 only shows step.msg. An unfinished step opens whatever its pType; a finished
        // step opens only when pType is 2; any other case does nothing. For example, pType 0 with
        // fnum 2 and mnum 2 gives no action.
        if (step.pType == 1)
            MyToast.show(this, step.msg);// 标识不能处理此活动
        else if (step.fNumber < step.mNumber) { // 未达到最低次数
            openWebSiteOrActivity(step);
        } else if(step.pType == 2){
            openWebSiteOrActivity(step);
        }
    }
    
    /**
     * 活动网址拼接用户手机号
     * 
     * @param url 网址
     * @param phone 手机号
     * @return 拼接后的网址，url为空时返回空串
     */
    private String addPhoneNumberToUrl(String url, String phone){
        // A '?' after the first character means the url already has a query, so "&num=" is
        // appended; otherwise "?num=" is. For example, "page?x=1" becomes "page?x=1&num=P" and
        // "page" becomes "page?num=P". A '?' at index 0 is not counted, and an empty url gives "".
        return TextUtils.isEmpty(url) ? "" : (url
                .indexOf("?") > 0 ? url + "&num="
                + phone : url + "?num="
                + phone);
    }

    /**
     * 访问网站或者相应的页面
     * @param step
     */
    private void openWebSiteOrActivity(Step step) {
        // The flag is set before anything is launched, so returning to this screen makes onResume
        // reload the counts. mType keeps the step type for that reload.
        isReferesh = true;
        mType = step.tType;
        UserInfoSharedPreferences mUserInfo = new UserInfoSharedPreferences(this);
        final String mPhoneNumber = mUserInfo.getPhoneNumber();
        switch (step.tType) {
        case 1:// 网页访问
            // The phone number goes on the opened url only; the step's stored url stays as parsed,
            // so a later open does not add it twice.
            String url = step.url;
            if(step.nn == 1){
                url = addPhoneNumberToUrl(step.url,mPhoneNumber);
            }
            // oType 0 opens the in-app WebViewActivity; any other value passes the url to an
            // ACTION_VIEW intent. Both use request code 1000.
            if(step.oType == 0){
                Intent mIntent = new Intent(JobDetailsActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "");
                mIntent.putExtra("url", url);
                startActivityForResult(mIntent, 1000);
            }else{
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(it, 1000);
            }
            
            // The visit is reported as soon as the page is launched, not when the user comes back.
            submitData(step);
            break;
        case 3:// 流量
            FlowPreActivity.startFlowPreActivity(JobDetailsActivity.this, mPhoneNumber, 1);
            break;
        case 5:// 宽带
            Intent bbIntent = new Intent();
            bbIntent.setClass(JobDetailsActivity.this, BbServicesActivity.class);
            startActivity(bbIntent);
            break;
        case 31:// 分享
            showShareDialog(7);
            break;
        case 32:
            Intent epIntent = new Intent();
            epIntent.setClass(JobDetailsActivity.this, MobileEpActivity.class);
            startActivity(epIntent);
            break;
        case 30: // 套餐
            SingletonData.getInstance().jumpMenuId = "1.3";
            MyMealActivity.startMyMealActivity(JobDetailsActivity.this, mPhoneNumber);
            break;
        default:
            break;
        }
    }

    /**
     * 提交营销活动中的网站任务
     * @param step
     */
    public void submitData(Step step) {
        UserInfoSharedPreferences mUserInfo = new UserInfoSharedPreferences(this);
        String mPhoneNumber = mUserInfo.getPhoneNumber();
        // The last argument is 1 when the step was already finished according to the last parsed
        // counts, and 0 otherwise.
        OpenWebsiteRequestBean mBean = new OpenWebsiteRequestBean(mPhoneNumber, step.spid, step.sid, mJob.id, (step.fNumber >= step.mNumber) ? 1 : 0);
        HttpTools.addRequest(this, mBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                try {
                    JSONObject mObj = new JSONObject(response);
                    // Only a rejection acts: it sets the reload flag again, so the next upLoadData
                    // reloads even if an earlier resume already used it, sets result 1001 and
                    // shows the server message. Success and network errors are silent.
                    if(!mObj.optBoolean("success")){
                        isReferesh = true;
                        Intent mIntent = new Intent();
                        mIntent.putExtra("job", mJob);
                        setResult(1001, mIntent);
                        MyToast.show(JobDetailsActivity.this, mObj.optString("msg"));
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "", e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
            }
        });
    }

    /**
     * 解析活动详情的奖品和步骤
     * @param resposne
     */
    final void paraseJson(String resposne) {
        // The lists and share text are cleared first, so a missing key or a wrong type in "pris"
        // or "sts" leaves the lists filled only up to the failing element. The adapter is notified
        // in every case.
        mListPrize.clear();
        mListStep.clear();
        mShareContent = "";
        try {
            JSONObject mObj = new JSONObject(resposne);
            JSONArray mPrizeArray = mObj.getJSONArray("pris");
            for (int i = 0; i < mPrizeArray.length(); i++) {
                JSONObject mJson = mPrizeArray.getJSONObject(i);
                Prize mPrize = new Prize();
                mPrize.isGet = mJson.getInt("pget");
                mPrize.name = mJson.getString("pname");
                mListPrize.add(mPrize);
                if(i == 0)
                    mShareContent = mPrize.name;
            }
            if(mPrizeArray.length() > 1)
                mShareContent = mShareContent + "...";
            JSONArray mStepArray = mObj.getJSONArray("sts");
            for (int i = 0; i < mStepArray.length(); i++) {
                JSONObject mJson = mStepArray.getJSONObject(i);
                Step mStep = new Step();
                mStep.fNumber = mJson.getInt("fnum");
                mStep.mNumber = mJson.getInt("mnum");
                mStep.name = mJson.getString("na");
                mStep.oType = mJson.getInt("otype");
                mStep.msg = mJson.getString("pcon");
                mStep.pType = mJson.getInt("ptype");
                mStep.spid = mJson.getString("spid");
                mStep.tType = mJson.getInt("ttype");
                mStep.url = mJson.getString("url");
                mStep.sid = mJson.getString("sid");
                mStep.nn = mJson.getInt("nn");
                mListStep.add(mStep);
            }
        } catch (Exception e) {
            MLog.e(TAG, "", e);
        }
        mJobStepAdapter.notifyDataSetChanged();
    }

    /**
     * An empty job.btns calls back at once on the caller's thread with "" and an empty list.
     * Otherwise an AsyncTask counts clicks per step from the ClickLog and DataLog tables, using
     * the phone number stored in preferences, and hands the result back on the UI thread through
     * publishProgress and onProgressUpdate.
     */
    public static void getClickLog(final Activity context, final String phoneNumber,final Job job, final DataCallBack callBack) {
        final  List<DataLog> mSaveDataLog = new ArrayList<DataLog>();
        if(TextUtils.isEmpty(job.btns)){
            if(callBack != null){
                callBack.callBack("", mSaveDataLog);
            }
        }else{
            UserInfoSharedPreferences mUserInfo = new UserInfoSharedPreferences(context);
            final String mPhoneNumber = mUserInfo.getPhoneNumber();
            new AsyncTask<Void, Object, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // 点击日志文本，如果有值形如 timestamp/job.id-stepIdA,countA;stepIdB,countB
                    // 发送到服务器记录
                    String mClickLog = "";
                    try {
                        RuntimeExceptionDao<DataLog, Integer> mDataDao = DBUtil.getDataLogDao();
                        RuntimeExceptionDao<ClickLog, Integer> mClickDao = DBUtil.getClickLogDao();
                        QueryBuilder<ClickLog, Integer> mCQb = mClickDao.queryBuilder();
                        QueryBuilder<DataLog, Integer> mDQb = mDataDao.queryBuilder();
                        // job.btns 形如 stepId-btnId,btnId;次数,间隔小时|stepId-btnId;次数,间隔小时
                        String []mSteps = job.btns.split("\\|");
                        
                        // Example entry "123456789012-b1,b2;3,24": step id "123456789012", buttons
                        // b1 and b2, up to 3 clicks counted, 24 hours apart, and the local step id
                        // "123456789". The step id needs at least nine characters, or substring
                        // throws and the outer catch ends the loop.
                        for(int i = 0 ;i<mSteps.length ;i++){
                            String []mItems = mSteps[i].split(";");
                            String []mStep = mItems[0].split("-");
                            String []mBtns = mStep[1].split(",");
                            String []mBc = mItems[1].split(",");
                            String mStepId = mStep[0];
                            String mLocalStepId = mStepId.substring(0, 9);// 本地记录使用步骤ID的前9位
                            int mCount = StringUtils.String2Int(mBc[0]);
                            int mInterval = StringUtils.String2Int(mBc[1]);
                            // Counting starts at the job start unless a DataLog exists for this
                            // job, local step and phone; then it starts at that row's ctime, the
                            // last click counted before.
                            long mLastTime = job.startTime;
                            mDQb.reset();
                            List<DataLog> mListDataLog =  mDQb.where().eq("jobId", job.id).and().eq("stepId", mLocalStepId).and().eq("phoneNumber", mPhoneNumber).query();
                            if(mListDataLog.size() > 0){
                                mLastTime = mListDataLog.get(0).ctime;
                            }
                            mCQb.reset();
                            // Fetches this phone's clicks on the step's buttons that are strictly
                            // after mLastTime and strictly before the job end, oldest first.
                            List<ClickLog> mListClickLog = mCQb.orderBy("ctime", true).where().eq("phoneNumber", mPhoneNumber).and().in("btnId", mBtns).and().gt("ctime", mLastTime).and().lt("ctime", job.endTime).query();
                            int mCCount = 0;
                            for(int k = 0; k < mListClickLog.size();k++){
                                ClickLog mCl = mListClickLog.get(k);
                                long mTime = 0;
                                // The first click after the job start always counts. After that,
                                // and when resuming from a stored DataLog, a click counts only if
                                // it is at least mInterval hours after the last counted click.
                                // With a 24 hour interval and a counted click at t, a click at
                                // t+10h is skipped and one at t+25h counts. The loop stops once
                                // mCount is reached.
                                if(mLastTime == job.startTime){
                                    mTime = mLastTime;
                                }else{
                                    mTime = mLastTime + mInterval*60*60*1000;
                                }
                                if(mCl.ctime - mTime >= 0){
                                    mCCount++;
                                    mLastTime = mCl.ctime;
                                }
                                if(mCCount >= mCount){
                                    break;
                                }
                            }
                            // Each step with at least one counted click queues a DataLog holding
                            // the last counted time and adds "stepId,count" to the log, with ';'
                            // between steps. The DataLogs are stored only after the server accepts
                            // the log.
                            if(mCCount != 0){
                                DataLog mDataLog = new DataLog();
                                mDataLog.ctime = mLastTime;
                                mDataLog.jobId = job.id;
                                mDataLog.phoneNumber = mPhoneNumber;
                                mDataLog.stepId = mLocalStepId;
                                mSaveDataLog.add(mDataLog);
                            }
                            if(mCCount != 0)
                                mClickLog = mClickLog + (mClickLog.isEmpty() ? "" : ";") + mStepId+","+mCCount;
                        }

                        if (!TextUtils.isEmpty(mClickLog)) {
                            // The final text looks like "<now millis>/<job id>-S1,2;S2,1". If no
                            // step counted anything it stays "".
                            mClickLog = System.currentTimeMillis() + "/" + job.id + "-" + mClickLog;// 前面拼接当前时间和job.id，用来标识那个job。
                        }
                        
                    } catch (Exception e) {
                        MLog.e(TAG, "", e);
                    } finally{
                        // Runs from finally, so the callback always fires, even after an
                        // exception, with whatever was built up to that point.
                        publishProgress(mClickLog, mSaveDataLog);
                    }
                    return null;
                }
                
                @SuppressWarnings("unchecked")
                @Override
                protected void onProgressUpdate(Object... values) {
                    super.onProgressUpdate(values);
                    if(callBack != null){
                        callBack.callBack((String) values[0], (List<DataLog>) values[1]);
                    }
                }
               
            }.execute();
        }
    }
    /**
     * Receives the click-log text ("" when nothing was counted) and the DataLogs to store if the
     * server accepts it.
     */
    public interface DataCallBack{
        public void callBack(String clickLog, List<DataLog> dataLogs);
    }
    /**
     * On a background task, each entry first deletes the rows with the same jobId and stepId,
     * whatever their phone number, and then inserts the new row. An exception is logged and skips
     * the remaining entries.
     */
    public static void saveDataLog(final List<DataLog> listDataLog){
        if(listDataLog.size() == 0)
            return;
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    RuntimeExceptionDao<DataLog, Integer> mDataLogDao = DBUtil.getDataLogDao();
                    DeleteBuilder<DataLog, Integer> mDelBuilder = mDataLogDao.deleteBuilder();
                    for (DataLog dataLog : listDataLog) {
                        mDelBuilder.reset();
                        mDelBuilder.where().eq("jobId", dataLog.jobId).and().eq("stepId", dataLog.stepId);
                        mDelBuilder.delete();
                        mDataLogDao.create(dataLog);
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "", e);
                }
                return null;
            }
        }.execute();
    }
    
    /**
     * When isLocalLoad is false, the loading dialog is shown here and a successful reply starts
     * JobDetailsActivity for result with requestCode. When it is true, the context must be a
     * JobDetailsActivity (it is cast), and the reply is parsed into it. Clicks are stored as
     * counted only after success, so a failed load counts them again next time.
     */
    public static void loadData(final Activity context, final String phoneNumber, final Job job, final boolean isLocalLoad, final int requestCode, final int type) {
        
        if(!isLocalLoad){
           LoadingDialog.showDialog(context);
        }
        getClickLog(context, phoneNumber, job, new DataCallBack() {
            
            @Override
            public void callBack(final String clickLog, final List<DataLog> listDataLog) {
                JobDetailRequestBean mBean = new JobDetailRequestBean(phoneNumber, job.id, job.startTime, clickLog,type , job.md,job.state);
                MLog.d("yr", "str="+clickLog);
                MLog.d("yr", "id="+job.id);
                MLog.d("yr", "md="+job.md);
                HttpTools.addRequest(context, mBean, new HttpTools.ResponseListener() {

                    @Override
                    public void onResponse(String response, int code) {
                        try {
                            JSONObject mJson = new JSONObject(response);
                            if (mJson.optBoolean("success")) {
                                saveDataLog(listDataLog);
                                String mBtns = mJson.optString("btns");
                                // Button rules from the server are kept only when the job has none
                                // yet. The first load therefore sends an empty click log, and
                                // later loads count clicks against these rules.
                                if(TextUtils.isEmpty(job.btns) && !TextUtils.isEmpty(mBtns)){
                                    job.btns = mBtns;
                                }

                                if (!isLocalLoad) {
                                    Intent mIntent = new Intent(context, JobDetailsActivity.class);
                                    mIntent.putExtra("data", response);
                                    mIntent.putExtra("job", job);
                                    context.startActivityForResult(mIntent, requestCode);
                                }else{
                                    JobDetailsActivity mJobActivity = (JobDetailsActivity) context;
                                    mJobActivity.mJob = job;
                                    mJobActivity.paraseJson(response);
                                }

                                
                            } else {

                                MyToast.show(context, mJson.optString("msg"));
                            }
                        } catch (Exception e) {
                            MLog.d(TAG, e.getLocalizedMessage(), e);
                        }finally{
                            // Closes the dialog on success, on failure and on parse errors,
                            // whether it was shown here or by upLoadData.
                            LoadingDialog.dismissDialog(context);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError erro, int code) {
                        LoadingDialog.dismissDialog(context);
                        MyToast.show(context, "连接服务器失败！");
                    }
                });
            }
        });
        
    }
    @Override
    protected void onResume() {
        UmengUtils.onResume(this);
        super.onResume();
        // Runs after super.onResume so a step opened before leaving the screen has its counts
        // reloaded on return.
        upLoadData();
        
    }
    private void upLoadData(){
        // Clears the flag before reloading so that repeated resumes cause only one reload. It sets
        // result 1001 with the current job before the request starts.
        if(isReferesh){
            MLog.d("yr", "upLoadData");
            isReferesh = false;
            Intent mIntent = new Intent();
            mIntent.putExtra("job", mJob);
            setResult(1001, mIntent);
            LoadingDialog.showDialog(this);
            UserInfoSharedPreferences mUserInfo = new UserInfoSharedPreferences(this);
            final String mPhoneNumber = mUserInfo.getPhoneNumber();
            // The type sent is mType, the tType of the step opened last.
            loadData(this, mPhoneNumber, mJob, true,1001,mType);
        }
    }
    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }

}
