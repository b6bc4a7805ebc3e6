/*
 * Routes a tapped home-screen module to its destination screen and gates screens that need a
 * signed-in user. onPageJump first refuses login-gated modules until auto-login has finished. It
 * then records a usage count under a per-type key and dispatches on the module type to a helper.
 * Most helpers share one shape: when login is required and the user is not logged in, they start
 * LoginActivity with startType 1 for a result, under a request code of their own. Otherwise they
 * open the target screen, often passing the stored phone number. A few helpers also send the
 * ModuleData to the login screen in a "data" extra.
 */
package com.brinetor.mobile.wom.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brinetor.mobile.broadband.BbServicesActivity;
import com.brinetor.mobile.business.FlowPreActivity;
import com.brinetor.mobile.ep.MobileEpActivity;
import com.brinetor.mobile.meal.MyMealActivity;
import com.brinetor.mobile.message.MessageCenterListActivity;
import com.brinetor.mobile.points.ActiListActivity;
import com.brinetor.mobile.points.MyGiftsActivity;
import com.brinetor.mobile.points.MyPointsActivity;
import com.brinetor.mobile.redbag.RedBagActivity;
import com.brinetor.mobile.utility.UtilityActivity;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wobeirecharge.WobeiRechargeActivity;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.LoginRedirectFactory;
import com.brinetor.mobile.wom.WebViewActivity;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.module.infriends.InviteFriendsActivity;
import com.brinetor.mobile.wom.module.job.JobListActivity;
import com.brinetor.mobile.wom.module.signin.SignInActivity;
import com.brinetor.mobile.wom.module.traffic.TrafficActivity;
import com.brinetor.mobile.wom.module.video.VideoActivity;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobilewlan.wifi.WifiMainPageActivity;

public class MainModuleFactory {

    public static final String TAG = "MainModuleFactory";

    /**
     * flag == 1 marks a module as needing login. While auto-login is still running, such taps only
     * show a hint and never reach the helpers through this path.
     */
    public static void onPageJump(Activity context, ModuleData data) {
        if (data.flag == 1 && !SingletonData.getInstance().mAutoLoginComplete) {
            MyToast.show(context, R.string.auto_login_hint, Toast.LENGTH_LONG);
            return;
        }

        // Types 10 and 11 go to the web helper without a usage count. Type 9 is accepted and does
        // nothing, and any unlisted type shows the module's tip text instead of navigating.
        switch (data.type) {

            case 2:
                HbDataBaseHelper.incrementCount(context, "1.8");
                toFlowPage(context, data);
                break;

            case 3:
                HbDataBaseHelper.incrementCount(context, "1.6");
                toActiPage(context, data);
                break;

            case 1:
                HbDataBaseHelper.incrementCount(context, "1.3");
                toMealPage(context, data, "1.3");
                break;

            case 5:
                HbDataBaseHelper.incrementCount(context, "1.12");
                toBroadBandLoginPage(context, data);
                break;

            case 10:
            case 11:
                toWebBrowse(context, data);
                break;

            case 4:

                HbDataBaseHelper.incrementCount(context, "1.11");

                toSpeedTestPage(context, data);
                break;

            case 6:
                HbDataBaseHelper.incrementCount(context, "1.10");
                toWifiPage(context, data);
                break;

            case 8:
                HbDataBaseHelper.incrementCount(context, "1.5");
                toVideoPage(context, data);
                break;

            case 7:
                HbDataBaseHelper.incrementCount(context, "1.7");
                toJobPage(context, data);
                break;
            case 13:
                HbDataBaseHelper.incrementCount(context, "1.13");
                toTrafficPage(context, data);
                break;
            case 9:
                break;
            default:
                MyToast.show(context, data.tip, Toast.LENGTH_LONG);
                break;

        }

    }

    /**
     * Opens the WiFi screen with no login check, and the module data is not used.
     */
    private static void toWifiPage(Activity context, ModuleData data) {

        Intent intent = new Intent(context, WifiMainPageActivity.class);
        context.startActivity(intent);

    }

    /**
     * Requires login only when flag is 1, under request code 1006. Otherwise the flow screen gets
     * the saved phone number and 0.
     */
    private static void toFlowPage(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1006);
        } else {
            FlowPreActivity.startFlowPreActivity(context, userInfo.getPhoneNumber(), 0);
        }
    }

    /**
     * Opens broadband services whatever the module's flag says.
     */
    private static void toBroadBandLoginPage(Activity context, ModuleData data) {

        Intent intent = new Intent(context, BbServicesActivity.class);
        context.startActivity(intent);

    }

    /**
     * Requires login only when flag is 1, under request code 1011. Otherwise it opens
     * MobileEpActivity directly.
     */
    public static void toSpeedTestPage(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1011);
        } else {

            Intent intent = new Intent(context, MobileEpActivity.class);
            context.startActivity(intent);
        }

    }

    public static void toMealPage(Activity context, ModuleData data, String menuId) {

        boolean isNeedLogin;

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        // The menu id goes into the shared singleton before the login check, so it is set even
        // when the user is first sent to log in.
        SingletonData.getInstance().jumpMenuId = menuId;

        // A null module counts as needing login, so callers can open the meal page without a
        // ModuleData. The login request uses code 1007.
        if (data != null) {
            isNeedLogin = data.flag == 1;
        } else {
            isNeedLogin = true;
        }

        if (isNeedLogin && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1007);
        } else {
            MyMealActivity.startMyMealActivity(context, userInfo.getPhoneNumber());
        }

    }

    private static void toTrafficPage(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        // The login intent carries the whole module as a serialized "data" extra under request
        // code 1017. Once logged in, the traffic screen is opened with 1.
        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", data);
            intent.putExtras(mBundle);
            context.startActivityForResult(intent, 1017);
        } else {
            TrafficActivity.startTrafficActivityPageHttp(context, 1);
        }

    }

    private static void toVideoPage(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        // Follows the same pattern as the traffic page: the module travels in "data" under request
        // code 1008.
        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", data);
            intent.putExtras(mBundle);
            context.startActivityForResult(intent, 1008);
        } else {
            VideoActivity.startVideoActivity(context);
        }

    }

    /**
     * Requires login only when flag is 1, under request code 1009. Otherwise it opens the activity
     * list.
     */
    public static void toActiPage(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1009);
        } else {
            ActiListActivity.startActiListActivity(context);
        }

    }

    /**
     * Takes no module data, so login is always required, under request code 1005. The gifts screen
     * gets the phone number and 1.
     */
    public static void toMyGiftPage(Activity context) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            MyGiftsActivity.startMyGiftsActivity(context, userInfo.getPhoneNumber(), 1);
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("startType", 1);
            context.startActivityForResult(loginIntent, 1005);
        }
    }

    /**
     * Always requires login, under request code 1019.
     */
    public static void toSignInPage(Activity context) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            SignInActivity.startSignInActivity(context);
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("startType", 1);
            context.startActivityForResult(loginIntent, 1019);
        }
    }

    /**
     * Always requires login, under request code 1016, before opening the utility screen.
     */
    public static void toUtility(Activity context) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            Intent intent = new Intent(context, UtilityActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1016);
        }
    }

    /**
     * Always requires login, under request code 1018.
     */
    public static void toWobeiRechargePage(Activity context) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            WobeiRechargeActivity.startWobeiRecharge(context);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1018);
        }
    }

    /**
     * Always requires login, under request code 1020. The invite screen gets the phone number.
     */
    public static void toInviteFriendsPage(Activity context) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            InviteFriendsActivity.startInviteFriendsPage(context, userInfo.getPhoneNumber());
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1020);
        }
    }

    /**
     * Always requires login, under request code 1010. The points screen gets the phone number.
     */
    public static void toMyPointsPage(Activity context) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            MyPointsActivity.startMyPointsActivity(context, userInfo.getPhoneNumber());
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1010);
        }
    }

    /**
     * Always requires login, under request code 1015.
     */
    public static void toRedUsefulPage(Activity context) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            RedBagActivity.startRedBagActivity(context);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1015);
        }
    }

    /**
     * Always requires login, under request code 1004. The message list gets the phone number.
     */
    public static void toMessageCenterPage(Activity context) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            MessageCenterListActivity.startMessageCenterActivity(context, userInfo.getPhoneNumber());
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("startType", 1);
            context.startActivityForResult(loginIntent, 1004);
        }
    }

    /**
     * Requires login only when flag is 1. The login request carries the module in "data" under
     * code 1003.
     */
    public static void toWebBrowse(Activity context, ModuleData data) {

        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);

        if (data.flag == 1 && !userInfo.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", data);
            intent.putExtras(mBundle);
            context.startActivityForResult(intent, 1003);
        } else {

            // The url returned by addPhoneNum is written back into the caller's ModuleData. Both
            // the forced-jump test and the page that opens use this rewritten url.
            data.url = LoginRedirectFactory.addPhoneNum(context, data.url, data.flag);
            boolean isNeedWebview = LoginRedirectFactory.isForcedToJump(data.url);

            // type 10 (or a forced url) opens in-app, type 11 opens in the system browser
            if (!(data.type == 10) && !isNeedWebview) {
                // This branch runs for a url that is not forced and a type other than 10. Only
                // type 11 opens anything, and every other type ends here with nothing opened.
                if (data.type == 11) {

                    // Hands the url to whichever app handles ACTION_VIEW for it, outside this app.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.url));
                    context.startActivity(intent);
                }
            } else {
                // The in-app page takes its title from the module name.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", data.name);
                intent.putExtra("url", data.url);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Ignores flag: the job list always requires login, under request code 1101. The module's
     * redFlag is passed on as "isRedFlag".
     */
    private static void toJobPage(Activity context, ModuleData data) {
        UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
        if (userInfo.isLogin()) {
            Intent intent = new Intent(context, JobListActivity.class);
            intent.putExtra("isRedFlag", data.redFlag);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("startType", 1);
            context.startActivityForResult(intent, 1101);
        }

    }

}
