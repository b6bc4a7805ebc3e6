/*
 * Runs the wobei activity screen as two views inside one activity: the activity list, filled from
 * the answer the static starter already fetched, and the gift list of a chosen activity, fetched
 * on tap. mCurrentActi records which view is up; showActis clears it, showGifts sets it, and
 * onBackPressed and onGiftClick read it. An exchange goes confirm prompt, request, success prompt,
 * then share dialog, and one mPromptDialog field is reused for every prompt. Each tap, exchange
 * and share is counted with both DBUtil.saveClickLog and HbDataBaseHelper.incrementCount under a
 * MenuId key.
 */
package com.brinetor.mobile.points;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.points.adapter.ActiGiftListViewAdapter;
import com.brinetor.mobile.points.adapter.ActiListViewAdapter;
import com.brinetor.mobile.points.bean.ActiData;
import com.brinetor.mobile.points.bean.ActiGiftData;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.bean.comm.NumReqBean;
import com.brinetor.mobile.wom.bean.event.UpDateWoBeiNumEvent;
import com.brinetor.mobile.wom.configs.MenuId;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.DialogResponseListener;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.points.comm.ActiGiftListReqBean;
import com.brinetor.mobile.wom.points.comm.PointsListResBean;
import com.brinetor.mobile.wom.points.comm.ExchangeGiftReqBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 沃贝活动（菜单 1.6）：活动列表；点活动看它的礼品，点可兑换的礼品确认后用沃贝兑换，成功后可分享。
 */
@ContentViewById(R.layout.activity_acti_list)
public class ActiListActivity extends BaseActivity {
	private static final String TAG = ActiListActivity.class.getSimpleName();
	/** the wobei activities (answer: PointsListResBean.actiList) */
	private static final String LIST_TAG = "/womthr/points_actiList.cst";
	/** ActiData.state of a running activity. */
	private static final int STATE_RUNNING = 11;

	@ViewById(R.id.acti_actionbar)
	UIActionBar mUIActionBar;

	@ViewById(R.id.acti_listview)
	ListView mActiListView;

	@ViewById(R.id.acti_gift_listview)
	ListView mGiftListView;

	@ViewById(R.id.acti_empty)
	TextView mEmptyText;

	private final List<ActiData> mActis = new ArrayList<ActiData>();
	private final List<ActiGiftData> mGifts = new ArrayList<ActiGiftData>();
	private ActiListViewAdapter mActiAdapter;
	private ActiGiftListViewAdapter mGiftAdapter;
	private ActiData mCurrentActi;
	private String mPhoneNum;
	private Dialog mPromptDialog;

	/**
	 * Fetches the activity list; the screen opens with the raw answer as extra "data" only on success.
	 */
	public static void startActiListActivity(final Activity context) {
		// The request is sent from the caller's screen, so a failure shows only a toast there; the
		// response is parsed here just to test success, and parsed again in initData to fill the
		// list.
		LoadingDialog.showDialog(context);
		NumReqBean bean = new NumReqBean(LIST_TAG, UserInfoSharedPreferences.getPhoneNumber(context));
		HttpTools.addRequest(context, bean, new DialogResponseListener(context, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				MLog.d(TAG, response);
				PointsListResBean resBean = new PointsListResBean(response);
				if (resBean.isSuccess()) {
					// The open is counted only when the screen will actually start, not on a
					// failed fetch.
					DBUtil.saveClickLog(MenuId.ACTI_LIST);
					HbDataBaseHelper.incrementCount(context, MenuId.ACTI_LIST);
					Intent intent = new Intent(context, ActiListActivity.class);
					intent.putExtra("data", response);
					context.startActivity(intent);
				} else {
					MyToast.show(context, resBean.getMessage());
				}
			}
		});
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		// The bar's back button goes through onBackPressed rather than finish, so it first leaves
		// the gift view when one is up.
		mUIActionBar.setOnLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mUIActionBar.setTitle(getString(R.string.acti_list_title));
		mActiAdapter = new ActiListViewAdapter(this, 0, mActis, imageLoader);
		mActiListView.setAdapter(mActiAdapter);
		mGiftAdapter = new ActiGiftListViewAdapter(this, 0, mGifts, imageLoader);
		mGiftListView.setAdapter(mGiftAdapter);
	}

	@Override
	public void initData() {
		mPhoneNum = new UserInfoSharedPreferences(this).getPhoneNumber();
		// The activity list is filled once from the starter's response and is not fetched again
		// while the screen is open.
		mActis.addAll(new PointsListResBean(getIntent().getStringExtra("data")).actiList);
		mActiAdapter.notifyDataSetChanged();
		// showActis chooses between the list and the empty text, so it has to run after mActis is
		// filled.
		showActis();
	}

	@Override
	public void addListener() {
		mActiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DBUtil.saveClickLog(MenuId.ACTI_LIST_CLICK);
				HbDataBaseHelper.incrementCount(ActiListActivity.this, MenuId.ACTI_LIST_CLICK);
				requestGifts(mActis.get(position));
			}
		});
		mGiftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DBUtil.saveClickLog(MenuId.GIFT_LIST_CLICK);
				HbDataBaseHelper.incrementCount(ActiListActivity.this, MenuId.GIFT_LIST_CLICK);
				onGiftClick(mGifts.get(position));
			}
		});
	}

	/** Back from the gift list returns to the activity list. */
	@Override
	public void onBackPressed() {
		// mCurrentActi is non-null only while the gift view is up, so one back press returns to
		// the list and a second one finishes.
		if (mCurrentActi != null) {
			showActis();
		} else {
			finish();
		}
	}

	private void showActis() {
		mCurrentActi = null;
		mUIActionBar.setTitle(getString(R.string.acti_list_title));
		mGiftListView.setVisibility(View.GONE);
		// Example: an empty activity list hides the list and shows "暂无活动"; the gift list is hidden
		// in either case.
		mActiListView.setVisibility(mActis.isEmpty() ? View.GONE : View.VISIBLE);
		mEmptyText.setText("暂无活动");
		mEmptyText.setVisibility(mActis.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showGifts(ActiData acti, List<ActiGiftData> gifts) {
		// Set first so onGiftClick and onBackPressed see the activity whose gifts are now shown.
		mCurrentActi = acti;
		mUIActionBar.setTitle(acti.name);
		// mGifts is refilled in place because the gift adapter holds this same list object.
		mGifts.clear();
		mGifts.addAll(gifts);
		mGiftAdapter.notifyDataSetChanged();
		mActiListView.setVisibility(View.GONE);
		mGiftListView.setVisibility(gifts.isEmpty() ? View.GONE : View.VISIBLE);
		// The empty text view is shared with the activity view, so its wording is reset on every
		// switch.
		mEmptyText.setText("该活动暂无礼品");
		mEmptyText.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The gift view opens only when the reply succeeds; on failure the activity list stays up and
	 * the server message is shown as a toast.
	 */
	private void requestGifts(final ActiData acti) {
		LoadingDialog.showDialog(this);
		ActiGiftListReqBean bean = new ActiGiftListReqBean();
		bean.num = mPhoneNum;
		bean.aid = acti.id;
		HttpTools.addRequest(this, bean, new DialogResponseListener(this, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				PointsListResBean resBean = new PointsListResBean(response);
				if (resBean.isSuccess()) {
					// acti comes from the tapped row, so the view is titled with that row's name.
					showGifts(acti, resBean.giftList);
				} else {
					MyToast.show(ActiListActivity.this, resBean.getMessage());
				}
			}
		});
	}

	/** Only a gift of a running activity whose countdown is over can be exchanged. */
	private void onGiftClick(final ActiGiftData gift) {
		// State 11 means running; a larger state shows "活动已结束", and a smaller one or no current
		// activity shows "活动尚未开始", so state 12 reads as ended and state 10 as not started.
		if (mCurrentActi == null || mCurrentActi.state != STATE_RUNNING) {
			MyToast.show(this, mCurrentActi != null && mCurrentActi.state > STATE_RUNNING ? "活动已结束" : "活动尚未开始");
			return;
		}
		// Any non-zero countdown blocks the exchange and shows the start time; only exactly 0
		// passes.
		if (gift.countdown != 0) {
			MyToast.show(this, gift.stime + " 开始兑换");
			return;
		}
		// Nothing is sent until the user confirms; the close button only dismisses the prompt.
		showPrompt("确定花费" + gift.points + "沃贝兑换" + gift.name + "？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPromptDialog.dismiss();
				exchange(gift);
			}
		});
	}

	private void exchange(final ActiGiftData gift) {
		// The exchange is counted when the request is sent, before the result is known, so failed
		// exchanges are counted too.
		DBUtil.saveClickLog(MenuId.GIFT_EXCHANGE);
		HbDataBaseHelper.incrementCount(this, MenuId.GIFT_EXCHANGE);
		LoadingDialog.showDialog(this);
		ExchangeGiftReqBean bean = new ExchangeGiftReqBean();
		bean.num = mPhoneNum;
		bean.gid = gift.id;
		HttpTools.addRequest(this, bean, new DialogResponseListener(this, "网络连接失败！") {
			@Override
			protected void onAnswer(String response) {
				// A plain BaseResponseBean is enough because only the success flag and the message
				// are read.
				BaseResponseBean resBean = new BaseResponseBean(response);
				if (!resBean.isSuccess()) {
					MyToast.show(ActiListActivity.this, resBean.getMessage());
					return;
				}
				// The wobei balance and the unused-gift count shown elsewhere have changed.
				EventBus.getDefault().post(new UpDateWoBeiNumEvent());
				SingletonData.getInstance().notUsedGiftCountChanged = true;
				// The server's success message is shown together with a share offer; confirming
				// dismisses it and opens the share picker.
				showPrompt(resBean.getMessage() + "\n分享给好友？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPromptDialog.dismiss();
						share(gift);
					}
				});
			}
		});
	}

	private void share(final ActiGiftData gift) {
		new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
			@Override
			public void wayCallBack(SHARE_MEDIA way) {
				ShareContentUtils shareUtil = new ShareContentUtils(ActiListActivity.this);
				// The content and the log key both depend on the chosen way, and the log is
				// written before the null check, so a pick with no content is still counted.
				ShareContent sc = shareUtil.getShareContent(ShareContent.TYPE_EXCHANGE_GIFTS, way);
				String menuId = shareUtil.getMenuId(ShareContentUtils.GIFT_EXCHANGE_SHARE, way);
				DBUtil.saveClickLog(menuId);
				HbDataBaseHelper.incrementCount(ActiListActivity.this, menuId);
				if (sc == null) {
					MyToast.show(ActiListActivity.this, "暂无分享内容");
					return;
				}
				if (sc.getContent() != null) {
					// Each @gift placeholder in the template is replaced by the gift name; text
					// without one is left as is, and null content is skipped.
					sc.setContent(sc.getContent().replace("@gift", gift.name));
				}
				ShareManager.share(ActiListActivity.this, sc, new ShareManager.ShareCallBackListener() {
					@Override
					public void onComplete(ShareContent content) {
						MLog.d(TAG, "share complete");
					}
				});
			}
		}).show();
	}

	/** A confirm dialog (dialog_prompts_comfirm) with the message and the action of its confirm button. */
	private void showPrompt(String message, View.OnClickListener onConfirm) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_prompts_comfirm, null);
		((TextView) view.findViewById(R.id.msg_text)).setText(message);
		Button confirm = (Button) view.findViewById(R.id.comfirm_btn);
		confirm.setText("确定");
		confirm.setOnClickListener(onConfirm);
		view.findViewById(R.id.close_wlan_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPromptDialog.dismiss();
			}
		});
		// An open prompt is dismissed before the field is overwritten, so a newer prompt replaces
		// it instead of stacking on top.
		if (mPromptDialog != null && mPromptDialog.isShowing()) {
			mPromptDialog.dismiss();
		}
		// Both button listeners dismiss through mPromptDialog, which by the time they run refers
		// to the dialog created here.
		mPromptDialog = DialogUtils.getDialog(this, view, null);
		mPromptDialog.show();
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
