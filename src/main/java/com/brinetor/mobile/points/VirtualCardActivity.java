/*
 * Shows one redeemed gift, passed in the launching Intent under "data", and lets the user share it
 * or, for any state other than 2, delete it. initData fills the bound text views, hides the
 * card-number or password row when that value is empty, picks one text size for both, then calls
 * setBarRightAction to add the action-bar buttons. The share button opens a platform picker,
 * records the choice and shares text with the gift name filled in. The delete button opens a
 * confirm dialog whose confirm button calls deleteMyGift, and a successful delete returns
 * RESULT_OK and closes the screen.
 */
package com.brinetor.mobile.points;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.points.comm.DeleteGiftReqBean;
import com.brinetor.mobile.wom.points.comm.GiftInfoResBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 卡券详情界面
 *
 */
@ContentViewById(R.layout.activity_virtualcard)
public class VirtualCardActivity extends BaseActivity {

    @ViewById(R.id.virtualc_actionbar)
    UIActionBar actionbar;

    @ViewById(R.id.virtualc_name)
    TextView name;

    @ViewById(R.id.virtualc_points)
    TextView points;

    @ViewById(R.id.virtualc_validity)
    TextView validity;

    @ViewById(R.id.virtualc_exchange_time)
    TextView exchangeTime;

    @ViewById(R.id.virtualc_serial_num)
    TextView serialNum;

    @ViewById(R.id.virtualc_kh_layout)
    LinearLayout kh_layout;

    @ViewById(R.id.virtualc_pwd_layout)
    LinearLayout pwd_layout;

    @ViewById(R.id.virtualc_kh)
    TextView kh;

    @ViewById(R.id.virtualc_pwd)
    TextView pwd;

    @ViewById(R.id.virtualc_explain)
    TextView explain;

    /**
     * Set once in initData and read later by setBarRightAction, buildShareContent and
     * deleteMyGift, so none of those may run before initData has filled it.
     */
    private GiftInfoResBean data;
    private Dialog shareDialog;
    /**
     * Built at most once, in setBarRightAction and only when the delete action is offered; the
     * delete action and both dialog buttons all use this same instance.
     */
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        actionbar.setTitle("礼品详情");
        actionbar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
        actionbar.setOnLeftBtnToBack(this, true);
    }


    @Override
    public void initData() {
        super.initData();
        // The extra must hold a GiftInfoResBean, because every line below and every later callback
        // reads fields of this object.
        data = (GiftInfoResBean) getIntent().getSerializableExtra("data");
        name.setText(data.name);
        points.setText(data.exchangePoints + "沃贝");
        validity.setText(data.peri);
        exchangeTime.setText(data.exchangeTime);
        serialNum.setText(data.fn);
        explain.setText(data.giftDescr);
        // Called only after data is set, because the choice of actions depends on data.state.
        setBarRightAction();
        // Spaces are stripped only to test for emptiness and length; the text shown below keeps
        // them. For example, a 24-character cno holding 4 spaces counts as 20, so it still gets
        // the large size.
        String cardNo = data.cno.replaceAll(" ", "");
        String password = data.cpwd.replaceAll(" ", "");
        // Only the lengths are logged: the card number and password stay out of the log.
        MLog.d("yr", "cardNo.length=" + cardNo.length());
        MLog.d("yr", "password.length=" + password.length());
        // A value made only of spaces strips to length 0, so its row is hidden just like a truly
        // empty value.
        if (password.length() == 0) {
            pwd_layout.setVisibility(View.GONE);
        } else {
            pwd_layout.setVisibility(View.VISIBLE);
        }
        if (cardNo.length() == 0) {
            kh_layout.setVisibility(View.GONE);
        } else {
            kh_layout.setVisibility(View.VISIBLE);
        }
        // Both views get one shared size, decided by whichever value is longer: 21 characters in
        // either one switches both to the normal size, and 20 or fewer in both keeps the
        // extra-large size.
        if (cardNo.length() > 20 || password.length() > 20) {
            kh.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
            pwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_normal));
        } else {
            kh.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_xl));
            pwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_xl));
        }
        kh.setText(data.cno);
        pwd.setText(data.cpwd);
    }

    private void setBarRightAction() {
        UIActionBar.ActionList acList = new UIActionBar.ActionList();
        acList.add(new UIActionBar.Action() {
            @Override
            public void performAction(View view) {
                // A new picker is built on each tap and held only in this local variable.
                ShareEditDialog shareDialog = new ShareEditDialog(VirtualCardActivity.this, new ShareEditDialog.WayCallBackListener() {
                    @Override
                    public void wayCallBack(SHARE_MEDIA way) {
                        ShareContentUtils mShareUtil = new ShareContentUtils(VirtualCardActivity.this);
                        // The share text and the log id both depend on the platform the user
                        // picked, so they are fetched inside this callback and not beforehand.
                        ShareContent sc = mShareUtil.getShareContent(ShareContent.TYPE_GIFT, way);
                        String menuId = mShareUtil.getMenuId(ShareContentUtils.MY_GIFT_SHARE, way);
                        // The chosen menu id is recorded through both DBUtil and HbDataBaseHelper
                        // before the share starts.
                        DBUtil.saveClickLog(menuId);
                        // Must run before ShareManager.share so the outgoing text already carries
                        // the gift name.
                        buildShareContent(sc);
                        HbDataBaseHelper.incrementCount(VirtualCardActivity.this,menuId);
                        // The completion callback is empty, so nothing on this screen changes
                        // after a share finishes.
                        ShareManager.share(VirtualCardActivity.this, sc, new ShareManager.ShareCallBackListener() {
                            @Override
                            public void onComplete(ShareContent sc) {
                            }
                        });
                    }
                });
                shareDialog.show();
            }

            @Override
            public int getDrawable() {
                return R.drawable.p_share_img;
            }
        });
        // For state 2 only the share icon is added; every other state also gets the delete icon
        // and its confirm dialog.
        if (data.state != 2) {
            // The dialog view is inflated once here and then reused each time the delete icon is
            // tapped.
            View deleteDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prompts_comfirm, null);
            ImageButton closeBtn = (ImageButton) deleteDialogView.findViewById(R.id.close_wlan_dialog);
            TextView msgText = ((TextView) deleteDialogView.findViewById(R.id.msg_text));
            msgText.setText("您确定要删除该礼品？");
            Button comfirmBtn = (Button) deleteDialogView.findViewById(R.id.comfirm_btn);
            // The current field value is passed in, which is null on this first and only call.
            deleteDialog = DialogUtils.getDialog(this, deleteDialogView, deleteDialog);
            acList.add(new UIActionBar.Action() {
                @Override
                public void performAction(View view) {
                    deleteDialog.show();
                }

                @Override
                public int getDrawable() {
                    return R.drawable.p_delete_img;
                }
            });

            comfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteMyGift only starts the request, so the dialog closes at once while the
                    // loading dialog shown inside deleteMyGift covers the wait.
                    deleteMyGift();
                    deleteDialog.dismiss();
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        // Actions are added in list order: share first, then delete when it is present.
        actionbar.addRightAction(acList);
    }

    private void buildShareContent(ShareContent sc) {
        String content = sc.getContent();
        content = content.replace("@gift", data.name);
        sc.setContent(content);
    }

    private void deleteMyGift() {
        LoadingDialog.showDialog(this);
        DeleteGiftReqBean req = new DeleteGiftReqBean();
        // The server is told which gift to delete by the stored phone number together with
        // data.fn.
        req.num = new UserInfoSharedPreferences(this).getPhoneNumber();
        req.fn = data.fn;
        HttpTools.addRequest(this, req, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String response, int code) {
                LoadingDialog.dismissDialog(VirtualCardActivity.this);
                BaseResponseBean resBean = new BaseResponseBean(response);
                // The server's message is shown whether or not the delete succeeded.
                MyToast.show(VirtualCardActivity.this, resBean.getMessage());
                // Only on success is RESULT_OK returned and the screen closed; on failure the
                // screen stays open and the delete icon can be used again.
                if (resBean.isSuccess()) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                // On a network error no result is set and the screen stays open.
                MyToast.show(VirtualCardActivity.this, "网络链接失败");
                LoadingDialog.dismissDialog(VirtualCardActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        // UmengUtils.onResume and UmengUtils.onPause are called as a pair, one from each of these
        // lifecycle methods.
        UmengUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }
}
