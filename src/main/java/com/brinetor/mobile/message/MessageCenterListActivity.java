/*
 * Shows the user's message list. initComponents binds an ArrayAdapter to items, initData fetches
 * the list for the phone from the start intent and refills items, and a tap marks the row read
 * locally before opening MessageDetailsActivity. The adapter and the click handler share the items
 * list, so it is only changed in place and followed by notifyDataSetChanged. Each row's isr value
 * drives its unread dot.
 */
package com.brinetor.mobile.message;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.NumReqBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: /womthr/msg_getList.cst (num) 返回 list[] {mid, tit, time, isr 1 = 已读, ib}; 点击进入消息详情。
 */
@ContentViewById(R.layout.activity_message_center)
public class MessageCenterListActivity extends BaseActivity {
	private static final String TAG = MessageCenterListActivity.class.getSimpleName();
	public static final String LIST_TAG = "/womthr/msg_getList.cst";

	@ViewById(R.id.message_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.message_list)
	ListView listView;
	@ViewById(R.id.message_empty_tv)
	TextView emptyTv;

	private String phone;
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	/**
	 * The phone extra is the only input; initData sends it as num, so callers must pass the number
	 * whose messages are listed.
	 */
	public static void startMessageCenterActivity(Activity activity, String phone) {
		Intent intent = new Intent(activity, MessageCenterListActivity.class);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}

	@Override
	public void initComponents() {
		phone = getIntent().getStringExtra("phone");
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.core_message_center));
		// Layout resource 0 is passed because getView below always inflates cell_message_item
		// itself and never uses a default row view.
		adapter = new ArrayAdapter<JSONObject>(this, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_message_item, parent, false);
				}
				JSONObject o = getItem(position);
				((TextView) convertView.findViewById(R.id.message_item_title)).setText(o.optString("tit"));
				((TextView) convertView.findViewById(R.id.message_item_time)).setText(o.optString("time"));
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the dot
				// shows.
				convertView.findViewById(R.id.message_item_dot)
						.setVisibility(o.optInt("isr") == 1 ? View.INVISIBLE : View.VISIBLE);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// emptyTv shows whenever the adapter is empty, which includes the time before the answer
		// arrives and after a failed or empty reply.
		listView.setEmptyView(emptyTv);
	}

	@Override
	public void initData() {
		LoadingDialog.showDialog(this);
		HttpTools.addRequest(this, new NumReqBean(LIST_TAG, phone), new DialogResponseListener(this, "连接服务器失败！") {
			@Override
			protected void onAnswer(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (!json.optBoolean("success")) {
						MyToast.show(MessageCenterListActivity.this, json.optString("msg"));
						return;
					}
					JSONArray list = json.optJSONArray("list");
					// items is cleared only after success is confirmed, so a failed reply keeps
					// the current rows; a non-object entry throws into the catch before
					// notifyDataSetChanged runs.
					items.clear();
					for (int i = 0; list != null && i < list.length(); i++) {
						items.add(list.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					MLog.e(TAG, "message list", e);
				}
			}
		});
	}

	@Override
	public void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject o = items.get(position);
				try {
					// Changing isr in memory hides the dot at once, without a reload of the list.
					o.put("isr", 1);
				} catch (Exception e) {
					MLog.e(TAG, "", e);
				}
				adapter.notifyDataSetChanged();
				// 首页重新查询未读消息
				SingletonData.getInstance().readNewMessageFlag = true;
				Intent intent = new Intent(MessageCenterListActivity.this, MessageDetailsActivity.class);
				intent.putExtra("msgId", o.optString("mid"));
				// isPush false skips the login redirect in the detail screen, and isShowBar 0
				// hides its bottom bar, because the list is already behind it.
				intent.putExtra("isPush", false);
				intent.putExtra("isShowBar", 0);
				startActivity(intent);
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
