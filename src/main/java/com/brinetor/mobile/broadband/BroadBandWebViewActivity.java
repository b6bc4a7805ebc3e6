/*
 * Adds a share button to the inherited web view screen's action bar. Tapping it counts a click
 * under MenuId.BROADBAND_RENEWALS_SHARE and opens a ShareEditDialog. When the user picks a medium,
 * ShareContentUtils supplies the broadband share content and a per-medium menu id. That id is
 * logged and counted before ShareManager shares the content.
 */
package com.brinetor.mobile.broadband;

import android.view.View;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class BroadBandWebViewActivity extends WebViewActivity {

    @Override
    public void initComponents() {
        super.initComponents();
        // Runs after super.initComponents(), since the action is added to the inherited
        // mUIActionBar.
        setBarRightAction();
    }

    private void setBarRightAction() {
        mUIActionBar.addRightAction(new UIActionBar.Action() {

            @Override
            public void performAction(View view) {
                HbDataBaseHelper.incrementCount(BroadBandWebViewActivity.this,
                        MenuId.BROADBAND_RENEWALS_SHARE);
                showShareDialog();
            }

            @Override
            public int getDrawable() {
                return R.drawable.p_share_img;
            }
        });
    }

    private void showShareDialog() {
        ShareEditDialog shareDialog = new ShareEditDialog(this,
                new ShareEditDialog.WayCallBackListener() {

                    @Override
                    public void wayCallBack(SHARE_MEDIA way) {
                        // A new ShareContentUtils is built for each chosen medium, so the content
                        // and the menu id are both derived from the medium just picked.
                        ShareContentUtils mShareUtil
                                = new ShareContentUtils(BroadBandWebViewActivity.this);
                        ShareContent sc = mShareUtil.getShareContent(ShareContent.TYPE_BROADBAND, way);
                        String menuId = mShareUtil.getMenuId(ShareContentUtils.BROADBAND_SHARE, way);
                        DBUtil.saveClickLog(menuId);
                        HbDataBaseHelper.incrementCount(BroadBandWebViewActivity.this, menuId);
                        // The completion callback does nothing, so the outcome of a share does not
                        // change this screen.
                        ShareManager.share(BroadBandWebViewActivity.this, sc, new ShareManager.ShareCallBackListener() {
                            @Override
                            public void onComplete(ShareContent shareContent) {
                                //ignore
                            }
                        });
                    }
                });
        shareDialog.show();
    }

    @Override
    protected void onResume() {
        // Both lifecycle hooks call UmengUtils before the super call.
        UmengUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(this);
        super.onPause();
    }
}
