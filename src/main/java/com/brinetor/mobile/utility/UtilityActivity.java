package com.brinetor.mobile.utility;

import android.content.Intent;
import android.view.View;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 实用工具（菜单 1.4）：号码归属地、精彩联通。
 */
@ContentViewById(R.layout.activity_utility)
public class UtilityActivity extends BaseActivity implements View.OnClickListener {

	@ViewById(R.id.utility_actionbar)
	UIActionBar mUIActionBar;

	@ViewById(R.id.utility_attribution)
	View mAttribution;

	@ViewById(R.id.utility_wonderful)
	View mWonderful;

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.utility_title));
		DBUtil.saveClickLog(MenuId.UTILITY_TOOL);
		HbDataBaseHelper.incrementCount(this, MenuId.UTILITY_TOOL);
	}

	@Override
	public void addListener() {
		mAttribution.setOnClickListener(this);
		mWonderful.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.utility_attribution:
			// AttributionActivity logs 1.4.1 itself.
			HbDataBaseHelper.incrementCount(this, MenuId.ATTRIBUTION);
			startActivity(new Intent(this, AttributionActivity.class));
			break;
		case R.id.utility_wonderful:
			Wonderful3GActivity.startWonderful3GActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengUtils.onPause(this);
		super.onPause();
	}
}
