/*
 * Opens a broadband speed-up account. onCreate wires the views and the submit button, and onClick
 * validates the three trimmed inputs. loadInfo then shows a loading dialog before addInfo posts a
 * BroadNewAccReqBean through HttpTools. The response callback dismisses the dialog and passes the
 * body to handleResult, which either toasts the server message or shows a result dialog. That
 * dialog's button returns acc, pwd and the server uid to the caller with RESULT_OK and finishes.
 * The fields acc, pwd and tel are the state shared by these steps: onClick writes them, and the
 * request, the dialog and the result intent read them.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.bean.comm.BroadNewAccReqBean;
import com.brinetor.mobile.broadband.bean.comm.BroadNewAccResBean;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

public class BroadBandNewAccActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private UIActionBar mUiActionBar;
    private Button newAccBtn;
    /**
     * Overwritten on every submit click, before validation runs; addInfo reads them only once they
     * have passed the checks.
     */
    private String acc;
    private String pwd;
    private String tel;
    private EditText accEdit;
    private EditText pwdEdit;
    private EditText telEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_band_new_acc_xml);
        context = this;

        // initComponent must run first, because it is what finds newAccBtn; setListener would
        // otherwise attach the click handler to a null field.
        initComponent();
        setListener();
        setData();

    }

    private void initComponent(){
        mUiActionBar = (UIActionBar)findViewById(R.id.ui_actionbar_acc_broadband);
        mUiActionBar.setTitle("宽带提速");
        // Sets the bar title and the back button, then adds a right-hand help action.
        mUiActionBar.setOnLeftBtnToBack(this,true);
        mUiActionBar.addRightAction(new UIActionBar.Action() {
            @Override
            public void performAction(View view) {
                // The help action logs click id 1.9.3 and opens the broadband help page, whose URL
                // is built from Configs.HELP_URL, in WebViewActivity.
                DBUtil.saveClickLog("1.9.3");
                HbDataBaseHelper.incrementCount(BroadBandNewAccActivity.this.context, "1.9.3");
                Intent mIntent = new Intent(context,WebViewActivity.class);
                mIntent.putExtra("url",Configs.HELP_URL + "/html/help/broadband.html");
                startActivity(mIntent);
            }

            @Override
            public int getDrawable() {
                return R.drawable.broad_band_description;
            }
        });
        newAccBtn = (Button)findViewById(R.id.broad_band_new_acc_btn);
        accEdit = (EditText)findViewById(R.id.broad_band_new_acc);
        pwdEdit = (EditText)findViewById(R.id.broad_band_bind_new_acc_name);
        telEdit = (EditText)findViewById(R.id.broad_band_new_acc_pass);

    }

    private void setListener(){
        newAccBtn.setOnClickListener(this);
    }

    private void setData(){
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.broad_band_new_acc_btn:
                // The click is logged and counted before validation, so rejected attempts are
                // counted too.
                DBUtil.saveClickLog("1.12.3.3.1.1.1");
                HbDataBaseHelper.incrementCount(this, "1.12.3.3.1.1.1");
                // Trimmed values are stored in fields because the result dialog and the returned
                // intent read acc and pwd later.
                acc = accEdit.getText().toString().trim();
                pwd = pwdEdit.getText().toString().trim();
                tel = telEdit.getText().toString().trim();
                // This check fires only when all three fields are empty. If any one is filled, the
                // later checks run in order; for example, acc "abc" with the others empty gets the
                // 6-to-16 account message. Length limits are inclusive: lengths 6 and 16 pass, 5
                // and 17 fail.
                if(TextUtils.isEmpty(acc)&&TextUtils.isEmpty(pwd)&&TextUtils.isEmpty(tel)){
                    MyToast.show(context,"请填写以上信息！");
                    return;
                }else if(acc.length()<6||acc.length()>16){
                    MyToast.show(context,"请输入6到16位宽带提速账号！");
                    return;
                }else if(pwd.length()<6||pwd.length()>16){
                    MyToast.show(context,"请输入6到16为宽带提速密码！");
                    return;
                }else if(TextUtils.isEmpty(tel)){
                    MyToast.show(context,"请输入您的手机号！");
                    return;
                }else{
                    loadInfo();
                }
                break;
        }
    }

    private void loadInfo(){
        // The dialog shown here is dismissed in both HttpTools callbacks, on success and on error.
        LoadingDialog.showDialog(this);
        addInfo();
    }

    private void addInfo(){
        BroadNewAccReqBean naBean = new BroadNewAccReqBean();
        // Num comes from the phone number stored in UserInfoSharedPreferences, which is separate
        // from the tel typed on this screen.
        naBean.setNum(UserInfoSharedPreferences.getPhoneNumber(context));
        // The request sends the trimmed values that onClick checked.
        naBean.setUn(acc);
        naBean.setTel(tel);
        naBean.setPwd(pwd);
        naBean.setOsv(MobileInfoUtils.getSysVersion());
        naBean.setMod(MobileInfoUtils.getModel());
        HttpTools.addRequest(this, naBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                DBUtil.saveClickLog("");
                LoadingDialog.dismissDialog(BroadBandNewAccActivity.this);
                MLog.d(tag,response);
                MLog.d(tag,"wasdasdasd");
                handleResult(response);
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                // On a connection or server error no result dialog appears, and the form keeps its
                // input so the user can submit again.
                LoadingDialog.dismissDialog(BroadBandNewAccActivity.this);
                MLog.e(tag,erro.toString());
                MyToast.show(context, "服务器连接失败，请稍后再试");
            }
        });

    }

    private void handleResult(String result){
        // BroadNewAccResBean parses the raw response. On failure the user sees its message; on
        // success its uid is carried into the dialog and later into the result intent.
        BroadNewAccResBean rbBean = new BroadNewAccResBean(result);
        if(!rbBean.isSuccess()){
            MyToast.show(context,rbBean.getMessage());
        }else{
            showBroadBandResultDialog("成功开通宽带提速" ,rbBean.getUid(), this);
        }
    }

    private void showBroadBandResultDialog(String msg,final String uid,Activity act){

        // Returns without showing anything if the activity is already finishing, because showing a
        // Dialog for a finishing activity can fail.
        if(act!=null&&act.isFinishing()){
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.broad_band_result_dialog,null);
        final Dialog mDialog = new Dialog(context);
        mDialog.show();
        // The background and content are set after show(); the transparent window background
        // leaves the inflated layout to define what is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(view);

        TextView msgTitle = (TextView)view.findViewById(R.id.broad_band_msg_title);
        msgTitle.setText(msg);
        TextView accText = (TextView)view.findViewById(R.id.broad_band_acc);
        accText.setText(acc);
        TextView passText = (TextView)view.findViewById(R.id.broad_band_pass);
        // The pass slot shows pwd, the value typed into pwdEdit.
        passText.setText(pwd);

        Button okBtn = (Button)view.findViewById(R.id.broad_band_bind);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Passed to setResult, so the extras go back to whoever started this activity for
                // a result: acc, the pwd value under the key "accName", and the uid from the
                // response.
                Intent intent = new Intent(context,BroadBandLoginActivity.class);
                intent.putExtra("acc",acc);
                intent.putExtra("accName",pwd);
                intent.putExtra("uid",uid);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }


    /**
     * Both lifecycle hooks forward to UmengUtils after the super call.
     */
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
