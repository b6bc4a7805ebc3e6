package com.brinetor.mobile.wom.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetor.mobile.wom.sc.R;

/**
 * 服务密码错误提示: 显示服务器消息, 可编辑短信 "MMCZ#新密码" 发往 10010 重置服务密码。
 */
public class LoginIsPsdSimpleDialog extends Dialog {
	private final String phone;
	private final String message;

	public LoginIsPsdSimpleDialog(Context context, String phone, String message) {
		super(context, R.style.core_dialog);
		this.phone = phone;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_psd);
		TextView msgTv = (TextView) findViewById(R.id.psd_dialog_msg);
		TextView phoneTv = (TextView) findViewById(R.id.psd_dialog_phone);
		final EditText newPwd = (EditText) findViewById(R.id.psd_dialog_new_pwd);
		Button reset = (Button) findViewById(R.id.psd_dialog_reset_btn);
		Button cancel = (Button) findViewById(R.id.psd_dialog_cancel_btn);
		msgTv.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.core_psd_title) : message);
		phoneTv.setText(TextUtils.isEmpty(phone) ? "" : "手机号码：" + phone);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = newPwd.getText().toString().trim();
				if (!pwd.matches("\\d{6}")) {
					Toast.makeText(getContext(), "请输入6位数字新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10010"));
				intent.putExtra("sms_body", "MMCZ#" + pwd);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), "无法发送短信", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
