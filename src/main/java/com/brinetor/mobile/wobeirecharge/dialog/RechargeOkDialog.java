/*
 * Shows a confirmation dialog for a recharge and sends the recharge request when the user
 * confirms. The constructor shows the recharge number as the message. The confirm button queues a
 * request carrying the stored phone number, that number and the code, and closes the dialog at
 * once; cancel only closes it. The response callbacks then act on the owning Activity. On success
 * they open RechargeOkActivity with the result's tips, number and message and clear the host's kh
 * field; on failure they show a toast.
 */
package com.brinetor.mobile.wobeirecharge.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wobeirecharge.RechargeOkActivity;
import com.brinetor.mobile.wobeirecharge.WobeiRechargeActivity;
import com.brinetor.mobile.wobeirecharge.bean.WobeiRechargeReqBean;
import com.brinetor.mobile.wobeirecharge.bean.WobeiRechargeResBean;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;

/**
 * 充值确认弹出框
 * 
 */
public class RechargeOkDialog extends Dialog {
    private LayoutInflater mInflater;
    private Activity mContext;
    TextView dialog_top;
    Button btn_ok, btn_cancle;
    UserInfoSharedPreferences userinfo;
    private TextView mLoadtext;
    private WindowManager.LayoutParams mLp;
    int width, height;
    String rechargeNum, rcode;

    /**
     * rNum is shown as the dialog's message and sent as rechargeNum; rcode is sent as kh. The
     * context must be a WobeiRechargeActivity, because the success callback casts it to that type.
     */
    public RechargeOkDialog(Activity context, String rNum, String rcode) {
        super(context, R.style.AddressDialog);
        mContext = context;
        rechargeNum = rNum;
        this.rcode = rcode;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = mInflater.inflate(R.layout.dialog_rechargok, null);
        userinfo = new UserInfoSharedPreferences(mContext);
        btn_ok = (Button) layout.findViewById(R.id.recharge_dialog_ok);
        btn_cancle = (Button) layout.findViewById(R.id.recharge_dialog_cancle);
        dialog_top = (TextView) layout.findViewById(R.id.dialog_top_message);
        // Both buttons share one listener, which tells them apart by view id.
        btn_cancle.setOnClickListener(click);
        btn_ok.setOnClickListener(click);

        setContentView(layout);
        dialog_top.setText(rNum);
    }

    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recharge_dialog_ok:
                    // The request is queued before dismiss(), and its callbacks use the Activity
                    // rather than the dialog, so the response is still handled after the dialog
                    // has closed.
                    httpClient(mContext);
                    dismiss();
                    break;

                case R.id.recharge_dialog_cancle:
                    dismiss();
                    break;
            }
        }
    };

    /*
     * 网络请求
     */
    private void httpClient(final Activity mContext) {
        // The loading dialog opened here is closed at the start of both callbacks, so every
        // outcome removes it.
        LoadingDialog.showDialog(mContext);
        WobeiRechargeReqBean reqBean = new WobeiRechargeReqBean();
        reqBean.num = userinfo.getPhoneNumber();
        reqBean.rechargeNum = rechargeNum;
        reqBean.kh = rcode;
        HttpTools.addRequest(mContext, reqBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(mContext);
                WobeiRechargeResBean resBean = new WobeiRechargeResBean(response);
                if (resBean.isSuccess()) {
                    //充值成功进入下一个页面
                    Intent intent = new Intent(mContext, RechargeOkActivity.class);
                    intent.putExtra("TIPS", resBean.tips);
                    intent.putExtra("RNO", resBean.rno);
                    intent.putExtra("MESSAGE", resBean.getMessage());
                    ((WobeiRechargeActivity) mContext).kh.setText("");
                    mContext.startActivity(intent);
                } else {
                    // A reply that parses as a failure shows the server's message; transport
                    // failures reach onErrorResponse instead and show a fixed text.
                    MyToast.show(mContext, resBean.getMessage());
                }

            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(mContext);
                MyToast.show(mContext, "网络连接失败！");
            }
        });
    }

}
