/*
 * Renders one prepaid data package row and runs its order or unsubscribe flow. setData stores a
 * FlowBagBean, fills the row text and sets up the action button from its pb value; a click records
 * a usage count and opens a service-password dialog. A confirmed password is checked over HTTP,
 * and each network callback posts a numbered Message to the handler field, which runs the next
 * step: after a passed check, pb 1 orders the package and pb 2 unsubscribes it. The view shares
 * state with its host FlowPreActivity through isTransaction, doFlowPre and hideSoftInput, and with
 * preferences through the stored "pn" key.
 */
package com.brinetor.mobile.business.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.business.bean.comm.CheckPwdReqBean;
import com.brinetor.mobile.business.bean.comm.FlowBagBean;
import com.brinetor.mobile.business.bean.comm.FlowConDuctReqBean;
import com.brinetor.mobile.business.bean.comm.FlowConDuctResBean;
import com.brinetor.mobile.business.bean.comm.FlowUnConDuctReqBean;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;

/**
 * 
 * 功能描述:流量包预存ItemView
 */
public class FlowPreItemView extends LinearLayout{
    
    private static final String TAG = "FlowPreItemView";
    
    private FlowPreActivity mContext;
    
    /**判断是否退订或者获取余量的变量*/
    private boolean unsubscribe = true;
    
    private TextView flowname;
    private TextView flowContent;//pm
    private Button transbtn;//办理此套餐
    /**
     * Package shown by this row, set in setData; every click, request and handler step reads it,
     * and the click listener exists only after setData has run.
     */
    private FlowBagBean flowBean;
    
    /**
     * Password dialog from the latest click, kept in a field so that a rejected password (handler
     * case 3) can show the same dialog again.
     */
    private Dialog mDialog;
    /**
     * Read once at construction and sent with all three requests, so a number changed later in
     * preferences is not seen by this view.
     */
    private String num;//手机号码
    private View lineView;
    /**
     * CONSTRUCT METHOD
     * @param context
     */
    public FlowPreItemView(Context context) {
        super(context);
        // The context must be a FlowPreActivity, or this cast throws. The class relies on its
        // isTransaction, doFlowPre and hideSoftInput members.
        mContext=(FlowPreActivity)context;
        initCompnents();
        initData();
    }

    /**
     * Inflates flowpre_item with this LinearLayout as parent and attach set to true, so the
     * inflated children belong to this view and findViewById finds them.
     */
    private void initCompnents(){
        LayoutInflater infService = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.flowpre_item, this, true);
        flowname=(TextView)findViewById(R.id.meal_name);
        flowContent=(TextView)findViewById(R.id.meal_explain);
        transbtn=(Button)findViewById(R.id.meal_banli);
        lineView=findViewById(R.id.line_view);

    }
    
    private void initData(){
        num=new UserInfoSharedPreferences(mContext).getPhoneNumber();
    }

    
    
    /**
     * flowBean must be set before addListence, which reads pb and wires the click to this bean.
     * isLast true hides the divider line.
     */
    public void setData(FlowBagBean fBean,boolean isLast){
        lineView.setVisibility(isLast?View.GONE:View.VISIBLE);
        flowBean=fBean;
        addListence();
        flowname.setText(flowBean.getPn());
        flowContent.setText(flowBean.getPm());
    }
    
    /**
     * Runs on every setData call; setOnClickListener replaces any earlier listener, and the
     * listener reads the flowBean field at click time.
     */
    private void addListence() {
        int whileColor = mContext.getResources().getColor(R.color.white_color);
        // pb 1 shows an active order button, pb 2 an active unsubscribe button. Every other value
        // shows a disabled "已办理" button.
        if (flowBean.getPb() == 1 || flowBean.getPb() == 2) {
            transbtn.setText(flowBean.getPb() == 1 ? "办理" : "退订");
            transbtn.setTextColor(whileColor);
            transbtn.setBackgroundResource(R.drawable.blue_btn_bg);
        } else {
            transbtn.setText("已办理");
            transbtn.setEnabled(false);
            transbtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
            transbtn.setBackgroundResource(R.drawable.transparent_bg);
        }

        // A click first records the statistics count and then opens the password dialog, or shows
        // the repeat-order toast instead.
        transbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MLog.d(TAG, "vb.getPd() : " + flowBean.getPd());
                statisticsCount(flowBean.getPd());// 统计计数
                transactionDialogShow();// 办理界面弹框
            }
        });
    }

    /**
     * 
     * 功能描述 : 统计计数，记录分析用户使用流程
     * 
     * @param pd
     */
    private void statisticsCount(String pd)  {
    	String menuId=null;//业务代码
    	if("331074".equals(pd)||"331073".equals(pd)){
    		if(flowBean.getPb()==2){
    			menuId="1.8.4";
    		}else{
    			menuId="1.8.1";
    		}
    	}else if("331075".equals(pd)||"331068".equals(pd)){
            if(flowBean.getPb()==2){
                menuId="1.8.5";
            }else{
                menuId="1.8.2";
            }
    	}else if("331076".equals(pd)||"331069".equals(pd)){
            if(flowBean.getPb()==2){
                menuId="1.8.6";
            }else{
                menuId="1.8.3";
            }
    	}else if("331077".equals(pd)||"331070".equals(pd)){
    		menuId="1.8.7";
    	}else if("331078".equals(pd)||"331071".equals(pd)){
            menuId="1.8.8";
        }else if("331079".equals(pd)||"331072".equals(pd)){
            menuId="1.8.9";
        }else if("326802".equals(pd)){
            menuId="1.8.10";
        }else if("326809".equals(pd)){
            menuId="1.8.11";
        }else if("326810".equals(pd)){
            menuId="1.8.12";
        }else if("332021".equals(pd)){
            menuId="1.8.13";
        }else if("333950".equals(pd)){
            menuId="1.8.16";
        }else if("332017".equals(pd)){
            menuId="1.8.15";
        }else if("332023".equals(pd)){
            menuId="1.8.14";
        }else if("4gHalfHome".equals(pd)){
            menuId="1.8.18";
        }else if("4gHalfPrc".equals(pd)){
            menuId="1.8.17";
        }else if("8000610900".equals(pd)){
            menuId="1.8.19";
        }else if("8000610700".equals(pd)){
            menuId="1.8.20";
        }else if("8000616600".equals(pd)){
            menuId="1.8.21";
        }

        MLog.d(TAG, "menuId:"+menuId+",pd:"+pd);
        // The same menuId, null included, goes to both the click log and the per-menu counter.
        DBUtil.saveClickLog(menuId);
        HbDataBaseHelper.incrementCount(mContext, menuId);// 统计计数

    }
    
    /**
     * 功能描述:弹出对话框(输入密码界面)
     * 
     * 
     * @see android.app.Dialog
     */
    private void transactionDialogShow() {
        // 如果之前已经办理过其它流量包则弹出提示不能重复办理
        if (mContext.isTransaction && flowBean.getPb() == 1 && "0".equals(flowBean.getTp())) {
            // The name saved after a successful order (handler case 2) is cut at the first
            // full-width "（". For example, "A（B）" shows as "A". With no bracket the whole string
            // is shown, and with nothing saved the default "" is used.
            String str = SharedPreferencesUtil.getString(mContext, "pn", "");
            int index = str.indexOf("（");
            if (index == -1) {
                index = str.length();
            }
            MyToast.show(mContext, "您已办理了" + str.substring(0, index) + "，不能重复办理其他流量包");
            return;
        }
        // 拿到显示view，并设置显示title
        View view = LayoutInflater.from(mContext).inflate(R.layout.insure_service_pwd_dialog2, null);
        // The dialog is shown first, and only then does it get its transparent window background
        // and content view; the 32-pixel side padding is set on the inflated view itself.
        mDialog = new Dialog(mContext);
        view.setPadding(32, 0, 32, 0);
        mDialog.show();// 显示对话框
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.dialog_top);
        TextView closeOpenNotify = (TextView) view.findViewById(R.id.close_open_notify);
        String mTitle = flowBean.getPn();
        final EditText servicePwdTv = (EditText) view.findViewById(R.id.service_pwd);
        final Button ok = (Button) view.findViewById(R.id.login_insure_ok);
        // Only pb 1 and pb 2 set the title and button text here, because addListence disables the
        // button for every other pb value.
        if (flowBean.getPb() == 1) {
            title.setText("办理" + mTitle);
            ok.setText("确认办理");
        } else if (flowBean.getPb() == 2) {
            // Same cut as the repeat-order toast: for example, "A（B）" becomes the title
            // "退订A（次月生效）".
            int index = mTitle.indexOf("（");
            if (index == -1) {
                index = mTitle.length();
            }
            title.setText("退订" + mTitle.substring(0, index) + "（次月生效）");
            ok.setText("确认退订");
        }
        Button cancel = (Button) view.findViewById(R.id.login_insure_cancel);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.hideSoftInput(view);
                String pwd = servicePwdTv.getText().toString();
                // An empty password keeps the dialog open. Otherwise the dialog is dismissed but
                // kept in mDialog for a retry.
                if (TextUtils.isEmpty(pwd)) {
                    MyToast.show(mContext, "请输入服务密码！");
                    return;
                } else {
                    mDialog.dismiss();
                    validateWomPass(pwd);
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
    
    
    /**
     * 功能描述:校验服务密码
     @param pwd:password */
    private void validateWomPass(String pwd) {
        handler.sendEmptyMessage(0);
        CheckPwdReqBean cpBean = new CheckPwdReqBean();
        cpBean.setNum(num);
        cpBean.setPwd(pwd);

        HttpTools.addRequest(mContext, cpBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, response);
                sendHandlerMessage(3,new BaseResponseBean(response));
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MLog.d(TAG, erro.toString());
                handler.sendEmptyMessage(1);
            }
        });
    }
    
    /**
     * 功能描述 : 流量包办理接口
     */
    private void flowConduct() {
        FlowConDuctReqBean fdBean = new FlowConDuctReqBean();
        fdBean.setNum(num);
        fdBean.setVd(flowBean.getPd());
        HttpTools.addRequest(mContext, fdBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, response);
                sendHandlerMessage(2,new FlowConDuctResBean(response));
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MLog.e(TAG, erro.toString());
                handler.sendEmptyMessage(1);
            }
        });
    }
    
    /**
     * 功能描述:退订接口
     */
    private void doUnsubscribe() {
        FlowUnConDuctReqBean fcdBean = new FlowUnConDuctReqBean();
        fcdBean.setNum(num);
        fcdBean.setCode(flowBean.getPd());
        HttpTools.addRequest(mContext, fcdBean, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, response);
                sendHandlerMessage(4,new BaseResponseBean(response));
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                MLog.e(TAG, erro.toString());
                handler.sendEmptyMessage(1);
            }
        });
    }
    
    
    /**
     * 功能描述:弹出短信办理对话框 
     * 
     * @param msg:
     *            弹框上显示的文字, fBean 流量包信息(pc 为办理短信的指令)
     */
    private void showTransactionDialogInfo(String msg, final FlowBagBean fBean) {
        // 拿到显示view，并设置显示title
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_confirm_dialog, null);
        final Dialog dialog = new Dialog(mContext);
        view.setPadding(32, 0, 32, 0);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        
        // 得到加载view
        final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText(msg);
        final TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
        dialogContent.setText("或者编辑短信【" + fBean.getPc() + "】发送到10010即可办理。"+fBean.getPn());

        final Button ok = (Button) view.findViewById(R.id.dialog_ok);
        final Button cancel = (Button) view.findViewById(R.id.dialog_cancel);

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri smsToUri = Uri.parse("smsto:10010");

                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

                intent.putExtra("sms_body", fBean.getPc());

                mContext.startActivity(intent);
                return;
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                return;
            }
        });
    }
    
    /**
     * 修改支付界面
     * 
     * @param conductWeb
     */
    private void updateView(FlowConDuctResBean conductWeb) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.manage_call_back_pwd_dialog, null);
        final Dialog dialog = new Dialog(mContext);
        view.setPadding(32, 0, 32, 0);

        dialog.show();// 显示对话框

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.transaction_title_remain);
        TextView flowRemain = (TextView) view.findViewById(R.id.transaction_flow_remain);
        TextView flowRemainNow = (TextView) view.findViewById(R.id.transaction_flow_now);
        TextView flowPer = (TextView) view.findViewById(R.id.transaction_flow_per);
        TextView flowPerNow = (TextView) view.findViewById(R.id.transaction_flow_per_now);
        TextView fee = (TextView) view.findViewById(R.id.transaction_flow_fee);
        TextView feeNow = (TextView) view.findViewById(R.id.transaction_flow_fee_now);
        Button ok = (Button) view.findViewById(R.id.transaction_flow_ok);

        title.setText(conductWeb.getXfe() + "元流量包订购成功!");
        flowRemain.setText(conductWeb.getSyo() + " MB");
        flowRemainNow.setText(conductWeb.getSyt() + " MB");
        flowPer.setText(conductWeb.getRjo() + " MB");
        flowPerNow.setText(conductWeb.getRjt() + " MB");
        fee.setText(conductWeb.getHfo() +" 元");
        feeNow.setText(conductWeb.getHft() + " 元");

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mContext.doFlowPre();
            }
        });
        return;
    }
    
    /**
     * Wraps a parsed reply in a Message so the next step runs in handleMessage and not inside the
     * network listener.
     */
    private void sendHandlerMessage(int what,Object obj){
        Message msg=new Message();
        msg.what=what;
        msg.obj=obj;
        handler.sendMessage(msg);
    }
    
    /**
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * Looper of the thread that creates this view. Message codes: 0 shows loading, 1 is a network
     * failure, 2 is the order reply, 3 the password-check reply and 4 the unsubscribe reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                LoadingDialog.showDialog(mContext);
                
                break;
            case 1:
                LoadingDialog.dismissDialog(mContext);
                MyToast.show(mContext, "网络连接失败，请稍后再试！");
                break;
            case 2: {
                LoadingDialog.dismissDialog(mContext);
                FlowConDuctResBean conductWeb = (FlowConDuctResBean) msg.obj;
                if (conductWeb.isSuccess()) {
                    // Marks the activity as having ordered, which makes transactionDialogShow
                    // block later orders of packages with pb 1 and tp "0".
                    mContext.isTransaction = true;
                    // 保存办理套餐的
                    SharedPreferencesUtil.putString(mContext, "pn", flowBean.getPn());
                    MyToast.show(mContext, conductWeb.getMessage(), Toast.LENGTH_LONG);
                    updateView(conductWeb);
                    // Packages with tp "2" keep an active button after ordering. All others switch
                    // to the disabled "已办理" look that addListence uses.
                    if(!("2".equals(flowBean.getTp()))){
                        transbtn.setText("已办理");
                        transbtn.setEnabled(false);
                        transbtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
                        transbtn.setBackgroundResource(R.drawable.transparent_bg);
                    }
                } else {
                    MyToast.show(mContext, conductWeb.getMessage(), Toast.LENGTH_LONG);
                }
                break;
            }

            case 3: {
                BaseResponseBean result = (BaseResponseBean) msg.obj;
                if (result.isSuccess()) {
                    // The loading dialog from message 0 stays open here, because the follow-up
                    // request's handler case closes it.
                    if (flowBean.getPb() == 1) {
                        flowConduct();
                    } else if (flowBean.getPb() == 2) {
                        doUnsubscribe();
                    }
                } else {
                    LoadingDialog.dismissDialog(mContext);
                    String str = result.getMessage();
                    if (!TextUtils.isEmpty(str)) {
                        MyToast.show(mContext, str);
                    }
                    // A rejected password shows the dismissed password dialog again; its view is
                    // the same one, so the typed text is still there.
                    mDialog.show();
                }
                break;
            }

            case 4: {
                LoadingDialog.dismissDialog(mContext);
                BaseResponseBean bean = (BaseResponseBean) msg.obj;
                if (bean.isSuccess()) {
                    // Success refreshes the list through the activity, and the toast shows the
                    // server message in both cases.
                    mContext.doFlowPre();
                }
                MyToast.show(mContext, bean.getMessage());
                break;
            }

            default:
                break;
            }

        }
    };

    
}
