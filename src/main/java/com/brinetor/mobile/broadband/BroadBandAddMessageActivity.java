/*
 * Small screen where the user writes extra text for a broadband record and sends it to the server.
 * initData copies the "ph" and "subPh" intent extras into a request bean that is reused for each
 * submit. The close image ends the screen without setting a result. The confirm image checks the
 * text, posts it through HttpTools, and on a JSON success flag returns result code 1002 carrying
 * the server time "ct" and the sent text. Screen transitions are forced to fade animations.
 */
package com.brinetor.mobile.broadband;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.commt.RequestMessageBean;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;

import org.json.JSONObject;

@ContentViewById(R.layout.activity_broad_band_add_msg)
public class BroadBandAddMessageActivity extends BaseActivity {
    
    public static final String TAG = "BroadBandAddMessageActivity";
    
    @ViewById(R.id.img_add_msg_close)
    ImageView mImageFail;
    
    @ViewById(R.id.img_add_msg_success)
    ImageView mImageSuccess;
    
    @ViewById(R.id.edit_add_msg)
    EditText mEditMessage;
    
    /**
     * One bean per screen: the phone numbers are set once in initData, and message is replaced on
     * every submit attempt.
     */
    RequestMessageBean mRequestMessageBean = new RequestMessageBean();
    
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The arguments are ignored, so every transition this activity requests uses the fade in
        // and fade out animations.
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    @Override
    public void initData() {
        super.initData();
        
        // getStringExtra yields null when the extra is absent, and that null goes into the request
        // as is.
        mRequestMessageBean.phoneNumber = getIntent().getStringExtra("ph");
        mRequestMessageBean.subNumber = getIntent().getStringExtra("subPh");
        
    }
    
    @Override
    public void addListener() {
        super.addListener();
        mImageFail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        
        mImageSuccess.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                addMessage();
            }
            
        });
    }
    
    /*****************************************************************************************************************************
     * 描 述： 提交补充信息, 数据处理
     ***********************************************************************************************************************************************/
    private void addMessage() {
        mRequestMessageBean.message = mEditMessage.getText().toString();
        // The text is not trimmed, so input made only of spaces passes this check and is sent.
        if (TextUtils.isEmpty(mRequestMessageBean.message)) {
            MyToast.show(BroadBandAddMessageActivity.this, "补充信息不能为空!");
        } else {
            LoadingDialog.showDialog(this);
            HttpTools.addRequest(BroadBandAddMessageActivity.this, mRequestMessageBean, new HttpTools.ResponseListener() {
                
                @Override
                public void onResponse(String response, int code) {
                    try {
                        // getBoolean and getString throw when a key is missing or has the wrong
                        // type; the catch below only logs it, so the screen stays open with no
                        // toast.
                        JSONObject mJson = new JSONObject(response);
                        System.out.println(mJson);
                        if (mJson.getBoolean("success")) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("time", mJson.getString("ct"));
                            mIntent.putExtra("msg", mRequestMessageBean.message);
                            // The caller must look for result code 1002, not RESULT_OK, to read
                            // the "time" and "msg" extras.
                            setResult(1002, mIntent);
                            finish();
                        } else {
                            MyToast.show(BroadBandAddMessageActivity.this, mJson.getString("msg"));
                        }
                    } catch (Exception e) {
                        MLog.e(BroadBandAddMessageActivity.TAG, "", e);
                    } finally {
                        // Runs on success, server failure and parse error, so the loading dialog
                        // is always dismissed on the response path.
                        LoadingDialog.dismissDialog(BroadBandAddMessageActivity.this);
                    }
                    
                }
                
                @Override
                public void onErrorResponse(VolleyError erro, int reCode) {
                    // Network failure shows a toast and leaves the screen open so the user can
                    // retry.
                    MyToast.show(BroadBandAddMessageActivity.this, "连接服务器失败！");
                    LoadingDialog.dismissDialog(BroadBandAddMessageActivity.this);
                }
                
            });
        }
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
