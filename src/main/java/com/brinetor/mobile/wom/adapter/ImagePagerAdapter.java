/*
 * Feeds the home banner pager. instantiateItem maps each virtual position back to an ad, builds a
 * full-size ImageView, loads the ad's image with default placeholders and attaches a click
 * handler. A click copies the ad into an Intent. If the ad needs login and no one is logged in,
 * the intent goes to LoginActivity; otherwise it goes through LoginRedirectFactory.
 */
package com.brinetor.mobile.wom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.LoginRedirectFactory;
import com.brinetor.mobile.wom.bean.AdData;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页广告轮播: 页数很大以便无限滑动, position % size 取广告。点击: 需登录 (flag 1) 且未登录时先登录 (请求码 1002),
 * 否则按广告类型打开 (LoginRedirectFactory 1002)。
 */
public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * With 3 ads, getCount is 30000, and position 29999 maps to ad 2 because 29999 % 3 is 2.
	 */
	private static final int LOOP_COUNT = 10000;

	private final Context context;
	private final List<AdData> adList;
	private final UserInfoSharedPreferences userInfo;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<AdData> adList, UserInfoSharedPreferences userInfo,
			ImageLoader imageLoader) {
		this.context = context;
		this.adList = adList;
		this.userInfo = userInfo;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.core_module_icon_default)
				.showImageForEmptyUri(R.drawable.core_module_icon_default)
				.showImageOnFail(R.drawable.core_module_icon_default).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		if (adList == null || adList.isEmpty()) {
			return 0;
		}
		// A single ad gives exactly one page, so it never loops.
		return adList.size() == 1 ? 1 : adList.size() * LOOP_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The adapter holds the caller's list, not a copy, so the list must not become empty while
		// pages exist, or the modulo divides by zero.
		final AdData ad = adList.get(position % adList.size());
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageLoader.displayImage(ad.imgUrl, iv, options);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick(ad);
			}
		});
		container.addView(iv);
		return iv;
	}

	private void onAdClick(AdData ad) {
		// Ads without a link do nothing. Clicks also do nothing when the context is not an
		// Activity, since starting for a result needs one.
		if (ad.url == null || ad.url.length() == 0 || !(context instanceof Activity)) {
			return;
		}
		Activity act = (Activity) context;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// 复制一份, 以免改写列表中的地址
		AdData copy = new AdData();
		copy.imgUrl = ad.imgUrl;
		copy.no = ad.no;
		copy.url = ad.url;
		copy.type = ad.type;
		copy.flag = ad.flag;
		copy.mt = ad.mt;
		bundle.putSerializable("data", copy);
		intent.putExtras(bundle);
		// Both branches carry the ad copy under "data" and use request code 1002.
		if (ad.flag == 1 && !userInfo.isLogin()) {
			intent.setClass(act, LoginActivity.class);
			// The ad copy stays in the intent, so it reaches LoginActivity together with startType
			// 1.
			intent.putExtra("startType", 1);
			act.startActivityForResult(intent, 1002);
		} else {
			LoginRedirectFactory.redirect(act, 1002, intent);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view returned by instantiateItem is its own page key, so it is removed directly here
		// and compared by identity below.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
