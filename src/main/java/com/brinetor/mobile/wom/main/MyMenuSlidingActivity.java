/*
 * Base activity that attaches a sliding side menu behind the main content. The menu shows the
 * user's login state, gift and point counts, a feedback marker and a red-packet count. onCreate
 * inflates the menu layout, configures the SlidingMenu, creates the shared user-info store and
 * wires the built-in listeners; subclasses attach their own click handlers through the public
 * setters. Each time the menu opens, gift and point counts are fetched again and the header text
 * is rebuilt from the stored phone number and user name. Network results are also copied into
 * SingletonData, and the red-packet count is sent out only as a GetNumRedBagEvent on the EventBus.
 */
package com.brinetor.mobile.wom.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.redbag.event.GetNumRedBagEvent;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.annotation.ViewFactory;
import com.brinetor.mobile.wom.bean.comm.MainGiftInfoReqBean;
import com.brinetor.mobile.wom.bean.comm.MainGiftInfoResBean;
import com.brinetor.mobile.wom.bean.comm.RedUsefulNumReqBean;
import com.brinetor.mobile.wom.bean.comm.RedUsefulNumResBean;
import com.brinetor.mobile.wom.bean.event.UpDateWoBeiNumEvent;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.feedback.FeedbackActivity;
import com.brinetor.mobile.wom.feedback.bean.FeedbackMarkReqBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.UIButtonRedDot;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MyMenuSlidingActivity extends MySlidingFragmentActivity {
    protected static final String TAG = MyMenuSlidingActivity.class.getSimpleName();

    private ImageButton loginImageBtn;
    private TextView userInfoTV;
    private RelativeLayout myGiftLayout;
    private TextView prizesNumberTv;
    private RelativeLayout myPointsLayout;
    private TextView pointsNumberTv;
    private RelativeLayout feedbackLayout;
    private RelativeLayout utilLayout;
    private RelativeLayout wobeiRechargeLayout;
    private RelativeLayout inviteFriendsLayout;
    /**
     * Created in onCreate after the menu is set up. Every request method and listener reads login
     * state and the phone number from it, so none of them may run before onCreate.
     */
    public UserInfoSharedPreferences userInfoShared;
    public SlidingMenu mSlidingMenu;
    private UIButtonRedDot messageBtn;
    private UIButtonRedDot settingBtn;
    private ImageView feedbackNewImage;
    private RelativeLayout mRedUsefulNumLL;
    /**
     * Protected so that subclasses can write the red-packet count. The logged-in path of
     * requestRedUsefulNum does not set it here.
     */
    protected TextView mRedUsefulNumTv;

    private LinearLayout mSlidingMenulView;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu view must exist before setBehindContentView can attach it and before the
        // SlidingMenu is styled.
        inflateView();
        setBehindContentView(mSlidingMenulView);
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // Margin touch mode lets the menu be dragged open only from the screen edge, so swipes
        // elsewhere on the content stay with the content.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Must come before initListener, because its handlers dereference userInfoShared.
        userInfoShared = new UserInfoSharedPreferences(this);
        ViewFactory.InitActivity(this);
        // Pairs with the unregister in onDestroy. Without this call, onEvent would never be
        // delivered.
        EventBus.getDefault().register(this);
        initComponents();
        initListener();
    }


    /**
     * Empty hook called once from onCreate, after EventBus registration and before initListener.
     * Subclasses can override it.
     */
    public void initComponents() {

    }

    /**
     * Inflates with a null parent, so the view gets no layout params until setBehindContentView
     * adds it. All later lookups go through mSlidingMenulView, not the activity content.
     */
    private void inflateView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSlidingMenulView = (LinearLayout) mInflater.inflate(R.layout.cell_home_menu, null);
        messageBtn = (UIButtonRedDot) mSlidingMenulView.findViewById(R.id.message_btn);
        settingBtn = (UIButtonRedDot) mSlidingMenulView.findViewById(R.id.setting_btn);
        loginImageBtn = (ImageButton) mSlidingMenulView.findViewById(R.id.login_image_btn);
        userInfoTV = (TextView) mSlidingMenulView.findViewById(R.id.user_info_tv);
        myGiftLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.my_prizes_layout);
        myPointsLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.my_points_layout);
        feedbackLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.feedback_layout);
        utilLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.util_layout);
        wobeiRechargeLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.wobei_recharge_layout);
        inviteFriendsLayout = (RelativeLayout) mSlidingMenulView.findViewById(R.id.sliding_invite_friends_layout);
        prizesNumberTv = (TextView) mSlidingMenulView.findViewById(R.id.my_prizes_number);
        pointsNumberTv = (TextView) mSlidingMenulView.findViewById(R.id.my_points_number);
        feedbackNewImage = (ImageView) mSlidingMenulView.findViewById(R.id.feedback_new_img);
        mRedUsefulNumLL = (RelativeLayout) mSlidingMenulView.findViewById(R.id.sliding_red_bag_layout);
        mRedUsefulNumTv = (TextView) mSlidingMenulView.findViewById(R.id.sliding_red_bag_number);

    }

    public void initListener() {
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {

                // Counts are refreshed on every open, so the shown values follow the server
                // without any polling.
                requestGiftInfos();
                String userName = userInfoShared.getPhoneNumber();

                // With phone number P and user name N, the header reads "P (N)". With no user name
                // it is just P.
                if (!TextUtils.isEmpty(userInfoShared.getUserName())) {
                    userName += " (" + userInfoShared.getUserName() + ")";
                }
                // When logged out, setUserInfo ignores the built string and shows the login tip
                // instead.
                setUserInfo(userInfoShared.isLogin(), userName);
            }
        });

        loginImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while logged in does nothing. Only logged-out users are logged and sent to
                // LoginActivity.
                if (!userInfoShared.isLogin()) {
                    DBUtil.saveClickLog("1.1.3");
                    // The click log and the local counter use the same key string.
                    HbDataBaseHelper.incrementCount(MyMenuSlidingActivity.this ,"1.1.3");
                    Intent intent = new Intent(MyMenuSlidingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone number is passed even when logged out; the login flag is sent with it
                // so the feedback screen can tell the two cases apart.
                FeedbackActivity.startFeedbackActivity(MyMenuSlidingActivity.this, userInfoShared.getPhoneNumber(), userInfoShared.isLogin());
            }
        });
    }

    /**
     * Click handling for these menu rows comes from the subclass. Until a setter is called,
     * tapping the row does nothing here.
     */
    public void setUtilLayoutOnclickListener(View.OnClickListener listener) {
        utilLayout.setOnClickListener(listener);
    }

    public void setWobeiRechargeLayoutOnClickLIstener(View.OnClickListener listener) {
        wobeiRechargeLayout.setOnClickListener(listener);
    }

    public void setInviteFriendsLayoutOnClickListener(View.OnClickListener listener) {
        inviteFriendsLayout.setOnClickListener(listener);
    }

    public void setMsgBtnOnClickListener(View.OnClickListener listener) {
        messageBtn.setOnButtonClickListener(listener);
    }

    public void setPrizesOnClickListener(View.OnClickListener listener) {
        myGiftLayout.setOnClickListener(listener);
    }

    public void setPointsOnClickListener(View.OnClickListener listener) {
        myPointsLayout.setOnClickListener(listener);
    }

    public void setRedUsefulOnClickListener(View.OnClickListener listener){
        mRedUsefulNumLL.setOnClickListener(listener);
    }

    public void setSettingBtnOnClickListener(View.OnClickListener listener) {
        settingBtn.setOnButtonClickListener(listener);
    }

    public void requestGiftInfos() {
        MainGiftInfoReqBean req = new MainGiftInfoReqBean();
        String phone = userInfoShared.getPhoneNumber();
        // Counts are fetched only for a logged-in user with a stored phone number. Otherwise both
        // counters show 0 and SingletonData is left unchanged.
        if (!TextUtils.isEmpty(phone) && userInfoShared.isLogin()) {

            req.setPhoneNum(phone);
            HttpTools.addRequest(MyMenuSlidingActivity.this, req, new HttpTools.ResponseListener() {

                @Override
                public void onResponse(String response, int code) {
                    MLog.d(TAG, "GiftInfos" + response);

                    MainGiftInfoResBean bean = new MainGiftInfoResBean(response);
                    if (bean.isSuccess()) {
                        MyMenuSlidingActivity.this.setPrizesNumber(bean.getGiftsNum());
                        MyMenuSlidingActivity.this.setPointsNumber(bean.getPointsNum());
                        // Copies the counts into the process-wide SingletonData so other screens
                        // can read them without another request.
                        SingletonData.getInstance().notUsedGiftCount = bean.getGiftsNum();
                        SingletonData.getInstance().pointsCount = bean.getPointsNum();
                    }
                }

                // Failures are ignored, so the menu keeps the counts it showed before.
                @Override
                public void onErrorResponse(VolleyError erro, int code) {

                }
            });

        }else {
            setPrizesNumber(0);
            setPointsNumber(0);
        }
    }

    /**
     * Asks the server for the feedback flag. A flag of "0" turns the marker on and any other value
     * turns it off, and the result is also stored in SingletonData. A missing key or bad JSON is
     * caught and only logged, which leaves the marker as it was.
     */
    void requestFeedbackMark() {
        if (userInfoShared.isLogin()) {
            FeedbackMarkReqBean req = new FeedbackMarkReqBean();
            req.setNum(userInfoShared.getPhoneNumber());
            HttpTools.addRequest(MyMenuSlidingActivity.this, req, new HttpTools.ResponseListener() {

                @Override
                public void onResponse(String response, int code) {
                    try {
                        MLog.d(TAG, "FeedbackMark" + response);
                        JSONObject mJson = new JSONObject(response);
                        boolean success = mJson.getBoolean("success");

                        if (success) {
                            String flag = mJson.getString("flag");
                            boolean showFeedbackNewImg = false;
                            if ("0".equals(flag)) {
                                showFeedbackNewImg = true;
                            }
                            SingletonData.getInstance().showFeedbackNewImg = showFeedbackNewImg;
                            MyMenuSlidingActivity.this.setFeedbackNewImg(showFeedbackNewImg);
                        }
                    }
                    catch (Exception e) {
                        MLog.e(TAG, "", e);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError erro, int code) {

                }
            });

        }

    }

    /**
     * Logged-out users get a count of 0 at once. For logged-in users the server's count is posted
     * as a GetNumRedBagEvent; a failed or unsuccessful response posts nothing.
     */
    void requestRedUsefulNum() {
        if (!userInfoShared.isLogin()) {
            mRedUsefulNumTv.setText(String.valueOf(0));
            // Logged out: no packets to claim, so the red-packet dot goes off too.
            EventBus.getDefault().post(new GetNumRedBagEvent(0));
        } else {
            RedUsefulNumReqBean req = new RedUsefulNumReqBean();
            req.phoneNum = userInfoShared.getPhoneNumber();
            HttpTools.addRequest(MyMenuSlidingActivity.this, req, new HttpTools.ResponseListener() {

                @Override
                public void onResponse(String response, int code) {
                    MLog.d(TAG, "requestRedUsefulNum" + response);
                    RedUsefulNumResBean redUsefulNumResBean = new RedUsefulNumResBean(response);
                    if (redUsefulNumResBean.isSuccess()) {
                        // The count reaches listeners only through this event. The menu's own text
                        // view is not touched on this path.
                        EventBus.getDefault().post(new GetNumRedBagEvent(redUsefulNumResBean.no));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError erro, int code) {

                }
            });
        }
    }

    /**
     * 显示消息按钮 小红点
     */
    public void showMessageBtnRedDot(boolean showRedDot) {
        messageBtn.setRedDotImageVisibility(showRedDot ? View.VISIBLE : View.GONE);
    }

    /**
     * True maps to VISIBLE and false to GONE, so a hidden dot takes no layout space.
     */
    public void showSettingBtnRedDot(boolean showRedDot) {
        settingBtn.setRedDotImageVisibility(showRedDot ? View.VISIBLE : View.GONE);
    }

    public void setFeedbackNewImageVisibility(boolean visible) {
        feedbackNewImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUserInfo(boolean loginStatus, String userInfo) {
        // The passed text is used only when logged in. Logged-out users always see the login tip
        // and the login image.
        if (!loginStatus) {
            loginImageBtn.setImageResource(R.drawable.p_login_img);
            userInfoTV.setText(R.string.slidingmenu_login_tips);
        } else {
            loginImageBtn.setImageResource(R.drawable.p_logout_img);
            userInfoTV.setText(userInfo);
        }
    }

    public void setPrizesNumber(int prizesNumber) {
        // Appending to an empty string turns the int into its decimal text, so 12 becomes "12".
        prizesNumberTv.setText(prizesNumber + "");
    }

    public void setPointsNumber(int pointsNumber) {
        pointsNumberTv.setText(pointsNumber + "");
    }

    public void setFeedbackNewImg(boolean isNew) {
        if (isNew) {
            feedbackNewImage.setVisibility(View.VISIBLE);
        } else {
            feedbackNewImage.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus dispatches this by method name and parameter type. Any post of UpDateWoBeiNumEvent
     * fetches the gift and point counts again.
     */
    public void onEvent(@NonNull UpDateWoBeiNumEvent event) {
        requestGiftInfos();
        MLog.d("yy", "lail");

    }

    @Override
    protected void onDestroy() {
        // Unregistering removes the EventBus reference to this activity, so no event arrives after
        // destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
