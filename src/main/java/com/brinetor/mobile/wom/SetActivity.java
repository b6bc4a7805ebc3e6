/*
 * Settings screen that shows the login state, the WLAN login mode and the app version, and opens
 * the login, broadband, help, share, feedback and about pages. Most taps are recorded twice,
 * through DBUtil.saveClickLog and HbDataBaseHelper.incrementCount, each with the same per-control
 * id string. The WLAN mode is an int stored under "wlanSettingsVal": the dialog's buttons write
 * it, updateWlanLoginSetType shows it as a label, and showWlanSetDialog highlights it. Version
 * state lives in mUpdateVersionResBean. initData fills it from the Intent and a server request can
 * replace it, and setUpdateVersionView and the check button's handler both decide their branch
 * from it. userInfoShared is built in initData, and onResume, updateVersion and toLoginPage all
 * read it afterwards.
 */
package com.brinetor.mobile.wom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.broadband.BbServicesLoginActivity;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.UpdateVersionReqBean;
import com.brinetor.mobile.wom.bean.comm.UpdateVersionResBean;
import com.brinetor.mobile.wom.bean.event.SignInDotEvent;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.dialog.DownloadTaskDialog;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

/**
 * 设置界面
 */
@ContentViewById(R.layout.activity_set)
public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to MLog when the version response is logged.
     */
    protected static final String TAG = SetActivity.class.getSimpleName();

    @ViewById(R.id.wlan_setting_btn)
    RelativeLayout wlanSettingBtn;

    @ViewById(R.id.about_us_button)
    RelativeLayout aboutUsBtn;

    @ViewById(R.id.current_version_tv)
    TextView currentVersionTv;

    @ViewById(R.id.update_progressbar)
    ProgressBar updateProgressbar;

    @ViewById(R.id.check_update_btn)
    Button checkUpdateBtn;

    /**
     * Built once in initWlanSetDialog and reused on every opening; showWlanSetDialog only
     * recolours the three choice buttons before showing it.
     */
    private Dialog wlanSetDialog;

    private View wlanView;

    private Button autoButton;

    private Button remainderButton;

    private Button noOperatebutton;

    /**
     * Set in onCreate and later used by the anonymous listeners, where a bare this would refer to
     * the listener rather than the Activity.
     */
    private Context mContext;

    @ViewById(R.id.broadband_bind_btn)
    RelativeLayout broadbandBindBtn;// 宽带业务绑定

    @ViewById(R.id.login_button)
    TextView loginButton;

    @ViewById(R.id.login_image)
    ImageView loginImage;

    @ViewById(R.id.share_button)
    RelativeLayout shareBtn;

    @ViewById(R.id.feedback_button)
    RelativeLayout feedbackBtn;

    @ViewById(R.id.help_text_button)
    RelativeLayout helpeBtn;// 帮助说明

    @ViewById(R.id.user_info_tv)
    TextView userInfoTv;

    /**
     * Stays null until initData runs, so setLoginInfo (via onResume), updateVersion and
     * toLoginPage all depend on initData having run first.
     */
    private UserInfoSharedPreferences userInfoShared = null;

    @ViewById(R.id.auto_wlan_login)
    TextView autoWlanLogin;

    /**
     * 首页标题栏
     */
    @ViewById(R.id.ui_actionbar_home)
    UIActionBar mUIActionBar;
    /**
     * Latest version result, or null when none is known; it is replaced by every server response,
     * including failed ones.
     */
    private UpdateVersionResBean mUpdateVersionResBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
    }

    @Override
    public void initComponents() {
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        mUIActionBar.setTitle("设置");
        mUIActionBar.setOnLeftBtnToBack(this, true);
        // Besides the WLAN dialog, this also attaches the check-update button's listener.
        initWlanSetDialog();
    }

    private void initWlanSetDialog() {
        wlanView = LayoutInflater.from(this).inflate(R.layout.cell_set_wlan_dialog, null);
        autoButton = (Button) wlanView.findViewById(R.id.auto_login_wlan_btn);
        remainderButton = (Button) wlanView.findViewById(R.id.remainder_wlan_btn);
        noOperatebutton = (Button) wlanView.findViewById(R.id.no_operate_btn);
        ImageButton closeBtn = (ImageButton) wlanView.findViewById(R.id.close_wlan_dialog);
        // The current field value is passed in and the returned dialog replaces it; on this first
        // call the field is still null.
        wlanSetDialog = DialogUtils.getDialog(this, wlanView, wlanSetDialog);
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBUtil.saveClickLog("1.1.1.2.1");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.2.1");
                // Values 1, 2 and 3 match the cases in updateWlanLoginSetType and the highlight
                // checks in showWlanSetDialog. The label is refreshed before the dialog closes so
                // the row shows the new mode at once.
                SharedPreferencesUtil.putInt(mContext, "wlanSettingsVal", 1);
                updateWlanLoginSetType();
                wlanSetDialog.dismiss();
            }
        });
        remainderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBUtil.saveClickLog("1.1.1.2.2");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.2.2");
                SharedPreferencesUtil.putInt(mContext, "wlanSettingsVal", 2);
                updateWlanLoginSetType();
                wlanSetDialog.dismiss();
            }
        });
        noOperatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBUtil.saveClickLog("1.1.1.2.3");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.2.3");
                SharedPreferencesUtil.putInt(mContext, "wlanSettingsVal", 3);
                updateWlanLoginSetType();
                wlanSetDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wlanSetDialog.dismiss();
            }
        });

        // Downloads only when a successful result names a version different from the installed
        // one; otherwise it asks the server again. For example, installed "2.0" against a result
        // of "2.1" starts the download, while "2.0" against "2.0", or a null or failed result,
        // sends a new request.
        checkUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldVersion = AppInfo.getVersion(SetActivity.this);
                if (mUpdateVersionResBean != null && mUpdateVersionResBean.isSuccess()
                        && !oldVersion.equals(mUpdateVersionResBean.getVersion())) {
                    String updateUrl = mUpdateVersionResBean.getUrl();
                    // With an empty URL the tap does nothing: no download, no request and no
                    // message.
                    if (!TextUtils.isEmpty(updateUrl)) {
                        HbDataBaseHelper.incrementCount(mContext, "1.1.7");
                        DownloadTaskDialog task = new DownloadTaskDialog(SetActivity.this);
                        // The version string is passed along with the URL as the task's second
                        // argument.
                        task.execute(updateUrl, mUpdateVersionResBean.getVersion());// 开始执行下载版本
                    }
                } else {
                    updateVersion();
                }
            }
        });
    }

    private void updateVersion() {
        // Hides the button while the request is pending so it cannot be tapped again; both
        // callbacks restore it before doing anything else.
        showUpdateProgressbar(true);
        UpdateVersionReqBean req = new UpdateVersionReqBean();
        req.setPhoneNum(userInfoShared.getPhoneNumber());
        req.setChl(AppInfo.getUmengChannel(this));
        // The parsed response replaces any earlier result. On success the view is updated and its
        // message toasted. On failure the message is toasted only if it is non-empty, and because
        // the stored result now reports failure, the next tap sends another request.
        HttpTools.addRequest(this, req, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int id) {
                showUpdateProgressbar(false);
                MLog.d(TAG, response);
                mUpdateVersionResBean = new UpdateVersionResBean(response);
                if (mUpdateVersionResBean.isSuccess()) {
                    setUpdateVersionView(true);
                } else if (!TextUtils.isEmpty(mUpdateVersionResBean.msg)) {
                    MyToast.show(SetActivity.this, mUpdateVersionResBean.msg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                showUpdateProgressbar(false);
                MyToast.show(mContext, "服务器连接失败！");
            }
        });
    }

    private void showUpdateProgressbar(boolean show) {
        // Progress bar and button are kept mutually exclusive: exactly one of them is visible.
        updateProgressbar.setVisibility(show ? View.VISIBLE : View.GONE);
        checkUpdateBtn.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    private void showShareDialog() {
        // The platform the user picks selects both the share content and the menu id that is
        // logged; the completion callback does nothing.
        ShareEditDialog shareDialog = new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
            @Override
            public void wayCallBack(SHARE_MEDIA way) {
                ShareContentUtils mShareUtil = new ShareContentUtils(SetActivity.this);
                ShareContent sc = mShareUtil.getShareContent(ShareContent.TYPE_SETTING, way);
                String menuId = mShareUtil.getMenuId(ShareContentUtils.SET_SHARE, way);
                DBUtil.saveClickLog(menuId);
                HbDataBaseHelper.incrementCount(SetActivity.this, menuId);
                ShareManager.share(SetActivity.this, sc, new ShareManager.ShareCallBackListener() {
                    @Override
                    public void onComplete(ShareContent shareContent) {
                    }
                });
            }
        });
        shareDialog.show();
    }

    @Override
    public void initData() {
        super.initData();
        userInfoShared = new UserInfoSharedPreferences(this);
        updateWlanLoginSetType();
        // 最新版本,没有则为null
        mUpdateVersionResBean = (UpdateVersionResBean) getIntent().getSerializableExtra("data");
        if (mUpdateVersionResBean != null) {
            // The extra carries no success status, so it is marked successful here; without this,
            // setUpdateVersionView and the check button would ignore it.
            mUpdateVersionResBean.setSuccess(true);
        }
        // false means opening the screen shows no toast; only a server response does.
        setUpdateVersionView(false);
    }

    /**
     * Three outcomes: no successful result shows the installed version with "检查"; an equal version
     * shows the up-to-date text with "检查"; a different version shows the new version with "更新".
     * The button text therefore matches the branch its click handler will take. The comparison is
     * plain string equality, so "2.0" and "2.0.0" count as different.
     */
    private void setUpdateVersionView(boolean showToast) {
        String oldVersion = AppInfo.getVersion(this);
        String toastMessage = "";
        if (mUpdateVersionResBean != null && mUpdateVersionResBean.isSuccess()) {
            String newVersion = mUpdateVersionResBean.getVersion();
            if (oldVersion.equals(newVersion)) {
                currentVersionTv.setText("当前版本已为最新：" + oldVersion);
                checkUpdateBtn.setText("检查");
                toastMessage = mUpdateVersionResBean.msg;
            } else {
                currentVersionTv.setText("有新版本：" + newVersion);
                checkUpdateBtn.setText("更新");
                toastMessage = mUpdateVersionResBean.msg;
            }
            if (showToast) {
                MyToast.show(this, toastMessage);
            }
        } else {
            currentVersionTv.setText("当前版本为：" + oldVersion);
            checkUpdateBtn.setText("检查");
        }
    }

    private void updateWlanLoginSetType() {
        // Defaults to 1 when nothing has been saved; any stored value outside 1 to 3 leaves the
        // label text unchanged.
        int wlanSetValue = SharedPreferencesUtil.getInt(SetActivity.this, "wlanSettingsVal", 1);
        switch (wlanSetValue) {
            case 1:
                autoWlanLogin.setText("自动登录");
                break;
            case 2:
                autoWlanLogin.setText("通知栏提醒登录WLAN");
                break;
            case 3:
                autoWlanLogin.setText("无操作");
                break;
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        // All these rows are routed to onClick by view id; the check-update button is wired
        // separately in initWlanSetDialog.
        loginButton.setOnClickListener(this);
        broadbandBindBtn.setOnClickListener(this);
        wlanSettingBtn.setOnClickListener(this);
        helpeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        aboutUsBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(this);
        super.onResume();
        // Runs on every resume, so returning from LoginActivity shows the updated login state.
        setLoginInfo();
    }

    /**
     * When logged in, the text is the phone number, followed by " (name)" only if the user name is
     * non-empty; when logged out, the text view is hidden.
     */
    private void setLoginInfo() {
        if (userInfoShared.isLogin()) {
            loginButton.setText("注销用户");
            String userInfo = userInfoShared.getPhoneNumber();
            if (!TextUtils.isEmpty(userInfoShared.getUserName())) {
                userInfo += " (" + userInfoShared.getUserName() + ")";
            }
            userInfoTv.setText(userInfo);
            userInfoTv.setVisibility(View.VISIBLE);
            loginImage.setImageResource(R.drawable.p_logout_img);
        } else {
            loginButton.setText("点击登录");
            userInfoTv.setVisibility(View.GONE);
            loginImage.setImageResource(R.drawable.p_login_img);
        }
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Each case first records its id in both click stores, then opens its page or dialog.
        switch (view.getId()) {
            case R.id.broadband_bind_btn:// 宽带绑定
                DBUtil.saveClickLog("1.1.1.6");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.6");
                BbServicesLoginActivity.startBbServicesLoginActivity(this);
                break;
            case R.id.login_button:
                DBUtil.saveClickLog("1.1.1.1");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.1");
                toLoginPage();
                break;
            case R.id.wlan_setting_btn:
                DBUtil.saveClickLog("1.1.1.2");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.2");
                showWlanSetDialog();
                break;
            case R.id.help_text_button:
                DBUtil.saveClickLog("1.1.1.3");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.3");
                Intent mIntent = new Intent(this, WebViewActivity.class);// 帮助说明页面
                // The help URL is Configs.HELP_URL plus a fixed path; the url, title and zoom
                // extras are read by WebViewActivity.
                mIntent.putExtra("url", Configs.HELP_URL + "/html/help/list.html");
                mIntent.putExtra("title", "帮助说明");
                mIntent.putExtra("zoom", false);
                startActivity(mIntent);
                break;
            case R.id.share_button:
                DBUtil.saveClickLog("1.1.1.4");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.4");
                showShareDialog();
                break;
            case R.id.feedback_button:
                DBUtil.saveClickLog("1.1.1.5");
                HbDataBaseHelper.incrementCount(mContext, "1.1.1.5");
                toFeedBackPage();
                break;
            case R.id.about_us_button:
                DBUtil.saveClickLog("1.1.6");
                HbDataBaseHelper.incrementCount(mContext, "1.1.6");
                toAboutUsPage();
                break;
            default:
                break;
        }
    }

    private void toAboutUsPage() {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * The same button means logout when logged in. It clears the login flags and password, resets
     * this screen's views, sets the shared SingletonData flags, sends a broadcast and posts a
     * SignInDotEvent(false). In both states LoginActivity is opened afterwards, so logging out
     * also lands on the login page.
     */
    private void toLoginPage() {// 用户登录
        if (userInfoShared.isLogin()) {// 登录变为注销
            userInfoShared.setIsLogin(false);
            userInfoShared.setIsLoginOut(true);// 是否是注销操作
            userInfoShared.setPasswd("");
            if (!userInfoShared.isAutoLogin()) {
                userInfoShared.setPasswd("");
            }
            loginImage.setImageResource(R.drawable.p_login_img);
            userInfoTv.setVisibility(View.GONE);
            loginButton.setText("点击登录");
            SingletonData.getInstance().loginStateChanged = true;
            SingletonData.getInstance().showFeedbackNewImg = false;
            Intent intent = new Intent();
            // Components registered for this action string receive the broadcast and so learn that
            // the login state changed.
            intent.setAction("com.brinetor.mobile.wom.LOGIN_SATE_CHANGED");
            sendBroadcast(intent);
            EventBus.getDefault().post(new SignInDotEvent(false));
        }
        Intent intent = new Intent(this, LoginActivity.class);// 登录页面
        startActivity(intent);

    }

    private void toFeedBackPage() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    private void showWlanSetDialog() {
        // Highlights the stored mode, which defaults to 1 like updateWlanLoginSetType does, so the
        // dialog and the row label agree.
        int value = SharedPreferencesUtil.getInt(SetActivity.this, "wlanSettingsVal", 1);
        int selectColor = getResources().getColor(R.color.blue_color);
        int normalColor =  getResources().getColor(R.color.text_color);
        autoButton.setTextColor(value==1?selectColor:normalColor);
        remainderButton.setTextColor(value==2?selectColor:normalColor);
        noOperatebutton.setTextColor(value==3?selectColor:normalColor);
        wlanSetDialog.show();
    }
}
