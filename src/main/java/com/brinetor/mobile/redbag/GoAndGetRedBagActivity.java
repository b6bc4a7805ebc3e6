/*
 * Shows the red packets waiting to be claimed, lets the user claim them one at a time, then offers
 * to share the result. startAct fetches the list for the stored phone number and, on success,
 * opens this activity with the raw response text as the "data" extra. initData parses that text
 * again into mResBean and mGetRgls. Each row's button calls requestGetRedBag, which sends an open
 * request. On success it removes the claimed item from mGetRgls, refreshes the adapter, posts
 * count events and opens the share dialog.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.redbag.bean.GetRedBagReqBean;
import com.brinetor.mobile.redbag.bean.GetRedBagResBean;
import com.brinetor.mobile.redbag.bean.GetRgl;
import com.brinetor.mobile.redbag.bean.OpenRedBagReqBean;
import com.brinetor.mobile.redbag.event.GetNumRedBagEvent;
import com.brinetor.mobile.utils.ContactsUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.bean.event.UpDateWoBeiNumEvent;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 去拿红包界面.
 */
@ContentViewById(R.layout.activity_go_and_get_red_bag)
public class GoAndGetRedBagActivity extends BaseActivity {
    private static final String TAG = GoAndGetRedBagActivity.class.getSimpleName();
    @ViewById(R.id.red_bag_actionbar)
    UIActionBar mUIActionBar;
    @ViewById(R.id.go_and_get_red_bag_list)
    ListView mGoAndGetRedBagList;
    @ViewById(R.id.hint_text)
    TextView mHintText;

    /**
     * Looked up by each item's stel. When it gives a non-empty value, that value is shown in the
     * row instead of stel. It is filled once in initData.
     */
    Map<String, String> mContacts;
    /**
     * The claimable items, read directly by the adapter and shrunk by each successful claim.
     */
    List<GetRgl> mGetRgls;
    GetRedBagResBean mResBean;
    GetRedBagAdapter mGetRedBagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        int color = Color.parseColor("#a6473a");
        mUIActionBar.setBackgroundColor(color);
        mUIActionBar.setBottomLineVisibility(View.GONE);
        mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_white_img);
        mUIActionBar.setOnLeftBtnToBack(this, true);
        mUIActionBar.setTitle("领取红包", Color.WHITE);
    }

    @Override
    public void addListener() {
        super.addListener();
    }

    @Override
    public void initData() {
        super.initData();
        mContacts = ContactsUtils.getPhoneContacts(this);
        // The extra holds the full response text that startAct has already checked for success.
        String data = getIntent().getStringExtra("data");
        mResBean = new GetRedBagResBean(data);
        mGetRgls = mResBean.getRgls;
        // With no items, the response's hint is shown and no adapter is set. No row can then be
        // tapped, so mGetRedBagAdapter is set whenever a claim callback runs.
        if (mGetRgls.isEmpty()) {
            setHintText();
        } else {
            mGetRedBagAdapter = new GetRedBagAdapter();
            mGoAndGetRedBagList.setAdapter(mGetRedBagAdapter);
        }
    }

    /**
     * Shows the response's dp text. It is used both when the list arrives empty and when the last
     * item is claimed.
     */
    private void setHintText() {
        mHintText.setText(mResBean.dp);
        mHintText.setVisibility(View.VISIBLE);
    }

    /**
     * Static entry point. It shows a loading dialog and asks the server for the list for the phone
     * number in UserInfoSharedPreferences. It opens the activity only when the response reports
     * success; otherwise it toasts the server's message. The dialog is dismissed on both the
     * response path and the error path.
     */
    public static void startAct(final Activity context) {
        LoadingDialog.showDialog(context);
        GetRedBagReqBean bean = new GetRedBagReqBean();
        bean.num = new UserInfoSharedPreferences(context)
                .getPhoneNumber();

        HttpTools.addRequest(context, bean, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String result, int code) {
                MLog.d(TAG, result);
                LoadingDialog.dismissDialog(context);
                GetRedBagResBean res = new GetRedBagResBean(result);
                if (res.isSuccess()) {
                    Intent intent = new Intent(context, GoAndGetRedBagActivity.class);
                    intent.putExtra("data", result);
                    context.startActivity(intent);
                } else {
                    MyToast.show(context, res.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(context);
                MyToast.show(context, "网络连接失败！");
            }
        });
    }
    /**
     * Set while an open request is in flight, so a second tap toasts a wait message instead of
     * sending a duplicate claim. It is cleared in both callbacks.
     */
    private boolean isReqBool = false;

    private void requestGetRedBag(final GetRgl gr) {
        if (isReqBool) {
            MyToast.show(this, "正在领取中，稍后再试");
            return;
        }
        isReqBool = true;
        LoadingDialog.showDialog(this);
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(this);
        OpenRedBagReqBean req = new OpenRedBagReqBean();
        req.num = userInfo.getPhoneNumber();
        req.rid = gr.id;
        final Context context = this;

        HttpTools.addRequest(this, req, new HttpTools.ResponseListener() {
            @Override
            public void onResponse(String result, int code) {
                LoadingDialog.dismissDialog(GoAndGetRedBagActivity.this);
                MLog.d(TAG, result);
                BaseResponseBean res = new BaseResponseBean(result);
                if (res.isSuccess()) {
                    // The gr passed in came from getItem, so it is still in the list and remove
                    // finds it.
                    mGetRgls.remove(gr);
                    mGetRedBagAdapter.notifyDataSetChanged();
                    int count = mGetRgls.size();
                    if (count == 0) {
                        setHintText();
                    }
                    // The event carries the remaining count: with 3 items and one claimed, it
                    // posts 2. UpDateWoBeiNumEvent carries no data.
                    EventBus.getDefault().post(new GetNumRedBagEvent(count));
                    EventBus.getDefault().post(new UpDateWoBeiNumEvent());
                    showShareDialog(gr);
                } else {
                    MyToast.show(context, res.getMessage());
                }
                // Cleared only after the list and UI have been updated, so a new claim cannot
                // start in the middle of that work.
                isReqBool = false;
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {
                LoadingDialog.dismissDialog(GoAndGetRedBagActivity.this);
                MyToast.show(context, "网络连接失败！");
                isReqBool = false;
            }
        });
    }

    /**
     * Nothing happens until the user picks a medium. Then the share text for that medium is built,
     * a click is logged under that medium's menu id in both DBUtil and HbDataBaseHelper, and
     * ShareManager posts the text. The completion callback is empty.
     */
    private void showShareDialog(final GetRgl bean) {
        ShareEditDialog dialog = new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
            @Override
            public void wayCallBack(SHARE_MEDIA dialogMedia) {
                ShareContentUtils mShareUtil = new ShareContentUtils(GoAndGetRedBagActivity.this);
                ShareContent sc = mShareUtil.getShareContent(ShareContent.GET_RED_BAG, dialogMedia);
                buildShareContent(sc, bean);
                String cid = mShareUtil.getMenuId((ShareContentUtils.GET_RED_BAG_SHARE), dialogMedia);
                DBUtil.saveClickLog(cid);
                HbDataBaseHelper.incrementCount(GoAndGetRedBagActivity.this,cid);
                ShareManager.share(GoAndGetRedBagActivity.this, sc, new ShareManager.ShareCallBackListener() {
                    @Override
                    public void onComplete(ShareContent sc) {
                    }
                });
            }
        });
        dialog.setPointMessage("红包领取成功！ 赶快分享炫耀一下吧！");
        dialog.show();
    }

    private void buildShareContent(ShareContent sc, final GetRgl bean) {
        String content = sc.getContent();
        content = content.replace("@name", bean.name);
        sc.setContent(content);
    }

    /**
     * Works on mGetRgls itself, not a copy, so its count follows removals once
     * notifyDataSetChanged is called.
     */
    private class GetRedBagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mGetRgls.size();
        }

        @Override
        public GetRgl getItem(int position) {
            return mGetRgls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when an earlier item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.go_and_get_red_bag_item, null);
                vh.SendPhoneNumberText = (TextView) convertView.findViewById(R.id.send_phone_number_text);
                vh.mGoAndGetBtn = (Button) convertView.findViewById(R.id.go_and_get_btn);
                vh.mRedBagNameText = (TextView) convertView.findViewById(R.id.red_bag_name_text);
                vh.mValidTimeText = (TextView) convertView.findViewById(R.id.valid_time_text);
                // One click listener is created per inflated row and kept in the holder. Each bind
                // below points it at the current item, so a recycled button claims the row it now
                // shows.
                vh.getClick = new GetClick();
                vh.mGoAndGetBtn.setOnClickListener(vh.getClick);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            GetRgl gr = getItem(position);
            vh.getClick.setGetRgl(gr);
            // When the contacts map has no entry, or an empty one, for stel, the raw stel is
            // shown.
            String contact = mContacts.get(gr.stel);
            if (TextUtils.isEmpty(contact)) {
                vh.SendPhoneNumberText.setText(gr.stel);
            } else {
                vh.SendPhoneNumberText.setText(contact);
            }
            vh.mRedBagNameText.setText(gr.name);
            vh.mValidTimeText.setText(gr.st);
            return convertView;
        }

        class ViewHolder {
            Button mGoAndGetBtn;
            GetClick getClick;
            TextView SendPhoneNumberText;
            TextView mValidTimeText;
            TextView mRedBagNameText;

        }

        private class GetClick implements View.OnClickListener {

            GetRgl getRgl;

            @Override
            public void onClick(View v) {
                // getRgl is set on every bind, so it is null only if getItem returned null.
                if (null != getRgl) {
                    // The fixed id is counted before the request, so a tap is counted even when
                    // requestGetRedBag turns it away as a duplicate.
                    HbDataBaseHelper.incrementCount(GoAndGetRedBagActivity.this, "1.1.8.2.1");

                    requestGetRedBag(getRgl);
                }
            }

            public void setGetRgl(GetRgl gr) {
                this.getRgl = gr;
            }
        }
    }

    /**
     * UmengUtils is told of each pause and resume in pairs, following the activity's time in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }
}
