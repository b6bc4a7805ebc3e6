package com.brinetor.mobile.wom.feedback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.FeedbackReqBean;
import com.brinetor.mobile.wom.bean.comm.NumReqBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.feedback.adapter.InteractionMsgAdapter;
import com.brinetor.mobile.wom.feedback.bean.InteractionMsg;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 意见反馈会话: 登录用户可看到以往的反馈与客服回复 (/womthr/feedback_getList.cst: list[] {ty 1 回复/2 反馈, con, time}),
 * 并发送新的反馈。
 */
@ContentViewById(R.layout.activity_feedback_msg)
public class FeedbackActivity extends BaseActivity {
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	public static final String LIST_TAG = "/womthr/feedback_getList.cst";

	@ViewById(R.id.feedback_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.feedback_msg_list)
	ListView msgList;
	@ViewById(R.id.feedback_empty_tv)
	TextView emptyTv;
	@ViewById(R.id.feedback_contact_edit)
	EditText contactEt;
	@ViewById(R.id.feedback_msg_edit)
	EditText msgEt;
	@ViewById(R.id.feedback_msg_send)
	Button sendBtn;

	private String phone;
	private boolean isLogin;
	private final LinkedList<InteractionMsg> msgs = new LinkedList<InteractionMsg>();
	private InteractionMsgAdapter adapter;

	public static void startFeedbackActivity(Activity activity, String phone, boolean isLogin) {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("isLogin", isLogin);
		activity.startActivity(intent);
	}

	@Override
	public void initComponents() {
		phone = getIntent().getStringExtra("phone");
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.core_feedback_title));
		adapter = new InteractionMsgAdapter(this, 0, msgs);
		msgList.setAdapter(adapter);
		msgList.setEmptyView(emptyTv);
		contactEt.setVisibility(isLogin ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initData() {
		if (isLogin && !TextUtils.isEmpty(phone)) {
			HbDataBaseHelper.incrementCount(this, "1.1.1.5.2");
			loadMessages();
		}
	}

	@Override
	public void addListener() {
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HbDataBaseHelper.incrementCount(FeedbackActivity.this, "1.1.1.5.1");
				send();
			}
		});
	}

	private void loadMessages() {
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, new NumReqBean(LIST_TAG, phone), new DialogResponseListener(this, "连接服务器失败！") {
			@Override
			protected void onAnswer(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (!json.optBoolean("success")) {
						return;
					}
					JSONArray list = json.optJSONArray("list");
					msgs.clear();
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						msgs.add(new InteractionMsg(o.optInt("ty", InteractionMsg.TYPE_USER), o.optString("con"),
								o.optString("time")));
					}
					adapter.notifyDataSetChanged();
					msgList.setSelection(msgs.size() - 1);
					// 回复已读
					SingletonData.getInstance().showFeedbackNewImg = false;
				} catch (Exception e) {
					MLog.e(TAG, "feedback list", e);
				}
			}
		});
	}

	private void send() {
		final String content = msgEt.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			msgEt.requestFocus();
			MyToast.show(this, "请输入反馈意见", Toast.LENGTH_SHORT);
			return;
		}
		String contact = contactEt.getText().toString().trim();
		FeedbackReqBean bean = new FeedbackReqBean();
		bean.setPhoneNum(isLogin || TextUtils.isEmpty(contact) ? phone : contact);
		bean.setType("");
		bean.setTitle("");
		bean.setContent(content);
		bean.setOtherMessage(MobileInfoUtils.getSysVersion() + "," + AppInfo.getVersion(this) + ","
				+ MobileInfoUtils.getModel() + "," + MobileInfoUtils.getModel() + ","
				+ MobileInfoUtils.getOperatorCode(this));
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, bean, new DialogResponseListener(this, "连接服务器失败！") {
			@Override
			protected void onAnswer(String response) {
				try {
					JSONObject json = new JSONObject(response);
					MyToast.show(FeedbackActivity.this, json.optString("msg"));
					if (json.optBoolean("success")) {
						msgs.add(new InteractionMsg(InteractionMsg.TYPE_USER, content,
								StringUtils.timeMillisToString(0, "yyyy-MM-dd HH:mm")));
						adapter.notifyDataSetChanged();
						msgList.setSelection(msgs.size() - 1);
						msgEt.setText("");
						DBUtil.saveClickLog("1.1.1.5.1");
					}
				} catch (Exception e) {
					MLog.e(TAG, "feedback send", e);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}
}
