/*
 * Dialog that offers six share targets and reports the tapped one to a callback, with an optional
 * hint line and a reward list. onCreate wires the buttons by pairing WAYS with WAY_IDS and then
 * binds the extras. The two setters store their values and rebind only while the dialog is
 * showing, so values set before it is shown are applied when it is created.
 */
package com.umeng.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台选择对话框: 朋友圈、新浪微博、腾讯微博、QQ空间、QQ好友、微信好友, 可附一行提示或奖励列表。
 */
public class ShareEditDialog extends Dialog {
	public interface WayCallBackListener {
		void wayCallBack(SHARE_MEDIA way);
	}

	/**
	 * WAYS and WAY_IDS are parallel arrays: the button at index i reports WAYS[i]. Both must keep
	 * the same length and order.
	 */
	private static final SHARE_MEDIA[] WAYS = { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN };
	private static final int[] WAY_IDS = { R.id.share_way_wx_circle, R.id.share_way_sina, R.id.share_way_tencent,
			R.id.share_way_qzone, R.id.share_way_qq, R.id.share_way_weixin };

	private final WayCallBackListener listener;
	private String pointMessage;
	private ListAdapter rewardAdapter;

	public ShareEditDialog(Activity context, WayCallBackListener listener) {
		super(context, R.style.core_dialog);
		this.listener = listener;
	}

	/** 对话框顶部的提示语 */
	public void setPointMessage(String msg) {
		pointMessage = msg;
		if (isShowing()) {
			bindExtras();
		}
	}

	/** 奖励结果列表 */
	public void setListRewardMessage(ListAdapter adapter) {
		rewardAdapter = adapter;
		if (isShowing()) {
			bindExtras();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_edit);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < WAY_IDS.length; i++) {
			final SHARE_MEDIA way = WAYS[i];
			findViewById(WAY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs. With a null listener a tap
					// just closes it.
					dismiss();
					if (listener != null) {
						listener.wayCallBack(way);
					}
				}
			});
		}
		findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bindExtras();
	}

	private void bindExtras() {
		TextView msg = (TextView) findViewById(R.id.share_point_msg);
		ListView list = (ListView) findViewById(R.id.share_reward_list);
		// Returns early when the layout lacks either view, so nothing is bound.
		if (msg == null || list == null) {
			return;
		}
		msg.setText(pointMessage);
		// A null or empty hint hides the line, and a null or empty adapter hides the list.
		msg.setVisibility(pointMessage == null || pointMessage.length() == 0 ? View.GONE : View.VISIBLE);
		list.setAdapter(rewardAdapter);
		list.setVisibility(rewardAdapter == null || rewardAdapter.isEmpty() ? View.GONE : View.VISIBLE);
		// With more than four rows the list is fixed at 200 dp, for example 400 px on a screen of
		// density 2.0. With four rows or fewer it keeps its layout height, but a height set
		// earlier is never reset.
		if (rewardAdapter != null && rewardAdapter.getCount() > 4) {
			list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (200 * getContext().getResources().getDisplayMetrics().density)));
		}
	}
}
