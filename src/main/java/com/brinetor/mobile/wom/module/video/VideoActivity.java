/*
 * Shows the video offers returned by a server request keyed on the user's phone number.
 * startVideoActivity sends the request and passes the raw response string in the "data" extra, and
 * initData parses it into a top banner and a grid of items. A grid tap records a usage count, then
 * takes one of three paths: a web-page prompt for 2G and 4G users, an open-or-download flow for
 * ordered items, or an order-or-web prompt otherwise. Each launch of FlowPreActivity sets
 * mIsFlowPre, and the next onResume clears the flag and refetches the list once.
 */
package com.brinetor.mobile.wom.module.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.video.adapter.VideoGridAdapter;
import com.brinetor.mobile.wom.module.video.bean.VideoItem;
import com.brinetor.mobile.wom.module.video.bean.WoVideoRequest;
import com.brinetor.mobile.wom.module.video.bean.WoVideoResponse;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.MyGridView;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 视频页面
 */
@ContentViewById(R.layout.activity_video)
public class VideoActivity extends BaseActivity {
	private static final String TAG = VideoActivity.class.getSimpleName();

	@ViewById(R.id.ui_actionbar_video)
	private UIActionBar mUIActionBar;

	@ViewById(R.id.top_img)
	private ImageView mTopImg;

	@ViewById(R.id.video_grid_view)
	private MyGridView mMyGridView;

	private VideoGridAdapter mVideoAdaper;
	private List<VideoItem> mVideoItems;
	private UserInfoSharedPreferences mUserInfo;

	/**
	 * 用于标识从FlowPreActivity返回，返回后刷新数据。
	 */
	private boolean mIsFlowPre;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGestureFinish(false);
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.video));
		mUIActionBar.addRightAction(new UIActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent mIntent = new Intent(VideoActivity.this,
						WebViewActivity.class);
				mIntent.putExtra("url",
						Configs.HELP_URL + "/html/help/faq3.html");
				mIntent.putExtra("zoom", false);
				startActivity(mIntent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.broad_band_description;
			}
		});
	}

	@Override
	public void addListener() {

		// The count under "1.5.1" is recorded on every tap. Both 2G users, after the toast, and
		// all other users go on to FlowPreActivity. For non-2G users with items, ScrollCode is
		// first set to the last item's code.
		mTopImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                HbDataBaseHelper.incrementCount(VideoActivity.this,"1.5.1");
				if (mUserInfo.is2GUser()) {
					MyToast.show(VideoActivity.this,R.string.video_wo_2G_hint,Toast.LENGTH_LONG);
				}else if(mVideoItems != null && mVideoItems.size() > 0){
                    VideoItem videoItem = mVideoItems.get(mVideoItems.size() - 1);
                    SingletonData.getInstance().ScrollCode = videoItem.getCode();
                }
				String num = mUserInfo.getPhoneNumber();
                // The flag is set before leaving so that onResume refreshes the list on return.
                mIsFlowPre = true;
                FlowPreActivity.startFlowPreActivity(VideoActivity.this, num,0);
			}
		});


		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes the same list instance the adapter was built from, so grid
				// positions match item indexes.
				final VideoItem videoItem = mVideoItems.get(arg2);
				saveMenuId(videoItem.getCode());
				// For 2G and 4G users, only the first button opens the web page, and either button
				// dismisses the dialog. The return keeps these users out of the ordered/unordered
				// path.
				if (mUserInfo.is2GUser() || mUserInfo.is4GUser()) {
					final Dialog dialog = new Dialog(VideoActivity.this);
					String msg = getString(R.string.video_2G_web_hint);
					showDialog(R.string.continue_to_visit, R.string.cancel, msg, dialog, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()){
								case R.id.video_btn1:
									toWebPage(videoItem.getName(),videoItem.getT_url());
									break;
							}
							dialog.dismiss();
						}
					});
					return;
				}
				video3G(videoItem);
			}
		});

	}

    /**
     * Maps four item codes to counter keys, for example "333950" gives "1.5.5". Any other code
     * records nothing.
     */
    private void saveMenuId(String code) {
		String menu = null;
		if ("332021".equals(code)) {
			menu = "1.5.2";
		}else if("333950".equals(code)){
			menu = "1.5.5";
		}else if ("332017".equals(code)) {
			menu = "1.5.4";
		}else if ("332023".equals(code)) {
			menu = "1.5.3";
		}else {
			return;
		}
        HbDataBaseHelper.incrementCount(this,menu);

    }


	@Override
	public void initData() {
		mUserInfo = new UserInfoSharedPreferences(this);
		// This is the raw response string put here by startVideoActivity, parsed again below.
		String data = getIntent().getStringExtra("data");
		WoVideoResponse woVideo = new WoVideoResponse(data);
		mVideoItems = woVideo.getVideoItems();
		// Posting defers the resize until the view has layout params. Height is screen width times
		// 11/32 with integer division, so a 1080 px wide screen gives 11880/32 = 371 px.
		mTopImg.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				ViewGroup.LayoutParams params = mTopImg.getLayoutParams();
				params.height = dm.widthPixels*11/32;
				mTopImg.setLayoutParams(params);
			}
		});
		Picasso.with(this).load(woVideo.getbImg()).placeholder(R.drawable.img_default).into(mTopImg);
		// The adapter holds mVideoItems itself, which is why freshData refills that same list
		// instead of replacing it.
		mVideoAdaper = new VideoGridAdapter(this, mVideoItems);
		mMyGridView.setAdapter(mVideoAdaper);


	}

	private void video3G(final  VideoItem videoItem){
		// "1" marks an item the user has already ordered. Any other value, including null, takes
		// the unordered branch.
		if ("1".equals(videoItem.getOrder())) {//已订购
			appInstall(videoItem);
		}else {
			String msg = getString(R.string.no_order_hint,videoItem.getName());
			final Dialog dialog = new Dialog(this);
			showDialog(R.string.now_order,R.string.to_video_web,msg,dialog, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()){
						case R.id.video_btn1:
                            // The chosen item's code is stored before FlowPreActivity starts, the
                            // same way the banner tap stores the last item's code.
                            SingletonData.getInstance().ScrollCode = videoItem.getCode();
                            String num = mUserInfo.getPhoneNumber();
                            mIsFlowPre = true;
                            FlowPreActivity.startFlowPreActivity(VideoActivity.this, num,0);
							break;
						case R.id.video_btn2:
							toWebPage(videoItem.getName(),videoItem.getT_url());
							break;
					}
					dialog.dismiss();
				}
			});
		}
	}

	private void appInstall(final VideoItem videoItem){
		final String pack = videoItem.getPack();
		boolean isInstall = AppInfo.isInstall(this,pack);
		final Dialog dialog = new Dialog(VideoActivity.this);
		if (isInstall) {//打开
			// The prompt appears at most once per item code. The flag is written before the dialog
			// shows, so even after Cancel, later taps open the app directly.
			boolean isHint = SharedPreferencesUtil.getBoolean(this,"InstallHint" + videoItem.getCode(),false);
			if (!isHint) {
				SharedPreferencesUtil.putBoolean(this,"InstallHint" + videoItem.getCode(),true);
				String msg = getString(R.string.order_open_hint,videoItem.getName());
				showDialog(R.string.now_open,R.string.cancel,msg,dialog, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()){
							case R.id.video_btn1:
								toVideoApp(pack);
								break;
						}
						dialog.dismiss();

					}
				});
			}else {
				toVideoApp(pack);
			}

		}else {//下载
			String msg = getString(R.string.order_down_hint,videoItem.getName());
			showDialog(R.string.now_down,R.string.cancel,msg,dialog, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()){
						case R.id.video_btn1:
							// A market: URI asks an app store app to show the package page. The
							// new-task flag starts it in its own task.
							Uri uri = Uri.parse("market://details?id=" + pack);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;
					}
					dialog.dismiss();
				}
			});

		}

	}

	private void toWebPage(String name,String url) {
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("title",name);
		intent.putExtra("url",url);
		intent.putExtra("showBar",true);
		startActivity(intent);
	}
	private void toVideoApp(String pack){
		PackageManager packageManager = getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launchable activity, and
		// that case shows a failure toast instead.
		Intent intent = packageManager.getLaunchIntentForPackage(pack);
		if (intent != null) {
			startActivity(intent);
		}else {
			MyToast.show(this,"跳转失败");
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by id, so each caller's listener
	 * must dismiss the dialog itself.
	 */
	private void showDialog(int okRes, int cancelRes, String msg, final Dialog dialog, View.OnClickListener listener){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_video,null);
		view.setPadding(32,0,32,0);
		// The transparent window background lets the inflated layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);

		TextView msgTV = (TextView) view.findViewById(R.id.message_text_view);
		Button okBtn = (Button) view.findViewById(R.id.video_btn1);
		Button cancelBtn = (Button) view.findViewById(R.id.video_btn2);
		okBtn.setText(okRes);
		cancelBtn.setText(cancelRes);
		msgTV.setText(msg);

		okBtn.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);
		dialog.show();

	}

	/**
	 * Shows a loading dialog and sends the request. Both callbacks dismiss that dialog before
	 * anything else. The activity opens only when the parsed response reports success; otherwise
	 * the server message is shown.
	 */
	public static void startVideoActivity(final Activity context) {
		LoadingDialog.showDialog(context);
		String num = new UserInfoSharedPreferences(context).getPhoneNumber();
		WoVideoRequest request = new WoVideoRequest();
		request.setNum(num);
		HttpTools.addRequest(context,request, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int requestId) {
				LoadingDialog.dismissDialog(context);
				MLog.d(TAG, "response:" + response);
				WoVideoResponse woVideo = new WoVideoResponse(response);
				if (woVideo.isSuccess()) {
					Intent intent = new Intent(context, VideoActivity.class);
					// The unparsed response is passed so initData can rebuild the items from it.
					intent.putExtra("data", response);
					context.startActivity(intent);
				}else {
					MyToast.show(context,woVideo.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int requestId) {
				LoadingDialog.dismissDialog(context);
				MyToast.show(context, R.string.connection_server_faild, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Repeats the same request but updates the open screen in place instead of starting a new
	 * activity.
	 */
	private void freshData() {
		LoadingDialog.showDialog(this);
		String num = new UserInfoSharedPreferences(this).getPhoneNumber();
		WoVideoRequest request = new WoVideoRequest();
		request.setNum(num);
		HttpTools.addRequest(this,request, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int requestId) {
				LoadingDialog.dismissDialog(VideoActivity.this);
				MLog.d(TAG, "response:" + response);
				WoVideoResponse woVideo = new WoVideoResponse(response);
				if (woVideo.isSuccess()) {
					// Clearing and refilling keeps the list reference the adapter holds, and
					// notifyDataSetChanged then redraws the grid.
					mVideoItems.clear();
					mVideoItems.addAll(woVideo.getVideoItems());
					mVideoAdaper.notifyDataSetChanged();
				}else {
					MyToast.show(VideoActivity.this,woVideo.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int requestId) {
				LoadingDialog.dismissDialog(VideoActivity.this);
				MyToast.show(VideoActivity.this, R.string.connection_server_faild, Toast.LENGTH_SHORT);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before fetching, so each return from FlowPreActivity triggers one
		// refresh and later resumes trigger none.
		if (mIsFlowPre) {
			mIsFlowPre = false;
			freshData();
		}
	}
}
