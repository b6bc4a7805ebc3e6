/*
 * Helpers for the broadband account. The account record BbBindInfo is kept as a Gson JSON string
 * under one DataMapUtils key, and the recount methods read it, overwrite the given fields and
 * write it back, so fields they don't receive keep their stored values. Other helpers fill device
 * fields on a login request and set or reset four SharedPreferences entries used by speed-test
 * login.
 */
package com.brinetor.mobile.broadband.utilt;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.brinetor.mobile.broadband.bean.commt.BbBindInfo;
import com.brinetor.mobile.broadband.bean.commt.BbLoginReqBean;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.wom.db.DataMapUtils;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.google.gson.Gson;

/**
 * 宽带助手utils
 */

public class BbUtils
{
    private static final String BROADBAND_INFO = "broadband_info";

    /**
     * 获取宽带账号信息
     */
    public static BbBindInfo getBroadbandInfo(Context context)
    {
        BbBindInfo mBbBindInfo = null;
        // The record is read from DataMapUtils, not SharedPreferences.
        String info = DataMapUtils.getDataValue(context, BROADBAND_INFO);

        // Returns null when nothing or an empty string is stored, so callers must handle a null
        // result.
        if (!TextUtils.isEmpty(info))
        {
            Gson mGson = new Gson();
            mBbBindInfo = mGson.fromJson(info, BbBindInfo.class);
        }
        return mBbBindInfo;
    }

    /**
     * 更新宽带账号信息
     */
    public static void updateBroadbandInfo(Context context, BbBindInfo mBbBindInfo)
    {
        // A null record is ignored and the stored value stays as it was.
        if (mBbBindInfo != null)
        {
            Gson mGson = new Gson();
            String info = mGson.toJson(mBbBindInfo);
            DataMapUtils.putDataMap(context, BROADBAND_INFO, info);
        }
    }


    /***
     * 重新计算登录数据
     */
    public static void recountLoginData(Context context, String bbAccount, String bbUserName, int opty, String bbAccountNum)
    {
        // A fresh BbBindInfo is used when nothing is stored, so the first call creates the record.
        BbBindInfo mBbBindInfo = BbUtils.getBroadbandInfo(context); //获取宽带绑定账号的缓存信息
        if (mBbBindInfo == null)
            mBbBindInfo = new BbBindInfo();
        mBbBindInfo.bbAccount = bbAccount;
        mBbBindInfo.bbUserName = bbUserName;
        mBbBindInfo.opty = opty;
        mBbBindInfo.bbbandnum = bbAccountNum;

        //更新本地缓存账号信息
        BbUtils.updateBroadbandInfo(context, mBbBindInfo);

    }

    /**
     * Updates only the account and user name; opty and bbbandnum keep whatever was stored.
     */
    public static void recountLoginData2(Context context, String bbAccount, String bbUserName)
    {
        BbBindInfo mBbBindInfo = BbUtils.getBroadbandInfo(context); //获取宽带绑定账号的缓存信息
        if (mBbBindInfo == null)
            mBbBindInfo = new BbBindInfo();
        mBbBindInfo.bbAccount = bbAccount;
        mBbBindInfo.bbUserName = bbUserName;

        //更新本地缓存账号信息
        BbUtils.updateBroadbandInfo(context, mBbBindInfo);

    }

    /**
     * 根据设备信息补充登录接口中其他的参数
     */
    public static void addOtherParameters(Context context, BbLoginReqBean mLoginBean)
    {
        // Screen width and height are taken in pixels from the current display metrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLoginBean.sx = dm.widthPixels;
        mLoginBean.sy = dm.heightPixels;
        mLoginBean.mod = com.brinetor.mobile.utils.MobileInfoUtils.getModel();
        mLoginBean.osv = com.brinetor.mobile.utils.MobileInfoUtils.getSysVersion();
        mLoginBean.ma = com.brinetor.mobile.utils.MobileInfoUtils.getModel();
        mLoginBean.pt = com.brinetor.mobile.utils.StringUtils.timeMillisToString(0, "yyyy-MM-dd HH:mm:ss");
        // appid is filled from MobileInfoUtils.getImei for this device.
        mLoginBean.appid = MobileInfoUtils.getImei(context);
    }

    /**
     * 清除旧版宽带测速本地缓存数据
     */
    public static void clearOldBbSpeedData(Context mContext)
    {
        // Resets the same four keys that addTestCaseData sets: both flags off and both strings
        // empty.
        SharedPreferencesUtil.putBoolean(mContext, "speedIsAutoLogin", false);
        SharedPreferencesUtil.putBoolean(mContext, "speedIsRemember", false);
        SharedPreferencesUtil.putString(mContext, "acc", "");
        SharedPreferencesUtil.putString(mContext, "pass", "");
    }
    
    public static void addTestCaseData(Context mContext)
    {
    	// Turns both speed-test flags on and stores fixed account and password strings under the
    	// same keys that clearOldBbSpeedData resets.
    	SharedPreferencesUtil.putBoolean(mContext, "speedIsAutoLogin", true);
        SharedPreferencesUtil.putBoolean(mContext, "speedIsRemember", true);
        SharedPreferencesUtil.putString(mContext, "acc", "TEST_ACCOUNT");
        SharedPreferencesUtil.putString(mContext, "pass", "TEST_PASSWORD");
    }
}
