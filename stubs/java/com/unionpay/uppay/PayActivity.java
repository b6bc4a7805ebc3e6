/*
 * Stand-in for the UnionPay pay screen (com.unionpay.uppay.PayActivity): no payment is possible, so it answers
 * "pay_result" = "fail" at once.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Returns RESULT_OK at once with the caller's tn extra echoed, showing no payment screen.
 */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "银联支付不可用", Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("tn", getIntent().getStringExtra("tn"));
		setResult(RESULT_OK, data);
		finish();
	}
}
