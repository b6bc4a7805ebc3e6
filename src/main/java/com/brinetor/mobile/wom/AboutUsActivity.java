/*
 * Shows the about page: initComponents sets up the action bar's back button and title, and
 * initData writes the app's version, prefixed with a fixed product name, into the version text
 * view.
 */
package com.brinetor.mobile.wom;

import android.widget.TextView;

import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 关于我们
 * 
 * 
 */
@ContentViewById(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

	@ViewById(R.id.ui_actionbar_about_us)
	private UIActionBar mUIActionBar;
	@ViewById(R.id.version_tv)
	TextView versionTv;

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);

		mUIActionBar.setTitle("关于我们");

	}

	@Override
	public void initData() {
		super.initData();
		// BaseActivity.onCreate calls this after initComponents, and after
		// ViewFactory.InitActivity, which runs before both hooks.
		versionTv.setText("四川沃助手"+AppInfo.getVersion(this));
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
