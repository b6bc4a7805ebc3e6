/*
 * Shows the user's sign-in screen and performs the daily sign-in. startSignInActivity fetches the
 * main sign-in data for the stored phone number. On success it opens this activity with the raw
 * response as the "data" extra when type is 1, or a web view at the returned url otherwise.
 * initData parses that extra to fill the graph, the nwb value and the tip, and locks the sign-in
 * button if issign is 1. Tapping sign-in sends the sign-in request; a successful reply redraws the
 * graph, animates the award, updates the texts, locks the button and posts SignInDotEvent(false).
 */
package com.brinetor.mobile.wom.module.signin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.points.ActiListActivity;
import com.brinetor.mobile.utils.AnimatorUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.event.SignInDotEvent;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.signin.bean.SignInMainReqBean;
import com.brinetor.mobile.wom.module.signin.bean.SignInMainResBean;
import com.brinetor.mobile.wom.module.signin.bean.SignInReqBean;
import com.brinetor.mobile.wom.module.signin.bean.SignInResBean;
import com.brinetor.mobile.wom.module.signin.widget.SignInGraphView;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import de.greenrobot.event.EventBus;

@ContentViewById(R.layout.activity_sign_in)
public class SignInActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SignInActivity.class.getSimpleName();

    @ViewById(R.id.sign_in_graph_view)
    private SignInGraphView mSignInGraphView;
    @ViewById(R.id.ui_actionbar)
    private UIActionBar mUIActionBar;
    @ViewById(R.id.sigin_in_for_day)
    private TextView mSiginInForDay;
    @ViewById(R.id.sign_in_anim_text)
    private TextView mSignInAnimText;

    @ViewById(R.id.my_wobei_value)
    private TextView mMyWobeiValue;

    @ViewById(R.id.sign_in_btn)
    private Button mSignInBtn;
    @ViewById(R.id.grab_wobei_btn)
    private Button mGrabWobeiBtn;

    @Override
    public void initComponents() {
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mUIActionBar.setTitle("我的签到");
    }

    @Override
    public void initData() {
        super.initData();
        // Holds the raw JSON of the main response that startSignInActivity put there, so the data
        // is parsed again here instead of being fetched a second time.
        String str = getIntent().getStringExtra("data");

        SignInMainResBean mainResBean = new SignInMainResBean(str);
        // hsc becomes the signed count, tparr the gift indexes and warn the tip drawn beside the
        // last point; the view only stores them and builds its points on its first draw.
        mSignInGraphView.setSignInData(mainResBean.hsc, mainResBean.tparr, mainResBean.warn);
        mMyWobeiValue.setText(mainResBean.nwb);
        mSiginInForDay.setText(mainResBean.tip);
        // An issign of 1 locks the button up front, so a second sign-in request can't be sent from
        // this screen.
        if (mainResBean.issign == 1) {
            setButtonSigned();
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        mSignInBtn.setOnClickListener(this);
        mGrabWobeiBtn.setOnClickListener(this);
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

    public static void startSignInActivity(final Context context) {
        // context must be an Activity, because it is cast here and in both callbacks to show and
        // dismiss the loading dialog.
        LoadingDialog.showDialog((Activity) context);
        SignInMainReqBean reqBean = new SignInMainReqBean();
        reqBean.num = UserInfoSharedPreferences.getPhoneNumber(context);
        HttpTools.addRequest(context, reqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                // Dismissed before parsing so the dialog closes on every outcome.
                LoadingDialog.dismissDialog((Activity) context);
                SignInMainResBean resBean = new SignInMainResBean(response);
                if (resBean.isSuccess()) {
                    // Only type 1 opens the native screen; any other value, including 0 when the
                    // reply has no type key, goes to the web page at url.
                    if (resBean.type == 1) {
                        Intent startIntent = new Intent(context, SignInActivity.class);
                        // The whole response string is forwarded, not the parsed bean, and
                        // initData rebuilds the bean from it.
                        startIntent.putExtra("data", response);
                        context.startActivity(startIntent);
                    } else {
                        Intent startIntent = new Intent(context, WebViewActivity.class);
                        startIntent.putExtra("title", "我的签到");
                        startIntent.putExtra("url", resBean.url);
                        startIntent.putExtra("showBar", false);
                        context.startActivity(startIntent);
                    }
                } else {
                    // A reply that is not a success shows the message carried in the reply itself.
                    MyToast.show(context, resBean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog((Activity) context);
                MyToast.show(context, "服务器连接失败！");
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.sign_in_btn:
                //1.14.1签到
                HbDataBaseHelper.incrementCount(this, "1.14.1");
                signInReq();
                break;
            case R.id.grab_wobei_btn:
                //1.14.2签到抢卧贝
                HbDataBaseHelper.incrementCount(this, "1.14.2");
                ActiListActivity.startActiListActivity(this);
                break;
        }
    }

    public void signInReq() {
        LoadingDialog.showDialog(this);
        SignInReqBean reqBean = new SignInReqBean();
        reqBean.num = UserInfoSharedPreferences.getPhoneNumber(this);
        HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                // Dismissed first so the dialog closes on both success and failure.
                LoadingDialog.dismissDialog(SignInActivity.this);
                SignInResBean resBean = new SignInResBean(response);
                if (resBean.isSuccess()) {
                    //成功
                    mSignInGraphView.setSignInData(resBean.hsc, resBean.tparr);
                    mSignInGraphView.refreshUI();

                    // aw is shown as "+aw" floating above the value text.
                    startAmin(resBean.aw);
                    mMyWobeiValue.setText(resBean.nwb);
                    mSiginInForDay.setText(resBean.tip);
                    setButtonSigned();
                    // Posted with false on the default EventBus for subscribers outside this
                    // screen.
                    EventBus.getDefault().post(new SignInDotEvent(false));
                } else {
                    //失败
                    MyToast.show(SignInActivity.this, resBean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(SignInActivity.this);
                MyToast.show(SignInActivity.this, "网络连接失败！");
            }
        });
    }

    private void startAmin(String animString) {
        // Made visible on each call because the end listener hides it, so every sign-in can replay
        // the animation.
        mSignInAnimText.setVisibility(View.VISIBLE);
        mSignInAnimText.setText("+" + animString);
        // Puts the text's left edge at the horizontal centre of the value view.
        mSignInAnimText.setX(mMyWobeiValue.getX() + mMyWobeiValue.getWidth() / 2);
        // Runs the alpha and translationY holders built by AnimatorUtils together on one animator,
        // over the 1500 ms set below.
        Animator alphaTranslationAnimator
                = ObjectAnimator.ofPropertyValuesHolder(mSignInAnimText, AnimatorUtils.alpha(1.0f, 0f), AnimatorUtils.translationY(-10, -80.0f));
        alphaTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end so the faded text no longer takes layout space.
                mSignInAnimText.setVisibility(View.GONE);
            }
        });
        alphaTranslationAnimator.setDuration(1500);
        alphaTranslationAnimator.start();
    }

    private void setButtonSigned() {
        // Disabling the button stops further clicks, so onClick can't send the sign-in request
        // again.
        mSignInBtn.setEnabled(false);
        mSignInBtn.setText("已签到");
    }
}
