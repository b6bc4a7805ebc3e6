/*
 * Screen shown after a recharge: it takes the outcome texts from the starting intent and shows
 * them under a titled action bar with a back button. Its single button records a click under a
 * fixed code in two stores, then closes the screen.
 */
package com.brinetor.mobile.wobeirecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

@ContentViewById(R.layout.activity_rechargeok)
public class RechargeOkActivity extends BaseActivity implements View.OnClickListener {
	@ViewById(R.id.rechargeok_actionbar)
	UIActionBar actionbar;

	@ViewById(R.id.rechargeok_tips)
	TextView tips;
	@ViewById(R.id.rechargeok_num)
	TextView rechargeNum;
	@ViewById(R.id.rechargeok_wobei)
	TextView wobei;
	@ViewById(R.id.rechargeok_btn)
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		actionbar.setTitle("沃贝充值");
		actionbar.setOnLeftBtnToBack(this, true);
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		// The "MESSAGE" extra goes to the rechargeNum view and the "RNO" extra to the wobei view;
		// a missing extra yields null.
		String ti = intent.getStringExtra("TIPS");
		String rn = intent.getStringExtra("RNO");
		String mesg = intent.getStringExtra("MESSAGE");
		tips.setText(ti);
		rechargeNum.setText(mesg);
		wobei.setText(rn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// DBUtil and HbDataBaseHelper receive the same code, so a change to it must be made in
		// both calls.
		DBUtil.saveClickLog("1.1.9.2.1");
		HbDataBaseHelper.incrementCount(this, "1.1.9.2.1");
		finish();
	}

}
