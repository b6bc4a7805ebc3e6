/*
 * Turns a request code and its result Intent into the next screen after a login. Codes 1002 and
 * 1003 unpack a Serializable "data" extra (an AdData or ModuleData) and choose an in-app WebView
 * or an external browser. The choice is made by the item's type, or forced by a "womweb=yes"
 * marker that isForcedToJump finds in the URL. Before that choice, addPhoneNum fills an empty num
 * parameter with the saved phone number when the item's flag asks for it. The other codes start a
 * fixed activity, many of them passing the phone number from UserInfoSharedPreferences.
 */
package com.brinetor.mobile.wom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.ep.MobileEpActivity;
import com.brinetor.mobile.meal.MyMealActivity;
import com.brinetor.mobile.message.MessageCenterListActivity;
import com.brinetor.mobile.points.ActiListActivity;
import com.brinetor.mobile.points.MyGiftsActivity;
import com.brinetor.mobile.points.MyPointsActivity;
import com.brinetor.mobile.redbag.RedBagActivity;
import com.brinetor.mobile.utility.UtilityActivity;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wobeirecharge.WobeiRechargeActivity;
import com.brinetor.mobile.wom.bean.AdData;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.module.infriends.InviteFriendsActivity;
import com.brinetor.mobile.wom.module.job.JobListActivity;
import com.brinetor.mobile.wom.module.signin.SignInActivity;
import com.brinetor.mobile.wom.module.traffic.TrafficActivity;
import com.brinetor.mobile.wom.module.video.VideoActivity;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

public class LoginRedirectFactory {
	private static final String TAG = LoginRedirectFactory.class.getSimpleName();
	/**
	 * 跳转重定向
	 * 
	 * @param context
	 * @param requestCode
	 * @param data
	 */
	public static void redirect(Activity context, int requestCode,
			Intent data) {
		// An unlisted code falls through the switch and starts nothing. Codes 1013 and 1016 both
		// open UtilityActivity, and codes 1014 and 1101 both open JobListActivity.
		switch (requestCode) {
		// 应用广告
		case 1002:
			// The cast expects the extra to be an AdData, such as the one LoginActivity returns
			// unchanged under "data" for startType 1.
			AdData ad = (AdData) data.getSerializableExtra("data");
			toAdWebPage(context, ad);
			break;
		// 模块
		case 1003:
			ModuleData module = (ModuleData) data
					.getSerializableExtra("data");
			toModuleWebPage(context, module);
			break;
		// 消息中心
		case 1004:
			// The phone number is read from preferences, which saveLoginInfo has just written when
			// a login succeeded.
			MessageCenterListActivity.startMessageCenterActivity(context,
					UserInfoSharedPreferences.getPhoneNumber(context));
			break;
		// 礼包
		case 1005:
			MyGiftsActivity.startMyGiftsActivity(context,
					UserInfoSharedPreferences.getPhoneNumber(context),
					1);
			break;
		// 流量预测
		case 1006:
			FlowPreActivity.startFlowPreActivity(context,
					UserInfoSharedPreferences.getPhoneNumber(context),
					0);
			break;
		// 我的套餐
		case 1007:
			MyMealActivity.startMyMealActivity(context,
					UserInfoSharedPreferences.getPhoneNumber(context));
			break;
		// 沃视界
		case 1008:
			VideoActivity.startVideoActivity(context);
			break;
		// 活动列表
		case 1009:
			ActiListActivity.startActiListActivity(context);
			break;
		// 我的积分
		case 1010:
			MyPointsActivity.startMyPointsActivity(context,
					UserInfoSharedPreferences.getPhoneNumber(context));
			break;
		// 移动应用
		case 1011:
			Intent toMobileAP = new Intent(context,
					MobileEpActivity.class);
			context.startActivity(toMobileAP);
			break;
		// 实用工具
		case 1013:
			Intent toTools = new Intent(context,
					UtilityActivity.class);
			context.startActivity(toTools);
			break;
		// 工作室
		case 1014:
			Intent toStudio = new Intent(context,
					JobListActivity.class);
			context.startActivity(toStudio);
			break;
		// 沃红包
		case 1015:
			RedBagActivity.startRedBagActivity(context);
			break;
		//沃钱包
		case 1016:
			Intent towoqianbao = new Intent(context,
					UtilityActivity.class);
			context.startActivity(towoqianbao);
			break;
		// 流量统计
		case 1017:
			TrafficActivity.startTrafficActivityPageHttp(context, 1);
			break;
		// 沃呗充值中心
		case 1018:
			WobeiRechargeActivity.startWobeiRecharge(context);
			break;
		// 签到
		case 1019:
			SignInActivity.startSignInActivity(context);
			break;
		// 邀请有礼
		case 1020:
			InviteFriendsActivity.startInviteFriendsPage(context, 
					UserInfoSharedPreferences.getPhoneNumber(context));
			break;
		// 我的招聘
		case 1101:
			Intent toJobfair = new Intent(context,
					JobListActivity.class);
			context.startActivity(toJobfair);
			break;
		}
	}

	/**
	 * 跳转到视频页
	 * 
	 * @param context
	 * @param module
	 */
	@SuppressWarnings("unused")
	private static void toVideoPage(Context context, ModuleData module) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", module.name);
		intent.putExtra("url", module.url);
		intent.putExtra("zoom", false);
		context.startActivity(intent);
	}

	/**
	 * 跳转到广告页
	 * 
	 * @param context
	 * @param adData
	 */
	private static void toAdWebPage(Context context, AdData adData) {
		// 添加号码
		adData.url = addPhoneNum(context, adData.url, adData.flag);
		// The forced check runs after the number is filled, so it tests the final URL.
		boolean flag = isForcedToJump(adData.url);
		// type 1 内部跳转, 2 外部浏览器
		if (adData.type == 1 || flag) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", adData.url);
			context.startActivity(intent);
		} else if (adData.type == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(adData.url));
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到模块页
	 * 
	 * @param context
	 * @param module
	 */
	private static void toModuleWebPage(Context context, ModuleData module) {
		// 添加号码
		module.url = addPhoneNum(context, module.url, module.flag);
		boolean flag = isForcedToJump(module.url);
		// type 10 内部跳转, 11 外部浏览器
		if (module.type == 10 || flag) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("title", module.name);
			intent.putExtra("url", module.url);
			context.startActivity(intent);
		} else if (module.type == 11) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(module.url));
			context.startActivity(intent);
		}
	}

	/**
	 * 给url添加phoneNum
	 * 
	 * @param context
	 * @param url
	 * @param flag
	 *            标志是否要添加
	 * @return
	 */
	public static String addPhoneNum(Context context, String url, int flag) {
		UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(
				context);
		// Filling happens only when the flag is 1, the user is logged in, the URL is non-null and
		// it contains an empty num parameter followed by "&".
		if (flag == 1 && userInfo.isLogin()
				&& (url != null) && url.indexOf("num=&") != -1) {
			// The parameter must be preceded by "?" or "&", so "page?num=&pnum=&" becomes
			// "page?num=<saved number>&pnum=&". A trailing "num=" with no "&" after it is left
			// empty.
			url = url.replaceAll("([?&])num=&", "$1num=" + userInfo.getPhoneNumber() + "&"); // 只填参数 num, 不动 pnum 等
			MLog.d(TAG, url);
		}
		return url;
	}
	
	/**
	 * 是否强制跳入webview
	 * @param url
	 * @return
	 */
	public static boolean isForcedToJump(String url){
		// This is a plain substring test anywhere in the URL, including the query string.
		return url.contains("womweb=yes");
	}
}
