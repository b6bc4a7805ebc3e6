/*
 * Shows the hot activity list with pull-to-refresh, likes and sharing. onViewCreated starts a
 * first load and each pull reloads; refereshList sends a HotJobRequestBean, parses the "list"
 * array into HotJob objects held in mListJob, and binds them through a SimpleBaseAdapter built in
 * updateUI. Each row logs a menu id from its menuID map (key "1" for opening, "2" for liking, "3"
 * for sharing) through DBUtil and HbDataBaseHelper before acting. A like marks the HotJob as liked
 * in place first, then sends a DZRequestBean and plays the +1 animation.
 */
package com.brinetor.mobile.wom.module.job.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.job.model.HotJob;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.module.job.adapter.SimpleBaseAdapter;
import com.brinetor.mobile.wom.module.job.bean.DZRequestBean;
import com.brinetor.mobile.wom.module.job.bean.HotJobRequestBean;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动页面
 */
public class HotJobsFragment extends Fragment {

	public static final String TAG = "HotJobsActivity";

	/** 热门活动Listview */
	PullToRefreshListView mRefreshListView;

	/** 空 */
	LinearLayout mLlayoutEmptyView;
	/**
	 * Every response writes the server message here, so when the list has no rows the empty view
	 * shows that message.
	 */
	TextView text_empty;

	/**
	 * JavaBean类对象
	 */
	List<HotJob> mListJob;

	/**
	 * 点赞加一动画
	 */
	Animation add_one_animation;

	/**
	 * Makes the empty layout the list's empty view so it appears whenever the adapter has no rows,
	 * and loads the +1 animation that every row's like reuses.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_hot_jobs, null);
		mRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.listview_hot_jobs);
		mLlayoutEmptyView = (LinearLayout) mView.findViewById(R.id.llayout_hot_jobs_list_empty);

		text_empty =(TextView) mLlayoutEmptyView.findViewById(R.id.text_empty);
		mRefreshListView.setEmptyView(mLlayoutEmptyView);

		/**
		 * 加一动画
		 */
		add_one_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.job_add_one);
		return mView;
	}

	/**
	 * The first load passes isRefresh false to get the blocking loading dialog; the pull listener
	 * reloads with isRefresh true so only the pull indicator shows.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refereshList(getActivity(), false);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refereshList(getActivity(), true);
			}
		});
	}

	/**
	 * 请求热门任务列表数据
	 */
	public void refereshList(final Context context, final boolean isRefresh) {
		// Only a first load shows the dialog; a pull already shows its own indicator.
		if (!isRefresh) {
			LoadingDialog.showDialog((Activity) context);
		}

		HotJobRequestBean bean = new HotJobRequestBean();
		bean.phoneNumber = new UserInfoSharedPreferences(context).getPhoneNumber();
		bean.ch = AppInfo.getUmengChannel(context);

		HttpTools.addRequest(context, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				// Both this path and the error path dismiss the dialog and, for a pull, call
				// onRefreshComplete, so the spinner never stays on screen after a reply.
				LoadingDialog.dismissDialog((Activity) context);
				if (isRefresh) {
					mRefreshListView.onRefreshComplete();
				}

				BaseResponseBean baseResponseBean = new BaseResponseBean(response);
				text_empty.setText(baseResponseBean.getMessage());
				// A failed status or an unparsable body shows the server message as a toast and
				// leaves the adapter, and the rows already shown, unchanged.
				if (baseResponseBean.isSuccess()) {
					try {
						// mListJob must be assigned before updateUI, because the adapter built
						// there reads this field.
						mListJob = jsonToList(new JSONObject(response));
						updateUI(mListJob);
					} catch (JSONException e) {
						MyToast.show(context, baseResponseBean.getMessage());
					}
				} else {
					MyToast.show(context, baseResponseBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				if (isRefresh) {
					mRefreshListView.onRefreshComplete();
				}
				LoadingDialog.dismissDialog((Activity) context);
				MyToast.show(context, "网络连接失败，请稍后重试");
			}
		});
	}

	/**
	 * 解析json数据
	 * 
	 * @param jsonObject
	 * @return
	 */
	private List<HotJob> jsonToList(JSONObject jsonObject) {
		// Missing fields fall back to the org.json defaults: an empty string for optString, false
		// for optBoolean and 0 for optInt, so st, ty and iz have a defined value for every item.
		List<HotJob> list = new ArrayList<HotJob>();

		JSONArray array = jsonObject.optJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);

			HotJob job = new HotJob();
			job.aid = object.optString("aid");
			job.na = object.optString("na");
			job.con = object.optString("con");
			job.ti = object.optString("ti");
			job.nu = object.optString("nu");
			job.iz = object.optBoolean("iz");
			job.st = object.optString("st");
			job.ty = object.optInt("ty");
			job.ur = object.optString("ur");
			job.img = object.optString("img");
			Map<String, String> menuID = new HashMap<String, String>();
			// Each "me" entry maps a type code "tp" to a menu id "val"; a repeated tp keeps the
			// last val. An item without "me" gets an empty map.
			JSONArray idArray = object.optJSONArray("me");
			for (int p = 0; idArray != null && p < idArray.length(); p++) {
				JSONObject menuEntry = idArray.optJSONObject(p);
				String key = menuEntry.optString("tp");
				String value = menuEntry.optString("val");
				menuID.put(key, value);
			}
			job.menuID = menuID;
			list.add(job);
		}
		return list;
	}

	/**
	 * 更新UI
	 * 
	 * @param list
	 */
	private void updateUI(List<HotJob> list) {
		// Sets a new adapter on each load rather than changing data in place; getItemView binds
		// one HotJob per row and attaches its three click listeners.
		mRefreshListView.setAdapter(new SimpleBaseAdapter<HotJob>(getActivity(), mListJob) {
			@Override
			public int getItemResource() {
				return R.layout.hotjob_item;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				final HotJob hotJob = (HotJob) getItem(position);

				TextView job_state = (TextView) holder.getView(R.id.job_state);
				TextView job_title = (TextView) holder.getView(R.id.job_title);
				TextView job_textcontent = (TextView) holder.getView(R.id.job_textcontent);
				ImageView job_iamgecontent = (ImageView) holder.getView(R.id.job_iamgecontent);
				TextView job_time = (TextView) holder.getView(R.id.job_time);
				final TextView addone = (TextView) holder.getView(R.id.job_add_one);
				TextView job_dz = (TextView) holder.getView(R.id.job_dz);
				LinearLayout job_all = (LinearLayout) holder.getView(R.id.job_all);
				ImageView job_share = (ImageView) holder.getView(R.id.job_share);
				ImageView dz = (ImageView) holder.getView(R.id.dz);

				// 设置图片的宽高比
				DisplayMetrics dm = MobileInfoUtils.getDisplayMetrics(getActivity());
				ViewGroup.LayoutParams params = job_iamgecontent.getLayoutParams();
				// Keeps the banner at 11/32 of screen width; on a 1080-pixel-wide screen the
				// height is 1080 * 11 / 32 = 371 pixels after integer division.
				params.height = dm.widthPixels * 11 / 32;
				job_iamgecontent.setLayoutParams(params);

				String state = hotJob.st;
				// st codes: "1" not started (blue), "2" in progress (green), "3" ended (gray); any
				// other value sets neither text nor background.
				if ("1".equals(state)) {
					job_state.setBackgroundResource(R.drawable.blue_btn_bg2);
					job_state.setText("未开始");
				} else if ("2".equals(state)) {
					job_state.setBackgroundResource(R.drawable.green_btn_bg2);
					job_state.setText("进行中");
				} else if ("3".equals(state)) {
					job_state.setBackgroundResource(R.drawable.gray_btn_bg2);
					job_state.setText("已结束");
				}
				job_title.setText(hotJob.na);
				job_textcontent.setText(hotJob.con);
				job_time.setText(hotJob.ti);
				job_dz.setText(hotJob.nu);

				// An empty image URL loads the default drawable directly, so the view still gets
				// an image.
				if (!StringUtils.isEmpty(hotJob.img)) {
					Picasso.with(getActivity()).load(hotJob.img).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(job_iamgecontent);
				} else {
					Picasso.with(getActivity()).load(R.drawable.img_default).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(job_iamgecontent);
				}

				job_all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Key "1" holds the row's open-menu id; it is logged and counted before
						// navigating.
						String id = hotJob.menuID.get("1");
						DBUtil.saveClickLog(id);
						HbDataBaseHelper.incrementCount(getActivity(), id);

						// ty 1 opens the in-app WebViewActivity with url and title extras; any
						// other ty, including 0 from a missing field, hands the URL to an
						// ACTION_VIEW intent for the system browser.
						if (hotJob.ty == 1) {
							// 跳转应用内部的浏览器
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", hotJob.ur);
							intent.putExtra("title", hotJob.na);
							context.startActivity(intent);
						} else {
							// 跳转到系统默认浏览器
							Uri uri = Uri.parse(hotJob.ur);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				});

				job_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Key "3" is logged for the share button itself; the platform chosen in
						// the dialog is logged separately in showShareDialog.
						String id = hotJob.menuID.get("3");
						DBUtil.saveClickLog(id);
						HbDataBaseHelper.incrementCount(getActivity(), id);

						showShareDialog(hotJob.menuID);
					}
				});

				// iz is true either from the server or after a like in this session, since
				// DZListenr sets it on the same HotJob object.
				if (hotJob.iz) {
					dz.setImageResource(R.drawable.dz2);
				} else {
					dz.setImageResource(R.drawable.dz);
				}

				// A new listener is made on every bind, so its click counter starts at zero each
				// time the row is rebound; hotJob.iz carries the liked state across rebinds.
				dz.setOnClickListener(new DZListenr(context, hotJob, dz, job_dz, addone));

				return convertView;
			}
		});
	}

	/**
	 * 显示自定义分享dialog
	 * 
	 * @param idMap
	 */
	private void showShareDialog(final Map<String, String> idMap) {
		// The callback gets the chosen platform, builds the hot-job share content for it and logs
		// the menu id that getMenuIdForHotMap picks from idMap for that platform, all before
		// starting the share.
		ShareEditDialog shareDialog = new ShareEditDialog(getActivity(), new ShareEditDialog.WayCallBackListener() {
			@Override
			public void wayCallBack(SHARE_MEDIA way) {

				ShareContentUtils mShareUtil = new ShareContentUtils(getActivity());
				ShareContent sc = mShareUtil.getShareContent(ShareContent.SC_HOT_JOB, way);

				String menuId = mShareUtil.getMenuIdForHotMap(idMap, way);
				DBUtil.saveClickLog(menuId);
				HbDataBaseHelper.incrementCount(getActivity(), menuId);

				// 调取分享
				ShareManager.share(getActivity(), sc, new ShareManager.ShareCallBackListener() {

					@Override
					public void onComplete(ShareContent shareContent) {

					}
				});

			}
		});
		shareDialog.show();
	}

	/**
	 * Reports a like to the server after DZListenr has already updated the row, so a success is
	 * silent and only a failure status or network error is toasted; the local liked state stays as
	 * it is.
	 */
	private void dzRequest(String aid) {
		DZRequestBean bean = new DZRequestBean();
		bean.phoneNumber = new UserInfoSharedPreferences(getActivity()).getPhoneNumber();
		bean.aid = aid;

		HttpTools.addRequest(getActivity(), bean, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				BaseResponseBean baseResponseBean = new BaseResponseBean(response);
				if (!baseResponseBean.isSuccess()) {
					MyToast.show(getActivity(), baseResponseBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				MyToast.show(getActivity(), "网络连接失败，请稍后重试");
			}
		});
	}

	/**
	 * 格式化数量，超过一万时以“万”为单位
	 */
	private String formatNum(double num) {
		String s;
		if (num < 10000.0) {
			s = new DecimalFormat("####").format(num);
		} else {
			s = new DecimalFormat("##.0").format(num / 10000.0) + "万";
		}
		return s;
	}

	/**
	 * Handles the like icon for one row, holding that row's views and HotJob so the delayed update
	 * changes the right widgets.
	 */
	class DZListenr implements View.OnClickListener {
		private Context context;
		private ImageView dz;
		private TextView job_dz;
		private TextView addone;
		private HotJob hotJob;

		public DZListenr(Context context, HotJob hotJob, ImageView dz, TextView job_dz, TextView addone) {
			this.context = context;
			this.dz = dz;
			this.job_dz = job_dz;
			this.addone = addone;
			this.hotJob = hotJob;
		}

		private int clickCount;

		@Override
		public void onClick(View v) {
			clickCount++;
			Log.d("hhhh", clickCount + "--");
			// The like goes through only on this listener's first click and only if the item is
			// not already liked; iz is set before the request, so a rebound row, whose new
			// listener starts at zero, still refuses a second like.
			if (clickCount == 1 && !hotJob.iz ) {

				// 点赞
				String id = hotJob.menuID.get("2");
				DBUtil.saveClickLog(id);
				HbDataBaseHelper.incrementCount(getActivity(), id);

				hotJob.iz = true;
				dzRequest(hotJob.aid);
				startAnimation();
			} else {
				MyToast.show(context, "您已经赞过这个活动咯！");
			}
		}

		/**
		 * Shows the +1 label and plays the shared animation; after 1000 ms the label hides, the
		 * icon switches to liked and the count text rises by one, for example from "12" to "13".
		 */
		private void startAnimation() {
			addone.setVisibility(View.VISIBLE);
			addone.startAnimation(add_one_animation);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					addone.setVisibility(View.INVISIBLE);
					dz.setImageResource(R.drawable.dz2);
					hotJob.nu = (Integer.parseInt(hotJob.nu) + 1) + "";
					job_dz.setText(hotJob.nu);
				}
			}, 1000);
		}

	}
}
