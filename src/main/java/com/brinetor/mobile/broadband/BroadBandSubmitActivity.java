/*
 * Registers a broadband fault for a phone number. initData parses the "fcl" extra as JSON, shows
 * its "fd" text as the title, and prefills the phone field for a logged-in user. On submit, the
 * phone is checked and the fault code matching the "btn" extra is picked from the JSON.
 * regiserFault then sends a RequestFaultBean built from that code and other intent extras. A
 * successful response goes back to the caller with result code 1001; otherwise a toast is shown.
 * mJsonObject is the state that initData and the submit click share.
 */
package com.brinetor.mobile.broadband;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.RequestFaultBean;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentViewById(R.layout.activity_broad_band_submit)
public class BroadBandSubmitActivity extends BaseActivity {
    public static final String TAG = "BroadBandSubmitActivity";
    @ViewById(R.id.edit_phone)
    EditText mEditText;
    @ViewById(R.id.btn_submit_phone)
    Button mBtnSubmit;
    @ViewById(R.id.img_broad_band_close_dialog)
    ImageView mImageView;
    @ViewById(R.id.text_dialog_fault_info)
    TextView mTextTitle;
    /**
     * Parsed from the "fcl" extra in initData. It stays null if that extra is missing or is not
     * valid JSON.
     */
    JSONObject mJsonObject;

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The passed animation ids are ignored, so every transition that goes through this
        // override uses fade_in and fade_out.
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void initData() {
        super.initData();
        // Any failure here is swallowed, leaving mJsonObject null and the title unset. A later
        // submit click then throws inside its own try block, so no request is sent.
        try {
            mJsonObject = new JSONObject(
                    getIntent().getStringExtra("fcl"));
            mTextTitle.setText(mJsonObject.getString("fd"));
            getIntent().getStringExtra("ph");
            String mPh = "";
            // The field is prefilled only for a logged-in user whose stored number is non-empty;
            // otherwise it keeps whatever the layout gave it.
            if (UserInfoSharedPreferences.isLogin(this)) {
                mPh = UserInfoSharedPreferences.getPhoneNumber(this);
            }
            if (!TextUtils.isEmpty(mPh)) {
                mEditText.setText(mPh);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBUtil.saveClickLog("1.12.4.6");
                HbDataBaseHelper.incrementCount(BroadBandSubmitActivity.this, "1.12.4.6");
                String mPhone = mEditText.getText().toString();
                // An empty value, or one that StringUtils.isPhoneNum rejects, stops here with a
                // toast, and nothing is sent.
                if (TextUtils.isEmpty(mPhone)
                        || !StringUtils.isPhoneNum(mPhone)) {
                    MyToast.show(BroadBandSubmitActivity.this,
                            "请输入正确的11位手机号！");
                    return;
                }

                try {
                    // "btn" defaults to 0 when absent; the same extra also fills brandType in
                    // regiserFault.
                    int mBroadBandType = getIntent().getIntExtra("btn", 0);

                    JSONArray mJsonArray = mJsonObject.getJSONArray("fcl");
                    String mFc = "";
                    JSONObject mObj;
                    // The first entry whose "bt" equals the "btn" value wins. For btn 2 and
                    // entries with bt 1 then bt 2, the second entry's "fc" is used. If nothing
                    // matches, mFc stays "" and is still sent.
                    for (int j = 0; j < mJsonArray.length(); j++) {
                        mObj = mJsonArray.getJSONObject(j);
                        if (mObj.getInt("bt") == mBroadBandType) {
                            mFc = mObj.getString("fc");
                            break;
                        }
                    }

                    regiserFault(mFc, mPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 故障登记
     *
     * @param fc          故障代码
     * @param phoneNumber 电话号码
     */
    private void regiserFault(final String fc, final String phoneNumber) {
        LoadingDialog.showDialog(this);
        RequestFaultBean mRequestFaultBean = new RequestFaultBean();
        mRequestFaultBean.phoneNumber = phoneNumber;
        mRequestFaultBean.fautCode = fc;
        // account, address and userName are copied from the launching intent; any that are missing
        // are sent as null.
        mRequestFaultBean.account = getIntent().getStringExtra("account");
        mRequestFaultBean.address = getIntent().getStringExtra("address");
        mRequestFaultBean.brandType = getIntent().getIntExtra("btn", 0);
        mRequestFaultBean.userName = getIntent().getStringExtra("userName");
        HttpTools.addRequest(this, mRequestFaultBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                try {
                    JSONObject mJson = new JSONObject(response);
                    System.out.println(mJson);
                    if (mJson.getBoolean("success")) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("result", response);
                        mIntent.putExtra("phoneNumber", phoneNumber);
                        // Result code 1001 carries the raw response and the submitted phone number
                        // back to the caller before the activity closes.
                        setResult(1001, mIntent);
                        finish();
                    } else {
                        MyToast.show(BroadBandSubmitActivity.this, mJson.getString("msg"));
                    }
                } catch (Exception e) {
                    MLog.e(TAG, "", e);
                } finally {
                    // Runs on every path: success, a server error message, or an exception from a
                    // malformed response body.
                    LoadingDialog.dismissDialog(BroadBandSubmitActivity.this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MyToast.show(BroadBandSubmitActivity.this, "连接服务器失败！");
                LoadingDialog.dismissDialog(BroadBandSubmitActivity.this);
            }
        }, 1, true, 30 * 1000);
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }
}
