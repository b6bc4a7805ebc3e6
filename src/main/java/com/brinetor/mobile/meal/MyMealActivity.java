/*
 * Loads a phone user's plan usage and current bill, then shows them on one page where the user can
 * switch the bill to another month. The static startMyMealActivity sends a plan request and a
 * bill-balance request at once, and the two callbacks share the static counter and response
 * fields. When the second success arrives, jumpMyMealPage checks both responses and starts this
 * activity with the raw bodies as extras. initData parses them into the four expandable usage
 * panels and the bill rows. Picking a month in the dialog fetches either the balance or that
 * month's bill and redraws mBillContentLayout.
 */
package com.brinetor.mobile.meal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.meal.bean.comm.BillBalanceReqBean;
import com.brinetor.mobile.meal.bean.comm.BillBalanceResBean;
import com.brinetor.mobile.meal.bean.comm.BillRequestBean;
import com.brinetor.mobile.meal.bean.comm.BillResBean;
import com.brinetor.mobile.meal.bean.comm.MealRequestBean;
import com.brinetor.mobile.meal.bean.comm.MealResBean;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.view.BillItemView;
import com.brinetor.mobile.view.BillSelectMonthDialog;
import com.brinetor.mobile.view.BusinessView;
import com.brinetor.mobile.view.MealListItemView;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.bean.comm.BaseResponseBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.TasksCompletedView;
import com.brinetor.mobile.wom.view.UIActionBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ContentViewById(R.layout.activity_meal)
public class MyMealActivity extends BaseActivity implements View.OnClickListener {
	
	protected static final String TAG = MyMealActivity.class.getSimpleName();
	/**
	 * Counts answers (success or error) to the current pair of startup requests;
	 * startMyMealActivity resets it to 0, and a value of 2 means both have answered.
	 */
	private static volatile int requestCounter = 0;
	/**
	 * Raw response bodies kept between the two independent callbacks until jumpMyMealPage puts
	 * them into the intent; both are reset to null on each start.
	 */
	private static String mealResponse = null;
	private static String billResponse = null;
	
	@ViewById(R.id.ui_actionbar_meal)
	private UIActionBar mUiActionBar;
	
	@ViewById(R.id.bill_select_month)
	private RelativeLayout mBillMonthSelectLayer;
	
	@ViewById(R.id.bill_month)
	private TextView mBillMonthText;
	
	@ViewById(R.id.meal_user_remain)
	private TextView mUserRemainText;
	
	@ViewById(R.id.bill_content_layout)
	private LinearLayout mBillContentLayout;
	
	@ViewById(R.id.meal_desc_layout)
	private RelativeLayout mMealDescLayout;
	
	@ViewById(R.id.business_hall_btn)
	private ImageView mBusinessHallBtn;
	
	@ViewById(R.id.mealType)
	private TextView mealType;
	
	@ViewById(R.id.one)
	ExpandableLayout oneExpandable;
	
	@ViewById(R.id.two)
	ExpandableLayout twoExpandable;
	
	@ViewById(R.id.three)
	ExpandableLayout threeExpandable;
	
	@ViewById(R.id.four)
	ExpandableLayout fourExpandable;
	
	@ViewById(R.id.username)
	private TextView username;
	
	@ViewById(R.id.bill_detail_btn)
	TextView bill_detail_btn;
	
	@ViewById(R.id.meal_user_cz)
	private ImageView meal_user_cz;
	
	/**
	 * Starts as today's date in yyyyMMdd form; a month choice replaces it with a six-character
	 * yyyyMM string, or with today's date again for "本月".
	 */
	private String selectMonth = getCurrentDate();
	/**
	 * Both come from the intent extras; mBillResponse is overwritten by each month reload and is
	 * parsed either as a balance or as a month bill, depending on which path stored it.
	 */
	private String mMealResponse;
	private String mBillResponse;
	BillSelectMonthDialog mMonthDialog;
	PopupWindow mPopupWindow;
	
	private String phoneNum;
	/**
	 * Found inside panels two and four; updateMealUi decides whether each is visible from the
	 * response data.
	 */
	ImageView arrow2;
	ImageView arrow4;
	
	/**
	 * Web address taken from the plan response; it stays null if updateMealUi stopped at a failed
	 * response.
	 */
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
		SingletonData.getInstance().mealFlag = true;
	}

	@Override
	public void initComponents() {
		mUiActionBar.setTitle("我的套餐");
		mUiActionBar.setOnLeftBtnToBack(this, true);
		
		// Panels two and four reuse a layout with the same call_arrow id, so each lookup is scoped
		// to its own panel.
		arrow2 = (ImageView) twoExpandable.findViewById(R.id.call_arrow);
		arrow4 = (ImageView) fourExpandable.findViewById(R.id.call_arrow);

	}

	@Override
	public void addListener() {
		mMealDescLayout.setOnClickListener(this);
		mBillMonthSelectLayer.setOnClickListener(this);
		mBusinessHallBtn.setOnClickListener(this);
		UserInfoSharedPreferences infoSharedPreferences = new UserInfoSharedPreferences(
				MyMealActivity.this);
		// Only user types other than "3" get the right-hand menu action; onKeyDown relies on that
		// action being absent for type "3".
		if (!infoSharedPreferences.getType().equals("3")) {
			mUiActionBar.addRightAction(new UIActionBar.Action() {
				@Override
				public void performAction(View view) {
					showPopwindow(view);
				}

				@Override
				public int getDrawable() {
					return R.drawable.meal_top_logo_bg;
				}
			});
		}
		
		// updateMealUi also sets this arrow's visibility, so whether the rotation listener is
		// attached depends on which of the two runs first.
		if(arrow2.getVisibility() == View.VISIBLE) {
			twoExpandable.setOnMyClickListener(new ExpandableLayout.MyOnClickListener() {
				
				@Override
				public void onExpand(int duration) {
					// Expanding turns the arrow from 0 to 90 degrees and collapsing turns it back;
					// rotateView keeps the final angle.
					rotateView(arrow2,0, 90,duration);
				}
						
				@Override
				public void onCollapsee(int duration) {
					rotateView(arrow2,90, 0,duration);
				}
			});
		}
		if(arrow4.getVisibility() == View.VISIBLE) {
			fourExpandable.setOnMyClickListener(new ExpandableLayout.MyOnClickListener() {
				
				@Override
				public void onExpand(int duration) {
					rotateView(arrow4,0, 90,duration);
				}
						
				@Override
				public void onCollapsee(int duration) {
					rotateView(arrow4,90, 0,duration);
				}
			});
		}

	}

	/**
	 * 生成右上角套餐信息对话框
	 * 
	 * @param view
	 */
	private void showPopwindow(View view) {
		// The popup is built once and reused, so its click listener and settings are set up only
		// on the first call.
		if (mPopupWindow == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.view_menu, null);
			// The focusable flag, outside-touchable setting and non-null background together let a
			// tap outside the popup dismiss it.
			mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.getContentView().setFocusable(true);
			mPopupWindow.getContentView().findViewById(R.id.view_itemlist)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The same click id is written to both the click log and the count
							// table before opening the top-up page for the stored phone number.
							DBUtil.saveClickLog("1.3.1");
							HbDataBaseHelper.incrementCount(MyMealActivity.this, "1.3.1");
							MealTopActivity.startMealTopActivity(
									MyMealActivity.this,
									phoneNum);
							mPopupWindow.dismiss();
						}
					});
		}

		// Negative offsets shift the popup 103dp left and 8dp up from the anchor's lower-left
		// corner, so it lines up under the right-edge action.
		mPopupWindow.showAsDropDown(view, dip2px(-103), dip2px(-8));
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		// These extras are put in by jumpMyMealPage; started any other way, both are null.
		mMealResponse = intent.getStringExtra("meal");
		mBillResponse = intent.getStringExtra("bill");
		phoneNum = new UserInfoSharedPreferences(MyMealActivity.this)
				.getPhoneNumber();

		// The two updates are independent: each shows its own failure message and stops without
		// affecting the other.
		updateMealUi();
		updateBillBalanceUi();
	}

	/**
	 * <p>
	 * 将dip转换成px。
	 * </p>
	 * 
	 * @param dpValue
	 *            dip值。
	 * @return px值。
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to nearest. For example, 10dp at
		// density 1.5 gives 15.5, which becomes 15. At density 2.0, -103dp gives -205.5, which
		// truncates toward zero to -205.
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 描述：更新套餐信息
	 */
	private void updateMealUi() {
		// On a failed response it returns before touching any view, so the panels keep their
		// layout defaults.
		MealResBean resBean = new MealResBean(mMealResponse);
		if (!resBean.isSuccess()) {
			MyToast.show(this, resBean.getMessage());
			return;
		}
		
		SharedPreferencesUtil.putString(MyMealActivity.this, "pmsg", resBean.pmsg);
		url = resBean.getUrl();
		
		// bill_detail_btn is shown and routed to onClick only when the sd flag is true.
		if(resBean.sd){
			bill_detail_btn.setVisibility(View.VISIBLE);
			bill_detail_btn.setOnClickListener(this);
			
		}
		// Remaining amount is total minus used, and anything at or below zero is shown as "0". For
		// example, a total of 500 minutes with 620 used gives -120, which is displayed as "0".
		int reCall = resBean.getTotalCallMin() - resBean.getCalledMin();
		int reFlow = resBean.getTotalFlowMb() - resBean.getFlowedMb();
		int reSms = resBean.getTotalSmsNum() - resBean.getSmsedNum();
		int reMms = resBean.getTotalMMSNum() - resBean.getMmsedNum();
		String remainCall = reCall <= 0 ? "0" : String.valueOf(reCall);
		String remainFlow = (reFlow <= 0) ? "0" : String.valueOf(reFlow);
		String remainSms = reSms <= 0 ? "0" : String.valueOf(reSms);
		String remainMms = reMms <= 0 ? "0" : String.valueOf(reMms);

		String money = StringUtils.formatNumber(resBean.getPu());
		if (StringUtils.isEmpty(resBean.getUserName())) {
			username.setText("【" + phoneNum + "】");
		} else {
			username.setText("【" + resBean.getUserName() + "】");
		}

		mealType.setText(resBean.getMe());
		mUserRemainText.setText(money);

		TextView ta1 = (TextView) oneExpandable
				.findViewById(R.id.head_item1);
		ta1.setText("剩余通话");
		TextView ta2 = (TextView) oneExpandable
				.findViewById(R.id.head_item2);
		ta2.setText(remainCall + "分钟");
		ta2.setTextColor(getResources().getColor(R.color.text_color1));
		TextView ta3 = (TextView) oneExpandable
				.findViewById(R.id.head_item3);
		ta3.setText("总量" + resBean.getTotalCallMin() + "分钟");
		TasksCompletedView ta4 = (TasksCompletedView) oneExpandable
				.findViewById(R.id.head_item4);
		// Progress is the integer percent remaining, and the check skips it when the total is zero
		// to avoid dividing by zero. For example, 150 left of 500 gives 150*100/500 = 30.
		if(resBean.getTotalCallMin()!=0){
			ta4.setProgress(Integer.parseInt(remainCall) * 100
					/ resBean.getTotalCallMin());
		}
		

		TextView tb1 = (TextView) twoExpandable
				.findViewById(R.id.head_item1);
		tb1.setText("剩余流量");
		TextView tb2 = (TextView) twoExpandable
				.findViewById(R.id.head_item2);
		tb2.setText(remainFlow + "MB");
		tb2.setTextColor(getResources().getColor(R.color.text_color2));
		TextView tb3 = (TextView) twoExpandable
				.findViewById(R.id.head_item3);
		tb3.setText("总量" + resBean.getTotalFlowMb() + "MB");
		TasksCompletedView tb4 = (TasksCompletedView) twoExpandable
				.findViewById(R.id.head_item4);
		tb4.setRingColor(getResources().getColor(R.color.text_color2));
		if(resBean.getTotalFlowMb()!=0){
			tb4.setProgress(Integer.parseInt(remainFlow) * 100
					/ resBean.getTotalFlowMb());
		}
		
		LinearLayout flowContent = (LinearLayout) twoExpandable
				.findViewById(R.id.myContent);
		List<Map<String, String>> flowList = resBean.getFlowList();
		// The flow breakdown and its arrow appear only when the list has items and the total is
		// positive. Each map's "a" value is shown as is, "b" after 剩余 and "c" after 总量. Items are
		// appended, not replaced.
		if(flowList.size() > 0 && resBean.getTotalFlowMb() > 0){
			arrow2.setVisibility(View.VISIBLE);
			for (int i = 0; i < flowList.size(); i++) {
				Map<String, String> map = flowList.get(i);
				MealListItemView itemView = new MealListItemView(MyMealActivity.this,
						map.get("a"), "剩余" + map.get("b"),
						"总量" + map.get("c"));
				flowContent.addView(itemView);
			}
		}else{
			arrow2.setVisibility(View.INVISIBLE);
		}
		

		TextView tc1 = (TextView) threeExpandable
				.findViewById(R.id.head_item1);
		tc1.setText("剩余短信/彩信");
		TextView tc2 = (TextView) threeExpandable
				.findViewById(R.id.head_item2);
		tc2.setText(remainSms + "/" + remainMms + "条");
		tc2.setTextColor(getResources().getColor(R.color.text_color3));
		TextView tc3 = (TextView) threeExpandable
				.findViewById(R.id.head_item3);
		// SMS and MMS are combined for the total and the ring. For example, 80 SMS plus 10 MMS
		// left of 100 plus 20 gives 90*100/120 = 75.
		int total = resBean.getTotalMMSNum() + resBean.getTotalSmsNum();
		tc3.setText("总量" + total + "条");
		TasksCompletedView tc4 = (TasksCompletedView) threeExpandable
				.findViewById(R.id.head_item4);
		tc4.setRingColor(getResources().getColor(R.color.text_color3));
		if(resBean.getTotalMMSNum() + resBean.getTotalSmsNum()!=0){
			tc4.setProgress((Integer.parseInt(remainSms) + Integer
					.parseInt(remainMms))
					* 100
					/ (resBean.getTotalMMSNum() + resBean.getTotalSmsNum()));
		}
		
		LinearLayout flowbus = (LinearLayout) fourExpandable
				.findViewById(R.id.flowbus);
		List<String> headList = resBean.getHeadList();
		List<List<Map<String, String>>> contentList = resBean.allContentList;
		// Heads and content groups are paired by index, so allContentList needs at least as many
		// entries as headList or get(i) throws.
		if (headList != null) {
			for (int i = 0; i < headList.size(); i++) {
				String head = headList.get(i);
				List<Map<String, String>> contentlist = contentList.get(i);
				BusinessView bview = new BusinessView(MyMealActivity.this, head,
						contentlist);
				flowbus.addView(bview);
			}

			if (headList.size() > 0) {
				arrow4.setVisibility(View.VISIBLE);
				TextView textView = (TextView) fourExpandable
						.findViewById(R.id.head_item2);
				// Counts every entry across all groups. For example, groups of 2 and 3 entries
				// show " ( 5 ) ".
				int busCount = 0;
				for (List<Map<String, String>> list : contentList) {
					for (Map<String, String> map : list) {
						busCount++;
					}
				}
				textView.setText(" ( "+busCount+" ) ");
				
				
			}
		}

	}

	/**
	 * 更新余额信息
	 */
	private void updateBillBalanceUi() {
		// Parses mBillResponse as a balance reply; on failure it shows the message and leaves the
		// bill rows unchanged.
		BillBalanceResBean resBean = new BillBalanceResBean(mBillResponse);
		if (!resBean.isSuccess()) {
			MyToast.show(this, resBean.getMessage());
			return;
		}
		// The month label comes from the time stored under "current_system_time", and falls back
		// to the device clock when nothing is stored.
		String tempMonth = StringUtils.convertDate(SharedPreferencesUtil.getLong(this, "current_system_time", System.currentTimeMillis()), "yyyy年MM月");
		mBillMonthText.setText("(本月)");
		// Clearing first makes each reload replace the rows. The balance view always shows three
		// rows: date, total and remainder.
		mBillContentLayout.removeAllViews();
		mBillContentLayout
				.addView(new BillItemView(this, R.drawable.meal_bill_date, "账单日期", tempMonth));
		mBillContentLayout.addView(new BillItemView(this,
				R.drawable.meal_bill_total, resBean.getRtName(), resBean
						.getRt()));
		mBillContentLayout.addView(new BillItemView(this,
				R.drawable.meal_bill_money, resBean.getOverName(), resBean
						.getOver()));
	}

	/*
	 * 描述：更新账单详情
	 */
	private void updateBillUi(String month) {
		// Parses the same mBillResponse field, here holding a month-bill reply stored by
		// addBillInfo.
		BillResBean resBean = new BillResBean(mBillResponse);
		if (!resBean.isSuccess()) {
			MyToast.show(this, resBean.getMessage());
		}
		List<BillResBean.BillInfoBean> list = resBean.getList();

		// The label shows the chosen month converted from yyyyMM. When that equals the current
		// month taken from the stored time, the label becomes "(本月)" instead.
		String monthStr = StringUtils.convertDate(month, "yyyyMM",
				"yyyy年MM月");
		mBillMonthText.setText("(" + monthStr + ")");
		String tempMonth = StringUtils.convertDate(SharedPreferencesUtil.getLong(this, "current_system_time", System.currentTimeMillis()), "yyyyMM");
		if (tempMonth.equals(month)) {
			mBillMonthText.setText("(本月)");
		}

		mBillContentLayout.removeAllViews();
		mBillContentLayout
				.addView(new BillItemView(this, R.drawable.meal_bill_date, "账单日期", monthStr));
		for (int i = 0; i < list.size(); i++) {
			BillResBean.BillInfoBean bean = list.get(i);
			// Rows whose In value is 0 get the total icon and all others the money icon; both show
			// the fn and ob values.
			if (bean.getIn() == 0) {
				mBillContentLayout.addView(new BillItemView(this,
						R.drawable.meal_bill_total, bean.getFn(), bean.getOb()));
			} else {
				mBillContentLayout.addView(new BillItemView(this,
						R.drawable.meal_bill_money, bean.getFn(), bean.getOb()));
			}
		}
	}

	@Override
	protected void onResume() {
		// The analytics hook runs before the superclass resume.
		UmengUtils.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_select_month:
			DBUtil.saveClickLog("1.3.3");
			HbDataBaseHelper.incrementCount(MyMealActivity.this, "1.3.3");
			// A new dialog is created on each tap and given the current month label text. The
			// click id is logged both when the dialog opens and again when a month is chosen.
			mMonthDialog = new BillSelectMonthDialog(this,
					new BillSelectMonthDialog.OnMonthSelectListener() {
						@Override
						public void onMonthSelect(String month) {
							DBUtil.saveClickLog("1.3.3");
							HbDataBaseHelper.incrementCount(MyMealActivity.this, "1.3.3");
							// "本月" reloads the balance view. Any other label is converted from 年/月
							// form to yyyyMM and loads that month's bill.
							if (month.equals("本月")) {
								selectMonth = getCurrentDate();
								addBalanceInfo();
							} else {
								selectMonth = StringUtils.convertDate(month,
										"yyyy年MM月", "yyyyMM");
								addBillInfo(selectMonth);
							}
							mMonthDialog.dismiss();
						}
					}, mBillMonthText.getText().toString());
			break;
		case R.id.business_hall_btn:
			// Opens the web page using the url taken from the plan response, with the action bar
			// shown.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "手机营业厅");
			intent.putExtra("url",url);
			intent.putExtra("showBar", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新账单余额信息
	 */
	private void addBalanceInfo() {
		// The loading dialog is dismissed by both the success and the error callback; the phone
		// number is read again from preferences.
		LoadingDialog.showDialog(this);
		BillBalanceReqBean blBean = new BillBalanceReqBean();
		blBean.setNum(new UserInfoSharedPreferences(MyMealActivity.this)
				.getPhoneNumber());
		HttpTools.addRequest(this, blBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(MyMealActivity.this);
				MLog.d(tag, response);
				// Stored before redrawing so updateBillBalanceUi parses the new body rather than
				// the one from the intent.
				mBillResponse = response;
				updateBillBalanceUi();
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(MyMealActivity.this);
				MLog.e(tag, erro.toString());
			}
		});
	}

	/**
	 * 更新账单详情
	 */
	private void addBillInfo(final String month) {
		LoadingDialog.showDialog(this);
		BillRequestBean billBean = new BillRequestBean();
		billBean.setNum(new UserInfoSharedPreferences(MyMealActivity.this)
				.getPhoneNumber());
		// Keeps only the first six characters as yyyyMM, so month must be at least six characters
		// long or substring throws.
		billBean.setTime(month.substring(0, 6));
		HttpTools.addRequest(this, billBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(MyMealActivity.this);
				MLog.d(tag, response);
				mBillResponse = response;
				updateBillUi(month);
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(MyMealActivity.this);
				MLog.e(tag, erro.toString());
			}
		});
	}

	/**
	 * 跳转我的套餐
	 */
	public static void startMyMealActivity(final Activity context, String phoneNum) {
		// One loading dialog covers both requests. The static state is reset so counts or bodies
		// from an earlier launch can't trigger or feed this one.
		LoadingDialog.showDialog(context);
		requestCounter = 0;
		mealResponse = null;
		billResponse = null;
		// Both requests are sent without waiting for each other; whichever answers second decides
		// whether the page opens.
		requestMeal(context, phoneNum);
		requestBill(context, phoneNum);
	}

	/**
	 * 获取我的套餐数据
	 */
	private static void requestMeal(final Activity context, String phoneNum) {
		MealRequestBean mealRb = new MealRequestBean();
		mealRb.setNum(phoneNum);
		HttpTools.addRequest(context, mealRb, new HttpTools.ResponseListener() {

			@Override
			public void onResponse(String response, int code) {
				MLog.d(TAG, response);
				mealResponse = response;
				requestCounter++;
				// Only the second answer brings the count to 2, so the page opens at most once per
				// start.
				if (requestCounter == 2) {
					jumpMyMealPage(context);
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(context);
				requestCounter++;
				// If this error is the first answer (count now 1), the pending bill-balance
				// request is cancelled by its tag so it won't answer later. The failure toast is
				// shown in either case.
				if (requestCounter < 2) {
					HttpTools.cancelWithTag(new BillBalanceReqBean()
							.getRequestTag());
				}
				MyToast.show(context, "网络连接失败，请稍后重试");
				MLog.e(TAG, erro.toString());
			}
		});
	}

	/**
	 * 获取账单余额
	 */
	private static void requestBill(final Activity context, String phoneNum) {
		BillBalanceReqBean blBean = new BillBalanceReqBean();
		blBean.setNum(phoneNum);
		HttpTools.addRequest(context, blBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				MLog.d(TAG, response);
				billResponse = response;
				requestCounter++;
				if (requestCounter == 2) {
					jumpMyMealPage(context);
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(context);
				requestCounter++;
				// Mirror of the meal error path: a first-answer error here cancels the pending
				// plan request by its tag.
				if (requestCounter < 2) {
					HttpTools.cancelWithTag(new MealRequestBean()
							.getRequestTag());
				}
				MyToast.show(context, "网络连接失败，请稍后重试");
				MLog.e(TAG, erro.toString());
			}
		});
	}

	private static void jumpMyMealPage(Activity context) {
		LoadingDialog.dismissDialog(context);
		// The bill body is parsed as a balance reply, and the meal body only for its success flag.
		// The bill is checked first, so its message is the one shown when both fail.
		BillBalanceResBean billBean = new BillBalanceResBean(billResponse);
		BaseResponseBean mealBean = new BaseResponseBean(mealResponse);
		if (!billBean.isSuccess()) {
			MyToast.show(context, billBean.getMessage());
			return;
		}
		if (!mealBean.isSuccess()) {
			MyToast.show(context, mealBean.getMessage());
			return;
		}
		// The click log uses the menu id stored in the singleton when one is set, and "1.3"
		// otherwise.
		String menuId = SingletonData.getInstance().jumpMenuId;
		if (!TextUtils.isEmpty(menuId)) {
			DBUtil.saveClickLog(menuId);
		} else {
			DBUtil.saveClickLog("1.3");
		}
		Intent intent = new Intent(context, MyMealActivity.class);
		// The raw strings are passed unparsed; the new activity parses them again in initData.
		intent.putExtra("meal", mealResponse);
		intent.putExtra("bill", billResponse);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else if (mUiActionBar.getRightAction(0) != null) {
				// The menu key toggles the popup, anchored to the bar's first right action (absent
				// for user type "3"). The key event still passes to super.
				showPopwindow(mUiActionBar.getRightAction(0));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void rotateView(View view,float fromDegrees,float toDegrees,int duration){
		// Pivot values of 0.5 relative to the view's own size rotate it about its centre.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);//表示在动画结束后保持动画结束前的状态（保持旋转后的状态)
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	/**
	 * Closes whichever of the other two panels among one to three is open. Panel four is never
	 * touched, and any index other than 1 to 3 does nothing.
	 */
	private void hideOtherItem(int currentIndex){
		if(currentIndex == 1){
			if(twoExpandable.isOpened()){twoExpandable.hide(); }if(threeExpandable.isOpened()){threeExpandable.hide();}
		}else if(currentIndex == 2){
			if(oneExpandable.isOpened()){	oneExpandable.hide();  }if(threeExpandable.isOpened()){ threeExpandable.hide(); }
		}else if(currentIndex == 3){
			if(twoExpandable.isOpened()){ twoExpandable.hide();  } if(oneExpandable.isOpened()){ oneExpandable.hide(); }
		}
	}
	@SuppressLint("SimpleDateFormat")
	private static String getCurrentDate() {
		// Formats the device clock, not the stored system time, as yyyyMMdd.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		return formatter.format(date);
	}
	
	
}
