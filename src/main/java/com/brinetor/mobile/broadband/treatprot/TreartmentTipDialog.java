/*
 * Shows a centered tip dialog over a half-dimmed screen, built from a fixed layout; it closes when
 * the mask area inside it is tapped or when Back is released.
 */
package com.brinetor.mobile.broadband.treatprot;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brinetor.mobile.wom.sc.R;

public class TreartmentTipDialog extends Dialog{
	LinearLayout layout;
	LayoutInflater inflater=this.getLayoutInflater();
	private WindowManager.LayoutParams mLp;
	public TreartmentTipDialog(Context context) {
		super(context, R.style.treatDialog);
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_jobs_details_assert, null);
		this.setContentView(view);
		layout=(LinearLayout) view.findViewById(R.id.test_layoutmask);
		// The attributes are edited in place and take effect only once written back with
		// setAttributes.
		mLp = getWindow().getAttributes();
		mLp.gravity=Gravity.CENTER;
		mLp.dimAmount = 0.5f; 
		mLp.alpha = 1.0f; 
		getWindow().setAttributes(mLp); 
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				TreartmentTipDialog.this.dismiss();
				
			}
			
		});
	}

	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first Back key-up, with repeat count zero, dismisses; the event still goes on
		// to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	

}
