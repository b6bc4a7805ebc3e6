/*
 * Shows a ranked list of plans fetched from the server. Callers go through startMealTopActivity,
 * which shows a loading dialog, sends the number request and starts this screen with the raw JSON
 * as the extra "data" only when the answer succeeds; on failure a toast appears on the calling
 * screen. initData then parses that string again and adds one numbered MealTopItemView per entry,
 * showing the empty text when there are none. The analytics calls in onResume and onPause bracket
 * each visible period of the screen.
 */
package com.brinetor.mobile.meal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brinetor.mobile.meal.bean.comm.MealTopResBean;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.view.MealTopItemView;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.NumReqBean;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.UIActionBar;

/**
 * 套餐排行：按名次列出服务器给出的套餐描述（MealTopItemView 一行一项）。
 */
@ContentViewById(R.layout.activity_meal_top)
public class MealTopActivity extends BaseActivity {
	private static final String TAG = MealTopActivity.class.getSimpleName();
	/** the plan ranking shown to the number (answer: MealTopResBean) */
	private static final String TOP_TAG = "/womthr/meal_top.cst";

	@ViewById(R.id.meal_top_actionbar)
	UIActionBar mUIActionBar;

	@ViewById(R.id.meal_top_content)
	LinearLayout mContentLayout;

	@ViewById(R.id.meal_top_empty)
	TextView mEmptyText;

	/**
	 * Fetches the ranking first; the screen opens with the raw answer as extra "data" only on success.
	 */
	public static void startMealTopActivity(final Activity context, String phoneNum) {
		// The dialog is dismissed in both callbacks, so every outcome closes it.
		LoadingDialog.showDialog(context);
		NumReqBean bean = new NumReqBean(TOP_TAG, phoneNum);
		HttpTools.addRequest(context, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(context);
				MLog.d(TAG, response);
				// The answer is parsed here only to decide, then parsed again in initData from the
				// same string, so the Intent carries only a String.
				MealTopResBean resBean = new MealTopResBean(response);
				if (resBean.isSuccess()) {
					Intent intent = new Intent(context, MealTopActivity.class);
					intent.putExtra("data", response);
					context.startActivity(intent);
				} else {
					MyToast.show(context, resBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				LoadingDialog.dismissDialog(context);
				MLog.e(TAG, error.toString());
				MyToast.show(context, "网络连接失败，请稍后重试");
			}
		});
	}

	@Override
	public void initComponents() {
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle(getString(R.string.meal_top_title));
	}

	@Override
	public void initData() {
		MealTopResBean resBean = new MealTopResBean(getIntent().getStringExtra("data"));
		mContentLayout.removeAllViews();
		for (int i = 0; i < resBean.list.size(); i++) {
			// Ranks start at 1: the first entry is passed as 1.
			mContentLayout.addView(new MealTopItemView(this, i + 1, resBean.list.get(i)));
		}
		mEmptyText.setVisibility(resBean.list.isEmpty() ? View.VISIBLE : View.GONE);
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
