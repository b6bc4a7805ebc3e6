/*
 * Lets the user edit an install address passed in the "address" extra and return it.
 * ViewFactory.InitActivity binds the annotated layout and fields before initData and addListener
 * use them. The close icon finishes without setting a result. The confirm icon rejects empty text
 * with a toast and otherwise returns the address with result code 1003.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.annotation.ViewFactory;
import com.brinetor.mobile.wom.sc.R;

@ContentViewById(R.layout.activity_broad_band_edit_address)
public class BroadBandEditAddressActivity extends Activity {
	public static final String TAG = "BroadBandEditAddressActivity";
	
	@ViewById(R.id.edit_address)
	EditText mEditMessage;
	
	@ViewById(R.id.img_edit_address_close)
	ImageView mImageFail;
	
	@ViewById(R.id.img_edit_address_success)
	ImageView mImageSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: mEditMessage, mImageFail and mImageSuccess stay null until this binds
		// the ViewById fields.
		ViewFactory.InitActivity(this);
		initData();
		addListener();
	}

	public void initData(){
		// A missing extra gives null, which leaves the field empty.
		mEditMessage.setText(getIntent().getStringExtra("address"));
		overridePendingTransition(com.umeng.share.R.anim.push_up_in, com.umeng.share.R.anim.push_down_out);
	}
	
	public void addListener(){
		mImageFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mImageSuccess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mAddress = mEditMessage.getText().toString();
				// The text is not trimmed, so a whitespace-only address such as "  " passes this
				// check.
				if(TextUtils.isEmpty(mAddress)){
					MyToast.show(BroadBandEditAddressActivity.this, "安装地址不能为空!");
				}else{
					Intent mIntent = new Intent();
					mIntent.putExtra("address", mAddress);
					// Returns the custom code 1003 instead of RESULT_OK, together with the address
					// extra.
					setResult(1003, mIntent);
					finish();
				}
			}
		});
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
