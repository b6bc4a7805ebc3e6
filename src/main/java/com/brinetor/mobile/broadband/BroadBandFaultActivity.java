/*
 * Runs a broadband fault-report flow. The static loadFaultList asks the server for the account's
 * fault state, then opens either BroadBandBaseInfoActivity or this activity, passing the raw JSON
 * response as the "data" extra. initData parses that JSON, fills the name, account and address
 * header, and picks the starting step from "st". The public setters store each step's choices, and
 * setCurrentStep swaps the fragment in flayout_fragments and moves the timeline. regiserFault
 * sends the stored fields and jumps to step 3 on success, while address and name edits return
 * through onActivityResult under code 1003.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.FaultListBean;
import com.brinetor.mobile.broadband.bean.commt.RequestFaultBean;
import com.brinetor.mobile.broadband.fragmentt.BroadBandAcceptFragment;
import com.brinetor.mobile.broadband.fragmentt.BroadBandContactWayFragment;
import com.brinetor.mobile.broadband.fragmentt.BroadBandDisposeFragment;
import com.brinetor.mobile.broadband.fragmentt.BroadBandPhenomenonFragment;
import com.brinetor.mobile.broadband.fragmentt.BroadBandTypeFragment;
import com.brinetor.mobile.broadband.uit.UITimeLineView;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseFragmentActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONObject;

@ContentViewById(R.layout.activity_broad_band_fault)
public class BroadBandFaultActivity extends BaseFragmentActivity {

    public static final String TAG = "BroadBandFaultActivity";

    @ViewById(R.id.ui_actionbar_fault_broadband)
    UIActionBar mUIActionBar;

    @ViewById(R.id.text_broad_fault_name)
    TextView mTextUser;

    @ViewById(R.id.text_broad_fault_account)
    TextView mTextAccount;

    @ViewById(R.id.text_broad_fault_address)
    TextView mTextAddress;

    @ViewById(R.id.text_modify_address)
    TextView mTextModify;

    @ViewById(R.id.text_modify_user_info)
    TextView mTextModifyUserInfo;

    @ViewById(R.id.ui_time_line)
    UITimeLineView mUITimeLineView;

    @ViewById(R.id.fault_split_view)
    View mSplitView;

    @ViewById(R.id.llayout_address)
    LinearLayout mLlayoutAddress;

    private BroadBandContactWayFragment mContactWayFragment;

    /**
     * Index of the chosen broadband type, sent as brandType on submit. It stays 0 until
     * setBindType is called.
     */
    int mBroadBandTypeIndex = 0;

    String mUserName;

    String mAccount;

    String mAddress;

    String mCreateTime;

    String mPhoneNumber;

    /**
     * Set only by setFaultType and sent as fautCode; the step-3 restore in initData does not fill
     * it.
     */
    String mFaultCode;

    /**
     * Status text from the "sd" key, shown on the timeline once a report is accepted.
     */
    String mStateTip;

    String mBroadBandType;

    String mFaultType;

    String mFaultPhenomenon;
    
    /**
     * Value of "tp" from the response. 0 hides the user-info link and sends edits to
     * BroadBandEditAddressActivity; any other value sends them to BroadBandBaseInfoActivity. It
     * stays 0 if parsing fails before it is read.
     */
    private int tp;

    /**
     * 地址详情
     */
    private String addDetail;

    /**
     * Taken from the "cid" extra, falling back to the JSON "cid" when that is 0 or absent. It is
     * forwarded to the info editor and refreshed from its result.
     */
    private int cid;
    
    /**
     * The unparsed response, kept so it can be handed unchanged to BroadBandBaseInfoActivity.
     */
    private String responseData;
    
    /**
     * setCurrentStep reads the "lf" and "lbt" arrays from this, so it must be parsed before step 0
     * or 1 is shown.
     */
    JSONObject mJsonObject;

    public int getBroadBandTypeIndex() {
        return mBroadBandTypeIndex;
    }

    /**
     * The index is what gets submitted; the label is only passed to the accept and dispose
     * fragments for display.
     */
    public void setBindType(int index, String type) {
        mBroadBandTypeIndex = index;
        mBroadBandType = type;
    }

    public void setFaultType(String code, String type) {
        mFaultCode = code;
        mFaultType = type;
    }

    /**
     * Note the argument order: phenomenon comes first, phone second.
     */
    public void setFaultAndContactWay(String phenomenon, String phone) {
        mPhoneNumber = phone;
        mFaultPhenomenon = phenomenon;
    }

    /**
     * val is a View visibility constant and is passed straight through.
     */
    public void switchUITimeLineViewHide(int val) {
        mUITimeLineView.setVisibility(val);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        super.initData();
        // toFault sets no "cid" or "addDetail" extra, so when launched from there cid starts at 0
        // and is filled from the JSON below.
        mAccount = getIntent().getStringExtra("account");
        mAddress = getIntent().getStringExtra("address");
        mUserName = getIntent().getStringExtra("name");
        cid = getIntent().getIntExtra("cid",0);
        addDetail = getIntent().getStringExtra("addDetail");

        mUIActionBar.setTitle("宽带报障");
        mUIActionBar.setOnLeftBtnToBack(this, true);

        // Tapping back on the timeline logs the click and restarts at step 0, replacing whatever
        // step fragment is showing.
        mUITimeLineView.setOnPreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordMenuId("1.12.4.8");
                setCurrentStep(0);
            }
        });
        
        // Underlines the two modify links.
        initTextAdSuf();
        
        try {
            // A missing or malformed "data" extra throws here, and the catch below leaves the
            // header unfilled with no step fragment added.
            responseData= getIntent().getStringExtra("data");
            mJsonObject = new JSONObject(responseData);
            tp = mJsonObject.getInt("tp");
                // The name from the intent wins; the JSON name is used only when the intent's is
                // empty.
                if(TextUtils.isEmpty(mUserName)){
                    mUserName = mJsonObject.getString("name");
                }
                if(cid == 0){
                    cid = mJsonObject.getInt("cid");
                }
                // The address works the other way: a non-empty JSON "addr" overrides the intent
                // extra. getString throws if the key is missing, which skips the rest of the
                // setup.
                String tmpAdd = mJsonObject.getString("addr");
                if(!TextUtils.isEmpty(tmpAdd)){
                    mAddress = tmpAdd;
                }
                // Without this, a null address would show as " null" after the space is prefixed;
                // now it shows as " ".
                if(TextUtils.isEmpty(mAddress)){
                    mAddress = "";
                }
                initTextAddress(" " + mAddress);

            mTextAccount.setText(mAccount);
            //判断姓名是否超出省略
            String mName = StringUtils.interceptString(mUserName, "...", 5);
            mTextUser.setText(mName);
            
            // For "st" 2 the flow starts at step 0. For 3 the submitted fields are restored from
            // the JSON and step 3 is shown. Any other value adds no fragment.
            int step = mJsonObject.getInt("st");
            switch (step) {
            case 2:
                mCreateTime = mJsonObject.getString("ct");
                this.setCurrentStep(0);
                break;
            case 3:
                // 报障成功
                mCreateTime = mJsonObject.getString("ct");
                mPhoneNumber = mJsonObject.getString("tel");
                mFaultType = mJsonObject.getString("fd");
                mStateTip = mJsonObject.getString("sd");
                mFaultPhenomenon = mJsonObject.getString("dc");
                mBroadBandType = mJsonObject.getString("btype");
                mUITimeLineView.setStateMessage(mStateTip);
                this.setCurrentStep(3);
                break;
            default:
                break;
            }
            // This runs after the switch, so an exception there leaves the user-info link visible
            // even when tp is 0.
            if (tp == 0) {
                mTextModifyUserInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        mTextModify.setOnClickListener(mModifyClick);// 修改地址
        mTextModifyUserInfo.setOnClickListener(mModifyClick);// 修改用户名
    }

    /**
     * Shared by both links. The view id only chooses which click is logged; the destination
     * depends on tp alone.
     */
    private View.OnClickListener mModifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.text_modify_user_info) {// 修改用户名
                recordMenuId("1.12.4.4");
            } else {// 修改地址
                recordMenuId("1.12.4.3");
            }
            if(tp == 0){
                Intent mIntent = new Intent(BroadBandFaultActivity.this, BroadBandEditAddressActivity.class);
                mIntent.putExtra("address",mAddress);
                // Both branches use request code 1003, which onActivityResult matches together
                // with result code 1003.
                startActivityForResult(mIntent, 1003);
            }else{
                Intent mIntent = new Intent(BroadBandFaultActivity.this, BroadBandBaseInfoActivity.class);
                mIntent.putExtra("data", responseData);
                mIntent.putExtra("account", mAccount);
                mIntent.putExtra("name", mUserName);
                mIntent.putExtra("address", mAddress);
                mIntent.putExtra("addDetail", addDetail);
                mIntent.putExtra("cid", cid);
                mIntent.putExtra("Flag", BroadBandBaseInfoActivity.FLAG_MODIFY);
                startActivityForResult(mIntent, 1003);
            }
        }
    };

    /**
     * Each click is written to the click log and also increments a per-menu counter in the local
     * database.
     */
    public void recordMenuId(String menuId) {
        DBUtil.saveClickLog(menuId);
        HbDataBaseHelper.incrementCount(BroadBandFaultActivity.this, menuId);
    }

    /**
     * 查询报障订单接口
     */
    public static void loadFaultList(final Context ct, final String name, final String account, final String address) {
        // ct is cast to Activity here and in both callbacks, so callers must pass an Activity.
        LoadingDialog.showDialog((Activity) ct);
        // Stays empty for users who are not logged in.
        String pno = "";
        if (UserInfoSharedPreferences.isLogin(ct)) {
            pno = UserInfoSharedPreferences.getPhoneNumber(ct);
        }

        FaultListBean mBean = new FaultListBean(pno, account);
        HttpTools.addRequest(ct, mBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                try {
                    MLog.d(TAG, response);
                    JSONObject mJson = new JSONObject(response);
                    boolean success = mJson.getBoolean("success");
                    if (success) {
                        int tp = mJson.getInt("tp");
                        int hasaddr = mJson.getInt("hasaddr");
                        // Only tp 1 with hasaddr 0 goes to info collection. For example, tp 1 with
                        // hasaddr 1, or any tp 0 response, opens the progress screen.
                        if (tp == 1 && hasaddr == 0) {// 无地址用户
                            // 跳转用户信息采集
                            Intent mIntent = new Intent(ct, BroadBandBaseInfoActivity.class);
                            mIntent.putExtra("data", response);
                            mIntent.putExtra("account", account);
                            mIntent.putExtra("name", name);
                            mIntent.putExtra("address", address);
                            mIntent.putExtra("Flag", BroadBandBaseInfoActivity.FLAG_ADD);
                            ct.startActivity(mIntent);
                        } else {
                            // 报障进度展示
                            toFault(ct, name, account, address, response);
                        }
                    } else {
                        MyToast.show(ct, mJson.getString("msg"));
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "", e);
                } finally {
                    // The dialog is dismissed even when parsing the response throws.
                    LoadingDialog.dismissDialog((Activity) ct);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MyToast.show(ct, "连接服务器失败！");
                LoadingDialog.dismissDialog((Activity) ct);
            }
        });

    }

    /**
     * Forwards the full response so initData can parse it again.
     */
    private static void toFault(Context ct, String name, String account, String address, String response) {
        Intent mIntent = new Intent(ct, BroadBandFaultActivity.class);
        mIntent.putExtra("data", response);
        mIntent.putExtra("account", account);
        mIntent.putExtra("name", name);
        mIntent.putExtra("address", address);
        ct.startActivity(mIntent);
    }

    @Override
    public void overridePendingTransition(int enter_anim, int exit_anim) {
        // Whatever enter animation is requested, fade_in is used; the exit animation is kept.
        super.overridePendingTransition(R.anim.fade_in, exit_anim);
    }

    private void initTextAdSuf() {
        String tString = "1安装地址:";
        SpannableString spannableStr = new SpannableString(tString);
        Drawable drawable = getResources().getDrawable(R.drawable.fault_address);// 导入需要显示的图片
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 必须设置图片大小，否则不显示
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // setFlags replaces the paint's whole flag set, so these labels are drawn with the
        // underline flag alone.
        mTextModify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        mTextModifyUserInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
    }

    /**
     * Callers add the leading space; the label is later read back with trim() in regiserFault.
     */
    private void initTextAddress(String mString) {
        SpannableString spannableStr = new SpannableString(mString);
        mTextAddress.setText(spannableStr);
    }

    /**
     * 设置当前步骤 0宽带类型 1故障现象 2联系方式 3受理信息
     */
    public void setCurrentStep(int item) {
        MLog.d(TAG, "item:" + item);
        try {
            // Resets the shared header state on every call; case 3 below overrides it.
            mTextModify.setVisibility(View.VISIBLE);
            mSplitView.setVisibility(View.GONE);
            mUITimeLineView.setCurrentItem(item);
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mfTransaction = mFragmentManager.beginTransaction();
            switch (item) {
            case 0:
                // A new fragment is built from the "lf" array on each call. If the key is missing,
                // the exception skips the commit and the container is left unchanged.
                mfTransaction.replace(R.id.flayout_fragments,
                        BroadBandTypeFragment.newInstance(mJsonObject.getJSONArray("lf")));
                break;
            case 1:
                mfTransaction.replace(R.id.flayout_fragments,
                		BroadBandPhenomenonFragment.newInstance(mJsonObject.getJSONArray("lbt")));
                break;
            case 2:
                // The contact fragment is cached, so returning to step 2 reuses the same instance
                // instead of a fresh one.
                if (mContactWayFragment == null)
                    mContactWayFragment = new BroadBandContactWayFragment();
                mfTransaction.replace(R.id.flayout_fragments, mContactWayFragment);
                break;
            case 3:
                // Unlike initTextAddress, this sets the address without the leading space.
                mTextAddress.setText(mAddress);
                BroadBandAcceptFragment mAcceptFragment = BroadBandAcceptFragment.newInstance(mCreateTime,
                        mPhoneNumber, mFaultType, mAccount, mFaultPhenomenon, mBroadBandType);
                mfTransaction.replace(R.id.flayout_fragments, mAcceptFragment);
                switchUITimeLineViewHide(View.VISIBLE);
                mSplitView.setVisibility(View.VISIBLE);
                mTextModify.setVisibility(View.INVISIBLE);
                break;
            }
            // Allowing state loss lets this run from network callbacks after the activity's state
            // is saved; the change is then lost if the activity is restored.
            mfTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            MLog.e(TAG, "", e);
        }
    }

    /**
     * 加载正在处理
     */
    public void showDisposeFragment() {
        // Fills the container with the same fields as step 3, but leaves the timeline and header
        // visibility untouched.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mfTransaction = mFragmentManager.beginTransaction();
        BroadBandDisposeFragment mDisposeFragment = BroadBandDisposeFragment.newInstance(mCreateTime, mPhoneNumber,
                mFaultType, mAccount, mFaultPhenomenon, mBroadBandType);
        mfTransaction.replace(R.id.flayout_fragments, mDisposeFragment);
        mfTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requested screen must return result code 1003; any other result, such as a cancel,
        // leaves the current values as they are.
        if (requestCode == 1003) {
            switch (resultCode) {
            case 1003:
                if (data != null) {
                    if (data.hasExtra("name")) mUserName = data.getStringExtra("name");
                    // Unlike name and addDetail, the address is replaced without checking that the
                    // extra exists.
                    mAddress = data.getStringExtra("address");
                    // BroadBandEditAddressActivity (tp 0) returns only "address": the rest is kept.
                    if (data.hasExtra("addDetail")) addDetail = data.getStringExtra("addDetail");
                    // Falls back to the current cid when the result carries none.
                    cid = data.getIntExtra("cid", cid);
                    String name = StringUtils.interceptString(mUserName, "...", 5);
                    mTextUser.setText(name);
                    initTextAddress(" " + mAddress);
                }
                break;
            }

        }
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(BroadBandFaultActivity.this);
        super.onPause();
        // Sets BbServicesActivity's static flag every time this screen is paused.
        BbServicesActivity.beRefresh = true;
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(BroadBandFaultActivity.this);
        super.onResume();
    }

    /**
     * Blocks a second submit while a request is in flight; both callbacks clear it.
     */
    private boolean uploadFlag = false;

    /**
     * Submits the report. The address is read back from the label, without the leading space
     * added by initTextAddress.
     */
    public void regiserFault() {
        View focusView = null;
        boolean cancel = false;
        int promot = 0;
        // trim() drops the space that initTextAddress prefixes, so a label of only " " counts as
        // empty.
        mAddress = mTextAddress.getText().toString().trim();
        if (TextUtils.isEmpty(mAddress)) {
            promot = R.string.input_broadband_install_address;
            focusView = mTextAddress;
            cancel = true;
        }

        // The address is the only field checked; the other fields are sent as they are, even if
        // still null.
        if (cancel) {
            focusView.requestFocus();
            MyToast.show(this, promot, Toast.LENGTH_SHORT);
            return;
        }
        recordMenuId("1.12.4.6");
        if (!uploadFlag) {
            uploadFlag = true;
            LoadingDialog.showDialog(this);
            RequestFaultBean mRequestFaultBean = new RequestFaultBean();
            mRequestFaultBean.phoneNumber = mPhoneNumber;
            mRequestFaultBean.fautCode = mFaultCode;
            mRequestFaultBean.account = mAccount;
            mRequestFaultBean.address = mAddress;
            mRequestFaultBean.brandType = mBroadBandTypeIndex;
            mRequestFaultBean.userName = mUserName;
            mRequestFaultBean.faultPhenomenon = mFaultPhenomenon;
            HttpTools.addRequest(this, mRequestFaultBean, new HttpTools.ResponseListener() {
                @Override
                public void onResponse(String response, int code) {
                    LoadingDialog.dismissDialog(BroadBandFaultActivity.this);
                    MLog.d(TAG, response);
                    try {
                        JSONObject mJson = new JSONObject(response);
                        boolean success = mJson.getBoolean("success");
                        if (success) {
                            mCreateTime = mJson.getString("ct");
                            mStateTip = mJson.getString("sd");
                            mUITimeLineView.setStateMessage(mStateTip);
                            // ct and sd come from this response, while step 3's other fields come
                            // from what the setters stored.
                            setCurrentStep(3);
                        } else {
                            MyToast.show(BroadBandFaultActivity.this, mJson.getString("msg"));
                        }
                    } catch (Exception e) {
                        MLog.e(TAG, "", e, BroadBandFaultActivity.this);
                    }
                    // Cleared after both success and failure, and after a parse error, so the user
                    // can submit again.
                    uploadFlag = false;
                }

                @Override
                public void onErrorResponse(VolleyError erro, int code) {
                    MyToast.show(BroadBandFaultActivity.this, "连接服务器失败！");
                    LoadingDialog.dismissDialog(BroadBandFaultActivity.this);
                    uploadFlag = false;
                }
            }, 1, true, 30 * 1000);
        }
    }

}
