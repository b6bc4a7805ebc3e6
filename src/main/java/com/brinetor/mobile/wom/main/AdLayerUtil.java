/*
 * Runs the home-screen ad carousel. It reads cached ad data, fills the pager, draws one page dot
 * per ad and advances pages on a timer. The constructor sizes the ad layer and installs a page
 * listener, and setAdView then loads the content; it can be called again to reload. Every page
 * selection, whether from a swipe or from the handler's timer, goes through setPageDotImage, which
 * maps the pager position onto a dot. pauseAd stops the timer and hides the pager, and moveAd
 * rebuilds the pager and restarts the timer.
 */
package com.brinetor.mobile.wom.main;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.wom.adapter.ImagePagerAdapter;
import com.brinetor.mobile.wom.bean.AdData;
import com.brinetor.mobile.wom.bean.comm.ReminderResBean;
import com.brinetor.mobile.wom.db.DataMapUtils;
import com.brinetor.mobile.wom.db.pojos.DataMap;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

/**
 * 此类用于封装与首页广告链相关的操作
 */
public class AdLayerUtil {

	private static final String TAG = AdLayerUtil.class.getSimpleName();

	MainActivity act;

	RelativeLayout adLayer;

	ViewPager adPager;

	LinearLayout pageDotLayer;

	/**
	 * setAdView sets this to a large pager position when ads load. setPageDotImage then overwrites
	 * it with the index of the lit dot and reads it on the next call to grey that dot.
	 */
	private int currentPage = 0;

	/**
	 * Holds the ad count from the last setAdView. Dots, auto-advance, pausing and reload only act
	 * when it is above 1.
	 */
	private int maxAdCount = 0;

	private boolean isPaused = false;

	public AdLayerUtil(MainActivity act, RelativeLayout adLayer, ViewPager adPager, LinearLayout pageDotLayer) {
		this.act = act;
		this.adLayer = adLayer;
		this.adPager = adPager;
		this.pageDotLayer = pageDotLayer;
		initAdPagerParams();
		setListener();
	}

	public void initAdPagerParams() {

		DisplayMetrics dm = MobileInfoUtils.getDisplayMetrics(act);

		ViewGroup.LayoutParams params = adLayer.getLayoutParams();
		// Keeps the banner at a 32:11 ratio of screen width. For example, a 1080 px wide screen
		// gives 11880 / 32 = 371 px, with the fraction dropped by integer division.
		params.height = dm.widthPixels * 11 / 32;
		adLayer.setLayoutParams(params);
	}

	private void setListener() {
		ViewPager.OnPageChangeListener pl = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setPageDotImage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		adPager.setOnPageChangeListener(pl);
	}

	public void setAdView() {
		// When nothing is cached under this key, the method returns and leaves the pager and dots
		// as they were.
		DataMap dataMap = DataMapUtils.getDataMap(act, "main_ad_data");
		if (dataMap != null) {
			ReminderResBean resBean = new ReminderResBean(dataMap.getValue());

			List<AdData> adList = resBean.getAdList();

			maxAdCount = adList.size();

			if (maxAdCount > 0) {
				adPager.setAdapter(new ImagePagerAdapter(act, adList, act.userInfoShared, act.imageLoader));
				adPager.setVisibility(View.VISIBLE);
				isPaused = false;
				if (maxAdCount > 1) {
					generatePageDot(maxAdCount);
					// start far from zero so the pager can scroll in both directions
					currentPage = maxAdCount * 100;
					adPager.setCurrentItem(currentPage);
					setPageDotImage(currentPage);
					pageDotLayer.setVisibility(View.VISIBLE);
					// The first automatic advance comes after 4 s, and the handler then repeats
					// every 6 s.
					handler.sendEmptyMessageDelayed(1, 4000);
				} else {
					pageDotLayer.setVisibility(View.INVISIBLE);
					handler.removeMessages(1);
				}
			} else {
				handler.removeMessages(1);
				pageDotLayer.setVisibility(View.GONE);
				adPager.setVisibility(View.GONE);
			}
		}
	}

	// advances the ad pager automatically while it is not paused
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing pending messages first keeps a single timer chain, even if setAdView
				// posted again while one was still queued.
				handler.removeMessages(1);
				// This checks the pager's child views, not maxAdCount. Once isPaused is set, the
				// chain stops here until setAdView posts again.
				if (!isPaused && adPager.getChildCount() > 1) {
					adPager.setCurrentItem(adPager.getCurrentItem() + 1, true);
					handler.sendEmptyMessageDelayed(1, 6000);
				}
			default:
				break;
			}

		}

	};

	public void generatePageDot(int adCount) {
		pageDotLayer.removeAllViews();
		LinearLayout.LayoutParams lp;

		if (adCount > 1) {
			for (int i = 0; i < adCount; i++) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(4, 4, 4, 8);
				ImageView page = (ImageView) LayoutInflater.from(act).inflate(R.layout.cell_page_dot_item, null);
				page.setLayoutParams(lp);
				pageDotLayer.addView(page);
			}
		}
	}

	private void setPageDotImage(int position) {

		if (maxAdCount > 1) {
			int count = pageDotLayer.getChildCount();
			// Folds the large pager position back onto a dot. For example, 3 ads at position 301
			// gives dot 1.
			int dotIndex = position % maxAdCount;
			// Right after setAdView, currentPage still holds maxAdCount * 100, which is past the
			// last dot, so no dot is greyed on that first call.
			if (currentPage < count) {
				ImageView iv = (ImageView) pageDotLayer.getChildAt(currentPage);
				iv.setImageResource(R.drawable.gray_dot);
			}
			if (dotIndex < count) {
				ImageView iv1 = (ImageView) pageDotLayer.getChildAt(dotIndex);
				iv1.setImageResource(R.drawable.white_dot);
				currentPage = dotIndex;
			}
		}
	}

	public void pauseAd() {
		handler.removeMessages(1);
		if (maxAdCount > 1) {
			// Hiding and flagging only happen for a rotating carousel. With one ad or none, only
			// the pending message is removed.
			adPager.setVisibility(View.GONE);
			isPaused = true;
		}
	}

	public void moveAd() {
		if (maxAdCount > 1) {
			
			// Dropping the adapter makes setAdView build a fresh one at position maxAdCount * 100.
			// That call also clears isPaused and restarts the timer.
			adPager.setAdapter(null);
			
			setAdView();
			
		}
	}
}
