/*
 * Screen where the user enters a phone number in num and a value in kh, then confirms a recharge
 * through RechargeOkDialog. The num field starts out holding the stored phone number. Two text
 * watchers keep the confirm button clickable and blue only while both fields pass the same check.
 * The action bar's right action requests page one of the records for the stored number and, on
 * success, hands the parsed result to WobeiRRcordsActivity. userInfo is created in initComponents
 * and read later by that request, so initComponents must run before the action is tapped.
 */
package com.brinetor.mobile.wobeirecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wobeirecharge.bean.RechargeRecordsReqBean;
import com.brinetor.mobile.wobeirecharge.bean.RechargeRecordsResBean;
import com.brinetor.mobile.wobeirecharge.dialog.RechargeOkDialog;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

@ContentViewById(R.layout.activity_wobei_recharge)
public class WobeiRechargeActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewById(R.id.wbrecharge_actionbar)
	UIActionBar actionbar;
	@ViewById(R.id.wbrecharge_num_text)
	TextView numText;
	@ViewById(R.id.wbrecharge_num_edit)
	EditText num;
	@ViewById(R.id.wbrecharge_kh_edit)
	public EditText kh;
	@ViewById(R.id.wbrecharge_btn)
	Button ok;
	UserInfoSharedPreferences userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numLinstener();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		actionbar.setTitle("沃贝充值");
		actionbar.setOnLeftBtnToBack(this, true);
		actionbar.addRightAction(new UIActionBar.TextAction() {
			
			@Override
			public void performAction(View view) {
				DBUtil.saveClickLog("1.1.9.1");
				HbDataBaseHelper.incrementCount(WobeiRechargeActivity.this, "1.1.9.1");
				startWObeiRecordsPage();
			}
			
			@Override
			public int getDrawable() {
				return 0;
			}
			
			@Override
			public String getText() {
				return getResources().getString(R.string.wbrecharge_records);
			}
		});
		ok.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling must come after it; the button
		// then stays disabled until a watcher's check passes.
		ok.setClickable(false);
		userInfo=new UserInfoSharedPreferences(this);
		num.setText(userInfo.getPhoneNumber());
	}
	
	/**
	 * Sets a focus listener on kh and gives both fields the same watcher logic, so an edit to
	 * either field re-checks the button.
	 */
	private void numLinstener(){
		kh.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
                if (hasFocus) {  
                	// The hint numText appears only when kh gains focus and the trimmed number is
                	// short: 10 characters shows it, 11 hides it; INVISIBLE keeps its layout
                	// space.
                	if(num.getText().toString().trim().length()<11){
                		numText.setVisibility(View.VISIBLE);
                	}else{
                		numText.setVisibility(View.INVISIBLE);
                	}
                } 
            }  
        });
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled only when num is exactly 11 characters, untrimmed, and kh has
				// non-whitespace text: "12345678901" with kh " " stays gray, and with kh "a" turns
				// blue.
				if(num.getText().toString().length()==11&&kh.getText().toString().trim().length()>0){
					ok.setClickable(true);
					ok.setBackgroundResource(R.drawable.blue_btn_bg);
				}else{
					ok.setClickable(false);
					ok.setBackgroundResource(R.drawable.gray_btn_bg);
				}
			}
		});
		kh.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if(num.getText().toString().length()==11&&kh.getText().toString().trim().length()>0){
					ok.setClickable(true);
					ok.setBackgroundResource(R.drawable.blue_btn_bg);
				}else{
					ok.setClickable(false);
					ok.setBackgroundResource(R.drawable.gray_btn_bg);
				}
			}
		});
	}
	
	private void startWObeiRecordsPage(){
		LoadingDialog.showDialog(this);
		RechargeRecordsReqBean reqBean=new RechargeRecordsReqBean();
		// The query uses the stored phone number, not what is typed in num, and always asks for
		// the first page.
		reqBean.num=userInfo.getPhoneNumber();
		reqBean.page=1;
		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
			
			@Override
			public void onResponse(String response, int code) {
				// Dismissed in both callbacks, so the loading dialog closes on success and on
				// failure alike.
				LoadingDialog.dismissDialog(WobeiRechargeActivity.this);
				RechargeRecordsResBean resBean=new RechargeRecordsResBean(response);
				if (resBean.isSuccess()) {
					Intent intent=new Intent(WobeiRechargeActivity.this,WobeiRRcordsActivity.class);
					Bundle bundle=new Bundle();
					// The whole parsed bean, list included, goes in as a Serializable extra under
					// "data", and its message goes separately under "MSG".
					bundle.putSerializable("data", resBean);
					intent.putExtras(bundle);
					intent.putExtra("MSG", resBean.getMessage());
					startActivity(intent);
				}else{
					MyToast.show(WobeiRechargeActivity.this, resBean.getMessage());
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(WobeiRechargeActivity.this);
				MyToast.show(WobeiRechargeActivity.this, "网络连接失败！");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wbrecharge_btn:
			DBUtil.saveClickLog("1.1.9.2");
			HbDataBaseHelper.incrementCount(WobeiRechargeActivity.this, "1.1.9.2");
			// Passes the raw, untrimmed texts of both fields to the dialog.
			RechargeOkDialog dialog = new RechargeOkDialog(this,num.getText().toString(),kh.getText().toString());
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts this screen with a plain intent carrying no extras.
	 */
	public static void startWobeiRecharge(Context mContext) {
		Intent intent = new Intent(mContext, WobeiRechargeActivity.class);
		mContext.startActivity(intent);		
	}

}
