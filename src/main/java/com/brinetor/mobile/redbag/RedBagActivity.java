/*
 * Main red-bag screen: a button to send red bags, a layout that leads to opening them, an
 * action-bar entry for the user's own red bags, and a badge showing a number. startRedBagActivity
 * fetches that number with the stored phone number before the screen exists, and passes it as the
 * "No" extra. initData reposts it as a GetNumRedBagEvent on the default EventBus, and onEvent
 * writes it to the badge, hiding the badge when the number is zero.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.redbag.event.GetNumRedBagEvent;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.RedUsefulNumReqBean;
import com.brinetor.mobile.wom.bean.comm.RedUsefulNumResBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import de.greenrobot.event.EventBus;

/**
 * 发送收取红包
 */
@ContentViewById(R.layout.activity_red_bag)
public class RedBagActivity extends BaseActivity implements View.OnClickListener {
    /**
     * red_bag_actionbar
     */
    @ViewById(R.id.red_bag_actionbar)
    UIActionBar mUIActionBar;
    /**
     * 发红包按钮
     */
    @ViewById(R.id.red_bag_send_bag_btn)
    Button sendBagBtn;
    /**
     * 去拆红包布局
     */
    @ViewById(R.id.red_bag_get_bag_layout)
    RelativeLayout getBagLayout;
    private static final String TAG = RedBagActivity.class.getSimpleName();
    @ViewById(R.id.red_bag_number_text)
    TextView bagNumberText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        int toolbarColor = Color.parseColor("#a6473a");
        mUIActionBar.setBackgroundColor(toolbarColor);
        mUIActionBar.setBottomLineVisibility(View.GONE);
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_white_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mUIActionBar.setTitle("红包", Color.WHITE);

        // The right-hand action is plain text; tapping it opens MyRedBagSelectActivity.
        mUIActionBar.addRightAction(
                new UIActionBar.TextAction() {
                    @Override
                    public int getDrawable() {
                        return 0;
                    }

                    @Override
                    public String getText() {
                        return "我的红包";
                    }

                    @Override
                    public void performAction(View view) {
                        MyRedBagSelectActivity.startAct(RedBagActivity.this);
                    }
                });

        mUIActionBar.setRightTextColor(Color.WHITE);
        mUIActionBar.setRightTextSize(16);
        mUIActionBar.setRightTextPadding(20);
    }

    @Override
    public void addListener() {
        super.addListener();
        sendBagBtn.setOnClickListener(this);
        getBagLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // A launch without the extra yields 0, which onEvent turns into a hidden badge.
        int redNo = getIntent().getIntExtra("No", 0);
        // The badge is not set here directly. The event is handled by onEvent, the subscriber
        // method name that this greenrobot EventBus version dispatches to.
        EventBus.getDefault().post(new GetNumRedBagEvent(redNo));
    }

    /**
     * Static entry point: the screen opens only after the request succeeds, with the number as its
     * extra. A rejected response or a network error shows a toast and opens nothing, and the
     * loading dialog is dismissed on both paths.
     */
    public static void startRedBagActivity(final Activity context) {
        LoadingDialog.showDialog(context);
        RedUsefulNumReqBean redUsefulNumReqBean = new RedUsefulNumReqBean();
        redUsefulNumReqBean.phoneNum =  new UserInfoSharedPreferences(context).getPhoneNumber();
        HttpTools.addRequest(context, redUsefulNumReqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String json, int reqCode) {
                MLog.d(TAG, "requestRedUsefulNum" + json);
                LoadingDialog.dismissDialog(context);
                RedUsefulNumResBean redUsefulNumResBean = new RedUsefulNumResBean(json);

                if (redUsefulNumResBean.isSuccess()) {
                    Intent intent = new Intent(context, RedBagActivity.class);
                    intent.putExtra("No", redUsefulNumResBean.no);
                    context.startActivity(intent);

                } else {
                    MyToast.show(context, redUsefulNumResBean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int reqCode) {
                LoadingDialog.dismissDialog(context);
                MyToast.show(context, "网络连接失败！");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_bag_send_bag_btn:
                HbDataBaseHelper.incrementCount(this, "1.1.8.1");
                SendBagActivity.startAct(this);
                break;
            // The whole layout is the click target, so a tap anywhere on it opens
            // GoAndGetRedBagActivity.
            case R.id.red_bag_get_bag_layout:
                HbDataBaseHelper.incrementCount(this, "1.1.8.2");
                GoAndGetRedBagActivity.startAct(this);
                break;

        }
    }

    public void onEvent(GetNumRedBagEvent getNumRedBagEvent) {
        // Zero hides the badge and any other value shows it. The text is written in both cases, so
        // 3 shows "3", while 0 leaves "0" in a hidden view.
        if (getNumRedBagEvent.num == 0) {
            bagNumberText.setVisibility(View.GONE);
        } else {
            bagNumberText.setVisibility(View.VISIBLE);
        }
        bagNumberText.setText(String.valueOf(getNumRedBagEvent.num));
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
