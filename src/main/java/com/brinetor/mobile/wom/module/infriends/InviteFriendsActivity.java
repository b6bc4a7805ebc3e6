/*
 * Shows the invite-friends screen from a server response and lets the user share an invite link.
 * startInviteFriendsPage sends the request behind a loading dialog and, on success, starts this
 * activity with the parsed response as the "data" extra. initData reads that extra into
 * intentBean, fills in the tip and record texts, and wires the invite button to a share dialog.
 * The share callback reads intentBean again, so initData must have run before any share.
 */
package com.brinetor.mobile.wom.module.infriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.event.UpDateWoBeiNumEvent;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.infriends.bean.InviteFriendsReqBean;
import com.brinetor.mobile.wom.module.infriends.bean.InviteFriendsResBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

@ContentViewById(R.layout.activity_invite_friends)
public class InviteFriendsActivity extends BaseActivity {
	@ViewById(R.id.infriends_actionbar)
	UIActionBar actionbar;
	@ViewById(R.id.infriends_tip)
	TextView tip;
	@ViewById(R.id.infriends_img)
	TextView wbNum;
	@ViewById(R.id.infriends_inrecords)
	TextView inRecords;
	@ViewById(R.id.infriends_norecords)
	TextView noRecords;
	@ViewById(R.id.infriends_invite_btn)
	Button inviteBtn;

	/**
	 * Set once in initData from the serialized "data" extra; the share callback also reads surl
	 * from it.
	 */
	InviteFriendsResBean intentBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		actionbar.setTitle("邀请好友");

		actionbar.setOnLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The event goes out on the default EventBus before finish(), so subscribers get
				// it while this screen is closing through the left action-bar button.
				UpDateWoBeiNumEvent event = new UpDateWoBeiNumEvent();
				EventBus.getDefault().post(event);
				finish();
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		intentBean = (InviteFriendsResBean) getIntent().getSerializableExtra("data");
		// Set tip
		String tempStr = intentBean.tip;
		// The PERSON index is taken from the raw tip, before any replacement.
		int psIndex = tempStr.indexOf("@PERSON");
		String psStr = tempStr.replaceAll("@PERSON", "" + intentBean.ps);
		// The WOBEI index is taken after PERSON is replaced, so it already includes the length
		// change. For example, "Invite @PERSON get @WOBEI" with ps=3 gives psIndex 7, psStr
		// "Invite 3 get @WOBEI", and wbIndex 13; with wb=50, wbEnd is 15.
		int wbIndex = psStr.indexOf("@WOBEI");
		String newStr = psStr.replaceAll("@WOBEI", "" + intentBean.wb);
		SpannableString msp = new SpannableString(newStr);
		// The person and WoBei spans cover the inserted values, whatever their length.
		int psEnd = psIndex + ("" + intentBean.ps).length(), wbEnd = wbIndex + ("" + intentBean.wb).length();
		// Each placeholder must be present in the tip, because a missing one makes indexOf return
		// -1 and that index is then used as a span start. replaceAll swaps every occurrence, but
		// only the first one is styled.
		msp.setSpan(new AbsoluteSizeSpan(24, true), psIndex, psEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new AbsoluteSizeSpan(24, true), wbIndex, wbEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int highlightColor = getResources().getColor(R.color.infriends_red_text);
		msp.setSpan(new ForegroundColorSpan(highlightColor), psIndex, psEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(highlightColor), wbIndex, wbEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(msp);
		// Set invite friends in records
		if (intentBean.hasps > 0) {
			inRecords.setVisibility(View.VISIBLE);
			wbNum.setVisibility(View.VISIBLE);
			noRecords.setVisibility(View.GONE);
			String tempStr2 = intentBean.sucm;
			int hwbIndex = tempStr2.indexOf("@HASPERSON");
			String psStr2 = tempStr2.replaceAll("@HASPERSON", "" + intentBean.hasps);
			SpannableString msp2 = new SpannableString(psStr2);
			// The span length follows the digit count of hasps. For example, hasps=7 styles 1
			// character from hwbIndex, and hasps=25 styles 2.
			if(intentBean.hasps<10){
				msp2.setSpan(new AbsoluteSizeSpan(20, true), hwbIndex, hwbIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp2.setSpan(new ForegroundColorSpan(highlightColor), hwbIndex, hwbIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				msp2.setSpan(new AbsoluteSizeSpan(20, true), hwbIndex, hwbIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp2.setSpan(new ForegroundColorSpan(highlightColor), hwbIndex, hwbIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			inRecords.setText(msp2);
			wbNum.setText(intentBean.haswb);
		} else {
			inRecords.setVisibility(View.GONE);
			wbNum.setVisibility(View.GONE);
			noRecords.setVisibility(View.VISIBLE);
			noRecords.setText(intentBean.sucm);
		}

		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same id goes to both the click log and the counter helper.
				DBUtil.saveClickLog("1.1.10.1");

				HbDataBaseHelper.incrementCount(InviteFriendsActivity.this, "1.1.10.1");

				showShareDialog();
			}
		});
	}

	private void showShareDialog() {
		ShareEditDialog shareDialog = new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
			@Override
			public void wayCallBack(SHARE_MEDIA way) {
				ShareContentUtils mShareUtil = new ShareContentUtils(InviteFriendsActivity.this);
				ShareContent sc = mShareUtil.getShareContent(ShareContent.INVITE_FRIENDS, way);

				String menuId = mShareUtil.getMenuId(ShareContentUtils.INVITE_FRIENDS, way);
				DBUtil.saveClickLog(menuId);
				switch (way) {

					// For these two platforms the invite URL is appended to the text after a
					// space. Every other platform gets it as the jump URL instead.
					case SINA: // 新浪
					case TENCENT: // 腾讯
						sc.setContent(sc.getContent() + " " + intentBean.surl);
						break;
					default:
						sc.setJumpUrl(intentBean.surl);
						break;

				}

				// The count is recorded under the platform's menu id before the share starts,
				// whatever the share's outcome.
				HbDataBaseHelper.incrementCount(InviteFriendsActivity.this, menuId);
				ShareManager.share(InviteFriendsActivity.this, sc, new ShareManager.ShareCallBackListener() {
					@Override
					public void onComplete(ShareContent mShareContent) {


					}
				});
			}
		});
		shareDialog.show();
	}

	/**
	 * context must be an Activity, since the loading dialog calls cast it. The dialog is dismissed
	 * in both the success and the error callback. A failed result shows the server message; a
	 * network error shows a fixed toast.
	 */
	public static void startInviteFriendsPage(final Context context, String num) {
		LoadingDialog.showDialog((Activity) context);
		final InviteFriendsReqBean reqBean = new InviteFriendsReqBean();
		reqBean.num = num;
		HttpTools.addRequest(context, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog((Activity) context);
				InviteFriendsResBean resBean = new InviteFriendsResBean(response);
				if (resBean.isSuccess()) {
					Intent intent = new Intent(context, InviteFriendsActivity.class);
					intent.putExtra("data", resBean);
					context.startActivity(intent);
				} else {
					MyToast.show(context, resBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog((Activity) context);
				MyToast.show(context, "网络连接失败！");
			}
		});
	}
}
